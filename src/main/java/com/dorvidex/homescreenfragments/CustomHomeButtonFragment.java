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

/**
 * One home-screen button that opens the section whose theId equals the button's section_id.
 */
public class CustomHomeButtonFragment extends Fragment {
    Business business;
    CustomHomeButton customHomeButton;
    boolean darker;

    
    /**
     * Arguments are kept only in fields, not in a Bundle, so a framework re-creation of this
     * fragment would not restore them.
     */
    public CustomHomeButtonFragment(CustomHomeButton customHomeButton, Business business, boolean darker) {
        this.customHomeButton = customHomeButton;
        this.business = business;
        this.darker = darker;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.custom_button_item, container, false);
        
        TextView buttonTextView = (TextView)rootView.findViewById(R.id.buttonTextView);
        buttonTextView.setText(customHomeButton.title);
        
        // Darker buttons shade the business primary color by a factor of 0.8 so neighbouring
        // buttons can be told apart.
        if(darker)
            buttonTextView.setBackgroundColor(UniversalMethods.manipulateColor(business.primaryColor, 0.8f));
        else
            buttonTextView.setBackgroundColor(business.primaryColor);
        
        final CustomHomeButton finalHomeButton = customHomeButton;
        buttonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Section pushToSection = null;
                // Linear scan by section id; if no section matches, the click does nothing.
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
