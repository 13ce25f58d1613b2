/*
 * Signs a person in by email and password and handles password-reset requests, either for the
 * current business or, with isGlobalAccount set, for the business group. Login hashes a non-empty
 * password with SHA-512 and sends it through UniversalMethods.login; a reset sends a
 * forgotPasswordPeopleEmail command through performRequest. Both block touches and show the
 * spinner only when the request goes out. databaseResponse undoes that and routes on the command.
 * A reset reply starts a business refresh, and businessFinishedRefreshing uses the passwordRefresh
 * flag to tell that case from others.
 */
package com.dorvidex.pclfire;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;

import timber.log.Timber;

public class LoginFragment extends CustomFragment implements DatabaseConnector.NetworkOperator, MainFragmentActivity.RefreshInterface {

	private static final long serialVersionUID = 4309541706714688808L;

	/**
	 * Email from the arguments, used to prefill the email field.
	 */
	String existingEmailAddress;
	/**
	 * Set when a reset reply starts a business refresh, so businessFinishedRefreshing shows the
	 * confirmation instead of navigating.
	 */
	boolean passwordRefresh = false;
	/**
	 * Public and not in the arguments, so the caller sets it on the instance. It switches header
	 * setup, colours, the group id in requests and the route after login.
	 */
	public boolean isGlobalAccount = false;
	
	public static LoginFragment newInstance(Section currentSection, boolean ignorePageUpdates, String existingEmailAddress) {
		LoginFragment fragment = new LoginFragment();
		
		Bundle args = new Bundle();
		args.putSerializable("section", currentSection);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		args.putString("existingEmailAddress",existingEmailAddress);
		fragment.setArguments(args);
		
		return fragment;
	}

	/**
	 * Android recreates fragments through a public no-argument constructor, so state must travel
	 * in the arguments.
	 */
	public LoginFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		Bundle args = getArguments();
		if (args != null ) {
			existingEmailAddress = args.getString("existingEmailAddress");
		}
		View theView = inflater.inflate(R.layout.ootblogin_fragment, container, false);	//All views inside a fragment return a root view.
	
		loadPage(theView);
		
		// Prefill only for a non-empty address.
		if(existingEmailAddress != null && existingEmailAddress.length() > 0 ) {
			EditText emailEditText = (EditText)theView.findViewById(R.id.loginEmailEditText);

			emailEditText.setText(existingEmailAddress);
			
			existingEmailAddress = null;
		}
		return theView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs loadPage again on every resume to reapply the header and listeners. The null check
		// inside covers a resume with no view.
		loadPage(getView());
	}
	
	public void loadPage(View theView) {
		if(theView != null) {
			if( isGlobalAccount ) {
				// Global accounts get no section id and skip the business colouring below.
				setupPage("Login",null,true, true, false,false,null,null);
			} else {
				setupPage("Login",currentSection.theId,false, true, true, "","");
			}
			
			TextView forgotPasswordTextView = (TextView)theView.findViewById(R.id.forgotPasswordTextView);
			if( ! isGlobalAccount ) {
				forgotPasswordTextView.setTextColor(getBusiness().primaryColor);
			}
			forgotPasswordTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The keyboard is hidden before the dialog so it does not cover it.
					View theFocus = getActivity().getCurrentFocus();
					if( theFocus != null ) {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(theFocus.getWindowToken(),0);
					}
					EditText emailEditText = (EditText)getActivity().findViewById(R.id.loginEmailEditText);

					// A reset is sent only for an email that passes validation, and only after the
					// user confirms.
					if( UniversalMethods.isValidEmail(getActivity(), emailEditText.getText().toString(), false) ) {
						UniversalMethods.showAlert(getActivity(), "Are you sure you want to reset the password for " + emailEditText.getText().toString() + "? You will receive an email with your new password.", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendForgotPasswordRequest();
							}
						}, true);
					} else {
						UniversalMethods.showAlert(getActivity(), "Please enter a valid email address into the email field and try again.");
					}
				}
				
			});
			
			ReusedImageView loginImageView = (ReusedImageView)theView.findViewById(R.id.loginImageView);
			if( ! isGlobalAccount ) {
				loginImageView.setBackgroundColor(getBusiness().primaryColor);
			}
			loginImageView.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View v) {
					View theFocus = getActivity().getCurrentFocus();
					if( theFocus != null ) {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(theFocus.getWindowToken(),0);
					}
					validateLogin();
				}
	        });
		}
	}
	
	public void sendForgotPasswordRequest() {

		// The email is read from the activity's views, so the login layout must still be attached
		// when the dialog is confirmed.
		EditText emailEditText = (EditText)getActivity().findViewById(R.id.loginEmailEditText);

        ContentValues theData = new ContentValues();
        theData.put("_command","forgotPasswordPeopleEmail");
        theData.put("email",emailEditText.getText().toString());
        if( isGlobalAccount ) {
            theData.put("businessGroup_id", DatabaseConnector.BusinessGroupId);
        }

        if(UniversalMethods.performRequest(getActivity(), this, theData)) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            ((MainFragmentActivity)getActivity()).showRefreshingView();
        }
	}
	
	//Validate login process
	private void validateLogin() {

		EditText passwordEditText = (EditText)getActivity().findViewById(R.id.loginPasswordEditText);
		EditText emailEditText = (EditText)getActivity().findViewById(R.id.loginEmailEditText);
        String loginPassword = passwordEditText.getText().toString();

        // An empty password is sent as an empty string, not as the hash of an empty string.
        if(loginPassword.length() > 0) {
            loginPassword = UniversalMethods.createSHA512(loginPassword);
        }

        ContentValues theData = new ContentValues();
        theData.put("_command","loginPeople");
        theData.put("email",emailEditText.getText().toString());
        theData.put("password",loginPassword);
        if( isGlobalAccount ) {
            theData.put("businessGroup_id", DatabaseConnector.BusinessGroupId);
        }
		Timber.d("sending");
        // As for the reset request, touches are blocked and the spinner is shown only if the
        // request was actually sent. databaseResponse undoes both.
        if(UniversalMethods.login(getActivity(), this, theData)) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            ((MainFragmentActivity)getActivity()).showRefreshingView();
        }
    }



	@Override
	public void databaseResponse(String command, String results) {
		// Touch blocking and the spinner are cleared before any parsing, so the screen is usable
		// again even when the reply fails.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ((MainFragmentActivity)getActivity()).hideRefreshingView();
		try {
			if (command.equalsIgnoreCase(DatabaseConnector.login) ) {
				Timber.d("IN TRY WITH: %s", results);

				JsonParser theParser = new JsonParser();
				JsonObject loginElement = theParser.parse(results).getAsJsonObject();

				// Only the exact result "no user" counts as a failed login. Any other reply is
				// parsed as a person record.
				if( UniversalMethods.getJsonElementString(loginElement,"result").equals("no user") ) {
					UniversalMethods.showAlert(getActivity(), "The username or password is not correct. Please try again.");

				} else {
					People thePeople = new People(loginElement);

					if( ! isGlobalAccount ) {
						// The id is stored first, then read back to find the matching person in
						// the business list. passPerson stays null when no one matches and is
						// passed on as null.
						UniversalMethods.storeStringForKey(getActivity(),thePeople.theId, "loginID");
                        UniversalMethods.storeBoolForKey(getActivity(), thePeople.visible, "loginVisible");
						People passPerson = null;
						for( People person : getBusiness().peopleArray ) {
							if( person.theId.equals(UniversalMethods.getStoredStringForKey(getActivity(), "loginID")) ) {
								passPerson = person;
								break;
							}
						}

                        // A current section with template id "22" goes straight to punch cards,
                        // and the return skips the visibility handling.
                        if( currentSection != null && currentSection.template_id.equalsIgnoreCase("22")) {
                            ((MainFragmentActivity)getActivity()).pushToFragment(PunchCardsFragment.newInstance(currentSection,false));
                            return;
                        }
						// For a person who is not visible, the scan stops at the first section
						// with template "22" shown on the dock or side. Otherwise it keeps the
						// last section matching a non-negative defaultSectionId and the last
						// section with template "3". The default section wins over home. If
						// neither is found, HomeFragment gets a null section.
						if( ! thePeople.visible ) {
							Section theHomeSection = null;
							Section theDefaultSection = null;
							for( Section theSection : getBusiness().sectionArray) {
                                if( theSection.template_id.equalsIgnoreCase("22") && (theSection.showsOnDock.equalsIgnoreCase( "yes" ) || theSection.showsOnSide.equalsIgnoreCase( "yes" )) ) {
                                    theDefaultSection = theSection;
                                    break;
                                } else if(getBusiness().defaultSectionId >= 0 && theSection.theId.equalsIgnoreCase(Integer.toString(getBusiness().defaultSectionId))) {
                                    theDefaultSection = theSection;
                                } else if(theSection.template_id.equalsIgnoreCase("3")) {
                                    theHomeSection = theSection;
                                }
							}
							
							if( theDefaultSection != null ) {
								((MainFragmentActivity)getActivity()).pushToSectionFragment(theDefaultSection);
							} else {
								((MainFragmentActivity)getActivity()).pushToFragment(HomeFragment.newInstance(theHomeSection,false));
							}
                            ((MainFragmentActivity)getActivity()).updateRightMenu();
							return;
						}
						
						// Visible people get the right menu and dock rebuilt before their profile
						// opens.
						MainFragmentActivity parentActivity = ((MainFragmentActivity)getActivity());
                        parentActivity.updateRightMenu();
						parentActivity.setUpDockScrollView();
												
						UniversalMethods.pushToFragment(getActivity(),PeopleProfile.pushToPeopleProfile(getActivity(), getBusiness(), currentSection, passPerson));

					} else {
						((MainFragmentActivity)getActivity()).hideRefreshingView();
						// Global logins store their id under a separate key and go to the
						// conference list.
						UniversalMethods.storeStringForKey(getActivity(),thePeople.theId, "loginGlobalID");
						UniversalMethods.pushToFragment(getActivity(), ConferencesFragment.newInstance(null,false));
					}
				}

			} else if (command.equalsIgnoreCase(DatabaseConnector.performRequest)) {
				// A reset reply does not open a new screen here; the confirmation waits until the
				// business refresh reports back.
				passwordRefresh = true;
				((MainFragmentActivity)getActivity()).refreshBusinessWithInterface(this,true);
			}
		} catch (Exception theError) {
			// Any parsing or navigation error, such as a failed request, is logged and the user is
			// told. Touch blocking was already cleared above.
			Timber.d("FAIL: %s",theError);
			UniversalMethods.showAlert(getActivity(), "Something went wrong, please check to make sure you have an internet connection.");
			
			return;
		}
	}
	
	@Override
	public void businessFinishedRefreshing() {
		// The flag is cleared after the alert, so a later refresh goes to the conference list
		// instead.
		if( passwordRefresh) {
			UniversalMethods.showAlert(getActivity(), "Success, your new password has been sent to your email. \u00a0Please check your Inbox or Junk Mail Folder.");
			passwordRefresh = false;
		} else {
			UniversalMethods.pushToFragment(getActivity(), ConferencesFragment.newInstance(null,false));
		}
	}

}
