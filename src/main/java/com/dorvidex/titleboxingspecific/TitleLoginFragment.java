/*
 * Presents an email and password login form and also receives the reply to the login request.
 * Tapping the login button runs validateLogin, which hashes a non-empty password with SHA-512 and
 * sends a "login" command through UniversalMethods.login, passing this fragment as the receiver.
 * The reply comes back through databaseResponse, which parses the JSON. A "no user" result shows
 * an alert, a person without a first name is sent to the profile editing screen, and any other
 * person has their id stored under "loginID" before the videos list is shown.
 */
package com.dorvidex.titleboxingspecific;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.R;

import timber.log.Timber;

public class TitleLoginFragment extends CustomFragment implements DatabaseConnector.NetworkOperator
{
	private static final long serialVersionUID = -2662681366306040298L;

	/**
	 * Create a new instance of the fragment
	 */
	
	public static TitleLoginFragment newInstance(Section desiredSection, boolean ignorePageUpdates)
	{
	    TitleLoginFragment newFragment = new TitleLoginFragment();
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("section", desiredSection);
	    bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
	    newFragment.setArguments(bundle);
	    return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View rootView = inflater.inflate(R.layout.login_fragment, container, false);
	    loadPage(rootView);
	    return rootView;
	}
	
	@Override
	public void onResume() 
	{
        super.onResume();
        loadPage(getView());
	}

	
	public void loadPage(View rootView)
	{
		if(rootView != null)
			{
				// Empty titles and false flags go to the base class page setup, the same call the
				// other plain screens here make.
				setupPage("", "", false, false, false, "", "");
				
				// login button
				ReusedImageView loginImageView = (ReusedImageView) rootView.findViewById(R.id.loginImageView);
				loginImageView.setBackgroundColor(getBusiness().primaryColor);
				loginImageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						validateLogin();
					}
				});
				
				ReusedImageView coverImageView = (ReusedImageView) rootView.findViewById(R.id.loginCoverImageView);
				coverImageView.setImageWithName(getBusiness().logo);
			}
	     
	}
	
	
	private void validateLogin()
	{
		// The fields are found through the activity rather than a saved root view, so they must be
		// in the layout shown when the button is tapped.
		EditText passwordEditText = (EditText) getActivity().findViewById(R.id.loginPasswordEditText);
		EditText emailEditText = (EditText) getActivity().findViewById(R.id.loginEmailEditText);
		
		// get the SHA of the password
		String password = passwordEditText.getText().toString();
		// An empty field is sent as the empty string rather than as a hash of it; for example, a
		// blank password field gives password "" in the request.
		if(password.length() > 0)
			password = UniversalMethods.createSHA512(password);
		
		ContentValues params = new ContentValues();
		params.put("_command", "login");
		params.put("email", emailEditText.getText().toString());
		params.put("password", password);
		
		Timber.d("sending");
		// Everything that follows the login call happens in databaseResponse when the reply
		// arrives.
		if(UniversalMethods.login(getActivity(), this, params))
			{
			
			}
		Timber.d("here");
	}
	
	
	@Override
	public void databaseResponse(String flag, String response)
	{
		// A malformed or non-object response throws inside this block and is only logged, leaving
		// the screen unchanged.
		try
		{
			Timber.d("IN TRY WITH: %s", response);
			
			// get the JSON into an object
			JsonObject result = new JsonParser().parse(response).getAsJsonObject();
			
			String resultString = UniversalMethods.getJsonElementString(result, "result");
			// Only the exact string "no user" counts as a failed login; any other result is parsed
			// into a People object.
			if(resultString.equals("no user"))
				UniversalMethods.showAlert(getActivity(), "The username or password is not correct. Please try again.");
			else
				{
					People loginPerson = new People(result);
					
					// check to see if this login has all the info it needs, if not - take them to the edit login page
					if(loginPerson.firstName.equals(""))
						{
							Timber.d("going edit");
							UniversalMethods.pushToFragment(getActivity(), EditLoginProfileFragment.newInstance(currentSection, false, loginPerson));
						}
					else
						{
							// set the loginID in memory
							UniversalMethods.storeStringForKey(getActivity(), loginPerson.theId, "loginID");
							UniversalMethods.pushToFragment(getActivity(), VideosFragment.newInstance(currentSection, false, null, false, null));
						}
				}
		}
		catch(Exception exc) { Timber.d(exc, "FAIL"); }
	}
}
