/*
 * Shows a business's events as one scrolling list in which each month group gets a header row
 * followed by its events. onCreateView, or categoryButtonSelected when a category is set, filters
 * the stored events by optional person, location and category plus each event's own
 * shouldShowEvent check, and groups them into sortedArray, which the inner adapter flattens into
 * rows. Both builders also compute scrollPosition, the header row of the latest month whose first
 * event has begun, and the list scrolls there once. Tapping an event saves the scroll spot in
 * lastIndex and lastTop before opening it, and onResume restores that spot.
 */
package com.dorvidex.pclfire;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CategoryFragment;
import com.dorvidex.customclass.ScrollPassingListView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.Location;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;

import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

public class EventsFragment extends CategoryFragment {
    /**
     * Adapter over the flattened sortedArray; rows are not stored anywhere, so every count and
     * lookup re-walks the groups from the start.
     */
    public class ListViewAdapter extends BaseAdapter implements Serializable {
        private static final long serialVersionUID = 2593342373731944877L;

        @Override
        public int getCount() {
            // Each group adds one header row plus one row per event, so groups of sizes 2 and 3
            // give 3 + 4 = 7 rows; a null sortedArray gives none.
            int ret;
            if (sortedArray == null) {
                ret = 0;
            } else {
                ret = 0;

                for (int i=0; i < sortedArray.size(); i++) {
                    ret = ret + 1;

                    ArrayList<EventItem> eventArray = sortedArray.get(i);

                    for (int j=0; j < eventArray.size(); j++) {
                        ret = ret + 1;
                    }
                }
            }

            return ret;
        }

        @Override
        public Object getItem(int i) {
            // Rows carry no item object; getView resolves the event itself from the position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View ret = view;

            String type = "";
            int count = 0;

            EventItem eventItem = null;

            // Walks the same header-then-events order as getCount: with groups of sizes 2 and 3,
            // positions 0 and 3 are headers, 1 and 2 are the first group's events, and 4 to 6 are
            // the second group's.
            for (int i=0; i < sortedArray.size(); i++) {
                ArrayList<EventItem> eventArray = sortedArray.get(i);

                if (count == position) {
                    type = "header";
                }

                count = count + 1;
                for (int j=0; j < eventArray.size(); j++) {
                    EventItem event = eventArray.get(j);
                    if (count == position) {
                        type = "event";
                        eventItem = event;
                    }
                    count = count + 1;
                }
            }

            Timber.d("TYPE: %s", type);

            // A recycled view is reused only if it is of the right kind, told apart by whether it
            // contains headerDateTextView; otherwise a fresh layout is inflated. Fonts and colours
            // are applied only on inflation, so reused views keep the ones they already had.
            if (type.equalsIgnoreCase("header") && (ret == null || ret.findViewById(R.id.headerDateTextView) == null)) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ret = inflater.inflate(R.layout.eventsection_item, parent, false);

                UniversalMethods.setCustomFontTrebuchet(getActivity(), (TextView) ret.findViewById(R.id.headerDateTextView));
            } else if (type.equalsIgnoreCase("event") && (ret == null || ret.findViewById(R.id.headerDateTextView) != null)) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ret = inflater.inflate(R.layout.event_item, parent, false);

                TextView timeTextView = (TextView) ret.findViewById(R.id.timeTextView);
                TextView titleTextView = (TextView) ret.findViewById(R.id.eventTitleTextView);
                TextView locationTextView = (TextView) ret.findViewById(R.id.eventLocationTextView);
                TextView monthTextView = (TextView) ret.findViewById(R.id.monthTextView);

                UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[]{titleTextView, monthTextView});
                UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[]{locationTextView, timeTextView});

                titleTextView.setTextColor(getBusiness().secondaryColor);
                monthTextView.setTextColor(getBusiness().secondaryColor);

                View dividerLine = ret.findViewById(R.id.dividerLine);
                dividerLine.setBackgroundColor(getBusiness().dividerColor);
            }

            // A second walk finds the group whose header sits at this position and labels it with
            // the month name of its first event, in that event's time zone; an empty group gets an
            // empty label.
            if (type.equalsIgnoreCase("header")) {
                String section = "";
                count = 0;

                for (int i=0; i < sortedArray.size(); i++) {
                    ArrayList<EventItem> eventArray = sortedArray.get(i);

                    if (count == position) {
                        if (eventArray.size() > 0) {
                            EventItem firstEvent = eventArray.get(0);
                            section = UniversalMethods.getDateStringWithMillisecondsString(firstEvent.startDate, "MMMM", firstEvent.timeZone);
                        } else {
                            section = "";
                        }
                    }

                    count = count + 1;
                    for (int j=0; j < eventArray.size(); j++) {
                        count = count + 1;
                    }
                }

                TextView sectionTextView = (TextView) ret.findViewById(R.id.headerDateTextView);
                sectionTextView.setText(section);
            } else {
                TextView timeTextView = (TextView) ret.findViewById(R.id.timeTextView);
                TextView titleTextView = (TextView) ret.findViewById(R.id.eventTitleTextView);
                TextView locationTextView = (TextView) ret.findViewById(R.id.eventLocationTextView);
                TextView monthTextView = (TextView) ret.findViewById(R.id.monthTextView);

                // The attendee highlight is set only when a non-empty loginID is stored and
                // loginVisible is true; otherwise the background is left as the layout or the
                // recycled view had it.
                if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() > 0 && UniversalMethods.getStoredBoolForKey(getActivity(), "loginVisible")) {
                    if (eventItem.attendeesArray.contains(UniversalMethods.getStoredStringForKey(getActivity(), "loginID"))) {
                        View eventItemBackground = ret.findViewById(R.id.eventItemBackground);
                        eventItemBackground.setBackgroundColor(EventsFragment.this.getResources().getColor(R.color.eventColor));
                    } else {
                        View eventItemBackground = ret.findViewById(R.id.eventItemBackground);
                        eventItemBackground.setBackgroundColor(EventsFragment.this.getResources().getColor(R.color.whiteColor));
                    }
                }

                titleTextView.setText(eventItem.title);
                // An empty location hides its line instead of leaving a blank gap.
                if (eventItem.location.length() == 0) {
                    locationTextView.setVisibility(View.GONE);
                } else {
                    locationTextView.setVisibility(View.VISIBLE);
                }
                locationTextView.setText(eventItem.location);
                // allDay is compared case-insensitively with "yes"; any other value shows the
                // start time with its zone.
                if (eventItem.allDay.equalsIgnoreCase("yes")) {
                    timeTextView.setText("All Day");
                } else {
                    timeTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(eventItem.startDate, "h:mmaa z", eventItem.timeZone));
                }
                monthTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(eventItem.startDate, "EEEE\nMMM d", eventItem.timeZone));

                // eventItem is reassigned inside the loops, so a final copy is captured for the
                // listener.
                final EventItem finalEventItem = eventItem;
                ret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the first visible row and its pixel offset below the list
                        // padding so onResume can return to this exact spot when the event screen
                        // closes; an empty list gives offset 0.
                        ListView lv = (ListView) EventsFragment.this.getView().findViewById(R.id.eventsListView);
                        lastIndex = lv.getFirstVisiblePosition();

                        View v = lv.getChildAt(0);
                        lastTop = (v == null) ? 0 : (v.getTop() - lv.getPaddingTop());

                        EventItemFragment.pushToEventItem((MainFragmentActivity)EventsFragment.this.getActivity(), EventsFragment.this.currentSection, finalEventItem);
                    }
                });
            }

            return ret;
        }
    }

    private static final long serialVersionUID = 5031196957894351452L;

    public ScrollPassingListView lv;
    private ListViewAdapter listViewAdapter;
    /**
     * Month groups of events in display order, rebuilt by onCreateView and categoryButtonSelected
     * and read by the adapter on every call.
     */
    private ArrayList<ArrayList<EventItem>> sortedArray;
    /**
     * Row index the list scrolls to once, computed while grouping.
     */
    private int scrollPosition;
    /**
     * Keeps the automatic scroll to scrollPosition to a single time per fragment instance.
     */
    private boolean scrolledToView;

    /**
     * conference_type of the logged-in person, or empty when nobody is logged in or the id matches
     * no person; passed to every event's shouldShowEvent.
     */
    private String conferenceType;

    /**
     * Optional filters: when set, only events the person attends or the location lists are kept.
     */
    private People peopleObject;
    private Location locationObject;

    /**
     * Packs the section, flag, category and optional filters into the arguments; onCreateView
     * reads back the people and location entries.
     */
    public static EventsFragment newInstance(Section section, boolean ignorePageUpdates, SectionCategory categoryObject, People peopleObject, Location locationObject) {
        EventsFragment eventsFragment = new EventsFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("categoryObject", categoryObject);
        args.putSerializable("peopleObject", peopleObject);
        args.putSerializable("locationObject", locationObject);
        eventsFragment.setArguments(args);

        return eventsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        People tempPeopleObject = null;
        // Finds the logged-in person by comparing the stored loginID with each person's theId; the
        // first match wins.
        if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() > 0) {
            for (People people : getBusiness().peopleArray) {
                if (people.theId.equals(UniversalMethods.getStoredStringForKey(getActivity(), "loginID"))) {
                    tempPeopleObject = people;

                    break;
                }
            }
        }

        conferenceType = "";
        if (tempPeopleObject != null) {
            conferenceType = tempPeopleObject.conference_type;
        }

        View rootView = inflater.inflate(R.layout.events_fragment, container, false);

        //Reads the optional person and location filters
        Bundle args = getArguments();
        // A missing or wrongly typed argument leaves that filter null, which means no filtering on
        // that field.
        if (args != null) {
            try {
                Object receivedObject = args.getSerializable("peopleObject");
                if (receivedObject != null) {
                    peopleObject = (People) receivedObject;
                }
            } catch (Exception e) {
                //Ignore
            }

            try {
                Object receivedObject = args.getSerializable("locationObject");
                if (receivedObject != null) {
                    locationObject = (Location) receivedObject;
                }
            } catch (Exception e) {
                //Ignore
            }
        }

        // sortedArray is created before the adapter is attached and before categoryButtonSelected,
        // which clears it in place.
        sortedArray = new ArrayList<>();
        ArrayList<EventItem> tempDateArray = new ArrayList<>();

        lv = (ScrollPassingListView) rootView.findViewById(R.id.eventsListView);
        listViewAdapter = new ListViewAdapter();
        lv.setAdapter(listViewAdapter);


        scrollPosition = 0;

        int savePosition = 0;

        //Without a category, groups all matching events by month
        if (categoryObject == null) {
            // Retrieves data and creates ArrayList
            String currDate = "";
            // startDate is held as seconds, so the current millisecond time is divided by 1000
            // before comparing; a non-numeric startDate throws NumberFormatException.
            long time = System.currentTimeMillis();

            for (EventItem tempEvent : getBusiness().eventItems) {
                if (((peopleObject != null) && tempEvent.attendeesArray.contains(peopleObject.theId)) || (peopleObject == null)) {
                    if (((locationObject != null) && locationObject.eventArray.contains(tempEvent.theId)) || locationObject == null) {
                        if (tempEvent.shouldShowEvent(conferenceType, getActivity(), getBusiness())) {
                            String dateStr = UniversalMethods.getDateStringWithMillisecondsString(tempEvent.startDate, "MMMM", tempEvent.timeZone);

                            // A group closes whenever the month name changes between consecutive
                            // kept events; only the month name is compared, not the year. Trace
                            // with events in start order: January a1 and a2 past, February b1 past
                            // and b2 future, March c1 future. a1 and a2 bring scrollPosition to 2;
                            // b1 opens February, its header bump gives 3, which is saved, and its
                            // own row gives 4; c1 is future, so nothing more is saved.
                            // savePosition 3 is the February header row.
                            if ((tempDateArray.size() != 0) && !dateStr.equals(currDate)) {
                                if ((time / 1000) >= Long.parseLong(tempEvent.startDate)) {
                                    scrollPosition = scrollPosition + 1;
                                    savePosition = scrollPosition;
                                }

                                sortedArray.add(tempDateArray);
                                tempDateArray = new ArrayList<>();
                            }

                            currDate = dateStr;

                            // The first group's header is never counted because tempDateArray is
                            // still empty then, matching that header being row 0 and savePosition
                            // starting at 0.
                            if ((time / 1000) >= Long.parseLong(tempEvent.startDate)) {
                                scrollPosition = scrollPosition + 1;
                            }

                            tempDateArray.add(tempEvent);
                        }
                    }
                }
            }

            // The last group is never closed by a month change, so it is added here.
            if (tempDateArray.size() != 0) {
                sortedArray.add(tempDateArray);
            }

            // Replaces the running count with the saved header row.
            scrollPosition = savePosition;
        } else {
            // rootView is passed because getView() returns null until onCreateView returns. This
            // call also sets scrolledToView and scrolls at once.
            categoryButtonSelected(categoryObject, rootView);
        }

        if (currentSection != null)
            Timber.d("NOT NULL");

        if (!isUsingScrollingTitle) {
            Timber.d("NOT USING SCROLLING TITLE");
        }
        // The title names the person or location filter when one is present; with or without a
        // category, the section name and id are used.
        if ((currentSection != null) && !isUsingScrollingTitle) {
            if (peopleObject != null) {
                setupPage(peopleObject.firstName + "'s Events", null, true, true, false);
            } else if (locationObject != null) {
                setupPage(locationObject.name + "'s Events", null, true, true, false);
            } else if (categoryObject != null) {
                setupPage(currentSection.name, currentSection.theId, false, true, false);
            } else {
                setupPage(currentSection.name, currentSection.theId, false, true, false);
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows in case the events changed while the fragment was paused.
        listViewAdapter.notifyDataSetChanged();

        // On the first resume after the month-only build this scrolls to scrollPosition; when a
        // category was applied, categoryButtonSelected has already scrolled and set the flag.
        if (!scrolledToView) {
            scrolledToView = true;
            Timber.d("POSITION: %s", scrollPosition);

            ListView lv = (ListView) getView().findViewById(R.id.eventsListView);
            lv.smoothScrollToPositionFromTop(scrollPosition, 0);
        }

        // Restores the spot saved by an event tap, then resets both values to -1 so later resumes
        // do not jump back.
        if (lastIndex != -1 || lastTop != -1){
            ListView lv = (ListView) getView().findViewById(R.id.eventsListView);
            lv.setSelectionFromTop(lastIndex, lastTop);

            lastIndex = -1;
            lastTop = -1;
        }
    }

    @Override
    public void categoryButtonSelected(SectionCategory object) {
        // Uses the fragment's current view, so this overload works only after onCreateView has
        // returned.
        categoryButtonSelected(object, getView());
    }

    @Override
    public void categoryButtonSelected(SectionCategory object, View rootView) {
        // The old groups are dropped and the list is redrawn before regrouping starts.
        sortedArray.clear();

        listViewAdapter.notifyDataSetChanged();

        ArrayList<EventItem> tempDateArray = new ArrayList<>();

        // Retrieves data and creates ArrayList
        String currDate = "";
        long time = System.currentTimeMillis();

        scrollPosition = 0;

        int savePosition = 0;

        for (EventItem checkObject : getBusiness().eventItems) {
            // A category whose theId is "-1" matches every event; otherwise the event's id must
            // appear in its objectArray. The person, location and shouldShowEvent filters then
            // apply as in onCreateView.
            if (((object.objectArray != null) && object.objectArray.contains(checkObject.theId)) || object.theId.equals("-1")) {
                if (((peopleObject != null) && checkObject.attendeesArray.contains(peopleObject.theId)) || (peopleObject == null)) {
                    if (((locationObject != null) && locationObject.eventArray.contains(checkObject.theId)) || locationObject == null) {
                        if (checkObject.shouldShowEvent(conferenceType, getActivity(), getBusiness())) {

                            String dateStr = UniversalMethods.getDateStringWithMillisecondsString(checkObject.startDate, "MMMM", checkObject.timeZone);
                            // Same month grouping and scroll-row counting as in onCreateView.
                            if ((tempDateArray.size() != 0) && !dateStr.equals(currDate)) {
                                if ((time / 1000) >= Long.parseLong(checkObject.startDate)) {
                                    scrollPosition = scrollPosition + 1;
                                    savePosition = scrollPosition;
                                }

                                sortedArray.add(tempDateArray);
                                tempDateArray = new ArrayList<>();
                            }

                            currDate = dateStr;

                            if ((time / 1000) >= Long.parseLong(checkObject.startDate)) {
                                scrollPosition = scrollPosition + 1;
                            }

                            tempDateArray.add(checkObject);
                        }
                    }
                }
            }
        }

        // Assigning before the last group is added does not change the result, since savePosition
        // only holds header rows already counted.
        scrollPosition = savePosition;

        if (tempDateArray.size() != 0) {
            sortedArray.add(tempDateArray);
        }
        listViewAdapter.notifyDataSetChanged();

        // Scrolls only on the first build; later category picks keep the current position.
        if (!scrolledToView) {
            scrolledToView = true;
            Timber.d("POSITION: %s", scrollPosition);

            ListView lv = (ListView) rootView.findViewById(R.id.eventsListView);
            lv.smoothScrollToPositionFromTop(scrollPosition, 0);
        }
    }
}
