/*
 * Lists the current section's locations under a text filter, with featured locations first, and
 * either opens a tabbed view for the tapped location or, when built with a survey item, offers
 * that location's id as the survey answer. onCreateView reads the arguments, collects and shuffles
 * the featured locations once, then calls performSearch, which rebuilds activeArray on every edit
 * or clear; the inner adapter draws activeArray and handles taps. The static openLocation builds
 * the tab list handed to a ScrollingCategoryFragment. performSearch needs featuredArray filled
 * first. In survey mode featuredArray stays empty, so featured locations are sorted in with the
 * rest.
 */
package com.dorvidex.pclfire;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.Location;
import com.dorvidex.models.Offer;
import com.dorvidex.models.Section;
import com.dorvidex.models.SurveyItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;

public class LocationsFragment extends CustomFragment {

	private ListViewAdapter listViewAdapter;
	/**
	 * Rows currently shown. performSearch replaces it with a new list each run, and the adapter
	 * reads it by position.
	 */
	private ArrayList<Location> activeArray = new ArrayList<Location>();
	/**
	 * Featured locations of this section, in random order. It is filled only outside survey mode.
	 */
	private ArrayList<Location> featuredArray = new ArrayList<Location>();
    private SurveyItem surveyItem;
    /**
     * True only when a survey item arrived in the arguments. It turns taps into survey submission
     * and drops the featured split.
     */
    private boolean isSurveyQuestion;

    private static final long serialVersionUID = 2697703331672395062L;

    /**
     * Plain listing with no survey item.
     */
    public static LocationsFragment newInstance(Section currentSection, boolean ignorePageUpdates) {
        return LocationsFragment.newInstance(currentSection, ignorePageUpdates, null);
    }

	public static LocationsFragment newInstance(Section currentSection, boolean ignorePageUpdates, SurveyItem theSurveyItem ) {
		LocationsFragment fragment = new LocationsFragment();

        Bundle args = new Bundle();
		args.putSerializable("section", currentSection);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        // The survey item is stored only when non-null, so onCreateView's survey check stays false
        // for plain listings.
        if(theSurveyItem != null) {
            args.putSerializable("surveyItem", theSurveyItem);
        }
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if(args != null) {
            // A missing value, or one that is not a SurveyItem, leaves survey mode off, because
            // the failed cast is caught here.
            try {
                Serializable tempItem = args.getSerializable("surveyItem");
                if(tempItem != null) {
                    surveyItem = (SurveyItem)tempItem;
                    isSurveyQuestion = true;
                }
            } catch(Exception e) {}
        }

		View theView = inflater.inflate(R.layout.locations_fragment, container, false);
		
		ListView theListView = (ListView)theView.findViewById(R.id.locationsListView);
		listViewAdapter = new ListViewAdapter();
		theListView.setAdapter(listViewAdapter);

		// A fresh list on each view creation, so featured entries are not added twice when the
		// view is rebuilt.
		featuredArray = new ArrayList<Location>();
		
		if( ! isSurveyQuestion ) {
            for( Location theLocation : getBusiness().locations ) {
                if(theLocation.section_id.equalsIgnoreCase(currentSection.theId) && theLocation.isFeatured == true) {
                    featuredArray.add(theLocation);
                }
            }
            // The time-based seed gives a new featured order on each visit. Searches only filter
            // this list, so the order holds for the life of the view.
            Collections.shuffle( featuredArray, new Random(System.nanoTime()));
        }
		
		// Must run after featuredArray is filled and before the single-location check below, which
		// reads activeArray.
		performSearch(theView);

        if( isSurveyQuestion ) {
            setupPage("Choose", "Choose", false, false);
        } else {
            setupPage(currentSection.name, currentSection.theId, false, true);
        }
		
		// When the section has exactly one visible location, the list is skipped and that location
		// opens directly with no back entry. The count includes featured ones and an empty search
		// at this point. In survey mode the list stays, so the location can be chosen.
		if(!isSurveyQuestion && activeArray.size() == 1 ) {
			openLocation(getActivity(),getBusiness(),activeArray.get(0), currentSection, false);
		}
		
		EditText theSearchEditText = (EditText)theView.findViewById(R.id.searchEditText);
		theSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// Each edit, including the clear below, reruns the filter against the current
				// text.
				performSearch(getView());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}							
		});
		OnKeyListener listener = new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				boolean result = false;
				if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER ) {
				// Enter is consumed here to hide the keyboard. Other keys return false and keep
				// their default handling.
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
				result = true;
				}
				return result;
			}
		};
		theSearchEditText.setOnKeyListener(listener);
		
		theView.findViewById(R.id.clearButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText theSearchEditText = (EditText)getView().findViewById(R.id.searchEditText);
				theSearchEditText.setText("");
				performSearch(getView());
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
			}

		});
		
		theSearchEditText.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
		
		return theView;
	}
	
	/**
	 * Keeps this section's locations whose US-lowercased name contains the lowercased query, or
	 * all of them when the query is empty. Featured ones are skipped unless in survey mode. The
	 * rest are sorted, matching featured locations are prepended, and the adapter is notified.
	 * When the business has no location list, activeArray is left empty and the adapter is not
	 * notified.
	 */
	public void performSearch(View theView) {
		activeArray = new ArrayList<Location>();
		
		if( getBusiness().locations != null ) {
			TextView theSearchEditText = (TextView)theView.findViewById(R.id.searchEditText);
			// Lowercasing both sides with Locale.US makes the match ignore case the same way on
			// every device locale.
			String searchText = theSearchEditText.getText().toString().toLowerCase(Locale.US);
		
			if( searchText.length() > 0 ) {
				// The clear button shows only while there is text to clear.
				theView.findViewById(R.id.clearButton).setVisibility(View.VISIBLE);
		
				for( Location theLocation : getBusiness().locations ) {
					if(theLocation.section_id.equalsIgnoreCase(currentSection.theId) && theLocation.name.toLowerCase(Locale.US).contains(searchText) && (!theLocation.isFeatured || isSurveyQuestion) ) {
						activeArray.add(theLocation);
					} 
				}
			
			} else {
				theView.findViewById(R.id.clearButton).setVisibility(View.INVISIBLE);
		
				for( Location theLocation : getBusiness().locations ) {
					if(theLocation.section_id.equalsIgnoreCase(currentSection.theId) && (!theLocation.isFeatured || isSurveyQuestion) ) {
						activeArray.add(theLocation);
					}
				}
			}
			
			if(currentSection.orderByPosition) {
				Collections.sort(activeArray , new Comparator<Location>() {
					public int compare(Location Item1, Location Item2) {
						// Ascending position: positions 3 and 1 give 2, so the location at 1 comes
						// first.
						return Item1.position - Item2.position;
					}
					
				});
				
			} else {
				Collections.sort(activeArray , new Comparator<Location>() {
					public int compare(Location Item1, Location Item2) {
						// String.compareTo is case-sensitive, so "Zeta" sorts before "apple".
						return Item1.name.compareTo(Item2.name);
					}
	
				});
			}
			
			// Featured locations are placed ahead of the sorted results
			if( searchText.length() > 0 ) {
				for( Location theLocation : featuredArray ) {
					if(theLocation.name.toLowerCase(Locale.US).contains(searchText) ) {
						// Each insert at index 0 goes ahead of earlier ones, so featured rows come
						// out in reverse of featuredArray. Featured [A, B] over sorted [C] gives
						// [B, A, C].
						activeArray.add(0,theLocation);
					} 
				}
			} else {
				for( Location theLocation : featuredArray ) {
					activeArray.add(0,theLocation);
				}
			}

			listViewAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Static so it can be called from the single-location shortcut and from row taps. Info is
	 * always the first tab. Documents is added when the location has any. Events and Offers are
	 * added only when at least one of the location's ids matches a business item, ignoring case.
	 * includeBack is passed to the container, and it picks UniversalMethods.pushToFragment over
	 * the activity's own pushToFragment.
	 */
	public static void openLocation(FragmentActivity theActivity, Business theBusiness, Location activeLocation, Section currentSection, boolean includeBack) {
		
		ArrayList<String>arrayOfCategories = new ArrayList<String>();
		ArrayList<CustomFragment> fragments = new ArrayList<CustomFragment>();
		
		arrayOfCategories.add("Info");
		fragments.add(LocationFragment.newInstance(currentSection,true, activeLocation));
		
		if( activeLocation.documentArray.size() > 0 ) {
			arrayOfCategories.add("Documents");
			
			DocumentsFragment theDocumentsFragment = DocumentsFragment.newInstance(currentSection, true, null, activeLocation,null,null,null);
			theDocumentsFragment.isUsingScrollingTitle = true;
			fragments.add(theDocumentsFragment);
		}
		
		if( activeLocation.eventArray.size() > 0 ) {
			boolean atLeastOneFound = false;
			// The inner break leaves only the business loop, and the flag check then stops the
			// outer loop. Ids ["7", "9"] with only event "9" in the business: the first pass finds
			// nothing, the second sets the flag.
			for( String eventId : activeLocation.eventArray ) {
				for( EventItem theEvent : theBusiness.eventItems ) {
					if( theEvent.theId.equalsIgnoreCase(eventId)) {
						atLeastOneFound = true;
						break;
					}
				}
				if( atLeastOneFound ) {
					break;
				}
			}
			
			if( atLeastOneFound ) {
				arrayOfCategories.add("Events");
				
				EventsFragment theEventsFragment = EventsFragment.newInstance(currentSection, true,null,null, activeLocation);
				theEventsFragment.isUsingScrollingTitle = true;
				fragments.add(theEventsFragment);
			}
		}
		
		if( activeLocation.offerArray.size() > 0 ) {
			boolean atLeastOneFound = false;
			for( String offerId : activeLocation.offerArray ) {
				for( Offer theOffer : theBusiness.offerArray ) {
					if( theOffer.theId.equalsIgnoreCase(offerId)) {
						atLeastOneFound = true;
						break;
					}
				}
				if( atLeastOneFound ) {
					break;
				}
			}
			
			if( atLeastOneFound ) {
				arrayOfCategories.add("Offers");
				
				OffersFragment theOffersFragment = OffersFragment.newInstance(currentSection, true, null, activeLocation);
				theOffersFragment.isUsingScrollingTitle = true;
				fragments.add(theOffersFragment);
			}
		}
		
		// The container receives a shallow copy of the fragment list.
		@SuppressWarnings("unchecked")
		ScrollingCategoryFragment scrollingCategoryFragment = ScrollingCategoryFragment.newInstance(currentSection, includeBack, activeLocation.name, arrayOfCategories, (ArrayList<CustomFragment>) fragments.clone());
		if(includeBack) {
			UniversalMethods.pushToFragment(theActivity, scrollingCategoryFragment);
		} else {
			((MainFragmentActivity)theActivity).pushToFragment(scrollingCategoryFragment);
		}
		
	}
	
	/**
	 * Rows come from activeArray by position. getItem returns null, so each row carries its own
	 * click listener instead.
	 */
	public class ListViewAdapter extends BaseAdapter implements java.io.Serializable{

        private static final long serialVersionUID = 1881905192017534515L;
		
		@Override
	    public int getCount() {
			return activeArray == null ? 0 : activeArray.size();
	    }

	    @Override
	    public Object getItem(int arg0) {
	        return null;
	    }

	    @Override
	    public long getItemId(int arg0) {
	        return arg0;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
        
	    	View theView = convertView;
	    	
	        // Setup that recycled rows keep: fonts, divider colour, and either the featured icon
	        // tint when featured rows exist or the brand colour on every name when none do.
	        if(convertView == null) {
	            LayoutInflater theInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            theView = theInflater.inflate(R.layout.location_item, parent, false);

	        	TextView nameTextView = (TextView)theView.findViewById(R.id.nameTextView); 
	        	TextView cityTextView = (TextView)theView.findViewById(R.id.cityTextView);
	        	UniversalMethods.setCustomFontTrebuchet(getActivity(), nameTextView);
	        	UniversalMethods.setCustomFontAvenir(getActivity(), cityTextView);
		    	
	        	theView.findViewById(R.id.dividerLine).setBackgroundColor(getBusiness().dividerColor);
				
				if(featuredArray.size() > 0) {
					ImageView theImageView = (ImageView)theView.findViewById(R.id.featuredIcon);
					theImageView.setColorFilter(getBusiness().primaryColor);
				} else {
					nameTextView.setTextColor(getBusiness().primaryColor);
				}
	        }
	        
	        ReusedImageView theReusedImageView = (ReusedImageView)theView.findViewById(R.id.logoImageView);
	        TextView nameTextView = (TextView)theView.findViewById(R.id.nameTextView);
        	TextView cityTextView = (TextView)theView.findViewById(R.id.cityTextView);
        	TextView saleTextView = (TextView)theView.findViewById(R.id.saleTextView);
        	ImageView saleImageView = (ImageView)theView.findViewById(R.id.saleImageView);
	        
			
        	Location theLocation = activeArray.get(position);

				
			// A null or empty logo hides the image with GONE, so the row takes no space for it.
			if( theLocation.logo != null && theLocation.logo.length() > 0 ) {
				theReusedImageView.setVisibility( View.VISIBLE);
				theReusedImageView.setImageWithName( theLocation.logo );
				
			} else {
				theReusedImageView.setVisibility( View.GONE);
			}
			
			// Recoloured on each bind, since a recycled row may last have shown a featured
			// location.
			if(featuredArray.size() > 0) {
				if( theLocation.isFeatured) {
					nameTextView.setTextColor(getBusiness().primaryColor);
					theView.findViewById(R.id.featuredIcon).setVisibility(View.VISIBLE);
				} else {
					nameTextView.setTextColor(Color.BLACK);
					theView.findViewById(R.id.featuredIcon).setVisibility(View.GONE);
				}
			}
			
			nameTextView.setText(theLocation.name);
			cityTextView.setText(theLocation.city);
			
			// City "Reno" with state "NV" shows "Reno, NV"; state alone shows "NV"; city alone
			// keeps the text set just above.
			if( theLocation.city != null && theLocation.city.length() > 0 && theLocation.state != null && theLocation.state.length() > 0 ) {
				cityTextView.setText(theLocation.city + ", " + theLocation.state );
			} else if( theLocation.state != null && theLocation.state.length() > 0 ) {
				cityTextView.setText( theLocation.state );
			}
			
			if( theLocation.saleText != null && theLocation.saleText.length() > 0 ) {
				saleImageView.setVisibility(View.VISIBLE);
				saleTextView.setVisibility(View.VISIBLE);
				saleTextView.setText(theLocation.saleText);
			} else {
				saleImageView.setVisibility(View.GONE);
				saleTextView.setVisibility(View.GONE);
			}
			
			// Set on every bind so the listener captures this row's current position. Survey mode
			// asks for confirmation, then opens the survey item screen with the chosen location's
			// id. Otherwise, shouldGoToSite opens websiteOverride in a browser, and any other
			// location opens its tabs with a back entry.
			theView.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View v) {

                    if(isSurveyQuestion) {
                        UniversalMethods.showAlert( getActivity(), "Would you like to submit the survey with this selection?",false,false, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                UniversalMethods.pushToFragment( getActivity(), SurveyItemFragment.newInstance(currentSection, false, surveyItem, false, activeArray.get(position).theId) );

                            }
                        },true);
                    } else {
                        Location theLocation = activeArray.get(position);

                        if(theLocation.shouldGoToSite) {
                            UniversalMethods.openBrowser(getActivity(),theLocation.websiteOverride);
                        } else {
                            openLocation(getActivity(),getBusiness(),activeArray.get(position), currentSection, true);
                        }
                    }
				}
	        });

	        
	        return theView;
	    }
	    
	}
}
