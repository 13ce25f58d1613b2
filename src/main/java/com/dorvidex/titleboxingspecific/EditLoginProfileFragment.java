/*
 * Edits the logged-in person's name, home location, password and profile photo, then saves them
 * through a chain of asynchronous callbacks. saveButtonPressed validates the form, sends the
 * update and shows a blocking dialog. databaseResponse then either stops, uploads a photo chosen
 * earlier through userImageResponse, or asks the activity to refresh the business data.
 * uploadSuccess also leads to that refresh, and businessFinishedRefreshing ends the chain by
 * confirming and navigating away. blockingDialog and photoPath are the state these callbacks
 * share: every step that can end the chain dismisses the dialog, clears it and hides
 * refreshingView.
 */
package com.dorvidex.titleboxingspecific;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.library.ImageUploader;
import com.dorvidex.models.Location;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

import java.io.Serializable;
import java.util.ArrayList;

public class EditLoginProfileFragment extends CustomFragment implements MainFragmentActivity.UserImageOperator, ImageUploader.ImageUpload, DatabaseConnector.NetworkOperator, MainFragmentActivity.RefreshInterface {

	private static final long serialVersionUID = -4041340297403327596L;
	/**
	 * Person being edited, taken from the arguments in onCreateView; loadPage and the save
	 * callbacks read it.
	 */
	private People personObject;
	/**
	 * Set only after a request has been sent, and set back to null by whichever callback ends the
	 * save chain.
	 */
	private Dialog blockingDialog;
	/**
	 * Local file path of a newly picked photo; when it is empty, databaseResponse skips the upload
	 * and refreshes the business data directly.
	 */
	private String photoPath;

	public static EditLoginProfileFragment newInstance(Section section, boolean ignorePageUpdates, People personObject)
	{
		EditLoginProfileFragment fragment = new EditLoginProfileFragment();
	    Bundle args = new Bundle();
	    args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("personObject", personObject);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	public EditLoginProfileFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState)
	{
		// personObject must be set before loadPage, which reads its fields without checking them.
		Bundle bundle = this.getArguments();
		if(bundle!=null){
			try{
				Serializable theSerializable = bundle.getSerializable("personObject");
				if(theSerializable != null){
					personObject = (People)theSerializable;
				}
			}catch(Exception e){}
		}
		View view = inflater.inflate(R.layout.editloginprofile_fragment, container, false);
	    loadPage(view);
	    return view;
	}
	
	public void loadPage(View view)
	{
		if(view != null){
			// The top bar buttons belong to the activity, so their listeners are replaced here for
			// as long as this page is shown.
			setupPage("Edit", "", false, true, false, "Cancel", "Save");
			
			getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					UniversalMethods.popBackStack(getActivity());
				}
			});
			
			getActivity().findViewById(R.id.topRightButton).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					saveButtonPressed();
				}
			});
			
			view.findViewById(R.id.dividerLine1).setBackgroundColor(getBusiness().dividerColor);
			view.findViewById(R.id.dividerLine2).setBackgroundColor(getBusiness().dividerColor);
			view.findViewById(R.id.dividerLine3).setBackgroundColor(getBusiness().dividerColor);
			view.findViewById(R.id.dividerLine4).setBackgroundColor(getBusiness().dividerColor);
			view.findViewById(R.id.dividerLine5).setBackgroundColor(getBusiness().dividerColor);
			view.findViewById(R.id.dividerLine6).setBackgroundColor(getBusiness().dividerColor);
			
			TextView profilePictureWordTextView = (TextView)view.findViewById(R.id.profilePictureWordTextView);
			TextView firstNameWordTextView = (TextView)view.findViewById(R.id.firstNameWordTextView);
			TextView lastNameWordTextView = (TextView)view.findViewById(R.id.lastNameWordTextView);
			TextView homeLocationWordTextView = (TextView)view.findViewById(R.id.homeLocationWordTextView);
			TextView currentPasswordWordTextView = (TextView)view.findViewById(R.id.currentPasswordWordTextView);
			TextView newPasswordWordTextView = (TextView)view.findViewById(R.id.newPasswordWordTextView);
			TextView confirmPasswordWordTextView = (TextView)view.findViewById(R.id.confirmPasswordWordTextView);
			
			EditText firstNameEditText = (EditText)view.findViewById(R.id.firstNameEditText);
			EditText lastNameEditText = (EditText)view.findViewById(R.id.lastNameEditText);
			Spinner homeLocationSpinner = (Spinner)view.findViewById(R.id.homeLocationSpinner);
			ReusedImageView profilePictureImageView = (ReusedImageView)view.findViewById(R.id.profilePictureImageView);
			
			ArrayList<String> locationArray = new ArrayList<String>();
			int foundLocationInt = -1;
			int currPositionInt = 0;
			
			// Builds the spinner labels as "name, state" in the same order as
			// getBusiness().locations, so a spinner position is also an index into that list.
			// There is no break, so if several locations matched, the last one would win; for
			// example, locations [A, B, C] with the person in B give foundLocationInt 1.
			for(Location currLocation : getBusiness().locations){
				if(personObject.location_id.equals(currLocation.theId)){
					foundLocationInt = currPositionInt;
				}
				locationArray.add(currLocation.name+", "+currLocation.state);
				currPositionInt++;
			}
			
			String[] locationStringArray = locationArray.toArray(new String[locationArray.size()]);
			
			ArrayAdapter<String> spinnerAdapter;
			spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, locationStringArray);
			spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
			homeLocationSpinner.setAdapter(spinnerAdapter);
			// When no location matches, the spinner keeps its default selection.
			if(foundLocationInt>-1){
				homeLocationSpinner.setSelection(foundLocationInt);
			}
			
			profilePictureWordTextView.setTextColor(getBusiness().primaryColor);
			firstNameWordTextView.setTextColor(getBusiness().primaryColor);
			lastNameWordTextView.setTextColor(getBusiness().primaryColor);
			homeLocationWordTextView.setTextColor(getBusiness().primaryColor);
			currentPasswordWordTextView.setTextColor(getBusiness().primaryColor);
			newPasswordWordTextView.setTextColor(getBusiness().primaryColor);
			confirmPasswordWordTextView.setTextColor(getBusiness().primaryColor);
			
			firstNameEditText.setText(personObject.firstName);
			lastNameEditText.setText(personObject.lastName);
			
			profilePictureImageView.setImageWithName(personObject.photo, R.drawable.default_profile_pic);
			
			// Tapping the photo hides the keyboard and opens a camera or library choice. Both
			// actions pass the tag "UploadImage", which userImageResponse checks when the picked
			// image comes back.
			view.findViewById(R.id.profilePictureImageView).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					UniversalMethods.dismissKeyboard(getActivity(), (EditText)getView().findViewById(R.id.firstNameEditText));
					
					final Dialog dialog = UniversalMethods.createPopUpMenu(R.layout.uploadphoto_popup, R.id.alphaView, 0.5f, getActivity(), 0);
					
					dialog.findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							((MainFragmentActivity)getActivity()).dispatchTakePictureIntent("UploadImage", EditLoginProfileFragment.this);
						}
					});
					
					dialog.findViewById(R.id.photoLibraryButton).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							((MainFragmentActivity)getActivity()).dispatchSelectPictureIntent("UploadImage", EditLoginProfileFragment.this);
						}
					});
					
					dialog.show();
				}
			});
		}
	}
	
	/**
	 * Looks the fields up through the activity, which finds them while this fragment's view is
	 * attached. The checks run in order and only the first failure is reported. For example, a new
	 * password of "abc" confirmed as "abc" passes the match check but then fails the 6-character
	 * minimum. Leaving both new-password fields empty passes both checks.
	 */
	public void saveButtonPressed()
	{
		EditText firstNameEditText = (EditText)getActivity().findViewById(R.id.firstNameEditText);
		EditText lastNameEditText = (EditText)getActivity().findViewById(R.id.lastNameEditText);
		EditText currentPasswordEditText = (EditText)getActivity().findViewById(R.id.currentPasswordEditText);
		EditText newPasswordEditText = (EditText)getActivity().findViewById(R.id.newPasswordEditText);
		EditText confirmPasswordEditText = (EditText)getActivity().findViewById(R.id.confirmPasswordEditText);
		Spinner homeLocationSpinner = (Spinner)getActivity().findViewById(R.id.homeLocationSpinner);
		// With no selection the position is -1, and get throws; the exception leaves
		// peopleLocation null so the location alert is shown. The same happens when the location
		// list is empty.
		int selectedPosition = homeLocationSpinner.getSelectedItemPosition();
		Location peopleLocation = null;
		try{
			peopleLocation = getBusiness().locations.get(selectedPosition);
		}catch(Exception e){}
		
		if(firstNameEditText.getText().toString().equals("")){
			UniversalMethods.showAlert(getActivity(), "You must enter a first name.");
		}else if(lastNameEditText.getText().toString().equals("")){
			UniversalMethods.showAlert(getActivity(), "You must enter a last name.");
		}else if(peopleLocation==null){
			UniversalMethods.showAlert(getActivity(), "You must select a valid location.");
		}else if(!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())){
			UniversalMethods.showAlert(getActivity(), "The passwords do not match.");
		}else if(!newPasswordEditText.getText().toString().equals("")&&newPasswordEditText.getText().toString().length()<6){
			UniversalMethods.showAlert(getActivity(), "Your password must be at least 6 characters.");
		}else{
			// An empty new password is sent as an empty string, not hashed; only a non-empty one
			// is turned into its SHA-512 hash.
			String password = newPasswordEditText.getText().toString();
			if(password.length()>0){
				password = UniversalMethods.createSHA512(password);
			}
			
			ContentValues params = new ContentValues();
			params.put("_command", "updatePersonLogin");
			params.put("theId", personObject.theId);
			params.put("firstName", firstNameEditText.getText().toString());
			params.put("lastName", lastNameEditText.getText().toString());
			params.put("locationId", peopleLocation.theId);
			params.put("newPassword", password);
			// Sends the current password as the user typed it, hashed like the new one, for the
			// server to check.
			String oldPassword = currentPasswordEditText.getText().toString();
			if(oldPassword.length()>0){
				oldPassword = UniversalMethods.createSHA512(oldPassword);
			}
			params.put("oldPassword", oldPassword);
			
			// A full-screen panel dialog stops input until one of the callbacks dismisses it, so it
			// is shown only when the request was actually sent.
			if(UniversalMethods.updatePersonLogin(getActivity(), this, params)){
				getActivity().findViewById(R.id.refreshingView).setVisibility(View.VISIBLE);
				blockingDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
				blockingDialog.show();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dorvidex.customclass.DatabaseConnector.NetworkOperator#databaseResponse(java.lang.String, java.lang.String)
	 */
	@Override
	public void databaseResponse(String method, String response) {
		// Only the updatePersonLogin reply is handled; any other method name is ignored.
		if(method.equalsIgnoreCase(DatabaseConnector.updatePersonLogin)){
			// A wrong current password or a failed request saved nothing, so the chain stops here.
			if(response.contains("wrongPassword")||response.equals("FAILURE")){
				if(blockingDialog != null){blockingDialog.dismiss();blockingDialog = null;}
				getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
				UniversalMethods.showAlert(getActivity(), "This profile could not be updated. Please check your current password and internet connection and try again.");
			}else if(photoPath != null&&photoPath.length()>0){
				if(!UniversalMethods.uploadPeopleProfilePhoto(getActivity(), this, photoPath, personObject.theId)){
					if(blockingDialog != null){blockingDialog.dismiss();blockingDialog = null;}
					getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
				}
			}else{
				// With no photo to upload, the business data is refreshed next, and
				// businessFinishedRefreshing finishes the chain; if the refresh cannot start, the
				// dialog is closed here.
				if(!((MainFragmentActivity)getActivity()).refreshBusinessWithInterface(this, true)){
					if(blockingDialog != null){blockingDialog.dismiss();blockingDialog = null;}
					getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dorvidex.library.ImageUploader.ImageUpload#uploadSuccess()
	 */
	@Override
	public void uploadSuccess() {
		// Same next step as the no-photo branch of databaseResponse: after the photo upload,
		// refresh the business data so the new values show up.
		if(!((MainFragmentActivity)getActivity()).refreshBusinessWithInterface(this, true)){
			if(blockingDialog != null){blockingDialog.dismiss();blockingDialog = null;}
			getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorvidex.library.ImageUploader.ImageUpload#uploadFail()
	 */
	@Override
	public void uploadFail() {
		// A failed photo upload only releases the screen; no alert is shown for it.
		if(blockingDialog != null){blockingDialog.dismiss();blockingDialog = null;}
		getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorvidex.pclfire.MainFragmentActivity.UserImageOperator#userImageResponse(java.lang.String, java.lang.String)
	 */
	@Override
	public void userImageResponse(String imageName, String path) {
		// Stores the path for the later upload and shows a preview decoded to the image view's
		// current width and height.
		if(imageName.equalsIgnoreCase("UploadImage")){
			ReusedImageView photoHolder = (ReusedImageView)getView().findViewById(R.id.profilePictureImageView);
			photoPath = path;
			photoHolder.setImageBitmap(UniversalMethods.getImageWithDimensionsFromFilePath(photoPath, photoHolder.getWidth(), photoHolder.getHeight()));
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorvidex.pclfire.MainFragmentActivity.RefreshInterface#businessFinishedRefreshing()
	 */
	@Override
	public void businessFinishedRefreshing() {
		// personObject still holds the values from when the page opened, so an empty first name
		// here means the account had no name before this edit.
		UniversalMethods.showAlert(getActivity(), "This profile has been successfully updated");
		if(blockingDialog != null){blockingDialog.dismiss();blockingDialog = null;}
		getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
		if(personObject.firstName.equals("")){
			//If it's a new account it goes here
			UniversalMethods.storeStringForKey(getActivity(), personObject.theId, "loginID");
			UniversalMethods.pushToFragment(getActivity(), VideosFragment.newInstance(currentSection, false, null, false, null));
		}else{
			//If it's an existing account it goes back to the profile
			UniversalMethods.popBackStack(getActivity());
		}
	}

}
