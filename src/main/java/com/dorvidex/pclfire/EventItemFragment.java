/*
 * Shows one event's detail page and lets a logged-in user join or leave it. pushToEventItem builds
 * the tab set (Info, plus optional Attendees, Documents and Surveys tabs) and pushes it inside a
 * ScrollingCategoryFragment. newInstance packs the event into the arguments, and onCreateView
 * unpacks them before loadPage fills the layout. resetPageButtons uses the stored login values and
 * the event's attendee list to decide whether the attend row shows and what it says, and sets
 * shouldAttend to match. callAttendEvent sends a free event's join or leave request and updates
 * the attendee list at once; databaseResponse then either asks for a business refresh on success
 * or undoes that update.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.Location;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.models.WebsiteItemLink;

import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Serves as the network callback for its own attend requests through databaseResponse, and is
 * passed to the activity as the RefreshInterface after a successful one.
 */
public class EventItemFragment extends CustomFragment implements DatabaseConnector.NetworkOperator,MainFragmentActivity.RefreshInterface {
	
	private static final long serialVersionUID = 4123138483633316941L;

	/**
	 * The event shown on this page. It is null until onCreateView reads it from the arguments, and
	 * its attendeesArray is edited in place when the user joins or leaves.
	 */
	private EventItem item;

	/**
	 * Between clicks, this is true while the login id is absent from attendeesArray and false
	 * while it is present, as resetPageButtons sets it. callAttendEvent and databaseResponse each
	 * flip it once.
	 */
	private boolean shouldAttend;
	
	public static EventItemFragment newInstance(Section section,boolean ignorePageUpdates,EventItem mitem) {

	    final EventItemFragment f = new EventItemFragment();

	    Bundle args = new Bundle();
	    args.putSerializable("section", section);
	    args.putBoolean("ignorePageUpdates",ignorePageUpdates);
	    // The event is stored under the "eventItem" key, which is the key onCreateView reads back.
	    args.putSerializable("eventItem",mitem);
	    f.setArguments(args);
	        
	    return f;
	}
	
	/**
	 * The Info tab always comes first. Other tabs follow in the fixed order Attendees, Documents,
	 * Surveys, and each is added only when its list is non-empty and its visibility rule holds.
	 */
	public static void pushToEventItem(MainFragmentActivity context,Section currentSection,EventItem item) {

		ArrayList<String> sectionHeaderArray = new ArrayList<String>();

		ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();

		sectionHeaderArray.add("Info");
		fragmentList.add(EventItemFragment.newInstance(currentSection,true,item));

		// The Attendees tab needs a stored non-empty loginID, loginVisible set to true, and at
		// least one attendee. For example, a logged-in user viewing an event with zero attendees
		// gets no tab.
		if (UniversalMethods.getStoredStringForKey(context, "loginID") != null && UniversalMethods.getStoredStringForKey(context, "loginID").length() > 0 && item.attendeesArray.size() > 0 && UniversalMethods.getStoredBoolForKey(context, "loginVisible")) {
			sectionHeaderArray.add("Attendees");
			fragmentList.add(PeopleFragment.newInstance(currentSection, true, null, item));
		}


		if (item.documentArray.size() > 0) {
			sectionHeaderArray.add("Documents");
			fragmentList.add(DocumentsFragment.newInstance(currentSection,true,null,null,item,null,null));
		}

		// isPrivate becomes true if any section has template_id "7" and privacy "private". The
		// loop does not stop early, but later matches change nothing.
		boolean isPrivate = false;
		for (int i=0;i<context.business.sectionArray.size();i++) {
			Section tempSection = context.business.sectionArray.get(i);

			if (tempSection.template_id.equalsIgnoreCase("7") && tempSection.privacy.equalsIgnoreCase("private")) {
				isPrivate = true;
			}
		}
		
		// Surveys are shown to everyone when no such private section exists. Otherwise they are
		// shown only to a logged-in user with loginVisible set.
		if (item.surveysArray.size() > 0 && (!isPrivate || (UniversalMethods.getStoredStringForKey(context, "loginID") != null && UniversalMethods.getStoredStringForKey(context, "loginID").length() > 0 && UniversalMethods.getStoredBoolForKey(context, "loginVisible")))) {
			sectionHeaderArray.add("Surveys");
			fragmentList.add(SurveysFragment.newInstance(currentSection,true,item));
		}
		

		// The fragment list is passed as a new ArrayList copy of the local list.
		ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(currentSection,true,item.title,sectionHeaderArray,new ArrayList<CustomFragment>(fragmentList));
		UniversalMethods.pushToFragment(context, scrollFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// If the arguments are missing or the cast throws, the exception is swallowed and item
		// keeps its previous value, which is null for a fresh instance.
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				Serializable object = bundle.getSerializable("eventItem");
				if (object != null) {
					item = (EventItem) object;
				}
			} catch (Exception e) {

			}
		}
	
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.eventitem_fragment,container,false);

		View dividerLine = view.findViewById(R.id.dividerLine4);
		dividerLine.setBackgroundColor(getBusiness().dividerColor);
		
		View dividerLine2 = view.findViewById(R.id.dividerLine5);
		dividerLine2.setBackgroundColor(getBusiness().dividerColor);
		
        // The page header is set up only when currentSection is set; the body is filled either
        // way.
        if (currentSection != null) {
        	setupPage(item.title,null,true,false);
        }

		loadPage(view,inflater);

		return view;
	}

	/**
	 * Requires item to be set. photo, isPaid, allDay and the date strings are read without null
	 * checks, while location is checked before use.
	 */
	public void loadPage(ViewGroup view,LayoutInflater inflater) {

		
		ReusedImageView eventImageView = (ReusedImageView) view.findViewById(R.id.eventImageView);
		// An empty photo name hides the image view instead of leaving a blank area.
		if (item.photo.length() > 0) {
			
			eventImageView.setImageWithName(item.photo);
		}
		else {
			eventImageView.setVisibility(View.GONE);
		}
				
		TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		TextView startWordTextView = (TextView) view.findViewById(R.id.startWordTextView);
		TextView startTextView = (TextView) view.findViewById(R.id.startTextView);
		TextView endWordTextView = (TextView) view.findViewById(R.id.endWordTextView);
		TextView endTextView = (TextView) view.findViewById(R.id.endTextView);
		TextView attendeesWordTextView = (TextView) view.findViewById(R.id.attendeesWordTextView);
		TextView attendeesTextView = (TextView) view.findViewById(R.id.attendeesTextView);
		TextView placeTextView = (TextView) view.findViewById(R.id.placeTextView);
		TextView addToCalendarWordTextView = (TextView) view.findViewById(R.id.addToCalendarWordTextView);
		TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
		
		TextView actionsHeaderTextView = (TextView) view.findViewById(R.id.actionHeaderTextView);
		TextView eventInfoHeaderTextView = (TextView) view.findViewById(R.id.eventInfoHeaderTextView);
		TextView attendTextView = (TextView) view.findViewById(R.id.attendEventTextView);
		
		attendTextView.setTextColor(getBusiness().secondaryColor);
		
		//  set custom fonts
		UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[] {actionsHeaderTextView,eventInfoHeaderTextView,titleTextView,startWordTextView,endWordTextView,attendeesWordTextView,addToCalendarWordTextView,attendTextView});
		UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[] {startTextView,attendeesTextView,endTextView,placeTextView,descriptionTextView});
		
		resetPageButtons(view);
		
		ViewGroup contentView = (ViewGroup) view.findViewById(R.id.contentView);
		
		// attendEventLayout must be a direct child of contentView; otherwise indexOfChild returns
		// -1 and the links start at index 0. If attendEventLayout is at index 3, the first link
		// goes to 4 and the second to 5, so links keep their list order.
		int attachIndex = contentView.indexOfChild(contentView.findViewById(R.id.attendEventLayout));
		int indexToAddView = attachIndex+1;
		
		for (final WebsiteItemLink link:item.websiteLinks) {
			
			View websiteLinkView = inflater.inflate(R.layout.detail_action_arow_view, view, false);
			TextView detailTextView = (TextView) websiteLinkView.findViewById(R.id.detailTextView);
			detailTextView.setText(link.name);
			Timber.d("ADDING VIEW TO INDEX: %s",indexToAddView);
			contentView.addView(websiteLinkView,indexToAddView);
			indexToAddView++;


			// The url is copied into a final local so that each click listener opens its own link.
			final String url = link.url;
			
			websiteLinkView.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					UniversalMethods.openBrowser(getActivity(), url);
					
				}
			});
		}
		
		//  titleTextView
		
		titleTextView.setTextColor(getBusiness().secondaryColor);
		titleTextView.setText(item.title);
		
		startTextView.setText(UniversalMethods.getSpecializedDateFormatFromMillisecondsString(item.startDate, item.allDay, item.timeZone));
		endTextView.setText(UniversalMethods.getSpecializedDateFormatFromMillisecondsString(item.endDate,item.allDay,item.timeZone));
	
		// The count row shows only for paid events with a non-zero cap, in the form attendees/cap.
		// For example, 3 attendees and maxPeople 10 give "3/10".
		if (item.isPaid.equalsIgnoreCase("yes") && item.maxPeople != 0) {
			
			view.findViewById(R.id.attendeesLayout).setVisibility(View.VISIBLE);
			
			attendeesTextView.setText(""+item.attendeesArray.size() + "/" + item.maxPeople);
			
		}
		else {
			view.findViewById(R.id.attendeesLayout).setVisibility(View.GONE);
		}
		
		if (item.location != null && item.location.length() > 0) {
			placeTextView.setText(item.location);

			// A location_id of "-1" leaves the place text plain, with no click handler.
			if (!item.location_id.equals("-1")) {
				placeTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View vp) {

						Location foundLocation = null;

						// Looks up the location by exact id in the business list. If none matches,
						// the click does nothing.
						for (Location checkLocation : getBusiness().locations) {
							if (checkLocation.theId.equals(item.location_id)) {
								foundLocation = checkLocation;
								break;
							}
						}

						if (foundLocation != null) {

							// The location page opens only if some section has template_id "9",
							// and the break after the push means at most one page is pushed per
							// click. The new fragments receive this page's currentSection, not the
							// matched section.
							for (Section section : getBusiness().sectionArray) {
								if (section.template_id.equals("9")) {

									//	push to a Scrolling Category with the provider we created here
									
									ArrayList<String> sectionHeaderArray = new ArrayList<String>();
									ArrayList<CustomFragment> fragmentList = new ArrayList<>();

									sectionHeaderArray.add("Info");

									fragmentList.add(LocationFragment.newInstance(currentSection,true,foundLocation));

									if (foundLocation.documentArray.size() > 0) {

										sectionHeaderArray.add("Documents");
										fragmentList.add(DocumentsFragment.newInstance(currentSection, true, null, foundLocation, null, null, null));

									}

									if (foundLocation.eventArray.size() > 0) {

										// The Events tab is added only when at least one of the
										// location's event ids matches a business event, compared
										// case-insensitively. Both loops stop at the first match.
										boolean atLeastOneFound = false;
										for (String eventId : foundLocation.eventArray) {

											for (EventItem theEvent : getBusiness().eventItems) {
												if (theEvent.theId.equalsIgnoreCase(eventId)) {
													atLeastOneFound = true;
													break;
												}
											}

											if (atLeastOneFound) {

												break;
											}
										}

										if (atLeastOneFound) {

											sectionHeaderArray.add("Events");
											fragmentList.add(EventsFragment.newInstance(currentSection, true, null, null, foundLocation));
										}

									}

									ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(currentSection,true,foundLocation.name,sectionHeaderArray,new ArrayList<>(fragmentList));
									UniversalMethods.pushToFragment(getActivity(), scrollFragment);

									break;
								}
							}
						}
					}
				});
			}
		}
		else {
			view.findViewById(R.id.placeTextView).setVisibility(View.GONE);
		}
		
		addToCalendarWordTextView.setTextColor(getBusiness().secondaryColor);
		descriptionTextView.setText(item.description);
		descriptionTextView.setLinkTextColor(getBusiness().primaryColor);
		view.findViewById(R.id.addToCalendarButton).setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
			    // startDate and endDate hold whole seconds as decimal strings and are scaled to
			    // milliseconds for the calendar, so "90" becomes 90000. A non-numeric value makes
			    // Long.parseLong throw.
			    intent.putExtra("beginTime", Long.parseLong(item.startDate) * 1000);
			    // The allDay extra is added only when the value is "yes" in any letter case;
			    // otherwise it is left out.
			    if (item.allDay.equalsIgnoreCase("yes")) {
			    	intent.putExtra("allDay", true);
			    }
			    intent.putExtra("calendar_timezone", item.timeZone);
			    intent.putExtra("endTime", Long.parseLong(item.endDate) * 1000);
			    intent.putExtra("title", item.title);
			    intent.putExtra("eventLocation", item.location);
			    intent.putExtra("description", item.description);
			    EventItemFragment.this.startActivity(intent);
			}
		});
		
		LinearLayout speakersLinearLayout = (LinearLayout) view.findViewById(R.id.speakersLinearLayout);

		// The layout is cleared first so that it holds only the rows built below.
		speakersLinearLayout.removeAllViews();
		
		if (item.speakersArray.size() > 0) {

			speakersLinearLayout.setVisibility(View.VISIBLE);
			View childHeader = inflater.inflate(R.layout.detail_header_view, speakersLinearLayout, false);
			TextView headerTextView = (TextView) childHeader.findViewById(R.id.headerTextView);
			headerTextView.setText("Speakers");

			speakersLinearLayout.addView(childHeader);
			
			// Each speaker id adds at most one row, for the first person with exactly that id. Ids
			// with no matching person add nothing, so the header can end up standing alone.
			for (String idString:item.speakersArray) {

				for (final People person : getBusiness().peopleArray) {
					if (person.theId.equals(idString)) {
						View child = inflater.inflate(R.layout.detail_action_arow_view, speakersLinearLayout, false);
						RelativeLayout layoutButton = (RelativeLayout) child.findViewById(R.id.detailButton);

						TextView detailTextView = (TextView) child.findViewById(R.id.detailTextView);
						detailTextView.setText(person.getDisplayString(false));

						layoutButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// The profile opens only when some section has template_id "12",
								// and the break stops after one push.
								for (Section section : getBusiness().sectionArray) {
									if (section.template_id.equals("12")) {
										UniversalMethods.pushToFragment(getActivity(), PeopleProfile.pushToPeopleProfile(getActivity(),getBusiness(),currentSection,person));
										break;
									}
								}
							}
						});

						speakersLinearLayout.addView(child);
						break;
					}

				}
				speakersLinearLayout.onFinishTemporaryDetach();
			}
		}
		else {
			speakersLinearLayout.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Uses the fragment's current view, so it can only run after onCreateView has returned a view.
	 */
	public void resetPageButtons() {
		resetPageButtons(getView());
	}
	
	public void resetPageButtons(View view) {
		
		TextView attendTextView = (TextView) view.findViewById(R.id.attendEventTextView);

		// Without a stored non-empty loginID and loginVisible set to true, the attend row stays
		// hidden and no click handler is set.
		if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(),"loginID").length() > 0 && UniversalMethods.getStoredBoolForKey(getActivity(),"loginVisible")) {
			view.findViewById(R.id.attendEventLayout).setVisibility(View.VISIBLE);
			
			if (item.attendeesArray.contains(UniversalMethods.getStoredStringForKey(getActivity(),"loginID"))) {
				//  attending
				
				if (!item.isPaid.equalsIgnoreCase("yes")) {
					shouldAttend = false;
					attendTextView.setText(item.unattendingText);
				}
				else {
					// A paid event the user already attends hides the row, so leaving is not
					// offered here, and shouldAttend keeps its earlier value.
					view.findViewById(R.id.attendEventLayout).setVisibility(View.GONE);
				}
				
			}
			else {
				//  not attending
				
				if (item.isPaid.equalsIgnoreCase("yes") && item.attendeesArray.size() >= item.maxPeople && item.maxPeople != 0) {
					//  all full so we can't join
					
					view.findViewById(R.id.attendEventLayout).setVisibility(View.GONE);
				}
				else {
					//  not full, so we can make an attempt to join
					
					shouldAttend = true;
					// Reached when the event is free, has maxPeople 0 (no cap is checked), or is
					// below its cap. A paid event with maxPeople 10 and 10 attendees took the
					// hidden branch instead.
					attendTextView.setText(item.attendingText);
				}
			}
			
			// The listener is set again on every run, replacing the earlier one, even when the row
			// has just been hidden.
			view.findViewById(R.id.attendEventButton).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callAttendEvent();
				}
			});
		}
		else {
			view.findViewById(R.id.attendEventLayout).setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Flips the attend state before anything is sent. resetPageButtons sets shouldAttend to false
	 * while the user is attending and true while not, so after this flip true means "leave" and
	 * false means "join". The paid branch below also keeps the flipped value, although it only
	 * opens a dialog. When attendEvent refuses to send (offline), the flip is undone.
	 */
	public void callAttendEvent() {
		
		//  set shouldAttend to the opposite now
		
		shouldAttend = !shouldAttend;
		
		// Paid events send nothing from here. The user is only offered the registration page in a
		// browser, with the business id, login id and event id in the query string.
		if (item.isPaid.equalsIgnoreCase("yes")) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setTitle("Attend Paid Event")
		           .setMessage("This event costs $" + item.cost + ". In order to attend it, you must add it to your registration. Would you like to go add it to your registration now?")
		           .setPositiveButton("Go to Registration", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   
		            	   UniversalMethods.openBrowser(getActivity(), "https://www.registration.example/app/registration/signup.php?id="+getBusiness().theId+"&loginId="+UniversalMethods.getStoredStringForKey(getActivity(), "loginID")+"&eventId="+item.theId);
		            	   
		           }})
		           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		        	}
		    });
		    // Create the AlertDialog object and show it
		    AlertDialog alert = builder.create();
		    alert.show();
			
			
		}
		else {
		
			// getView() must be non-null, so this path needs the page to be showing.
			TextView attendTextView = (TextView) getView().findViewById(R.id.attendEventTextView);

			String sendString;
		
			if (shouldAttend) {
				sendString = "no";
			}
			else {
				sendString = "yes";
			}
				
			Timber.d("SENDSTRING: %s",sendString);
		
		
			// attend_event carries "no" when leaving and "yes" when joining, together with the
			// event id and the stored login id.
			ContentValues params = new ContentValues();
			params.put("_command", "attendEvent");
			params.put("event_id",item.theId);
			params.put("people_id", UniversalMethods.getStoredStringForKey(getActivity(), "loginID"));
			params.put("attend_event", sendString);
		
			// The attendee list and label change before the server answers. resetPageButtons then
			// recomputes shouldAttend from the edited list, which returns it to the between-clicks
			// meaning that databaseResponse relies on.
			if (UniversalMethods.attendEvent(getActivity(), this, params)) {
			
				if (shouldAttend) {
				
					item.attendeesArray.remove(UniversalMethods.getStoredStringForKey(getActivity(),"loginID"));				
					attendTextView.setText(item.attendingText);

				}
				else {
				
					item.attendeesArray.add(UniversalMethods.getStoredStringForKey(getActivity(),"loginID"));				
					attendTextView.setText(item.unattendingText);
				}
			
				// For example, a user who is not attending has shouldAttend true. The click flips
				// it to false and sends "yes", the id is added, and this call sets shouldAttend to
				// false again because the user now counts as attending.
				resetPageButtons();
			}
			else {
				// refused (offline): nothing was sent, so the attend state flips back
				shouldAttend = !shouldAttend;
			}
		}
	}

	@Override
	public void businessFinishedRefreshing() {
		
	}
	
	@Override
	public void databaseResponse(String method, String response) {

		// The method argument is not consulted, and the response text must parse to a JSON object.
		JsonObject jobject = new JsonParser().parse(response).getAsJsonObject();	
		//  SUCCESS RESPONSE
		Timber.d("THISRESPONSE: %s",response);
		// Only a "success" value of exactly "true" counts as success; any other value takes the
		// undo branch.
		if (UniversalMethods.getJsonElementString(jobject, "success").equals("true")) {

			Timber.d("THISRESPONSETEST: %s",response);
			
			
			((MainFragmentActivity) getActivity()).refreshBusinessWithInterface(EventItemFragment.this, true);
		}
		else {
			// The flip turns the between-clicks value back into the value the click used, so the
			// id is removed if it was added and added back if it was removed. For example, after a
			// failed join shouldAttend goes from false to true, and the id is removed.
			shouldAttend = !shouldAttend;

			//  we hit some error. need to reverse our actions we just took
			if (shouldAttend) {
				//  attending
				
				if (item != null) {
					item.attendeesArray.remove(UniversalMethods.getStoredStringForKey(getActivity(),"loginID"));				
				}
			}
			else {
				//  not attending
			
				if (item != null) {
					item.attendeesArray.add(UniversalMethods.getStoredStringForKey(getActivity(),"loginID"));				
				}
			}
			
			// Recomputes the row text and shouldAttend from the restored list; this needs
			// getView() to be non-null.
			resetPageButtons();
		}

	
	}

}
