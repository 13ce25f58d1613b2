/*
 * Base fragment for the app's screens. It stores top-bar, dock, button and side-menu settings and
 * applies them to the hosting MainFragmentActivity. onCreate reads the section and an ignore flag
 * from the arguments and shows the section's message once. Subclasses then call setupPage, which
 * saves the settings and runs updatePage, and onResume runs updatePage again so the activity's
 * shared chrome matches this fragment when it comes back to the front. getBusiness works out which
 * Business the activity should show and writes that choice back to the activity, so each fragment
 * sees the same object.
 */
package com.dorvidex.customclass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvidex.models.Business;
import com.dorvidex.models.BusinessGroup;
import com.dorvidex.models.Section;
import com.dorvidex.models.Tutorial;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

import java.io.Serializable;
import java.util.Iterator;

import timber.log.Timber;

public class CustomFragment extends Fragment implements Serializable {
	
	private static final long serialVersionUID = 5653023328712354334L;
	
	public static int lastIndex = -1;
	public static int lastTop = -1;
	
	/**
	 * Set from the "section" argument in onCreate; stays null when there is no argument or when
	 * reading it fails.
	 */
	public Section currentSection;
	public boolean isUsingScrollingTitle = false;

	String menuSelected;
	String topTitle;
	Boolean backButton;
	Boolean showTopBar;
	Boolean showDock;
    String leftButton;
    String rightButton;	
    Boolean slideDock;
    
    /**
     * When true, updatePage leaves the activity's chrome alone except for the multi-conference top
     * bar color.
     */
    private boolean ignorePageUpdates = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		Bundle arguments = getArguments();
		if (arguments != null) {
			try {
			    // A missing key reads as false. Any exception here, such as a wrong type for
			    // "section", is swallowed, which leaves currentSection null and skips the message
			    // below.
			    ignorePageUpdates = arguments.getBoolean("ignorePageUpdates");
				Serializable serializable = arguments.getSerializable("section");
				if (serializable != null)
					currentSection = (Section)serializable;					
			} catch (Exception e) {
			}
		}
		
		//alert users to section message if it is not empty
		if (currentSection != null) {
			if (currentSection.customizationMessage.length() > 0) {
				// The key includes the message text, so each distinct message is shown only once.
				// A message "Welcome" uses key "CustomMessageShown:Welcome", and changing the text
				// makes the new message show again.
				Boolean customMessageShown = UniversalMethods.getStoredBoolForKey(getActivity(), "CustomMessageShown:" + currentSection.customizationMessage);
				if (!customMessageShown) {
					UniversalMethods.showAlert(getActivity(), currentSection.customizationMessage);	
					UniversalMethods.storeBoolForKey(getActivity(), true, "CustomMessageShown:" + currentSection.customizationMessage);	
				}
			}
		}
	}
	
	/**
	 * Returns the activity's business, first replacing it when a multi-conference app has switched
	 * businesses. Each branch stores its result in the activity's business field before returning
	 * it, so later calls and other fragments share it.
	 */
	public Business getBusiness() {
		Business b = null;
		if (DatabaseConnector.isMultiConference) {
			String bId = UniversalMethods.getStoredStringForKey(getActivity(), "business_id");
			// With a stored id, the current business is reused if the ids match ignoring case.
			// Otherwise it is rebuilt from stored data, then from local data, then from the
			// group's preview list, and as a last resort it becomes an empty Business.
			if (bId.length() > 0) {
				//check to make sure we do not have to update the business
				if (((MainFragmentActivity)getActivity()).business.theId != null && ((MainFragmentActivity)getActivity()).business.theId.equalsIgnoreCase(bId)) {
					b = ((MainFragmentActivity)getActivity()).business;
				} else {
					//we need to update our business. pull from local storage first
					JsonObject jsonObject = ((MainFragmentActivity)getActivity()).loadStoredBusinessData(DatabaseConnector.BusinessId);
					if (jsonObject != null) {
						((MainFragmentActivity)getActivity()).business = new Business();
						((MainFragmentActivity)getActivity()).business.setBusinessDataWithJSON((MainFragmentActivity)getActivity(), jsonObject);			
						b = ((MainFragmentActivity)getActivity()).business;
					} else {
						jsonObject = ((MainFragmentActivity)getActivity()).localLoad(DatabaseConnector.BusinessId);
						if (jsonObject == null) {
							// Searched only when both loads return null; the first preview
							// business whose id matches is adopted as it is and returned at once.
							for (Business business : ((MainFragmentActivity)getActivity()).businessGroup.previewBusinessesArray) {
								if (business.theId.equalsIgnoreCase(bId)) {
									((MainFragmentActivity)getActivity()).business = business;
									b = ((MainFragmentActivity)getActivity()).business;
									return b;
								}
							}
							
							((MainFragmentActivity)getActivity()).business = new Business();
							((MainFragmentActivity)getActivity()).business.setBusinessDataWithJSON((MainFragmentActivity)getActivity(), new JsonObject());
							b = ((MainFragmentActivity)getActivity()).business;
							return b;
						} else {
							((MainFragmentActivity)getActivity()).business = new Business();
							((MainFragmentActivity)getActivity()).business.setBusinessDataWithJSON((MainFragmentActivity)getActivity(), jsonObject);			
							b = ((MainFragmentActivity)getActivity()).business;
						}
					}
				}
			} else {
				// With no stored id, a business with an empty id is kept. Any other business is
				// replaced by one built from an empty JSON object, so a previously chosen business
				// does not stay shown.
				if (((MainFragmentActivity)getActivity()).business.theId.length() == 0) {
					b = ((MainFragmentActivity)getActivity()).business;
				} else {
					((MainFragmentActivity)getActivity()).business = new Business();
					((MainFragmentActivity)getActivity()).business.setPropertiesForJSON((MainFragmentActivity)getActivity(), new JsonObject());
					b = ((MainFragmentActivity)getActivity()).business;
				}
			}
		} else {
			b = ((MainFragmentActivity)getActivity()).business;
		}
		return b;
	}
	
	public BusinessGroup getBusinessGroup() {
		return ((MainFragmentActivity)getActivity()).businessGroup;
	}
	
	/**
	 * Shorthand that keeps the top bar visible and sets no left or right button; through the
	 * seven-argument form it also allows sliding the side menu.
	 */
	public void setupPage(String topTitle, String menuSelected, Boolean backButton, Boolean showDock) {		
		setupPage(topTitle, menuSelected, backButton, true, showDock, null, null);
	}
	
	/**
	 * Same as above, but the caller chooses whether the side menu may be slid.
	 */
	public void setupPage(String topTitle, String menuSelected, Boolean backButton, Boolean showDock, Boolean slideDock) {		
		setupPage(topTitle, menuSelected, backButton, true, showDock, slideDock, null, null);
	}
	
	public void setupPage(String topTitle, String menuSelected, Boolean backButton, Boolean showTopBar, Boolean showDock, String leftButton, String rightButton) {
		setupPage(topTitle, menuSelected, backButton, showTopBar, showDock, true, leftButton, rightButton);
	}
	
	public void setupPage(String topTitle, String menuSelected, Boolean backButton, Boolean showTopBar, Boolean showDock, Boolean slideDock, String leftButton, String rightButton) {
		// All settings are kept in fields so onResume can apply them again; showTopBar, showDock
		// and slideDock are unboxed in updatePage and need non-null values.
		this.menuSelected = menuSelected;
		this.topTitle = topTitle;
		this.backButton = backButton;
		this.showTopBar = showTopBar;
		this.showDock = showDock;
		this.leftButton = leftButton;
		this.rightButton = rightButton;
		this.slideDock = slideDock;
		
		Timber.d("WE ARE UPDATING SETUP THE PAGE NEW: %s", this.topTitle);
		
		updatePage();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// topTitle is only set by setupPage, so a fragment that never called it skips the update
		// on resume.
		if (topTitle != null) {
			Timber.d("WE ARE UPDATING RESUME THE PAGE NEW: %s", topTitle);
			
			updatePage();
		}
		
		//show a tutorial if this section has one
        try {
        	// Tutorial errors are swallowed so that a failed lookup does not stop the screen from
        	// resuming.
        	if (getBusiness() == null) {
        		//do nothing
        	} else
        		Tutorial.checkShowTutorials(getActivity(), getBusiness().tutorials, currentSection, null);
        } catch (Exception e) {
        }            
	}
	
	public void updatePage() {
		//if  this is multi con, set the top bar color here
		if (DatabaseConnector.isMultiConference && getBusiness() != null) {
			((MainFragmentActivity)getActivity()).findViewById(R.id.topMenu).setBackgroundColor(getBusiness().secondaryColor);		
		}
		
		if (!ignorePageUpdates) {
			MainFragmentActivity activity = (MainFragmentActivity)getActivity();
				
			activity.hideProgressBar();
			
			activity.showHideBackButton(backButton);
			if (topTitle != null) {
				TextView t = (TextView)activity.findViewById(R.id.topText);
				t.setText(topTitle);
			}
			if (menuSelected != null)
				activity.setRightMenuSelected(menuSelected);
			
			activity.showRightButton(rightButton);
			activity.showLeftButton(leftButton);		
			
			if (showTopBar)
				activity.findViewById(R.id.topMenu).setVisibility(View.VISIBLE);
			else
				activity.findViewById(R.id.topMenu).setVisibility(View.GONE);
			
			//allow sliding the side menu only when requested and the side menu is not hidden
			if (slideDock && getBusiness() != null && !getBusiness().hideSideMenu) {
				activity.rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			} else
				activity.rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			
			//hide the bottom bar if the hide dock option is checked on
			if (showDock && getBusiness() != null && !getBusiness().hideDock) {
				activity.findViewById(R.id.dock).setVisibility(View.VISIBLE);
			} else {
				activity.findViewById(R.id.dock).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Saves the new title as well as showing it, so a later updatePage or onResume keeps this
	 * button instead of the one given to setupPage.
	 */
	public void updateRightButton(String rightTitle) {
		MainFragmentActivity activity = (MainFragmentActivity)getActivity();
		this.rightButton = rightTitle;
		activity.showRightButton(this.rightButton);		
	}
	
	/**
	 * Left-button counterpart of updateRightButton; it stores the title for the same reason.
	 */
	public void updateLeftButton(String leftTitle) {
		MainFragmentActivity activity = (MainFragmentActivity)getActivity();
		this.leftButton = leftTitle;
		activity.showLeftButton(this.leftButton);
	}
	
}
