/*
 * Collects a first and last name, an email, a password with its confirmation and, for non-global
 * accounts, a zip code. It checks them locally, then passes them to UniversalMethods.signUp with
 * this fragment as the network callback. While the request runs, the button is disabled, the
 * window ignores touches and the activity's refreshing view is shown. databaseResponse undoes the
 * touch block and loading view, then reads the reply. Depending on the reply it sends the user to
 * login with the email kept, shows an error, or stores the returned id under a key chosen by
 * isGlobalAccount.
 */
package com.dorvidex.pclfire;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCustomization;

public class SignUpFragment extends CustomFragment implements DatabaseConnector.NetworkOperator {

	private static final long serialVersionUID = -1639326618982510822L;
	/**
	 * This flag is set directly rather than through the arguments bundle, so it must be set before
	 * the view is built. On the global path there is no zip code field, no section id is passed to
	 * setupPage, the button keeps its layout color, and the id is stored under loginGlobalID.
	 */
	public boolean isGlobalAccount = false;

	/*
	 * Creates a new instance of this fragment
	 */
	public static SignUpFragment newInstance(Section sectionObject, boolean ignorePageUpdates) {
		SignUpFragment f = new SignUpFragment();

		Bundle args = new Bundle();
		args.putSerializable("section", sectionObject);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		f.setArguments(args);

		return f;
	}

	// ===========================================
	// Fragment Lifecycle Methods
	// ===========================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View theView = inflater.inflate(R.layout.signup_fragment, container, false);

		// Setup Page
		if (isGlobalAccount) {
			this.setupPage("Sign Up", null, true, true, false, false, null, null);
			theView.findViewById(R.id.zipCodeEditText).setVisibility(View.GONE);
		} else {
			// This branch reads currentSection.theId, so it needs a non-null currentSection,
			// unlike the template check below, which guards against null.
			this.setupPage("Sign Up", currentSection.theId, false, true, false);
		}

		// Customize Look of Sign Up Button
		View signUpButton = theView.findViewById(R.id.signUpButton);
		if (!isGlobalAccount) {
			signUpButton.setBackgroundColor(this.getBusiness().primaryColor);
		}

		// Modify Text Which Displays Under Header
		TextView signUpTextView = (TextView) theView.findViewById(R.id.signUpTextView);
		// The text starts hidden. It is shown only for template "22" sections whose
		// PunchCardSignUpText customization has a non-empty custom1.
		signUpTextView.setVisibility(View.GONE);

		// Update Text Based On Punch Card Section Template
		if (currentSection != null && currentSection.template_id.equals("22")) {
			SectionCustomization customization = currentSection.getSectionCustomization(this.getActivity(), "PunchCardSignUpText");

			if (customization != null && customization.custom1.length() > 0) {
				signUpTextView.setVisibility(View.VISIBLE);
				signUpTextView.setText(customization.custom1);
			}
		}

		// Setup Sign Up Button Listener
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hide Keyboard
				View view = getActivity().getCurrentFocus();
				// getCurrentFocus returns null when no view has focus, and then there is no
				// keyboard to hide.
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				// Retrieve Edit Text Values
				String firstName = ((EditText) getView().findViewById(R.id.firstNameEditText)).getText().toString();
				String lastName = ((EditText) getView().findViewById(R.id.lastNameEditText)).getText().toString();
				String email = ((EditText) getView().findViewById(R.id.emailEditText)).getText().toString();
				String password = ((EditText) getView().findViewById(R.id.passwordEditText)).getText().toString();
				String confirmPassword = ((EditText) getView().findViewById(R.id.confirmPasswordEditText)).getText().toString();
				// This stays empty on the global path because the zip field was hidden in
				// onCreateView.
				String zipCode = "";
				if (!isGlobalAccount) {
					zipCode = ((EditText) getView().findViewById(R.id.zipCodeEditText)).getText().toString();
				}

				// Check For Valid Values
				if (firstName.length() > 0 && lastName.length() > 0 && email.length() > 0 && password.length() > 0 && confirmPassword.length() > 0) {
					if (password.equals(confirmPassword)) {
						// Sign Up User
						boolean didSendSignUp = UniversalMethods.signUp(SignUpFragment.this.getActivity(), SignUpFragment.this, firstName, lastName, email, password, zipCode, isGlobalAccount);

						// The UI is locked only when signUp returns true. Otherwise the form stays
						// usable.
						if (didSendSignUp) {
							// Reshow loading animation
							getView().findViewById(R.id.signUpButton).setEnabled(false);
							// FLAG_NOT_TOUCHABLE blocks every touch on the window until
							// databaseResponse clears it, so the user cannot send a second
							// request.
							getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
							((MainFragmentActivity) getActivity()).showRefreshingView();
						}
					} else {
						UniversalMethods.showAlert(getActivity(), "The passwords don't match.");
					}
				} else {
					UniversalMethods.showAlert(getActivity(), "Every field must be filled in.");
				}
			}
		});

		return theView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// ===========================================
	// NetworkOperator Methods
	// ===========================================

	@Override
	public void databaseResponse(String urlString, String jsonResponse) {
		// Hide Loading Animation
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		((MainFragmentActivity) getActivity()).hideRefreshingView();

		// The touch block and loading view are removed before any parsing and for every URL. The
		// button, however, is re-enabled only in the error branches below.
		try {
			// Only replies for signUpInvisibleUser are handled. A reply for any other URL shows no
			// alert and leaves the button disabled.
			if (urlString.equalsIgnoreCase(DatabaseConnector.signUpInvisibleUser)) {
				JsonParser parser = new JsonParser();
				// A reply that is not a JSON object throws here. The catch then re-enables the
				// button and shows the generic alert.
				JsonObject jsonMainObject = parser.parse(jsonResponse).getAsJsonObject();

				// "response" is compared ignoring case: "alreadyExists" leads to login,
				// "invalidEmail" shows an alert, and anything else counts as success only if "id"
				// is non-empty.
				if (UniversalMethods.getJsonElementString(jsonMainObject, "response").equalsIgnoreCase("alreadyExists")) {
					// Keep entered email address for the login screen
					EditText form = (EditText) getView().findViewById(R.id.emailEditText);
					// The email is read before the fields are cleared below. It is final so that
					// the dialog listener can hand it to LoginFragment.
					final String existingEmailAddress = form.getText().toString();

					// Modify edit text fields
					((EditText) getView().findViewById(R.id.emailEditText)).setText("");
					((EditText) getView().findViewById(R.id.passwordEditText)).setText("");
					((EditText) getView().findViewById(R.id.confirmPasswordEditText)).setText("");
					getView().findViewById(R.id.signUpButton).setEnabled(true);

					// Notify User That Email Address Is Already Taken
					UniversalMethods.showAlert(SignUpFragment.this.getActivity(), "There is already a user signed up with this email address. Please login.", false, false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Push To Login Fragment With Existing Email Address
							LoginFragment loginFragment = LoginFragment.newInstance(SignUpFragment.this.currentSection, false, existingEmailAddress);
							// The account kind is copied so that the login screen takes the same
							// global or non-global path.
							loginFragment.isGlobalAccount = isGlobalAccount;
							UniversalMethods.pushToFragment(SignUpFragment.this.getActivity(), loginFragment);
						}
					}, false);
				} else if (UniversalMethods.getJsonElementString(jsonMainObject, "response").equalsIgnoreCase("invalidEmail")) {
					getView().findViewById(R.id.signUpButton).setEnabled(true);

					UniversalMethods.showAlert(SignUpFragment.this.getActivity(), "The email you have entered is invalid.");
				} else {
					if (UniversalMethods.getJsonElementString(jsonMainObject, "id").length() > 0) {
						if (!isGlobalAccount) {
							// Store User Login Data In Universal Storage
							UniversalMethods.storeStringForKey(getActivity(), UniversalMethods.getJsonElementString(jsonMainObject, "id"), "loginID");
							// loginVisible is false only when "visible" equals "no" in any case.
							// For example, "NO" gives false and "yes" gives true.
							UniversalMethods.storeBoolForKey(getActivity(), !UniversalMethods.getJsonElementString(jsonMainObject, "visible").equalsIgnoreCase("no"), "loginVisible");

							// Notify User That Account Has Been Created
							UniversalMethods.showAlert(getActivity(), "You have created your account!", false, false, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Push To Punch Cards Fragment
									((MainFragmentActivity) getActivity()).pushToFragment(PunchCardsFragment.newInstance(currentSection, false));
								}
							}, false);
						} else {
							// Store Global User Login Data In Universal Storage
							UniversalMethods.storeStringForKey(getActivity(), UniversalMethods.getJsonElementString(jsonMainObject, "id"), "loginGlobalID");

							// Pop To Previous Screen
							UniversalMethods.popBackStack(getActivity());
						}
					} else {
						getView().findViewById(R.id.signUpButton).setEnabled(true);
						// Re-enables the button here, as the catch below does for a reply that
						// cannot be parsed.
						UniversalMethods.showAlert(getActivity(), "Something went wrong. Please confirm you have an internet connection, check the entered information, and try again.");
					}
				}
			}
		} catch (Exception e) {
			// This is reached by parse errors and any other exception in the branches above, and
			// it restores the button so the user can retry.
			getView().findViewById(R.id.signUpButton).setEnabled(true);
			// Show Alert To User
			UniversalMethods.showAlert(getActivity(), "Something went wrong. Please confirm you have an internet connection, check the entered information, and try again.");
		}
	}
}
