/*
 * Lets the user edit one person's profile: it fetches the stored record, fills a form with it, and
 * sends the edited fields back as a single update request. The People passed in the arguments
 * supplies only the theId for the fetch; databaseResponse swaps in the server's record, fills the
 * form through loadPage and only then allows saving. Saving runs a chain of asynchronous steps
 * that each report back to this fragment: the update, then an upload of a picture chosen in this
 * session, then a business refresh. businessFinishedRefreshing ends a complete chain by confirming
 * and leaving the screen. A blocking dialog and the activity's refreshing view are shown when a
 * request starts and are cleared at whichever step the chain stops.
 */
package com.dorvidex.pclfire;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.library.ImageUploader;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;

import java.io.Serializable;

import timber.log.Timber;

/**
 * Each implemented interface is one callback in the flow: picker results come to
 * userImageResponse, upload results to uploadSuccess and uploadFail, request replies to
 * databaseResponse, and refresh completion to businessFinishedRefreshing.
 */
public class EditProfile extends CustomFragment implements MainFragmentActivity.UserImageOperator, ImageUploader.ImageUpload, DatabaseConnector.NetworkOperator, MainFragmentActivity.RefreshInterface {

	private static final long serialVersionUID = -1619313628687620167L;
	/**
	 * Starts as the People from the arguments and is replaced by the fetched record once
	 * getPeopleInfo answers; its theId keys both the fetch and the update.
	 */
	private People person = null;
	/**
	 * Path of a picture picked in this session, set by userImageResponse; while it is null or
	 * empty, a successful update skips the upload step.
	 */
	private String photoPath;
	/**
	 * Shared by every step of a request chain: the callback that ends the chain dismisses it and
	 * sets it to null, and the null checks keep a later callback from dismissing it again.
	 */
	private Dialog blockingDialog;
	/**
	 * Becomes true only after the fetched record is parsed and shown; saveButtonPressed refuses to
	 * send while it is false.
	 */
	private boolean profileLoaded = false;
	
	/**
	 * Arguments go in a Bundle so the framework can restore them when it re-creates the fragment;
	 * onCreateView reads the person back under the same "person" key.
	 */
	public static EditProfile newInstance(Section section, boolean ignorePageUpdates, People person) {
		EditProfile fragment = new EditProfile();
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", section);
		bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
		bundle.putSerializable("person", person);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The top bar buttons are activity views found through getActivity(), so their listeners
		// are attached again each time this fragment resumes; onCreateView sets the same two
		// listeners.
		getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				EditText editText = (EditText)getView().findViewById(R.id.firstNameEditText);
				UniversalMethods.dismissKeyboard(getActivity(), editText);
				
				UniversalMethods.popBackStack(getActivity());
			}
		});
		
		getActivity().findViewById(R.id.topRightButton).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// getView() is read at click time, so Save sees the text currently in the form.
				saveButtonPressed(getView());
			}
		});
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.editpeopleprofile_header, container, false);
        
        Bundle arguments = getArguments();
        if (arguments !=  null) {
	        try {
	        	// A missing value leaves person unchanged, and a value that is not a People fails
	        	// the cast inside the try, where the empty catch ignores it.
	        	Serializable object = arguments.getSerializable("person");
	        	if (object != null) {
	        			person = (People)object;
	        	}
	        }
	        catch (Exception e) {}
        }
        
        setupPage("Edit Profile", null, false, true, false, "Cancel", "Save");
        
        getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				EditText editText = (EditText)getView().findViewById(R.id.firstNameEditText);
				UniversalMethods.dismissKeyboard(getActivity(), editText);
				
				UniversalMethods.popBackStack(getActivity());
			}
		});
		
		getActivity().findViewById(R.id.topRightButton).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				saveButtonPressed(getView());
			}
		});
        
        // All five divider lines take the business's dividerColor.
        view.findViewById(R.id.dividerLine1).setBackgroundColor(getBusiness().dividerColor);
        view.findViewById(R.id.dividerLine2).setBackgroundColor(getBusiness().dividerColor);
        view.findViewById(R.id.dividerLine3).setBackgroundColor(getBusiness().dividerColor);
        view.findViewById(R.id.dividerLine4).setBackgroundColor(getBusiness().dividerColor);
        view.findViewById(R.id.dividerLine5).setBackgroundColor(getBusiness().dividerColor);
        
        // Tapping the picture opens a popup with camera and library choices; both pass the tag
        // UploadImage and this fragment, and the chosen file comes back through userImageResponse,
        // which acts only on that tag.
        view.findViewById(R.id.profilePictureImageView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				EditText editText = (EditText)getView().findViewById(R.id.firstNameEditText);
				UniversalMethods.dismissKeyboard(getActivity(), editText);
				
				final Dialog dialog = UniversalMethods.createPopUpMenu(R.layout.uploadphoto_popup, R.id.alphaView, 0.5f, getActivity(), 0);
				
				dialog.findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// The popup is dismissed before the activity starts the picker, so it is
						// gone when the picker returns.
						dialog.dismiss();
						((MainFragmentActivity)getActivity()).dispatchTakePictureIntent("UploadImage", EditProfile.this);
					}
				});
				dialog.findViewById(R.id.photoLibraryButton).setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						((MainFragmentActivity)getActivity()).dispatchSelectPictureIntent("UploadImage", EditProfile.this);
					}
				});
				
				dialog.show();
			}
		});
        
        // Fetches the stored record by theId, so person must already hold the People from the
        // arguments. The reply is handled in databaseResponse; if no request starts, nothing fills
        // the form, profileLoaded stays false and Save only shows its alert.
        if (UniversalMethods.getPeopleInfo(getActivity(), this, person.theId)) {
            getActivity().findViewById(R.id.refreshingView).setVisibility(View.VISIBLE);
        	
        	// Created only after the request has started, and dismissed by databaseResponse once
        	// getPeopleInfo answers.
        	blockingDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
    		blockingDialog.show();
        }
        
        // Field labels and edit fields get Avenir; section headings get Trebuchet in the next
        // call, and the password labels go through a separate Trebuchet call with an extra false
        // argument.
        UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[] {
    		(TextView)view.findViewById(R.id.profilePictureWordTextView),
    		(TextView)view.findViewById(R.id.firstNameWordTextView),
    		(TextView)view.findViewById(R.id.lastNameWordTextView),    		
    		(TextView)view.findViewById(R.id.jobTitleWordTextView),
    		(TextView)view.findViewById(R.id.firstNameEditText),
    		(TextView)view.findViewById(R.id.lastNameEditText),    		
    		(TextView)view.findViewById(R.id.jobTitleEditText),
    		(TextView)view.findViewById(R.id.emailWordTextView),
    		(TextView)view.findViewById(R.id.emailEditText),    		
    		(TextView)view.findViewById(R.id.mobilePhoneWordTextView),
    		(TextView)view.findViewById(R.id.mobilePhoneEditText),
    		(TextView)view.findViewById(R.id.workPhoneWordTextView),
    		(TextView)view.findViewById(R.id.workPhoneEditText),    		
    		(TextView)view.findViewById(R.id.websiteWordTextView),
    		(TextView)view.findViewById(R.id.websiteEditText),
    		(TextView)view.findViewById(R.id.address1WordTextView),
    		(TextView)view.findViewById(R.id.address1EditText),    		
    		(TextView)view.findViewById(R.id.address2WordTextView),
    		(TextView)view.findViewById(R.id.address2EditText),
    		(TextView)view.findViewById(R.id.cityWordTextView),
    		(TextView)view.findViewById(R.id.cityEditText),    		
    		(TextView)view.findViewById(R.id.stateWordTextView),
    		(TextView)view.findViewById(R.id.stateEditText),
    		(TextView)view.findViewById(R.id.zipWordTextView),
    		(TextView)view.findViewById(R.id.zipEditText),    		
    		(TextView)view.findViewById(R.id.companyWordTextView),
    		(TextView)view.findViewById(R.id.companyEditText),
    		(TextView)view.findViewById(R.id.bioEditText),
    		(TextView)view.findViewById(R.id.personalFacebookEditText),    		
    		(TextView)view.findViewById(R.id.personalTwitterEditText),
    		(TextView)view.findViewById(R.id.personalLinkedInEditText),
    		(TextView)view.findViewById(R.id.personalGooglePlusEditText),    		
    		(TextView)view.findViewById(R.id.businessFacebookEditText),
    		(TextView)view.findViewById(R.id.businessLinkedInEditText),
    		(TextView)view.findViewById(R.id.personalFacebookWordTextView),    		
    		(TextView)view.findViewById(R.id.personalTwitterWordTextView),
    		(TextView)view.findViewById(R.id.personalLinkedInWordTextView),
    		(TextView)view.findViewById(R.id.personalGooglePlusWordTextView),    		
    		(TextView)view.findViewById(R.id.businessFacebookWordTextView),
    		(TextView)view.findViewById(R.id.businessLinkedInWordTextView),
    		(TextView)view.findViewById(R.id.currentPasswordEditText),
    		(TextView)view.findViewById(R.id.newPasswordEditText),
    		(TextView)view.findViewById(R.id.reenterNewPasswordEditText)
    	});
    	                							
		UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[] {
    		(TextView)view.findViewById(R.id.tapNextToWordTextView),
    		(TextView)view.findViewById(R.id.contactWordTextView),
    		(TextView)view.findViewById(R.id.personalSocialMediaWordTextView),
    		(TextView)view.findViewById(R.id.aboutWordTextView),
    		(TextView)view.findViewById(R.id.businessSocialMediaWordTextView)
    	});
		
		UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[] {
    		(TextView)view.findViewById(R.id.currentPasswordWordTextView),
    		(TextView)view.findViewById(R.id.newPasswordWordTextView),
    		(TextView)view.findViewById(R.id.reenterNewPasswordWordTextView)
    	}, false);
        
        return view;
    }
    
    /**
     * Copies the current person into the form. databaseResponse calls it after person has been
     * replaced by the fetched record, and it needs the fragment's view to exist.
     */
    public void loadPage(View view) {
    	Timber.d("loading page");
    	
    	EditText firstNameEditText = (EditText)view.findViewById(R.id.firstNameEditText);
    	EditText lastNameEditText = (EditText)view.findViewById(R.id.lastNameEditText);
    	EditText jobTitleEditText = (EditText)view.findViewById(R.id.jobTitleEditText);
    	EditText emailEditText = (EditText)view.findViewById(R.id.emailEditText);
    	EditText mobilePhoneEditText = (EditText)view.findViewById(R.id.mobilePhoneEditText);
    	EditText workPhoneEditText = (EditText)view.findViewById(R.id.workPhoneEditText);
    	EditText websiteEditText = (EditText)view.findViewById(R.id.websiteEditText);
    	EditText address1EditText = (EditText)view.findViewById(R.id.address1EditText);
    	EditText address2EditText = (EditText)view.findViewById(R.id.address2EditText);
    	EditText cityEditText = (EditText)view.findViewById(R.id.cityEditText);
    	EditText stateEditText = (EditText)view.findViewById(R.id.stateEditText);
    	EditText zipEditText = (EditText)view.findViewById(R.id.zipEditText);
    	EditText companyEditText = (EditText)view.findViewById(R.id.companyEditText);
    	EditText bioEditText = (EditText)view.findViewById(R.id.bioEditText);
    	EditText personalFacebookEditText = (EditText)view.findViewById(R.id.personalFacebookEditText);
    	EditText personalTwitterEditText = (EditText)view.findViewById(R.id.personalTwitterEditText);
    	EditText personalLinkedInEditText = (EditText)view.findViewById(R.id.personalLinkedInEditText);
    	EditText personalGooglePlusEditText = (EditText)view.findViewById(R.id.personalGooglePlusEditText);
    	EditText businessFacebookEditText = (EditText)view.findViewById(R.id.businessFacebookEditText);
    	EditText businessLinkedInEditText = (EditText)view.findViewById(R.id.businessLinkedInEditText);
    	
    	ReusedImageView profilePictureImageView = (ReusedImageView)view.findViewById(R.id.profilePictureImageView);
    	// Only a photo name longer than five characters is loaded; null, an empty value or a
    	// four-letter value falls back to the bundled default picture.
    	if (person.photo != null && person.photo.length() > 5) {
			profilePictureImageView.setImageWithName(person.photo);
    	}
    	else {
    		profilePictureImageView.setImageResource(R.drawable.default_profile_pic);
    	}
    	
    	Timber.d("getting through");
    
    	// TextView.setText treats a null value as empty, so missing fields show as blank. The
    	// three password fields are never filled here.
    	firstNameEditText.setText(person.firstName);
    	lastNameEditText.setText(person.lastName);
    	jobTitleEditText.setText(person.jobTitle);
    	emailEditText.setText(person.email);
    	mobilePhoneEditText.setText(person.mobilePhone);
    	workPhoneEditText.setText(person.workPhone);
    	websiteEditText.setText(person.website);
    	address1EditText.setText(person.address_line1);
    	address2EditText.setText(person.address_line2);
    	cityEditText.setText(person.city);
    	stateEditText.setText(person.state);
    	zipEditText.setText(person.zip);
    	companyEditText.setText(person.company);
    	bioEditText.setText(person.bio);
    	personalFacebookEditText.setText(person.personalFacebook);
    	personalTwitterEditText.setText(person.personalTwitter);
    	personalGooglePlusEditText.setText(person.personalGooglePlus);
    	personalLinkedInEditText.setText(person.personalLinkedIn);
    	businessFacebookEditText.setText(person.businessFacebook);
    	businessLinkedInEditText.setText(person.businessLinkedIn);
    }
    
    /**
     * Checks the form, then sends every field in one updatePerson request; the reply goes to
     * databaseResponse, which starts the rest of the save chain.
     */
    public void saveButtonPressed(View view) {
    	final EditText firstNameEditText = (EditText)view.findViewById(R.id.firstNameEditText);
    	final EditText lastNameEditText = (EditText)view.findViewById(R.id.lastNameEditText);
    	final EditText jobTitleEditText = (EditText)view.findViewById(R.id.jobTitleEditText);
    	final EditText emailEditText = (EditText)view.findViewById(R.id.emailEditText);
    	final EditText mobilePhoneEditText = (EditText)view.findViewById(R.id.mobilePhoneEditText);
    	final EditText workPhoneEditText = (EditText)view.findViewById(R.id.workPhoneEditText);
    	final EditText websiteEditText = (EditText)view.findViewById(R.id.websiteEditText);
    	final EditText address1EditText = (EditText)view.findViewById(R.id.address1EditText);
    	final EditText address2EditText = (EditText)view.findViewById(R.id.address2EditText);
    	final EditText cityEditText = (EditText)view.findViewById(R.id.cityEditText);
    	final EditText stateEditText = (EditText)view.findViewById(R.id.stateEditText);
    	final EditText zipEditText = (EditText)view.findViewById(R.id.zipEditText);
    	final EditText companyEditText = (EditText)view.findViewById(R.id.companyEditText);
    	final EditText bioEditText = (EditText)view.findViewById(R.id.bioEditText);
    	final EditText personalFacebookEditText = (EditText)view.findViewById(R.id.personalFacebookEditText);
    	final EditText personalTwitterEditText = (EditText)view.findViewById(R.id.personalTwitterEditText);
    	final EditText personalLinkedInEditText = (EditText)view.findViewById(R.id.personalLinkedInEditText);
    	final EditText personalGooglePlusEditText = (EditText)view.findViewById(R.id.personalGooglePlusEditText);
    	final EditText businessFacebookEditText = (EditText)view.findViewById(R.id.businessFacebookEditText);
    	final EditText businessLinkedInEditText = (EditText)view.findViewById(R.id.businessLinkedInEditText);
    	EditText currentPasswordEditText = (EditText)view.findViewById(R.id.currentPasswordEditText);
    	EditText newPasswordEditText = (EditText)view.findViewById(R.id.newPasswordEditText);
    	EditText reenterNewPasswordEditText = (EditText)view.findViewById(R.id.reenterNewPasswordEditText);
    	
    	UniversalMethods.dismissKeyboard(getActivity(), firstNameEditText);
    	
    	// A form whose profile never loaded holds only empty fields, and saving it would wipe the
    	// stored profile. A new password is checked only when one was typed. Leaving both password
    	// fields empty saves the profile without changing the password.
    	if (!profileLoaded) {
    		UniversalMethods.showAlert(getActivity(), "This profile could not be loaded, so it cannot be saved. Please check your internet connection and open it again.");
    	}
    	else if (newPasswordEditText.length() > 0 && !newPasswordEditText.getText().toString().equals(reenterNewPasswordEditText.getText().toString())) {
    		// Reached only when a new password was typed: new abc with an empty reenter field
    		// lands here, while an empty new password with abc in the reenter field passes and
    		// leaves the password unchanged.
    		UniversalMethods.showAlert(getActivity(), "The new password you have entered does not match with the reenter new password field.");
    	}
    	else {
			// A typed new password is hashed with createSHA512 before sending; an empty one is
			// sent as an empty string.
			String password = newPasswordEditText.getText().toString();
			if (password.length() > 0) {
				password = UniversalMethods.createSHA512(password);
			}
			
			// The keys match the People field names that loadPage reads, so each form field goes
			// back under the name it came from.
			ContentValues params = new ContentValues();
			params.put("_command", "updatePerson");
			params.put("theId", person.theId);
			params.put("firstName", firstNameEditText.getText().toString()); 
			params.put("lastName", lastNameEditText.getText().toString()); 
			params.put("jobTitle", jobTitleEditText.getText().toString()); 
			params.put("email", emailEditText.getText().toString()); 
			params.put("mobilePhone", mobilePhoneEditText.getText().toString()); 
			params.put("workPhone", workPhoneEditText.getText().toString()); 
			params.put("website", websiteEditText.getText().toString()); 
			params.put("address_line1", address1EditText.getText().toString()); 
			params.put("address_line2", address2EditText.getText().toString()); 
			params.put("city", cityEditText.getText().toString()); 
			params.put("state", stateEditText.getText().toString()); 
			params.put("zip", zipEditText.getText().toString()); 
			params.put("company", companyEditText.getText().toString()); 
			params.put("bio", bioEditText.getText().toString()); 
			params.put("personalFacebook", personalFacebookEditText.getText().toString());
			params.put("personalTwitter", personalTwitterEditText.getText().toString());
			params.put("personalLinkedIn", personalLinkedInEditText.getText().toString());
			params.put("personalGooglePlus", personalGooglePlusEditText.getText().toString());
			params.put("businessFacebook", businessFacebookEditText.getText().toString());
			params.put("businessLinkedIn", businessLinkedInEditText.getText().toString());
			params.put("newPassword", password);
			// The current password as the user typed it goes along, hashed like the new one. The
			// server changes the password only when it matches the stored one.
			String oldPassword = currentPasswordEditText.getText().toString();
			if (oldPassword.length() > 0) {
				oldPassword = UniversalMethods.createSHA512(oldPassword);
			}
			params.put("oldPassword", oldPassword);
			
			// Block the screen only while the update request is actually running
			if (UniversalMethods.updatePerson(getActivity(), this, params)) {				
				getActivity().findViewById(R.id.refreshingView).setVisibility(View.VISIBLE);
				
	        	blockingDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
	    		blockingDialog.show();
			}
    	}
    }

	/**
	 * The picture upload finished, so the chain moves on to the business refresh. When that
	 * refresh does not start, the blocking UI is cleared here and no success alert appears, since
	 * only businessFinishedRefreshing shows one and pops the screen.
	 */
	@Override
	public void uploadSuccess() {
		if (!((MainFragmentActivity)getActivity()).refreshBusinessWithInterface(this, true)) {
			if (blockingDialog != null) {
				blockingDialog.dismiss();
				blockingDialog = null;
			}

			getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
		}
	}

	/**
	 * The update request had already succeeded before this upload ran, so only the picture was not
	 * stored; the blocking UI is cleared with no alert and the form stays open.
	 */
	@Override
	public void uploadFail() {
		if (blockingDialog != null) {
			blockingDialog.dismiss();
			blockingDialog = null;
		}

		getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
	}

	/**
	 * Keeps the picked file path for the save chain and shows a preview decoded at the image
	 * view's current width and height. Nothing is uploaded until an update succeeds, and a later
	 * pick replaces the path, so only the last picture is sent.
	 */
	@Override
	public void userImageResponse(String imageName, String path) {
		if (imageName.equalsIgnoreCase("UploadImage")) {
			ReusedImageView photoHolder = (ReusedImageView)getView().findViewById(R.id.profilePictureImageView);
	        photoPath = path;
			photoHolder.setImageBitmap(UniversalMethods.getImageWithDimensionsFromFilePath(photoPath, photoHolder.getWidth(), photoHolder.getHeight()));
		}
	}

	/**
	 * Single callback for both requests this fragment makes, told apart by comparing method to the
	 * DatabaseConnector names without regard to case.
	 */
	@Override
	public void databaseResponse(String method, String response) {
        Timber.d("IN RESPONSE!");
        Timber.d("IN RESPONSE! %s", method);
        
        if (method.equalsIgnoreCase(DatabaseConnector.updatePerson)) {
        	// A wrong current password or a failed request saved nothing, so the chain stops here
        	// and the form stays for another try. A picture chosen in this session adds an upload
        	// step. Without one, the chain skips straight to the business refresh.
        	if (response.contains("wrongPassword") || response.equals("FAILURE")) {
	        	// wrongPassword matches anywhere in the reply, while FAILURE matches only as the
	        	// whole reply.
	        	if (blockingDialog != null) {
	        		blockingDialog.dismiss();
	        		blockingDialog = null;
	        	}

	        	getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
	        	UniversalMethods.showAlert(getActivity(), "This profile could not be updated. Please check your current password and internet connection and try again.");
        	}
        	else if (photoPath != null && photoPath.length() > 0) {
	        	// When the upload does not start, the chain ends here with the fields saved, no
	        	// picture stored and no alert; when it starts, uploadSuccess or uploadFail carries
	        	// on.
	        	if (!UniversalMethods.uploadPeopleProfilePhoto(getActivity(), this, photoPath, person.theId)) {
		        	if (blockingDialog != null) {
		        		blockingDialog.dismiss();
		        		blockingDialog = null;
		        	}
	
		        	getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
	        	}
        	}        	
        	else {
        		// A started refresh ends in businessFinishedRefreshing, which clears the blocking
        		// UI itself; only a refresh that does not start is cleared here.
        		if (!((MainFragmentActivity)getActivity()).refreshBusinessWithInterface(this, true)) {
		        	if (blockingDialog != null) {
		        		blockingDialog.dismiss();
		        		blockingDialog = null;
		        	}
	
		        	getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
	        	}
        	}
        }
        else if (method.equalsIgnoreCase(DatabaseConnector.getPeopleInfo)) {
        	// The blocking UI is cleared before parsing, so a malformed reply still leaves the
        	// screen usable. In that case the fields stay unfilled and Save refuses to send them.
        	if (blockingDialog != null) {
        		blockingDialog.dismiss();
        		blockingDialog = null;
        	}

    		getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
    		
        	try {
            	Timber.d("IN TRY");

            	// A reply that is not a JSON object throws here and lands in the catch; person and
            	// profileLoaded then stay as they were.
            	JsonObject jObject = new JsonParser().parse(response).getAsJsonObject();
            	
            	// The fetched record replaces the person passed in the arguments. From here on,
            	// saves use the server's theId value.
            	person = new People(jObject);   
            	
            	loadPage(getView());
            	// Set after loadPage, so an exception while filling the form also leaves saving
            	// blocked.
            	profileLoaded = true;
        	}
        	catch (Exception e) {
        		Timber.d(e, "FAIL SAVE 3");
        	}
        }
	}

	/**
	 * Last step of a successful save: it shows the confirmation, clears the blocking UI and pops
	 * this fragment, returning the user to the previous screen.
	 */
	@Override
	public void businessFinishedRefreshing() {
    	UniversalMethods.showAlert(getActivity(), "This profile has been successfully updated");
    	
		if (blockingDialog != null) {
			blockingDialog.dismiss();
			blockingDialog = null;
		}

		getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
    	
    	UniversalMethods.popBackStack(getActivity());
	}
}
