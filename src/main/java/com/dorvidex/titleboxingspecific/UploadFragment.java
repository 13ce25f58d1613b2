/*
 * Collects a recorded video plus a title, home location, section and trainer, then uploads the
 * video's thumbnail file with the chosen ids. Creating the view asks the activity to record a
 * video at once. The activity returns the file path through userMovieResponse, which shows a
 * thumbnail and saves it to the media store to get a file path. Pressing Done validates the form,
 * blocks the screen with a dialog and refreshing view, and starts the upload. uploadSuccess asks
 * the activity to refresh the business data, and businessFinishedRefreshing then returns to the
 * videos list. uploadFail or a failed refresh removes the blocking views, and all these callbacks
 * share the blockingDialog field.
 */
package com.dorvidex.titleboxingspecific;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.library.ImageUploader;
import com.dorvidex.models.Location;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.models.VideoSection;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class UploadFragment extends CustomFragment implements MainFragmentActivity.UserMovieOperator, ImageUploader.ImageUpload, MainFragmentActivity.RefreshInterface
{
	private static final long serialVersionUID = -2166481857250629345L;
	
	/**
	 * moviePath is set only by userMovieResponse and stays null until a video is recorded, which
	 * doneButtonPressed checks; photoPath is the media-store file path of that video's thumbnail.
	 */
	String moviePath, photoPath;
	/**
	 * Set to null after each dismiss so that whichever cleanup path runs first dismisses it, and
	 * the later ones skip it.
	 */
	Dialog blockingDialog;
	
	/**
	 * Create a new instance of the fragment
	 */
	
	public static UploadFragment newInstance(Section desiredSection, boolean ignorePageUpdates)
	{
	    UploadFragment newFragment = new UploadFragment();
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("section", desiredSection);
	    bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
	    newFragment.setArguments(bundle);
	    return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reset on every view creation so a recreated screen accepts Done again.
		doneButtonWasPressed = false;
		View rootView = inflater.inflate(R.layout.upload_fragment, container, false);
	    loadPage(rootView);
	    
	    ((MainFragmentActivity) getActivity()).dispatchTakeVideoIntent("UploadVideo", this);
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
				// The title comes from the business's upload name, and "Done" is passed for the
				// button whose listener is attached just below.
				setupPage(getBusiness().uploadName, getBusiness().uploadName, false, true, true, "", "Done");
				
				// done button
				getActivity().findViewById(R.id.topRightButton).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// check for double clicks
							if(!doneButtonWasPressed)
								doneButtonPressed();
						}
					});
				
				// textviews
				TextView videoWordTextView = (TextView) rootView.findViewById(R.id.videoWordTextView);
				TextView titleWordTextView = (TextView) rootView.findViewById(R.id.titleWordTextView);
				TextView sectionWordTextView = (TextView) rootView.findViewById(R.id.sectionWordTextView);
				TextView homeLocationWordTextView = (TextView) rootView.findViewById(R.id.homeLocationWordTextView);
				TextView trainerWordTextView = (TextView) rootView.findViewById(R.id.trainerWordTextView);
				
				// spinners
				Spinner homeLocationSpinner = (Spinner) rootView.findViewById(R.id.homeLocationSpinner);
				Spinner sectionSpinner = (Spinner) rootView.findViewById(R.id.sectionSpinner);
				Spinner trainerSpinner = (Spinner) rootView.findViewById(R.id.trainerSpinner);
				
				// images
				ReusedImageView videoImageView = (ReusedImageView) rootView.findViewById(R.id.videoImageView);
				
				// set the color of the line rules
				rootView.findViewById(R.id.dividerLine1).setBackgroundColor(getBusiness().dividerColor);
				rootView.findViewById(R.id.dividerLine2).setBackgroundColor(getBusiness().dividerColor);
				rootView.findViewById(R.id.dividerLine3).setBackgroundColor(getBusiness().dividerColor);
				rootView.findViewById(R.id.dividerLine4).setBackgroundColor(getBusiness().dividerColor);
				rootView.findViewById(R.id.dividerLine5).setBackgroundColor(getBusiness().dividerColor);
				
				// set the color of the textviews
				videoWordTextView.setTextColor(getBusiness().primaryColor);
				
				titleWordTextView.setTextColor(getBusiness().primaryColor);
				
				sectionWordTextView.setTextColor(getBusiness().primaryColor);
				
				homeLocationWordTextView.setTextColor(getBusiness().primaryColor);
				
				trainerWordTextView.setTextColor(getBusiness().primaryColor);
				
				// Tapping the preview records a new video, and moviePath and photoPath are
				// replaced when the result arrives.
				videoImageView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) 
					{
						 ((MainFragmentActivity) getActivity()).dispatchTakeVideoIntent("UploadVideo", UploadFragment.this);
					}
				});
				
				// home location spinner
				ArrayList<String> initArray = new ArrayList<String>();
				// Each spinner lists the business entries in their original order, so a spinner
				// position is also an index into the same list in doneButtonPressed; for example,
				// position 2 maps to getBusiness().locations.get(2). Reordering or filtering here
				// would break that mapping.
				for(Location currLocation : getBusiness().locations)
					initArray.add(currLocation.name + ", " + currLocation.state);
				
				// convert the arrayList into a String Array
				String[] spinnerArray = new String[initArray.size()];
				// toArray fills the pre-sized array and returns it, giving the String[] that the
				// ArrayAdapter constructor takes.
				spinnerArray = initArray.toArray(spinnerArray);
				
				// setup the normal list with the spinnerArray Adapter
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), 
						R.layout.spinner_item, spinnerArray);
				spinnerArrayAdapter
						.setDropDownViewResource(R.layout.spinner_item);
				
				homeLocationSpinner.setAdapter(spinnerArrayAdapter);
				
				//Populate the normal section spinner
				initArray = new ArrayList<String>();
				for (VideoSection videoSection: getBusiness().videoSectionArray) 
					initArray.add(videoSection.name);
				
				spinnerArray = new String[initArray.size()];
				spinnerArray = initArray.toArray(spinnerArray);
				
				spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), 
						R.layout.spinner_item, spinnerArray);
				spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
				sectionSpinner.setAdapter(spinnerArrayAdapter);
				
				
				//Populate the trainer spinner
				initArray = new ArrayList<String>();
				for (People currPerson : getBusiness().peopleArray) 
					initArray.add(currPerson.firstName + " " + currPerson.lastName);
				
				spinnerArray = new String[initArray.size()];
				spinnerArray = initArray.toArray(spinnerArray);
				
				spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), 
						R.layout.spinner_item, spinnerArray);
				spinnerArrayAdapter
						.setDropDownViewResource(R.layout.spinner_item);
				trainerSpinner.setAdapter(spinnerArrayAdapter);
			}
	     
	}
	/**
	 * The Boxed Boolean starts as null; onCreateView sets it to false before any click listener
	 * can read it.
	 */
	Boolean doneButtonWasPressed;
	/**
	 * Checks the title, location, trainer, section and video in that order and shows only the
	 * first problem found. When all are present it blocks the screen and starts the upload.
	 */
	public void doneButtonPressed()
	{
		EditText titleEditText = (EditText) getActivity().findViewById(R.id.titleEditText);
		Spinner locationSpinner = (Spinner) getActivity().findViewById(R.id.homeLocationSpinner);
		Spinner sectionSpinner = (Spinner) getActivity().findViewById(R.id.sectionSpinner);
		Spinner trainerSpinner = (Spinner) getActivity().findViewById(R.id.trainerSpinner);
		
		// get the location selected
		Location uploadLocation = null;
		// getSelectedItemPosition returns -1 when nothing is selected, for example with an empty
		// list. The get then throws, and the empty catch leaves the value null for the checks
		// below to report.
		int locationIndex = locationSpinner.getSelectedItemPosition();
		try 
			{
				uploadLocation = getBusiness().locations.get(locationIndex);
			} 
		catch (Exception e) { }
		
		// get the section selected
		VideoSection uploadSection = null;
		int videoSectionIndex = sectionSpinner.getSelectedItemPosition();
		try 
			{
				uploadSection = getBusiness().videoSectionArray.get(videoSectionIndex);
			} 
		catch (Exception e) { }
				
		People uploadTrainer = null;
		int peopleIndex = trainerSpinner.getSelectedItemPosition();
		try
			{
				uploadTrainer = getBusiness().peopleArray.get(peopleIndex);
			}
		catch(Exception e) { }
		
		if(titleEditText.getText().toString().equals(""))
			UniversalMethods.showAlert(getActivity(), "You must enter a title.");
		else if(uploadLocation == null)
			UniversalMethods.showAlert(getActivity(), "You must select a location.");
		else if(uploadTrainer == null)
			UniversalMethods.showAlert(getActivity(), "You must select a trainer.");
		else if(uploadSection == null)
			UniversalMethods.showAlert(getActivity(), "You must select a section.");
		else if(moviePath == null)
				UniversalMethods.showAlert(getActivity(), "You must record a video.");
		else
			{
				// Set before the upload call so that a second tap on Done is ignored even before
				// the button is disabled.
				doneButtonWasPressed = true;
				
				// disable button
				getActivity().findViewById(R.id.topRightButton).setEnabled(false);
				getActivity().findViewById(R.id.refreshingView).setVisibility(View.VISIBLE);
				
				// A dialog in the platform Theme_Panel style is shown to take input while the
				// upload runs.
				blockingDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
				blockingDialog.show();
				
				// The upload is sent photoPath, the selected ids, the stored loginID, a time-based
				// key and the title. A false return is handled like a failed upload, so the screen
				// is unblocked at once.
				if(!UniversalMethods.uploadVideoPhoto(getActivity(), this, photoPath, uploadSection.theId, uploadLocation.theId, uploadTrainer.theId, UniversalMethods.getStoredStringForKey(getActivity(), "loginID"), UniversalMethods.getKeyStringForTime(getActivity()), titleEditText.getText().toString()))
					uploadFail();
			}
	}
	
	@Override
	public void userMovieResponse(String action, String moviePath) 
	{
		// Results for any other action are ignored.
		if(action.equalsIgnoreCase("UploadVideo"))
			{
				this.moviePath = moviePath;
				// MINI_KIND asks for a reduced-size frame taken from the recorded file.
				Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(moviePath, MediaStore.Images.Thumbnails.MINI_KIND);
				ReusedImageView videoImageView = (ReusedImageView) getActivity().findViewById(R.id.videoImageView);
				videoImageView.setImageBitmap(thumbnailBitmap);
				
				// Inserting the thumbnail into the media store and reading back its DATA column
				// turns the in-memory bitmap into a file path for the upload.
				Uri tempUri = getImageUri(getActivity().getApplicationContext(), thumbnailBitmap);
				
				File finalPhotoFile = new File(getRealPathFromURI(tempUri));
				photoPath = finalPhotoFile.getAbsolutePath();
			}
		
	}
	
	
	/**
	 * Saves the bitmap to the device media store with the title "Title" and parses the content URI
	 * string that insertImage returns.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) 
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Queries the content URI and reads the DATA column of the first row, which is the stored
	 * image's file-system path.
	 */
	public String getRealPathFromURI(Uri uri) 
	{
		Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null); 
	    cursor.moveToFirst(); 
	    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	    String path = cursor.getString(idx);
	    cursor.close();
	    return path; 
	}

	
	/**
	 * Runs after the refresh started in uploadSuccess finishes. It reports success, removes the
	 * blocking views and returns to the videos list.
	 */
	@Override
	public void businessFinishedRefreshing() 
	{
		
		UniversalMethods.showAlert(getActivity(), "The video has been successfully added.");
		
		if(blockingDialog != null){
			blockingDialog.dismiss();
			blockingDialog = null;
		}
		
		getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
		
		// pull back to videos
		UniversalMethods.pushToFragment(getActivity(), VideosFragment.newInstance(currentSection, false, null, false, null));
	}
	
	@Override
	public void uploadSuccess()
	{
		// A false return is treated as a failed refresh: the upload is still reported as added,
		// and the blocking views are removed here instead of in businessFinishedRefreshing.
		if(!((MainFragmentActivity) getActivity()).refreshBusinessWithInterface(this, true))
			{
				UniversalMethods.showAlert(getActivity(), "The video has been successfully added but there was an error while refreshing.");
				
				if(blockingDialog != null){
					blockingDialog.dismiss();
					blockingDialog = null;
				}
				
				getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
			}
		
	}

	@Override
	public void uploadFail()
	{
		// Re-enables Done and clears the double-tap flag so the user can retry with the same
		// recorded video and fields.
		getActivity().findViewById(R.id.topRightButton).setEnabled(true);
		doneButtonWasPressed = false;
		
		if(blockingDialog != null){
			blockingDialog.dismiss();
			blockingDialog = null;
		}
		
		getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
	}

}
