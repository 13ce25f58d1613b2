package com.dorvidex.pclfire;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.CustomSocialMedia;
import com.dorvidex.models.Section;

public class ConnectFragment extends CustomFragment
{
	private static final long serialVersionUID = 78040899450436675L;
	

	/**
	 * The fragment receives its section and reload flag only through the arguments bundle, so it
	 * can be recreated from them.
	 */
	public static ConnectFragment newInstance(Section currentSection, boolean ignorePageUpdates) 
	{	
		ConnectFragment newFragment = new ConnectFragment();  // make new fragment
		
		Bundle args = new Bundle();  // bundle to hold data (needed for the arguments)
		args.putSerializable("section", currentSection);  // save the section connect started on for later access
    	args.putBoolean("ignorePageUpdates", ignorePageUpdates);  // save if page should reload upon opening
		newFragment.setArguments(args);  // store the arguments to be used upon launching the new page
		
		return newFragment;
	}
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{    
        // using the inflater variable, we pull our fragment_layout to show the screen
		View thisFragmentView = inflater.inflate(R.layout.connect_fragment, container, false);			
		setupPage(currentSection.name, currentSection.theId, false, true); 

        // grab the connect header and add it on top of the list
		ListView connectListView = (ListView) thisFragmentView.findViewById(R.id.connectListView);
		// The header is inflated against the list so it gets list layout params, but it is not
		// attached. addHeaderView attaches it.
		View contactFormView = inflater.inflate(R.layout.connect_header, connectListView, false);
		loadPage(contactFormView);
		// The header is added before setAdapter. Older ListView versions reject headers added
		// after an adapter is set.
		connectListView.addHeaderView(contactFormView);

		ListViewAdapter listViewAdapter = new ListViewAdapter();
		connectListView.setAdapter(listViewAdapter);
		
		return thisFragmentView;		
	}
	
	
	public void loadPage(View view)
	{
		// Make TextViews
		TextView messageUsWordTextView = (TextView) view.findViewById(R.id.messageUsWordTextView);
		TextView websiteWordTextView = (TextView) view.findViewById(R.id.websiteWordTextView);
		TextView visitWordTextView = (TextView) view.findViewById(R.id.visitWordTextView);
		TextView addressWordTextView = (TextView) view.findViewById(R.id.addressWordTitleTextView);
		TextView address1TextView = (TextView) view.findViewById(R.id.address1TextView);
		TextView address2TextView = (TextView) view.findViewById(R.id.address2TextView);
		TextView cityStateZipTextView = (TextView) view.findViewById(R.id.cityStateZipTextView);
		TextView phoneWordTextView = (TextView) view.findViewById(R.id.phoneWordTextView);
		TextView phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
		
		messageUsWordTextView.setTextColor(getBusiness().primaryColor);
		websiteWordTextView.setTextColor(getBusiness().primaryColor);
			
		// If there's a Custom HTML page without its own website, use its name as the website word
		for (Section currSection: getBusiness().sectionArray)
		{
			// Only the first section with template_id "11" and no website of its own renames the
			// website label. Later matches are ignored because of the break.
			if (currSection.template_id.equals("11"))
			{
				if (currSection.website == null || "".equals(currSection.website))
				{
					// just overwrite the word "Website" with the custom HTML page name
					websiteWordTextView.setText(currSection.name);
					break;  // exit the loop as soon as a matching page is found
				}
			}	
		}
		
		// Load the address
		if (getBusiness().contactAddress1.length() > 0 || getBusiness().contactAddress2.length() > 0 || getBusiness().contactCity.length() > 0 || getBusiness().contactState.length() > 0 || getBusiness().contactZip.length() > 0)
		{
			addressWordTextView.setTextColor(getBusiness().primaryColor);
			address1TextView.setText(getBusiness().contactAddress1);
			
			if (getBusiness().contactAddress2.length() > 0)
			{
				address2TextView.setText(getBusiness().contactAddress2);
			}
			else
			{
				// The view is set to GONE rather than left blank, so no empty line sits between
				// address1 and the city line.
				address2TextView.setVisibility(View.GONE);
			}
			
			// Example: city "Austin", state "TX", zip "78701" gives "Austin, TX 78701". An empty
			// city still leaves the ", " in place.
			cityStateZipTextView.setText(getBusiness().contactCity + ", " + getBusiness().contactState + " " + getBusiness().contactZip);
		}
		else  // hide all of those fields
		{
			view.findViewById(R.id.addressHolderLayout).setVisibility(View.GONE);
			view.findViewById(R.id.addressWordTitleTextView).setVisibility(View.GONE);
		}
	
		// Now deal with the phone
		if (getBusiness().contactPhone != null && getBusiness().contactPhone.length() > 0)
		{
			phoneTextView.setText(getBusiness().contactPhone);
			// Visibility is set explicitly both ways, so the result does not depend on the
			// layout's default.
			view.findViewById(R.id.phoneHolder).setVisibility(View.VISIBLE);
		}
		else
		{
			view.findViewById(R.id.phoneHolder).setVisibility(View.GONE);
		}
		
		// the messageUs button
		view.findViewById(R.id.messageUsHolder).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				// business 1 uses its own contact form, every other business uses the standard one
				if (DatabaseConnector.BusinessId.equalsIgnoreCase("1"))
				{
					UniversalMethods.pushToFragment(getActivity(), OOTBContactFragment.newInstance(currentSection, false));
				}
				else
				{
					UniversalMethods.pushToFragment(getActivity(), ContactFragment.newInstance(currentSection, false));
				}
				
			}
		});
			
		// set up the fonts
		UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[] {phoneTextView, address1TextView, address2TextView, cityStateZipTextView,});
		UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[] {addressWordTextView, messageUsWordTextView, websiteWordTextView, visitWordTextView});		
		
		// Handle all the social media
		String socialStrings[] = {getBusiness().contactEmail, getBusiness().website, getBusiness().facebook, getBusiness().twitter, getBusiness().linkedin, 
				getBusiness().googleplus, getBusiness().youtube, getBusiness().pinterest, getBusiness().urbanspoon, getBusiness().vimeo, getBusiness().yelp, getBusiness().tripadvisor,
				getBusiness().podcasts};
		// Both arrays are parallel: socialStrings[i] is shown by socialMediaHolders[i]. Index 0
		// (email) maps to messageUsHolder and index 1 (website) maps to webHolder. Any new link
		// needs an entry at the same position in both arrays, or links will attach to the wrong
		// holder.
		View socialMediaHolders[] = {view.findViewById(R.id.messageUsHolder), view.findViewById(R.id.webHolder), view.findViewById(R.id.facebookHolder),
				view.findViewById(R.id.twitterHolder), view.findViewById(R.id.linkedInHolder), view.findViewById(R.id.googlePlusHolder), view.findViewById(R.id.youtubeHolder),
				view.findViewById(R.id.pinterestHolder), view.findViewById(R.id.urbanspoonHolder), view.findViewById(R.id.vimeoHolder), view.findViewById(R.id.yelpHolder), view.findViewById(R.id.tripAdvisorHolder),
				view.findViewById(R.id.podcastsHolder)
		};
		
		// determine which should be used and wire them up
		Boolean social = false;  // if there's ANY social media, turn the header to true (writes VISIT)
		
		for (int i = 0; i < socialStrings.length; i++)
		{		
			// Every entry in socialStrings must be non-null, because length() is called on it
			// directly. An empty string hides its holder.
			if (socialStrings[i].length() > 0)
			{
				// Indices 0 and 1 are email and website. Only index 2 onward (Facebook and later)
				// counts as social media for the VISIT heading.
				if (i > 1)  // the first two items (email, website) don't trigger the visit header
				{
					// this ensures the header never appears when only an e-mail and a website show up
					social = true;
				}
				
				// This is a per-iteration final copy, so each anonymous listener opens its own
				// link and not the last value of the loop.
				final String socialLink = socialStrings[i];
				// Index 0 shares messageUsHolder with the listener set above. This replaces that
				// listener with the same contact-form behaviour, so the two branches must stay in
				// step.
				if(i == 0)
				{
					// use the contact form, not the mail app
					socialMediaHolders[i].setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{	
							if (DatabaseConnector.BusinessId.equalsIgnoreCase("1"))
							{
								UniversalMethods.pushToFragment(getActivity(), OOTBContactFragment.newInstance(currentSection, false));
							}
							else
							{
								UniversalMethods.pushToFragment(getActivity(), ContactFragment.newInstance(currentSection, false));
							}
							
						}
					});
				}
				else
				{
					socialMediaHolders[i].setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{	
							UniversalMethods.openBrowser(getActivity(), socialLink);
						}
					});
				}
				
			}
			else
			{
				// A blank field hides the whole holder. This includes messageUsHolder when
				// contactEmail is empty, even though its listener was already set above.
				socialMediaHolders[i].setVisibility(View.GONE);  
				// if those details don't exist, hide this option
			}
		}
		
		// Example: email and website set but every social field empty leaves social false, so the
		// heading is hidden.
		if (!social)
		{
			visitWordTextView.setVisibility(View.GONE);
			// hide the WORD visit if there isn't at least one social media item
		}		
	}

	
	// adapter listing the business's custom social media links
	public class ListViewAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			// The count covers only customSocialMedia. The ListView adds the header itself, so
			// positions passed to getView start at 0 for the first custom item.
			return getBusiness().customSocialMedia.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Nothing here reads items through the adapter. getView takes entries from
			// customSocialMedia by position.
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View internetView, ViewGroup parent) 
		{
			// Colour and font are applied only when a row is first inflated. A recycled row
			// already carries them.
			if (internetView == null)  
			{
				// Get a handle to the system inflator and create a clean instance
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				internetView = inflater.inflate(R.layout.connect_item, parent, false);  
				
				// Make the TextView handle for easy access
				TextView titleTextView = (TextView) internetView.findViewById(R.id.titleTextView);
				titleTextView.setTextColor(Color.rgb(176, 176, 176));
				UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView);
			}
				
			// Always grab the TextView and reuse it to show the current item
			TextView titleTextView = (TextView) internetView.findViewById(R.id.titleTextView); 
			// The list is read again at each bind, so the row reflects the business data at that
			// moment.
			final CustomSocialMedia customSocialMedia = getBusiness().customSocialMedia.get(position);
			titleTextView.setText(customSocialMedia.title);
			
			if (customSocialMedia.icon.length() > 0)
			{
				ReusedImageView iconImageView = (ReusedImageView) internetView.findViewById(R.id.iconImageView);
				iconImageView.setImageWithName(customSocialMedia.icon);
			}
			else
			{
				// A recycled row would otherwise keep the icon of the item it showed before.
				((ReusedImageView) internetView.findViewById(R.id.iconImageView)).setLocalImage(android.R.color.transparent);
			}
			
			// The listener is set on every bind, so a recycled row opens the URL of its current
			// item and not the one it last showed.
			internetView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// this method will just take users to the website browser
					UniversalMethods.openBrowser(getActivity(), customSocialMedia.url);
				}
			});
			
			return internetView;
		}	
	}
}
