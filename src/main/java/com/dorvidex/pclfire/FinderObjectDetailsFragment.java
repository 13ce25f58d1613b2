/*
 * Shows the detail page for one menu item passed in through the fragment arguments. newInstance
 * stores the item, a section and a flag in a Bundle. onCreateView reads the item back into the
 * menuItem field and copies its title, subtitle, ABV, IBU, availability and description into the
 * layout. A website button, and either the item's picture or a business placeholder image, are
 * shown or hidden depending on whether the item's URL and picture name are empty.
 */
package com.dorvidex.pclfire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.Section;

import java.io.Serializable;

public class FinderObjectDetailsFragment extends CustomFragment{

	private static final long serialVersionUID = 4447484052829394544L;
	/**
	 * Set from the "menuItem" argument in onCreateView, and read again later by the website
	 * button's click listener.
	 */
	private MenuItem menuItem;
	
	/**
	 * Arguments go through a Bundle so they are kept when the framework recreates the fragment,
	 * which is why the item and section are stored as Serializable.
	 */
	public static FinderObjectDetailsFragment newInstance(Section section, boolean ignorePageUpdates, MenuItem theItem) {
	    FinderObjectDetailsFragment f = new FinderObjectDetailsFragment();

	    Bundle args = new Bundle();
	    args.putSerializable("section", section);
	    args.putBoolean("ignorePageUpdates", ignorePageUpdates);
	    args.putSerializable("menuItem", theItem);
	    f.setArguments(args);

	    return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	Bundle args = getArguments();
    	
     	if(args != null)
     	{
     		// A failed lookup or cast is swallowed, which leaves menuItem unchanged rather than
     		// aborting view creation.
     		try
     	        {
                                 Serializable page_object = args.getSerializable("menuItem");
                                 if(page_object != null)
                                 {
                                	 menuItem = (MenuItem) page_object;
                                 }
     	        }
     		catch(Exception ex)
     		{
     		}
     	}
     	
        // Inflate the layout for this fragment
    	View v = inflater.inflate(R.layout.finderobjectdetails_fragment, container, false);
    	
    	setupPage("Beer Finder", null, true, false);
    	
    	TextView nameTextView = (TextView)v.findViewById(R.id.nameTextView);
    	TextView subNameTextView = (TextView)v.findViewById(R.id.subNameTextView);
    	TextView abvTextView = (TextView)v.findViewById(R.id.abvTextView);
    	TextView ibuTextView = (TextView)v.findViewById(R.id.ibuTextView);
    	TextView availabilityTextView = (TextView)v.findViewById(R.id.availableTextView);
    	TextView descriptionTextView = (TextView)v.findViewById(R.id.descriptionTextView);
    	
    	ReusedImageView imageView = (ReusedImageView)v.findViewById(R.id.menuItemImageView);
    	ReusedImageView placeholderImageView = (ReusedImageView)v.findViewById(R.id.placeholderImageView);
    	
    	nameTextView.setText(menuItem.title);
    	subNameTextView.setText(menuItem.subtitle);
    	abvTextView.setText(menuItem.abv);
    	ibuTextView.setText(menuItem.ibu);
    	availabilityTextView.setText(menuItem.available);
    	
    	// A URL of length zero hides the button with GONE, so it takes no layout space; any other
    	// length shows it.
    	if(menuItem.websiteURL.length() > 0)
    	{
    		View websiteButton = v.findViewById(R.id.websiteButton);
    		websiteButton.setVisibility(View.VISIBLE);
    		
    		// Uses the item's own button label when it has one, and otherwise the fixed "Learn
    		// More" text.
    		if(menuItem.websiteText.length() > 0)
    		{
    			((TextView)v.findViewById(R.id.websiteButtonTextView)).setText(menuItem.websiteText);
    		}
    		else
    		{
    			((TextView)v.findViewById(R.id.websiteButtonTextView)).setText("Learn More");
    		}
    		
    		websiteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the field when the button is tapped, so the URL opened is whatever
					// menuItem holds at that moment.
					UniversalMethods.openBrowser(getActivity(), menuItem.websiteURL);
				}
			});
    	}
    	else
    	{
    		v.findViewById(R.id.websiteButton).setVisibility(View.GONE);
    	}
    	
    	descriptionTextView.setText(menuItem.itemDescription);
    	
    	// Only one of the two image views stays visible: the item picture when a name is set, and
    	// otherwise the placeholder chosen by the current business id.
    	if(menuItem.picture.length() > 0)
    	{
    		imageView.setImageWithName(menuItem.picture);
        	placeholderImageView.setVisibility(View.GONE);
    	}
    	else
    	{
    		imageView.setVisibility(View.GONE);
    		String businessId = getBusiness().theId;
    		placeholderImageView.setImageBitmap(UniversalMethods.loadPlaceholder(getActivity(), 
					UniversalMethods.getMenuPlaceholderName(businessId), businessId));
        	placeholderImageView.setVisibility(View.VISIBLE);
    	}
    		
    	
        return v;
    }
}
