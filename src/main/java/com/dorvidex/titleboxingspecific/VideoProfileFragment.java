/*
 * Shows one video's profile page: title, thumbnail, section, date and location, uploader and
 * trainer, and a favorite toggle. The video arrives as a serialized argument from newInstance and
 * is read in onCreateView. loadPage then looks up the related section, location, people and
 * favorite records in the shared business data and fills the inflated layout, and onResume runs it
 * again. Tapping the favorite icon calls setVideoAsFavorite, which sends a setFavorite command and
 * flips isFavorite locally. databaseResponse then asks the activity to refresh business data and
 * hides the refreshing overlay either itself or through businessFinishedRefreshing.
 */
package com.dorvidex.titleboxingspecific;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Favorite;
import com.dorvidex.models.Location;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.models.Video;
import com.dorvidex.models.VideoSection;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

import java.util.Collection;

public class VideoProfileFragment extends CustomFragment implements DatabaseConnector.NetworkOperator, MainFragmentActivity.RefreshInterface {

	private static final long serialVersionUID = -2727089823750186588L;

	/**
	 * Stores the arguments under string keys; only "videoObject" is read back in this class, so
	 * renaming that key here requires the same change in onCreateView.
	 */
	public static VideoProfileFragment newInstance(Section section, boolean ignorePageUpdates, Video videoObject) {
		VideoProfileFragment myFragment = new VideoProfileFragment();
		Bundle args = new Bundle();
		args.putSerializable("section", section);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		args.putSerializable("videoObject", videoObject);
		myFragment.setArguments(args);
		return myFragment;
	}

	/**
	 * Set from the arguments and used by every later method; loadPage and setVideoAsFavorite read
	 * its fields directly, so the fragment must be created through newInstance with a video.
	 */
	private Video videoObject;
	/**
	 * Mirrors whether the logged-in user has favorited this video: loadPage sets it from
	 * favoriteArray and setVideoAsFavorite inverts it after each request, so it decides which
	 * value the next request sends.
	 */
	private boolean isFavorite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle extras = getArguments();
		if (extras != null) {
			try {
				// A missing key leaves videoObject unchanged, and a failed cast is swallowed by
				// the empty catch.
				Object possibleObject = extras.getSerializable("videoObject");
				if (possibleObject != null) {
					videoObject = (Video) possibleObject;
				}
			} catch (Exception e) {
			}
		}

		//Inflate the layout and load the page.
		View thisFragmentView = inflater.inflate(R.layout.videoprofile_fragment, container, false);
		// Passes the freshly inflated view because getView() still returns null until onCreateView
		// has returned.
		loadPage(thisFragmentView);

		return thisFragmentView;

	}

	@Override
	public void onResume() {
		super.onResume();

		// On the first resume this repeats the work done in onCreateView; later resumes rebuild
		// the page from the current business data.
		loadPage(this.getView());
	}

	interface Predicate<T> { boolean apply(T type); }

	/**
	 * Matches a favorite record only when all three fields agree: table name "Video", this video's
	 * id and the given login id; a record with the right video id but another user's people_id
	 * does not match.
	 */
	public static Predicate<Favorite> findFavoritePredicate(final Video checkVideo, final String loginID) {
		return new Predicate<Favorite>() {
			@Override
			public boolean apply(Favorite item) {
				return (item.tableName.equals("Video") && item.object_id.equals(checkVideo.theId) && item.people_id.equals(loginID));
			}
		};
	}
	/**
	 * Linear search returning the zero-based position of the first element the predicate accepts,
	 * or -1 when none does or the collection is empty; callers here only test whether the result
	 * is above -1.
	 */
	public static <T> int find(Collection<T> col, Predicate<T> predicate) {
		int index = 0;
		for (T item: col) {
			if (predicate.apply(item))
				return index;
			index++;
		}
		return -1;
	}

	public void loadPage(View view) {

		if (view != null) {

			//Setup new page from template.
			setupPage(videoObject.title, "", true, true, true, "", "");

			//Get the image views.
			ReusedImageView videoProfileImageView = (ReusedImageView) view.findViewById(R.id.videoProfileImageView);
			ReusedImageView uploaderImageView = (ReusedImageView) view.findViewById(R.id.uploaderImageView);
			ReusedImageView trainerImageView = (ReusedImageView) view.findViewById(R.id.trainerImageView);
			final ReusedImageView favoriteImageView = (ReusedImageView) view.findViewById(R.id.favoriteImageView);
			videoProfileImageView.setImageWithName(videoObject.picture_url);
			//Get the videoSectionObject associated with that video.
			VideoSection vidSection = null;
			// Stops at the first section whose id equals the video's section_id; with no match
			// vidSection stays null and the section text keeps its layout default.
			for (VideoSection currSection : getBusiness().videoSectionArray) {
				//Look for the section associated with this.
				if (currSection.theId.equals(videoObject.section_id)) {
					vidSection = currSection;
					break;
				}
			}

			//Handle the view.
			TextView myVideosTextView = (TextView) view.findViewById(R.id.myVideosTextView);
			TextView videoDateTextView = (TextView) view.findViewById(R.id.videoDateTextView);
			TextView videoSectionTextView = (TextView) view.findViewById(R.id.videoSectionTextView);
			TextView uploaderTextView = (TextView) view.findViewById(R.id.uploaderTextView);
			TextView trainerTextView = (TextView) view.findViewById(R.id.trainerTextView);
			myVideosTextView.setText(videoObject.title);
			myVideosTextView.setTextColor(getBusiness().primaryColor);
			if (!(vidSection == null)) {
				videoSectionTextView.setText(vidSection.name);
			}

			//Get the location related to it.
			Location videoLocation = null;
			for (Location currLocation : getBusiness().locations) {
				//Look for the location for this videoObject.
				if (currLocation.theId.equals(videoObject.location_id)) {
					videoLocation = currLocation;
					break;
				}
			}
			// With a matching location the line reads time, date, " - ", location name, a comma
			// and the state; without one only the time and date are shown.
			if (videoLocation != null) {
				videoDateTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(videoObject.date, "h:mmaa") + " " +
						UniversalMethods.getDateStringWithMillisecondsString(videoObject.date, "M/dd/yy")+" - " + videoLocation.name + ", " + videoLocation.state);
			} else {
				videoDateTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(videoObject.date, "h:mmaa") + " " +
						UniversalMethods.getDateStringWithMillisecondsString(videoObject.date, "M/dd/yy"));
			}

			//Check if this is a favorite.

			int index = find(getBusiness().favoriteArray, findFavoritePredicate(videoObject, UniversalMethods.getStoredStringForKey(getActivity(),
					"loginID")));

			// An index of 0 or more means a matching favorite exists; -1 means none.
			if (!(index > -1)) {

				isFavorite = false;
				favoriteImageView.setImageResource(R.drawable.favorite_btn_off);
			} else {

				isFavorite = true;
				favoriteImageView.setImageResource(R.drawable.favorite_btn_on);

			}

			//Set the listener to the favoriteImageView.
			favoriteImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					setVideoAsFavorite();
				}
			});
			videoProfileImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The player is pushed with currentSection only; this call passes no video.
					UniversalMethods.pushToFragment(getActivity(), VideoPlayerFragment.newInstance(currentSection, false));
				}
			});

			People uploadPerson = null;
			People trainerPerson = null;

			// Scans the people once for both ids and stops as soon as both are found; when
			// uploader and trainer are the same person, both are set in the same pass.
			for (People currPerson : getBusiness().peopleArray) {
				//Look for the person object associated with this videoObject.
				if (currPerson.theId.equals(videoObject.uploader_id)) {
					uploadPerson = currPerson;
				}
				if (currPerson.theId.equals(videoObject.trainer_id)) {
					trainerPerson = currPerson;
				}
				if (uploadPerson != null && trainerPerson != null) {
					break;
				}
			}

			String picName;
			// If no person matches, the uploader views keep their layout defaults.
			if (!(uploadPerson == null)) {

				// Photo names of ten characters or fewer are treated as absent, and the bundled
				// default picture is shown instead.
				picName = uploadPerson.photo;
				//Do not load the picture if it's not there.
				if (picName.length() > 10) {
					uploaderImageView.setImageWithName(picName);
				} else{
					uploaderImageView.setImageResource(R.drawable.default_profile_pic);
				}
				uploaderTextView.setText(uploadPerson.firstName + " " + uploadPerson.lastName);
			}
			if (!(trainerPerson == null)) {

				// Same length rule as the uploader photo.
				picName = trainerPerson.photo;
				//Do not load the picture if it's not there.
				if (picName.length() > 10) {
					trainerImageView.setImageWithName(picName);
				} else{
					trainerImageView.setImageResource(R.drawable.default_profile_pic);
				}
				trainerTextView.setText(trainerPerson.firstName + " " + trainerPerson.lastName);
			}


			//Handle the view.
			View dividerLine = view.findViewById(R.id.dividerLine);
			dividerLine.setBackgroundColor(getBusiness().dividerColor);
		}
	}

	public void setVideoAsFavorite() {

		//Set the image and the favorite entry.
		final ReusedImageView favoriteImageView = (ReusedImageView) getActivity().findViewById(R.id.favoriteImageView);

		// The view is looked up through the activity. isFavorite in the request holds the new
		// state, the opposite of the current flag, so an already favorited video sends "false".
		ContentValues paramaters = new ContentValues();
		paramaters.put("_command", "setFavorite");
		paramaters.put("isFavorite", (isFavorite == true) ? "false" : "true");
		paramaters.put("people_id", UniversalMethods.getStoredStringForKey(getActivity(), "loginID"));
		paramaters.put("object_id", videoObject.theId);
		paramaters.put("tableName", "Video");
		// Passes this fragment as the network operator that implements databaseResponse. The icon
		// and flag are switched right after the call rather than in the reply.
		UniversalMethods.setFavorite(getActivity(), VideoProfileFragment.this, paramaters);
		//Set the image now.
		if (isFavorite == true) {

			isFavorite = false;
			favoriteImageView.setImageResource(R.drawable.favorite_btn_off);
		} else {

			isFavorite = true;
			favoriteImageView.setImageResource(R.drawable.favorite_btn_on);
		}

	}

	//First, call for an update.
	@Override
	public void databaseResponse(String value, String secondValue) {

		//Call for business to refresh now.
		boolean updatingBusiness = ((MainFragmentActivity) getActivity()).refreshBusinessWithInterface(this, true);
		//Only stop if no update needed.
		if (!(updatingBusiness)) {
			// When a refresh does start, the overlay stays visible until
			// businessFinishedRefreshing hides it.
			getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
		}
	}

	/**
	 * Registered with the activity in databaseResponse; it only hides the overlay and does not
	 * reload the page.
	 */
	@Override
	public void businessFinishedRefreshing() {
		//Only called if the refresh method returns true.
		//Hide the refreshing view.
		getActivity().findViewById(R.id.refreshingView).setVisibility(View.GONE);
	}

}
