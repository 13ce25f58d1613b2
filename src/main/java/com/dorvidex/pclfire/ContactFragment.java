package com.dorvidex.pclfire;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;

public class ContactFragment extends CustomFragment implements MainFragmentActivity.BackInterface
{
	private static final long serialVersionUID = 4575603154975533929L;

	/**
	 * The keys "section" and "ignorePageUpdates" match the ones ConnectFragment uses, so both
	 * fragments read their arguments the same way.
	 */
	public static ContactFragment newInstance(Section currentSection, boolean ignorePageUpdates) 
	{	
		ContactFragment newFragment = new ContactFragment();  // make new fragment
		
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
		View thisFragmentView = inflater.inflate(R.layout.contact_fragment, container, false);	
		
		// set the divider lines
		thisFragmentView.findViewById(R.id.dividerLine1).setBackgroundColor(getBusiness().dividerColor);
		thisFragmentView.findViewById(R.id.dividerLine2).setBackgroundColor(getBusiness().dividerColor);
		thisFragmentView.findViewById(R.id.dividerLine3).setBackgroundColor(getBusiness().dividerColor);
		
		// The last two arguments label the top bar buttons. loadPage then replaces their click
		// listeners with the Cancel and Send behaviour below.
		setupPage("Message Us", null, false, true, false, "Cancel", "Send");  	
		loadPage(thisFragmentView);  // grab the contact form to show it
		
		// show the business's instructions for the message form, if there are any
		if (getBusiness().contactMessageInstructions != null)
		{
			if (getBusiness().contactMessageInstructions.length() > 0)
			{
				UniversalMethods.showAlert(getActivity(), getBusiness().contactMessageInstructions);
			}
		}
		
		return thisFragmentView;		
	}
	
	
	public void loadPage(View view)
	{
		// Make TextViews and EditTexts
		TextView contactUsWordTextView = (TextView) view.findViewById(R.id.contactUsWordTextView);
		TextView firstNameWordTextView = (TextView) view.findViewById(R.id.firstNameWordTextView);
		TextView lastNameWordTextView = (TextView) view.findViewById(R.id.lastNameWordTextView);
		TextView emailWordTextView = (TextView) view.findViewById(R.id.emailWordTextView);
		TextView messageWordTextView = (TextView) view.findViewById(R.id.messageWordTextView);
		EditText firstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
		EditText lastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
		EditText emailEditText = (EditText) view.findViewById(R.id.emailEditText);
		EditText messageEditText = (EditText) view.findViewById(R.id.messageEditText);
		
		
		UniversalMethods.setCustomFontTrebuchet(getActivity(), contactUsWordTextView);
		UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[] {firstNameWordTextView, lastNameWordTextView, emailWordTextView, messageWordTextView, 
			firstNameEditText, lastNameEditText, emailEditText, messageEditText});
		
		contactUsWordTextView.setTextColor(getBusiness().primaryColor);
		firstNameWordTextView.setTextColor(getBusiness().primaryColor);
		lastNameWordTextView.setTextColor(getBusiness().primaryColor);
		emailWordTextView.setTextColor(getBusiness().primaryColor);
		messageWordTextView.setTextColor(getBusiness().primaryColor);
		
		// LET'S ADD ACTIONS TO THE LEFT AND RIGHT BUTTONS
		TextView topRightButton = (TextView) getActivity().findViewById(R.id.topRightButton);
		TextView topLeftButton = (TextView) getActivity().findViewById(R.id.topLeftButton);
		
		// There needs to be two different options here: 1. If all fields are empty, just leave the page, 2. if there is info in the fields, popup alert that you'll lose it
		topLeftButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Fields are looked up through getView() at click time rather than taken from the
				// locals above, so the current view is always read.
				EditText firstNameEditText = (EditText) getView().findViewById(R.id.firstNameEditText);
				EditText lastNameEditText = (EditText) getView().findViewById(R.id.lastNameEditText);
				EditText emailEditText = (EditText) getView().findViewById(R.id.emailEditText);
				EditText messageEditText = (EditText) getView().findViewById(R.id.messageEditText);
				
				// Any text in any field, even a single space, triggers the confirmation. Only when
				// all four fields are empty does Cancel leave at once.
				if ((firstNameEditText.getText().toString().length() > 0) || (lastNameEditText.getText().toString().length() > 0) 
						|| (emailEditText.getText().toString().length() > 0) || (messageEditText.getText().toString().length() > 0))
				{
					UniversalMethods.showAlert(getActivity(), "Would you like to cancel?", new DialogInterface.OnClickListener() 
					{				        		
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{	
							UniversalMethods.popBackStack(getActivity());  // lets them leave the page (back to the older menu)
							
							// have to accurately hide the keyboard (now there are many edit texts on this page)
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							// A window token from a view on this page is needed to dismiss the
							// keyboard. The first-name field provides it.
							imm.hideSoftInputFromWindow(((EditText) getView().findViewById(R.id.firstNameEditText)).getWindowToken(), 0);		
						}
					}, true);
				}
				else 
				{
					// we just go back one page (the previous page) and also need to hide the keyboard
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before popping, while this fragment's view is still
					// attached.
					imm.hideSoftInputFromWindow(((EditText) getView().findViewById(R.id.firstNameEditText)).getWindowToken(), 0);
					UniversalMethods.popBackStack(getActivity());
				}
			}
		});
		
		topRightButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				EditText firstNameEditText = (EditText) getView().findViewById(R.id.firstNameEditText);  // ensure a name is entered
				EditText emailEditText = (EditText) getView().findViewById(R.id.emailEditText);  // ensure the e-mail is valid
				EditText messageEditText = (EditText) getView().findViewById(R.id.messageEditText);  // ensure there's text in the message
				
				// Checks run in a fixed order: first name, then message, then email format. Only
				// the first failure is reported. Last name is optional.
				if (firstNameEditText.getText().toString().length() == 0) 
				{
					UniversalMethods.showAlert(getActivity(), "No first name was entered.");
				}
				else if (messageEditText.getText().toString().length() == 0) 
				{
					UniversalMethods.showAlert(getActivity(), "No message was entered.");
				}
				else
				{
					if (UniversalMethods.isValidEmail(getActivity(), emailEditText.getText().toString(), true))  
					{
						// if all goes well, let's popup a confirmation!
						UniversalMethods.showAlert(getActivity(), "Would you like to submit this form?", new DialogInterface.OnClickListener() 
						{				        		
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{	
						        // store the message for upload later, so it at least saves
								UniversalMethods.storeContactEmail(getActivity(), ((EditText) getView().findViewById(R.id.firstNameEditText)).getText().toString(), ((EditText) getView().findViewById(R.id.lastNameEditText)).getText().toString(),
									((EditText) getView().findViewById(R.id.emailEditText)).getText().toString(), ((EditText) getView().findViewById(R.id.messageEditText)).getText().toString());
								
								// When offline, the stored message stays queued and only the
								// notice is shown. When online, the queued messages are uploaded
								// now.
								if (!UniversalMethods.isConnectedToInternet(getActivity(), false))
								{
									UniversalMethods.showAlert(getActivity(), "You aren't currently connected to the internet, but the next time you connect and open the app, the message will send.");	
								}
								else
								{
									UniversalMethods.uploadContactEmails(getActivity());
								}
								
								// have to accurately hide the keyboard (now there are many edit texts on this page)
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(((EditText) getView().findViewById(R.id.firstNameEditText)).getWindowToken(), 0);
								
								// This shorter setupPage call swaps the top bar out of the Cancel
								// and Send state for the thank-you view.
								setupPage("Message Us", null, true, false);

								LinearLayout pageHolder = (LinearLayout) getView().findViewById(R.id.pageHolder);
								// The form is cleared and replaced in place. The fragment itself
								// stays on the back stack until the user leaves.
								pageHolder.removeAllViews();  // clear all the views, so I can add my own
								// The view is inflated against pageHolder for its layout params,
								// then attached explicitly by addView below.
								View newView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contactconclusion_fragment, pageHolder, false);  // conclusion page
								UniversalMethods.setCustomFontTrebuchet(getActivity(), (TextView) newView.findViewById(R.id.thanksWordTextView));  // thanks word
								UniversalMethods.setCustomFontAvenir(getActivity(), (TextView) newView.findViewById(R.id.wellGetBackWordTextView));  // well get back further text
								
								pageHolder.addView(newView);  // add the view
								
								// wire the button on this page to leave the form when it's clicked
								newView.findViewById(R.id.mainPageButton).setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v) 
									{
										UniversalMethods.popBackStack(getActivity());  // kills this fragment									
									}
								});
							}
						}, true);
					}
				}
			}
		});
		
		// let's get that keyboard popped up immediately on the first field
		final EditText firstName = (EditText) view.findViewById(R.id.firstNameEditText);
        // The 200 ms delay lets the field attach and lay out first. showSoftInput has no effect on
        // a view that is not yet ready, nor on one whose page was left in the meantime.
        firstName.postDelayed(new Runnable() 
        {
            @Override
            public void run() 
            {
                InputMethodManager keyboard = (InputMethodManager) firstName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(firstName, 0);
            }
        }, 200);
	}
	
	
	@Override
	public Boolean backButtonPressed() 
	{
		// we always hide the keyboard when backing out of this page
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden on every back press, whichever path leads off this page. The page's
		// own window token serves after the thank-you view has replaced the form fields too.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		return true;
	}
}
