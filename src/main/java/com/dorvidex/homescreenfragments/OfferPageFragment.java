/*
 * Builds one offer slide page with a title, a picture, an HTML description and an expiry or start
 * label, and opens the offer's detail screen on tap. onCreate reads the offer from the arguments,
 * and onCreateView takes the business from the hosting MainFragmentActivity. Unlike the
 * daily-offer page, it loads the offer picture and draws the description in white. An empty
 * expiration string only clears the label's text rather than hiding the label. A tap opens
 * OffersDetailFragment for the section whose theId equals the offer's section_id, if there is one.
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
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.DisplayRule;
import com.dorvidex.models.Offer;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.OffersDetailFragment;
import com.dorvidex.pclfire.R;

public class OfferPageFragment extends Fragment {
    Business business;
    Offer offer;
    
    public OfferPageFragment() {
    }
    
    /**
     * The item is kept in the arguments, so a page the system re-creates shows the same item;
     * the business is the activity's.
     */
    public static OfferPageFragment newInstance(Offer offer) {
        OfferPageFragment fragment = new OfferPageFragment();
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
                R.layout.offer_slide_page, container, false);
        
        TextView titleTextView = (TextView)rootView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView)rootView.findViewById(R.id.descriptionTextView);
        TextView offerExpirationTextView = (TextView)rootView.findViewById(R.id.expiresTextView);
        ReusedImageView offerImageView = (ReusedImageView)rootView.findViewById(R.id.offerImageView);
        
        // Newlines become <br> only when the text holds none of the listed tags, compared in lower
        // case, so that line breaks survive HTML parsing.
        String newString = offer.itemDescription;
        if(!newString.toLowerCase().contains("<br>") && !newString.toLowerCase().contains("<ol>") && !newString.toLowerCase().contains("<li>") && !newString.toLowerCase().contains("<p>") && !newString.toLowerCase().contains("<ul>") && !newString.toLowerCase().contains("</blockquote>"))
            newString = newString.replace("\n", "<br>");
        
        // The font markup forces white, centered text, and HTMLTagHandler receives the tags that
        // fromHtml leaves to it.
        descriptionTextView.setText(Html.fromHtml("<font size='4' color='#ffffff'><center>" + newString + "</center></font>",null,new HTMLTagHandler()));
        
        // An empty expiration string only blanks the text, and the label keeps the visibility the
        // layout gives it; a non-empty string forces the label visible.
        String expirationString = UniversalMethods.getExpirationDateStringFromMillescondsString(offer.expirationDate);
        if(expirationString.length() == 0){
            offerExpirationTextView.setText("");
        }else{
            offerExpirationTextView.setVisibility(View.VISIBLE);
        }
        
        // A preview offer overrides any text set above with its start date.
        if(offer.getDisplayRuleType() == DisplayRule.DisplayRuleType.Preview){
            offerExpirationTextView.setText("Starts: " + offer.getActiveStartDate());
        }else if(expirationString.equalsIgnoreCase("Expired") || expirationString.length() == 0){
            offerExpirationTextView.setText(expirationString);
        }else{
            offerExpirationTextView.setText("Expires: " + expirationString);
        }
        
        titleTextView.setText(offer.title);
        
        // The picture is loaded by its name through ReusedImageView.
        offerImageView.setImageWithName(offer.picture);
        
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first section whose theId equals the offer's section_id is the one passed to
                // the detail screen; with no match, the tap does nothing.
                Section pushToSection = null;
                for(Section section:business.sectionArray) {
                    if(section.theId.equals(offer.section_id)){
                        pushToSection = section;
                        break;
                    }
                }
                if(pushToSection != null)
                    UniversalMethods.pushToFragment(getActivity(), OffersDetailFragment.newInstance(pushToSection, false, offer));
            }
        });
        return rootView;
    }

}
