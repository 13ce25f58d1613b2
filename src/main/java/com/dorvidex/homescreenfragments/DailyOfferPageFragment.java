/*
 * Builds one page of a daily-offer slider that shows an offer's title, its HTML description and an
 * expiry or start label, and opens the offer's detail screen on tap. onCreate reads the offer from
 * the arguments. onCreateView takes the business, whose section list the tap searches, from the
 * hosting MainFragmentActivity. A tap looks up the section with the offer's section_id and pushes
 * an OffersDetailFragment for it; if no section matches, nothing happens.
 */
package com.dorvidex.homescreenfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.HTMLTagHandler;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.DisplayRule;
import com.dorvidex.models.Offer;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.OffersDetailFragment;
import com.dorvidex.pclfire.R;

public class DailyOfferPageFragment extends Fragment {
    Business business;
    Offer offer;
    
    public DailyOfferPageFragment() {
    }
    
    /**
     * The item is kept in the arguments, so a page the system re-creates shows the same item;
     * the business is the activity's.
     */
    public static DailyOfferPageFragment newInstance(Offer offer) {
        DailyOfferPageFragment fragment = new DailyOfferPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("offer", offer);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        offer = (Offer)getArguments().getSerializable("offer");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        business = ((MainFragmentActivity)getActivity()).business;
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.daily_offer_slider_page, container, false);
        
        TextView titleTextView = (TextView)rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView)rootView.findViewById(R.id.descriptionTextView);
        TextView offerExpirationTextView = (TextView)rootView.findViewById(R.id.expiresTextView);
        
        // Plain-text descriptions have their newlines turned into <br>, because Html.fromHtml
        // would otherwise collapse them into spaces. For example, "a", newline, "b" becomes
        // "a<br>b".
        String newString = offer.itemDescription;
        // The tag check ignores case, and it skips the conversion when the text already holds any
        // of the six listed tags, so HTML descriptions keep their own line breaks.
        if(!newString.toLowerCase().contains("<br>") && !newString.toLowerCase().contains("<ol>") && !newString.toLowerCase().contains("<li>") && !newString.toLowerCase().contains("<p>") && !newString.toLowerCase().contains("<ul>") && !newString.toLowerCase().contains("</blockquote>"))
            newString = newString.replace("\n", "<br>");
        
        // The description is wrapped in centered font markup, and HTMLTagHandler receives any tags
        // that fromHtml does not handle itself.
        descriptionTextView.setText(Html.fromHtml("<font size='4'><center>" + newString + "</center></font>",null,new HTMLTagHandler()));
        
        // The helper's result falls into one of three cases handled below: an empty string,
        // "Expired", or date text that gets an "Expires: " prefix.
        String expirationString = UniversalMethods.getExpirationDateStringFromMillescondsString(offer.expirationDate);
        // An empty expiration string hides the label entirely, so it takes no space, unless a
        // preview offer shows its start date there.
        if(expirationString.length() == 0 && offer.getDisplayRuleType() != DisplayRule.DisplayRuleType.Preview){
            offerExpirationTextView.setVisibility(View.GONE);
        }else{
            offerExpirationTextView.setVisibility(View.VISIBLE);
        }
        
        // Preview offers take precedence and show their start date, even when the expiration
        // string is empty or "Expired".
        if(offer.getDisplayRuleType() == DisplayRule.DisplayRuleType.Preview){
            offerExpirationTextView.setText("Starts: " + offer.getActiveStartDate());
        }else if(expirationString.equalsIgnoreCase("Expired") || expirationString.length() == 0){
            offerExpirationTextView.setText(expirationString);
        }else{
            offerExpirationTextView.setText("Expires: " + expirationString);
        }
        
        titleTextView.setText(offer.title);
        
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens only for the section whose theId equals the offer's
                // section_id; the first match wins.
                Section pushToSection = null;
                for(Section section:business.sectionArray) {
                    if(section.theId.equals(offer.section_id)){
                        pushToSection = section;
                        break;
                    }
                }
                if(pushToSection != null){
                    UniversalMethods.pushToFragment(getActivity(), OffersDetailFragment.newInstance(pushToSection, false, offer));
                }
            }
        });
        return rootView;
    }

}
