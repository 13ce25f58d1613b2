/*
 * Builds one punch-card slide page that shows the card's title, description, expiry and completion
 * progress, and opens the card's details on tap. Progress counts the punches that are both valid
 * for the current activity and marked as punched, divides that count by the card's required
 * punches, and caps the result at one. onCreate reads the card from the arguments. onCreateView
 * takes the business, used for the bar color and the section list, from the hosting
 * MainFragmentActivity.
 */
package com.dorvidex.homescreenfragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.PunchCard;
import com.dorvidex.models.PunchCardPunch;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.PunchCardDetailsFragment;
import com.dorvidex.pclfire.R;

public class PunchCardPageFragment extends Fragment {
    Business business;
    PunchCard punchCard;
    
    public PunchCardPageFragment() {
    }
    
    /**
     * The item is kept in the arguments, so a page the system re-creates shows the same item;
     * the business is the activity's.
     */
    public static PunchCardPageFragment newInstance(PunchCard punchCard) {
        PunchCardPageFragment fragment = new PunchCardPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("punchCard", punchCard);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        punchCard = (PunchCard)getArguments().getSerializable("punchCard");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        business = ((MainFragmentActivity)getActivity()).business;
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.punch_card_slide_page, container, false);
        
        TextView titleTextView = (TextView)rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView)rootView.findViewById(R.id.descriptionTextView);
        TextView progressTextView = (TextView)rootView.findViewById(R.id.progressTextView);
        
        TextView expirationTextView = (TextView)rootView.findViewById(R.id.expirationTextView);
        
        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        
        titleTextView.setText(punchCard.title);
        descriptionTextView.setText(punchCard.punchDescription);
        
        String expirationString = UniversalMethods.getExpirationDateStringFromMillescondsString(punchCard.expirationDate);
        // INVISIBLE keeps the label's space, unlike GONE, so the page layout stays the same
        // whether or not the card has an expiration. An expired card keeps the label visible but
        // with empty text.
        if(expirationString.length() == 0){
            expirationTextView.setVisibility(View.INVISIBLE);
        }else{
            expirationTextView.setVisibility(View.VISIBLE);
        }
        if(expirationString.equalsIgnoreCase("Expired") || expirationString.length() == 0){
            expirationTextView.setText("");
        }else{
            expirationTextView.setText("Expires: " + expirationString);
        }

        
        // A punch counts only if it passes isValidPunch and has punched set, so invalid punches
        // are ignored even when punched.
        int totalPunched = 0;
        
        for(PunchCardPunch punch:punchCard.punchCardPunches){
            if(punch.isValidPunch(getActivity())){
                if(punch.punched){
                    totalPunched++;
                }
            }
        }
        
        // calculate the progress
        float progress = (float)totalPunched / (float)punchCard.requiredPunches;
        // The cap keeps extra punches from overshooting the bar: for example, 7 punched out of 5
        // required gives 1.4, which is shown as 1.0.
        if(progress >= 1.0f)
            progress = 1.0f;
        
        
        // The MULTIPLY filter tints the bar's progress drawable with the business primary color.
        progressBar.getProgressDrawable().setColorFilter(business.primaryColor, PorterDuff.Mode.MULTIPLY);
        // A maximum of 1000 gives the bar a resolution of a tenth of a percent. For example, 3 of
        // 8 punches gives 0.375, a bar value of 375 and the text "37.50% completed". The %.2f
        // format follows the default locale, so the decimal separator may be a comma.
        progressBar.setMax(1000);
        progressBar.setProgress((int)(1000.0f * progress));
        
        String percentageString = String.format("%.2f", progress*100.0f) + "%";
        progressTextView.setText(percentageString + " completed");
        
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen receives the first section whose template_id is "22" along
                // with this card; without such a section, the tap does nothing.
                Section pushToSection = null;
                for(Section section: business.sectionArray){
                    if(section.template_id.equals("22")){
                        pushToSection = section;
                        break;
                    }
                }
                if(pushToSection != null)
                    UniversalMethods.pushToFragment(getActivity(), PunchCardDetailsFragment.newInstance(pushToSection, false, punchCard));
            }
        });
        
        
        return rootView;
    }

}
