/*
 * Renders one home-screen button as a colored text label that, when tapped, opens the section
 * whose id matches the button's section id. newInstance stores the button and its shade flag in
 * the arguments, and onCreate reads them back. onCreateView takes the business from the hosting
 * MainFragmentActivity for its color and its section list. The host must be a
 * MainFragmentActivity, because both onCreateView and the tap handler cast to it.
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
import com.dorvidex.models.CustomHomeButton;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

public class CustomHomeButtonFragment extends Fragment {
    Business business;
    CustomHomeButton customHomeButton;
    /**
     * When true, the label background is the business primary color passed through
     * UniversalMethods.manipulateColor with 0.8f; when false, it is the primary color unchanged.
     */
    boolean darker;

    
    public CustomHomeButtonFragment() {
    }
    
    /**
     * The button and its shade are kept in the arguments, so a framework re-creation of this
     * fragment restores them; the business is the activity's.
     */
    public static CustomHomeButtonFragment newInstance(CustomHomeButton customHomeButton, boolean darker) {
        CustomHomeButtonFragment fragment = new CustomHomeButtonFragment();
        Bundle args = new Bundle();
        args.putSerializable("customHomeButton", customHomeButton);
        args.putBoolean("darker", darker);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customHomeButton = (CustomHomeButton)getArguments().getSerializable("customHomeButton");
        darker = getArguments().getBoolean("darker");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The business is read from the activity each time the view is built, not kept in the
        // arguments, so it is whatever object the activity holds at that moment.
        business = ((MainFragmentActivity)getActivity()).business;
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.custom_button_item, container, false);
        
        TextView buttonTextView = (TextView)rootView.findViewById(R.id.buttonTextView);
        buttonTextView.setText(customHomeButton.title);
        
        if(darker)
            buttonTextView.setBackgroundColor(UniversalMethods.manipulateColor(business.primaryColor, 0.8f));
        else
            buttonTextView.setBackgroundColor(business.primaryColor);
        
        // The listener captures this final local, so it uses the button as it was when the view
        // was built.
        final CustomHomeButton finalHomeButton = customHomeButton;
        buttonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a linear search for the first section whose theId equals the button's
                // section_id; with no match or an empty list, the tap does nothing.
                Section pushToSection = null;
                for(Section section: business.sectionArray){
                    if(section.theId.equals(finalHomeButton.section_id)){
                        pushToSection = section;
                        break;
                    }
                }
                
                if(pushToSection != null){
                    ((MainFragmentActivity)getActivity()).pushToSectionFragment(pushToSection);
                }
            }
        });
        return rootView;
    }

}
