/*
 * Displays one venue's details: an address with a tappable static map, opening hours, website,
 * email, phone and reservation links, social share buttons, a booth area that downloads a grounds
 * map, and rows that open menu and service sections. The Location arrives through the fragment
 * arguments, and loadPage copies it into the inflated layout, showing or hiding each block
 * according to whether its fields are empty. loadPage runs from onCreateView and again in every
 * onResume, so each list it fills is emptied first. Downloads started from the booth area report
 * back through databaseResponse, which opens the saved file in a viewer app, and the
 * alreadyDownloading flag links those two steps.
 */
package com.dorvidex.pclfire;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Location;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.models.WebsiteItemLink;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

public class LocationFragment extends CustomFragment implements DatabaseConnector.NetworkOperator {
	
	/**
	 * Pins the serialized form's version identifier so it stays the same instead of being computed
	 * from the class shape.
	 */
	private static final long serialVersionUID = 2822732282161754305L;
	
	/**
	 * Packs the arguments under fixed keys. Only "locationItem" is read in this class, in
	 * onCreateView; "section" and "ignorePageUpdates" are stored alongside it and are not read
	 * here.
	 */
	public static LocationFragment newInstance(Section currentSection, boolean ignorePageUpdates, Location locationItem) {
		LocationFragment locationFragment = new LocationFragment();
		Bundle args = new Bundle();
		args.putSerializable("section", currentSection);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		args.putSerializable("locationItem", locationItem);
		locationFragment.setArguments(args);
		return locationFragment;
	}
	
	/**
	 * The venue being shown. It is set once from the arguments, and loadPage and every click
	 * listener read it afterwards, so it must be non-null before loadPage runs.
	 */
	private Location item;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the arguments are missing, or "locationItem" is absent or not a Location, the failure
		// is swallowed and item stays null. loadPage then dereferences it, so callers must go
		// through newInstance with a real Location.
		Bundle bundle = getArguments();
		if (bundle!=null) {
			try {
				Serializable object = bundle.getSerializable("locationItem");
				if (object!=null)
					this.item = ((Location)object);
			} catch (Exception e) {  }
		}
		
        View view = inflater.inflate(R.layout.location_fragment, container, false);
        
        // The title comes from item.name, so this step also relies on item having been set above.
        if (currentSection!=null)
  	  		setupPage(item.name, null, true, false);
        
        loadPage((ViewGroup)view);
        return view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the page on each resume. The first display therefore runs loadPage twice, once
		// from onCreateView and once here, which works because the dynamic lists call
		// removeAllViews before they are refilled.
		loadPage((ViewGroup)getView());
	}
	
	/**
	 * Set once UniversalMethods.downloadFile reports that a download started, and cleared in
	 * databaseResponse. Its current value is passed back into downloadFile on each booth tap.
	 */
	boolean alreadyDownloading = false;
	public void loadPage(ViewGroup view) {
		
		// The inflater is fetched from the activity rather than passed in, because onResume calls
		// this method with only the existing view. Each lookup below assumes location_fragment
		// contains that id; a missing id yields null and a NullPointerException at first use.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    
	    // ViewGroups
	    View mapHolderView = view.findViewById(R.id.mapHolderView);
	    
	    // ImageViews
	    ReusedImageView mapImageView = (ReusedImageView)view.findViewById(R.id.mapImageView);
	    
	    // TextViews
	    TextView addressWordTextView = (TextView)view.findViewById(R.id.addressWordTitleTextView);
	    TextView address1TextView = (TextView)view.findViewById(R.id.address1TextView);
	    TextView address2TextView = (TextView)view.findViewById(R.id.address2TextView);
	    TextView cityStateZipTextView = (TextView)view.findViewById(R.id.cityStateZipTextView);
	    TextView hoursWordTextView = (TextView)view.findViewById(R.id.hoursHeaderTextView);
	    TextView basicInfoWordTextView = (TextView)view.findViewById(R.id.basicInfoHeaderTextView);
	    
	    // Label and value views for each weekday. The labels get one font and the hours another
	    // further down.
	    TextView mondayWordTextView = (TextView)view.findViewById(R.id.mondayWordTextView);
	    TextView mondayHoursTextView = (TextView)view.findViewById(R.id.mondayHoursTextView);
	    TextView tuesdayWordTextView = (TextView)view.findViewById(R.id.tuesdayWordTextView);
	    TextView tuesdayHoursTextView = (TextView)view.findViewById(R.id.tuesdayHoursTextView);
	    TextView wednesdayWordTextView = (TextView)view.findViewById(R.id.wednesdayWordTextView);
	    TextView wednesdayHoursTextView = (TextView)view.findViewById(R.id.wednesdayHoursTextView);
	    TextView thursdayWordTextView = (TextView)view.findViewById(R.id.thursdayWordTextView);
	    TextView thursdayHoursTextView = (TextView)view.findViewById(R.id.thursdayHoursTextView);
	    TextView fridayWordTextView = (TextView)view.findViewById(R.id.fridayWordTextView);
	    TextView fridayHoursTextView = (TextView)view.findViewById(R.id.fridayHoursTextView);
	    TextView saturdayWordTextView = (TextView)view.findViewById(R.id.saturdayWordTextView);
	    TextView saturdayHoursTextView = (TextView)view.findViewById(R.id.saturdayHoursTextView);
	    TextView sundayWordTextView = (TextView)view.findViewById(R.id.sundayWordTextView);
	    TextView sundayHoursTextView = (TextView)view.findViewById(R.id.sundayHoursTextView);
	    
	    TextView websiteWordTextView = (TextView)view.findViewById(R.id.websiteWordTextView);
	    TextView emailWordTextView = (TextView)view.findViewById(R.id.emailWordTextView);
	    TextView phoneWordTextView = (TextView)view.findViewById(R.id.phoneWordTextView);
	    TextView beermenuWordTextView = (TextView)view.findViewById(R.id.beermenuWordTextView);
	    TextView opentableWordTextView = (TextView)view.findViewById(R.id.opentableWordTextView);
	    
	    TextView websiteTextView = (TextView)view.findViewById(R.id.websiteTextView);
	    TextView emailTextView = (TextView)view.findViewById(R.id.emailTextView);
	    TextView phoneTextView = (TextView)view.findViewById(R.id.phoneTextView);
	    TextView beermenuTextView = (TextView)view.findViewById(R.id.beermenuTextView);
	    TextView infoTextView = (TextView)view.findViewById(R.id.infoTextView);
	    
	    
	    View socialShareView = view.findViewById(R.id.socialShareView);
	    // The share row appears when either handle is non-empty. Each button is first made
	    // visible, and further down only the button whose own handle is empty is hidden again.
	    if ((item.facebookId!=null && item.facebookId.length()>0) || (item.twitterUserName!=null && item.twitterUserName.length()>0)) {
	    	TextView facebookButton = (TextView)view.findViewById(R.id.facebookButton);
		    TextView twitterButton = (TextView)view.findViewById(R.id.twitterButton);
		    
		    facebookButton.setVisibility(View.VISIBLE);
		    twitterButton.setVisibility(View.VISIBLE);
		    
		    twitterButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					if (item.twitterUserName!=null && item.twitterUserName.length()>0) {
						
						boolean useBrowserVersion = true;
						
						if (UniversalMethods.isAppInstalled(getActivity(), "com.twitter.android")) {
							try {
					            Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
					            tweetIntent.putExtra(Intent.EXTRA_TEXT, "@"+item.twitterUserName+" ");
					            tweetIntent.setType("text/plain");
					            tweetIntent.setPackage("com.twitter.android");

					            getActivity().startActivity(tweetIntent);
					            useBrowserVersion = false;
							} catch (Exception e) {
								
							}
						}
						
						if (useBrowserVersion) {
							String tweetUrl = "https://twitter.com/intent/tweet?text=@"+item.twitterUserName+"%20";
							Uri uri = Uri.parse(tweetUrl);
				            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
					}
				}
			});
		    facebookButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					if (item.facebookId!=null && item.facebookId.length()>0) {
						
                    	// Sharing requires the native Facebook app; otherwise only an alert is
                    	// shown. The hosting activity must be a MainFragmentActivity, or the casts
                    	// below throw ClassCastException. A new CallbackManager replaces the one
                    	// stored on that activity on every tap.
                    	if (UniversalMethods.isAppInstalled(getActivity(), "com.facebook.katana")) {
                    		ShareDialog shareDialog = new ShareDialog(getActivity());
                    		((MainFragmentActivity)getActivity()).callbackManager = CallbackManager.Factory.create();
                    		shareDialog.registerCallback(((MainFragmentActivity)getActivity()).callbackManager, new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {

                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(FacebookException error) {
                                    // When the native share fails, a second dialog tries again
                                    // with only the page link and no place id.
                                    Timber.e("FACEBOOK SHARE ERROR: "+error);
                                    ShareDialog shareDialog = new ShareDialog(getActivity());
                                    ShareLinkContent content = new ShareLinkContent.Builder()
                                            .setContentUrl(Uri.parse("https://www.facebook.com/"+item.facebookId))
                                            .build();
                                    shareDialog.show(content, ShareDialog.Mode.NATIVE);
                                }
                            });

                    		// The share shows only if the SDK says link content can be shown.
                    		// Otherwise the tap does nothing visible.
                    		if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse("https://www.facebook.com/"+item.facebookId))
                                        .setPlaceId(item.facebookId)
                                        .build();
                                shareDialog.show(content, ShareDialog.Mode.NATIVE);
                            }
                    	} else
                    		UniversalMethods.showAlert(getActivity(), "You must install the native Facebook app in order to share this.");
					}
				}
			});
	    	
	    	socialShareView.setVisibility(View.VISIBLE);
	    	
	    	if (item.facebookId==null || item.facebookId.length()==0)
	    		facebookButton.setVisibility(View.GONE);
	    	if (item.twitterUserName==null || item.twitterUserName.length()==0)
	    		twitterButton.setVisibility(View.GONE);
	    	
	    	// The SDK is initialised only when a Facebook id exists, which is also the only case
	    	// in which the Facebook button stays visible.
	    	if (item.facebookId!=null && item.facebookId.length()>0)
	    		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
	    	
	    } else
	    	socialShareView.setVisibility(View.GONE);
	    
	    View boothNumberArea = view.findViewById(R.id.boothArea);
	    // boothNumber and boothNumberName are read without null checks, so Location must supply at
	    // least empty strings.
	    if (item.boothNumber.length()>0) {
	    	TextView boothButton = (TextView)view.findViewById(R.id.boothButton);
	    	// The button's background must be a GradientDrawable shape; any other drawable makes
	    	// this cast throw.
	    	GradientDrawable bgShape = (GradientDrawable)boothButton.getBackground();
	    	bgShape.setColor(getBusiness().primaryColor);
	    	
	    	// For example, boothNumberName "Booth" and boothNumber "12" give "Booth 12". With an
	    	// empty name the label is just "12".
	    	if (item.boothNumberName.length()>0)
	    		boothButton.setText(item.boothNumberName+" "+item.boothNumber);
	    	else
	    		boothButton.setText(item.boothNumber);
		    
		    ImageView arrowImageView = (ImageView)view.findViewById(R.id.boothArrowImageView);
		    arrowImageView.setColorFilter(Color.parseColor("#ffffff"));
		    
		    boothNumberArea.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// When the helper reports a started download, the label becomes "Booth 12
					// (Downloading)". databaseResponse later strips that suffix, and the next
					// loadPage resets the label anyway.
					if (UniversalMethods.downloadFile(getActivity(), LocationFragment.this, item.mapOfGrounds, alreadyDownloading)) {
						alreadyDownloading = true;
						TextView boothButton = (TextView)getView().findViewById(R.id.boothButton);
						boothButton.setText(boothButton.getText().toString()+" (Downloading)");
					}
				}
			});
	    	
	    } else
	    	boothNumberArea.setVisibility(View.GONE);
	    
	    // The map needs either custom coordinates or all four of address1, city, state and zip;
	    // address2 is optional. For example, "1 Main St", "Springfield", "IL" and "62701" give the
	    // query "1 Main St; Springfield, IL 62701".
	    if (item.customLatLong || (item.city.length()>0 && item.state.length()>0 && item.zipCode.length()>0 && item.address1.length()>0)) {
	    	mapHolderView.setVisibility(View.VISIBLE);
	    	if (item.customLatLong)
	    		mapImageView.loadStaticMap(null, item.latitude, item.longitude);
	    	else
	    		mapImageView.loadStaticMap(item.address1+"; "+item.city+", "+item.state+" "+item.zipCode, null, null);
	    } else
	    	mapHolderView.setVisibility(View.GONE);
	    
		
		
		// Set Fonts and Colors
		UniversalMethods.setCustomFontTrebuchet(getActivity(), addressWordTextView, hoursWordTextView, websiteWordTextView, beermenuWordTextView, opentableWordTextView, emailWordTextView, phoneWordTextView, basicInfoWordTextView, mondayWordTextView, tuesdayWordTextView, wednesdayWordTextView,thursdayWordTextView, fridayWordTextView, saturdayWordTextView, saturdayHoursTextView, sundayWordTextView);
		// addressWordTextView takes the business's primary colour, the same colour used for the
		// booth button background.
		UniversalMethods.setCustomFontAvenir(getActivity(), infoTextView, websiteTextView, beermenuTextView, emailTextView, phoneTextView, sundayHoursTextView, saturdayHoursTextView, fridayHoursTextView, thursdayHoursTextView, wednesdayHoursTextView, tuesdayHoursTextView, mondayHoursTextView, address1TextView, address2TextView, cityStateZipTextView);
		addressWordTextView.setTextColor(getBusiness().primaryColor);
		
		
		address1TextView.setText(item.address1);
	    // Once hidden, address2 is not made visible again here. This makes no difference because
	    // item never changes after onCreateView.
	    if (item.address2.length()>0)
	    	address2TextView.setText(item.address2);
	    else
	    	address2TextView.setVisibility(View.GONE);
	    
	    
	    LinearLayout websiteLinksHolder = (LinearLayout)view.findViewById(R.id.websiteLinksHolder);
	    // Inserting each row at the running index keeps the rows in the same order as
	    // websiteLinks.
	    int indexToAddView = 0;
	    websiteLinksHolder.removeAllViews();
	    // A non-empty link list replaces the single website line. Otherwise the single website
	    // text is shown if present, and with neither both areas are hidden.
	    if (item.websiteLinks!=null && item.websiteLinks.size()>0) {
	    	websiteLinksHolder.setVisibility(View.VISIBLE);
	    	view.findViewById(R.id.websiteHolder).setVisibility(View.GONE);
	    	
	    	for (final WebsiteItemLink link : item.websiteLinks) {
	    		View websiteLinkView = inflater.inflate(R.layout.detail_item_view, view, false);
	    		((TextView)websiteLinkView.findViewById(R.id.titleTextView)).setText(link.name);
	    		((TextView)websiteLinkView.findViewById(R.id.subTitleTextView)).setText(link.url);
	    		websiteLinksHolder.addView(websiteLinkView, indexToAddView);
	    		// Each row captures its own URL, so every listener opens the link of its own row.
	    		final String url = link.url;
	    		websiteLinkView.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					UniversalMethods.openBrowser(getActivity(), url);
    				}
	    		});
	    		indexToAddView++;
	    	}
	    		
	    } else if (item.website!=null && item.website.length()>0) {
	    	websiteLinksHolder.setVisibility(View.GONE);
	    	websiteTextView.setText(item.website);
	    	view.findViewById(R.id.websiteHolder).setVisibility(View.VISIBLE);
	    } else {
	    	websiteLinksHolder.setVisibility(View.GONE);
	    	view.findViewById(R.id.websiteHolder).setVisibility(View.GONE);
	    }
	    
	    // Beer menu, info, email and phone each follow the same rule: an empty or null field hides
	    // its block and a non-empty one shows it.
	    if (item.beermenu!=null && item.beermenu.length()>0) {
	    	beermenuTextView.setText(item.beermenu);
	    	view.findViewById(R.id.beermenuHolder).setVisibility(View.VISIBLE);
	    } else
	    	view.findViewById(R.id.beermenuHolder).setVisibility(View.GONE);
		
	    if (item.opentable!=null && item.opentable.length()>0) {
	    	// The reservation block has no text of its own; tapping it opens item.opentable in the
	    	// browser.
	    	view.findViewById(R.id.opentableHolder).setVisibility(View.VISIBLE);
	    	view.findViewById(R.id.opentableHolder).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UniversalMethods.openBrowser(getActivity(), item.opentable);
				}
	    	});
	    } else
	    	view.findViewById(R.id.opentableHolder).setVisibility(View.GONE);
		
		if (item.info!=null && item.info.length()>0) {
			infoTextView.setText(item.info);
			infoTextView.setVisibility(View.VISIBLE);
		} else
			infoTextView.setVisibility(View.GONE);
	    
	    if (item.email!=null && item.email.length()>0) {
	    	emailTextView.setText(item.email);
	    	view.findViewById(R.id.emailHolder).setVisibility(View.VISIBLE);
	    } else
	    	view.findViewById(R.id.emailHolder).setVisibility(View.GONE);
		
	    if (item.phone!=null && item.phone.length()>0) {
	    	phoneTextView.setText(item.phone);
	    	view.findViewById(R.id.phoneHolder).setVisibility(View.VISIBLE);
	    } else
	    	view.findViewById(R.id.phoneHolder).setVisibility(View.GONE);
		
	    // The layout is emptied before refilling so that the onResume reload does not duplicate
	    // rows. menuArray must be non-null, since only its size is checked.
	    LinearLayout menusLinearLayout = (LinearLayout)view.findViewById(R.id.menusLinearLayout);
	    menusLinearLayout.removeAllViews();
	    if (item.menuArray.size()>0) {
	    	menusLinearLayout.setVisibility(View.VISIBLE);
	    	
	    	// Add Header
	    	View childHeader = inflater.inflate(R.layout.detail_header_view, menusLinearLayout, false);
			((TextView)childHeader.findViewById(R.id.headerTextView)).setText("Menus");
	    	menusLinearLayout.addView(childHeader);
	    	
	    	for (String idString : item.menuArray) {
	    		// A linear search of the business's sections finds the section for each id. Only
	    		// the first section with a matching theId adds a row, ids without a match add
	    		// nothing, and the rows follow menuArray order.
	    		for (final Section checkSection : getBusiness().sectionArray) {
		    		if (checkSection.theId.equals(idString)) {
		    			Timber.d("FOUND A MATCH: %s", checkSection.name);
		    			
		    			View child = inflater.inflate(R.layout.detail_action_arow_view, menusLinearLayout, false);
		    			RelativeLayout layoutButton = (RelativeLayout)child.findViewById(R.id.detailButton);
		    			TextView detailTextView = (TextView)child.findViewById(R.id.detailTextView);
		    			
		    			detailTextView.setText(checkSection.name);
		    			
		    			layoutButton.setOnClickListener(new OnClickListener() {
		    				@Override
		    				public void onClick(View v) {
		    					// A tap builds one MenusFragment per category of the section, each
		    					// also given this venue, and pushes them wrapped in a
		    					// ScrollingCategoryFragment titled with the section name.
		    					ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
		    					for (SectionCategory currCategory : checkSection.getCategoryArray(getActivity()))
		    						fragmentList.add(MenusFragment.newInstance(checkSection, true, currCategory, item));
		    					
		    					ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(checkSection, true, checkSection.name, null, new ArrayList<CustomFragment>(fragmentList));
		    					UniversalMethods.pushToFragment(getActivity(), scrollFragment);
		    				}
		    			});
		    			menusLinearLayout.addView(child);
		    			
		    			break;
		    		}
	    		}
	    		menusLinearLayout.onFinishTemporaryDetach();
	    	}
	    } else
	    	menusLinearLayout.setVisibility(View.GONE);
	    
	    LinearLayout servicesLinearLayout = (LinearLayout)view.findViewById(R.id.servicesLinearLayout);
	    servicesLinearLayout.removeAllViews();
	    // Uses the same matching as the menus block under an "About" header. The difference is
	    // that ServicesFragment pages are built without the venue item.
	    if (item.serviceArray.size()>0) {
	    	servicesLinearLayout.setVisibility(View.VISIBLE);
	    	
	    	// Add Header
	    	View childHeader = inflater.inflate(R.layout.detail_header_view, servicesLinearLayout, false);
			((TextView)childHeader.findViewById(R.id.headerTextView)).setText("About");
	    	servicesLinearLayout.addView(childHeader);
	    	
	    	for (String idString : item.serviceArray) {
	    		for (final Section checkSection : getBusiness().sectionArray) {
		    		if (checkSection.theId.equals(idString)) {
		    			View child = inflater.inflate(R.layout.detail_action_arow_view, servicesLinearLayout, false);
		    			RelativeLayout layoutButton = (RelativeLayout)child.findViewById(R.id.detailButton);
		    			TextView detailTextView = (TextView)child.findViewById(R.id.detailTextView);
		    			
		    			detailTextView.setText(checkSection.name);
		    			
		    			layoutButton.setOnClickListener(new OnClickListener() {
		    				@Override
		    				public void onClick(View v) {
		    					ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
		    					for (SectionCategory currCategory : checkSection.getCategoryArray(getActivity()))
		    						fragmentList.add(ServicesFragment.newInstance(checkSection, true, currCategory));
		    					
		    					ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(checkSection, true, checkSection.name, null, new ArrayList<CustomFragment>(fragmentList));
		    					UniversalMethods.pushToFragment(getActivity(), scrollFragment);
		    				}
		    			});
		    			servicesLinearLayout.addView(child);
		    			break;
		    		}
	    		}
	    		servicesLinearLayout.onFinishTemporaryDetach();
	    	}
	    } else
	    	servicesLinearLayout.setVisibility(View.GONE);
	    
	    
	    
	    // The hours block is shown if any single day has text. Every day's value is still written
	    // below, so an empty day shows a blank value next to its label.
	    if (item.mondayHours.length()>0 || item.tuesdayHours.length()>0 || item.wednesdayHours.length()>0 || item.thursdayHours.length()>0 || item.fridayHours.length()>0 || item.saturdayHours.length()>0 || item.sundayHours.length()>0) {
			view.findViewById(R.id.hoursLinearLayout).setVisibility(View.VISIBLE);
		} else
			view.findViewById(R.id.hoursLinearLayout).setVisibility(View.GONE);
		
	    
	    // For example, city "Springfield", state "IL" and zip "62701" give "Springfield, IL
	    // 62701".
	    cityStateZipTextView.setText(item.city+", "+item.state+" "+item.zipCode);

		mondayHoursTextView.setText(item.mondayHours);
	    tuesdayHoursTextView.setText(item.tuesdayHours);
	    wednesdayHoursTextView.setText(item.wednesdayHours);
	    thursdayHoursTextView.setText(item.thursdayHours);
	    fridayHoursTextView.setText(item.fridayHours);
	    saturdayHoursTextView.setText(item.saturdayHours);
	    sundayHoursTextView.setText(item.sundayHours);
		
	    // Coordinates are passed only when customLatLong is set. Otherwise they are null and the
	    // maps helper receives just the name and address parts.
	    view.findViewById(R.id.addressHolderLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.customLatLong) {
					UniversalMethods.openMapsIntent(getActivity(), item.name, item.latitude, item.longitude, item.address1, item.city, item.state, item.zipCode);
				} else
					UniversalMethods.openMapsIntent(getActivity(), item.name, null, null, item.address1, item.city, item.state, item.zipCode);
			}
		});
	    // Tapping the map thumbnail opens maps with exactly the same arguments as tapping the
	    // address block.
	    mapImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if (item.customLatLong) {
					UniversalMethods.openMapsIntent(getActivity(), item.name, item.latitude, item.longitude, item.address1, item.city, item.state, item.zipCode);
				} else
					UniversalMethods.openMapsIntent(getActivity(), item.name, null, null, item.address1, item.city, item.state, item.zipCode);
			}
		});
	}

	@Override
	public void databaseResponse(String method, String response) {
		try {
			alreadyDownloading = false;
			
			// If the fragment no longer has a view, getView() is null and the resulting exception
			// ends in the failure alert.
			TextView boothButton = (TextView)getView().findViewById(R.id.boothButton);
			boothButton.setText(boothButton.getText().toString().replace(" (Downloading)", ""));
			File file = new File(Environment.getExternalStorageDirectory(), response);
			if(file.exists())
				Timber.d("doc does exist");
			else
				Timber.d("doc does not exist %s", file.getAbsolutePath());
	        
			// Get the file extension and its MIME type, e.g. txt, mp3
			MimeTypeMap map = MimeTypeMap.getSingleton();
			String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
			String type = map.getMimeTypeFromExtension(ext);
			if (type == null)
				type = "*/*";

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.fromFile(file);

			intent.setDataAndType(data, type);
			// If no installed app can handle the intent, or the file URI is rejected, the
			// exception is caught and the user sees the alert instead.
			startActivity(intent);
		} catch (Exception e) {
			UniversalMethods.showAlert(getActivity(), "This document was unable to be opened.");
		}
	}
	
}
