/*
 * Shows the profile of the logged-in person, found by matching the "loginID" value saved with
 * UniversalMethods against getBusiness().peopleArray. The page shows the name, the home location
 * looked up in the business locations, and the photo. It links to that person's videos and to
 * EditLoginProfileFragment. loadPage runs on both onCreateView and onResume, so the page is
 * rebuilt after returning from the edit screen.
 */
package com.dorvidex.titleboxingspecific;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Location;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.R;

public class LoginProfileFragment extends CustomFragment {
	private static final long serialVersionUID = 6640122672707221723L;
	/**
	 * Set again on each loadPage and captured by the click listeners, which open screens for this
	 * person.
	 */
	People personObject;
	
	public static LoginProfileFragment newInstance(Section section, boolean ignorePageUpdates)
	{
		LoginProfileFragment fragment = new LoginProfileFragment();
	    Bundle args = new Bundle();
	    args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState)
	{
	    View view = inflater.inflate(R.layout.loginprofile_fragment, container, false);
	    loadPage(view);
	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here shows values changed elsewhere, such as after a save in
		// EditLoginProfileFragment and a business refresh; on first display loadPage runs twice.
		loadPage(getView());
	}
	
	public LoginProfileFragment() {
		
	}

	
	public void loadPage(View view)
	{
		if(view!=null){
			setupPage(getBusiness().profileName, getBusiness().profileName, false, true, true, "", "");
			
			// If no person matches the stored ID, for example after a logout, there is no profile
			// to show and the page stays empty.
			personObject = null;
			// The stored ID is read again on each pass; the first matching person is used.
			for(People person : getBusiness().peopleArray){
				if(person.theId.equals(UniversalMethods.getStoredStringForKey(getActivity(), "loginID"))){
					personObject = person;
					break;
				}
			}
			if(personObject == null){
				return;
			}
			
			TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
			TextView myVideosTextView = (TextView)view.findViewById(R.id.myVideosTextView);
			TextView editInfoTextView = (TextView)view.findViewById(R.id.editInfoTextView);
			TextView locationTextView = (TextView)view.findViewById(R.id.locationTextView);
			ReusedImageView profileImageView = (ReusedImageView)view.findViewById(R.id.profileImageView);
			
			nameTextView.setTextColor(getBusiness().primaryColor);
			nameTextView.setText(personObject.firstName+" "+personObject.lastName);
			myVideosTextView.setTextColor(getBusiness().primaryColor);
			editInfoTextView.setTextColor(getBusiness().primaryColor);
			
			Location personLocation = null;
			// The first location whose ID matches is shown; if none matches, the location text is
			// left as it was.
			for(Location location : getBusiness().locations){
				if(location.theId.equals(personObject.location_id)){
					personLocation = location;
					break;
				}
			}
			
			if(personLocation != null){
				locationTextView.setText(personLocation.name+", "+personLocation.state);
			}
			
			profileImageView.setImageWithName(personObject.photo, R.drawable.default_profile_pic);
			
			view.findViewById(R.id.uploaderImageView).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Opens the videos screen for this person, passing the person object to
					// VideosFragment.
					UniversalMethods.pushToFragment(getActivity(), VideosFragment.newInstance(currentSection, false, personObject, false, null));
				}
			});
			
			view.findViewById(R.id.trainerImageView).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The edit screen gets this person object, and on a successful save it pops
					// back here, where onResume reloads the page.
					UniversalMethods.pushToFragment(getActivity(), EditLoginProfileFragment.newInstance(currentSection, false, personObject));
				}
			});
		}
	}
}
