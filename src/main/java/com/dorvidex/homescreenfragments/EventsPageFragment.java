/*
 * Builds one event page that shows the event's title, description and start date, and opens the
 * event's details on tap. onCreate reads the event from the arguments, and onCreateView takes the
 * business from the hosting MainFragmentActivity. A tap goes to the first section whose
 * template_id is "6", not to a section tied to the event itself. If no such section exists,
 * nothing happens.
 */
package com.dorvidex.homescreenfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.EventItemFragment;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

public class EventsPageFragment extends Fragment {
    Business business;
    EventItem eventItem;

    
    public EventsPageFragment() {
    }
    
    /**
     * The item is kept in the arguments, so a page the system re-creates shows the same item;
     * the business is the activity's.
     */
    public static EventsPageFragment newInstance(EventItem eventItem) {
        EventsPageFragment fragment = new EventsPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("eventItem", eventItem);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventItem = (EventItem)getArguments().getSerializable("eventItem");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        business = ((MainFragmentActivity)getActivity()).business;
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.event_grid_item, container, false);
        
        TextView titleTextView = (TextView)rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView)rootView.findViewById(R.id.descriptionTextView);
        TextView dateTextView = (TextView)rootView.findViewById(R.id.dateTextView);
        
        titleTextView.setText(eventItem.title);
        descriptionTextView.setText(eventItem.description);
        
        // An allDay value equal to "yes", in any case, shows only the date in the M/d/y pattern;
        // any other value adds the time as h:mmaa. Both are formatted from the milliseconds string
        // in the event's own time zone.
        if(eventItem.allDay.equalsIgnoreCase("yes")){
            dateTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(eventItem.startDate, "M/d/y",eventItem.timeZone));
        }else{
            dateTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(eventItem.startDate, "M/d/y h:mmaa",eventItem.timeZone));
        }
        
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The template id is compared as a string, so only a section whose template_id is
                // exactly "6" matches; without one, the tap is ignored.
                Section pushToSection = null;
                for(Section section: business.sectionArray){
                    if(section.template_id.equals("6")){// events
                        pushToSection = section;
                        break;
                    }
                }
                if(pushToSection != null)
                    EventItemFragment.pushToEventItem((MainFragmentActivity)getActivity(), pushToSection, eventItem);
                
            }
        });
        
        return rootView;
    }

}
