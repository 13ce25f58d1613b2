/*
 * Lists videos from the shared business data in one of three ways: as section entries, as a video
 * list with up to three section tabs, or as the videos of one chosen section. The newInstance
 * arguments set the filters: a person keeps only videos they uploaded or trained, favoriteOnly
 * keeps only the logged-in user's favorites, and a section restricts the list to that section.
 * loadPage rebuilds videoSectionArray and activeVideoArray, and the inner ListViewAdapter reads
 * both to decide whether rows are sections or videos; sectionPressed refilters the videos for one
 * tab. Tapping a section row pushes a new VideosFragment for that section, tapping a video pushes
 * VideoProfileFragment, and businessFinishedRefreshing reloads after a data refresh.
 */
package com.dorvidex.titleboxingspecific;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Favorite;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.models.Video;
import com.dorvidex.models.VideoSection;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class VideosFragment extends CustomFragment implements MainFragmentActivity.RefreshInterface {

	private static final long serialVersionUID = -6068825423025394543L;

	/**
	 * Each argument is stored under the key read back in onCreateView; a null videoSectionObject
	 * keeps the fragment at the top level, where sections are built from the business data.
	 */
	public static VideosFragment newInstance(Section section, boolean ignorePageUpdates, People personObject, boolean favoriteOnly, VideoSection videoSectionObject) {
		VideosFragment myFragment = new VideosFragment();
		Bundle args = new Bundle();
		args.putSerializable("section", section);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		args.putSerializable("personObject", personObject);
		args.putBoolean("favoriteOnly", favoriteOnly);
		args.putSerializable("videoSectionObject", videoSectionObject);
		myFragment.setArguments(args);
		return myFragment;

	}

	/**
	 * Videos shown as rows whenever videoSectionArray has three or fewer entries; refilled by
	 * loadPage and sectionPressed.
	 */
	private ArrayList<Video> activeVideoArray;
	/**
	 * Sections this fragment offers, with an "All Videos" entry at index 0 when one is added; it
	 * stays empty when a section was passed in. Its size picks the mode: up to three entries
	 * become tabs above a video list, and more become the list rows themselves.
	 */
	private ArrayList<VideoSection> videoSectionArray; 
	private ListViewAdapter listViewAdapter;
	private boolean favoriteOnly;
	private People personObject;
	private VideoSection videoSectionObject;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle extras = getArguments();
		if (extras != null) {
			try {
				// A missing favoriteOnly key reads as false.
				favoriteOnly = extras.getBoolean("favoriteOnly");

				Object possibleObject =  extras.getSerializable("personObject");
				if (possibleObject != null) {
					personObject = (People) possibleObject;
				}		 
				possibleObject =  extras.getSerializable("videoSectionObject");
				if (possibleObject != null) {
					videoSectionObject = (VideoSection) possibleObject;
				}
			} catch(Exception e) {}
		}

		//Inflate the layout and load the page.
		View thisFragmentView = inflater.inflate(R.layout.videos_fragment, container, false);

		//Handle the array.
		activeVideoArray = new ArrayList<Video>();
		// The arrays and adapter must exist before loadPage runs, because loadPage clears both
		// arrays before it checks the view.
		videoSectionArray = new ArrayList<VideoSection>();

		//Setup the array.
		ListView lv = (ListView) thisFragmentView.findViewById(R.id.videoListView);
		listViewAdapter = new ListViewAdapter();
		lv.setAdapter(listViewAdapter);




		loadPage(thisFragmentView);

		return thisFragmentView;
	}
	/**
	 * Resuming does not reload; the lists change only through onCreateView, a tab press or
	 * businessFinishedRefreshing.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * The same predicate and search as in VideoProfileFragment, kept as a separate copy in this
	 * class.
	 */
	interface Predicate<T> { boolean apply(T type); }

	public static Predicate<Favorite> findFavoritePredicate(final Video checkVideo, final String loginID) {
		return new Predicate<Favorite>() {
			@Override
			public boolean apply(Favorite item) {
				return (item.tableName.equals("Video") && item.object_id.equals(checkVideo.theId) && item.people_id.equals(loginID));
			}
		};
	}
	/**
	 * Returns the zero-based index of the first match or -1; here it is only compared against -1
	 * as a membership test.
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
	/**
	 * Both lists are cleared even when view is null, so a call with no view leaves the adapter
	 * with nothing to show.
	 */
	public void loadPage(View view) {

		//Clear the arrays.
		activeVideoArray.clear();
		videoSectionArray.clear();
		if (!(view ==null)) {

			//If it is not equal to null then it means this is showing the inner sections only.
			if (!(videoSectionObject == null)) {

				//Show all the videos for this videoSectionObject.
				for (Video checkVideo : getBusiness().videoArray) {
					// The id "-1" marks the synthetic "All Videos" section, which accepts every
					// video. With a person, only the videos they uploaded or trained are kept.
					if (((checkVideo.section_id.equals(videoSectionObject.theId)) || videoSectionObject.theId.equals("-1"))
							&& (personObject == null || personObject.theId.equals(checkVideo.uploader_id) || personObject.theId.equals(checkVideo.trainer_id))) {

						if (favoriteOnly == true) {
							//If we are showing favorites only.
							int index = find(getBusiness().favoriteArray, findFavoritePredicate(checkVideo, UniversalMethods.getStoredStringForKey(getActivity(),
									"loginID")));
							if (index > -1) {
								activeVideoArray.add(checkVideo);
							}
						} else {
							activeVideoArray.add(checkVideo);
						}

					}
				}
				//Reload.
				setupPage(videoSectionObject.name, "", true, true, true, "", "");
				// videoSectionArray stays empty on this path, so getCount takes its three-or-fewer
				// branch and the rows are the filtered videos.
				listViewAdapter.notifyDataSetChanged();

			} else {
				//Setup the section array.

				//With no sections or exactly three, there is no "All Videos" entry.
				if (getBusiness().videoSectionArray.size() == 0 || getBusiness().videoSectionArray.size() == 3) {

					//Don't process.
				} else {

					//Create a new video section object from scratch.
					VideoSection allSection = new VideoSection();
					allSection.name = "All Videos";
					allSection.theId = "-1";
					// Business section counts give these totals: 1 section gives 2 entries (two
					// tabs), 2 give 3 (three tabs), 3 stay at 3 without the extra entry, and 4
					// give 5, which switches the list to section rows.
					videoSectionArray.add(allSection);

				}

				//Fill all the way up with every new section.
				for (VideoSection videoSection : getBusiness().videoSectionArray) {

					videoSectionArray.add(videoSection);
				}
				//Show the third section button by default.
				view.findViewById(R.id.sectionThreeTextView).setVisibility(View.VISIBLE);

				// Zero entries hide the tab bar; more than three hide it too, because the list
				// then shows sections instead.
				if (videoSectionArray.size() <= 3 && videoSectionArray.size() > 0) {
					view.findViewById(R.id.sectionHolderLayout).setVisibility(View.VISIBLE);
					TextView sectionOneTextView = (TextView) view.findViewById(R.id.sectionOneTextView);
					TextView sectionTwoTextView = (TextView) view.findViewById(R.id.sectionTwoTextView);
					TextView sectionThreeTextView = (TextView) view.findViewById(R.id.sectionThreeTextView);

					// With exactly two entries the third tab is hidden below and only indexes 0
					// and 1 are read, so a tab press never asks for a missing entry.
					VideoSection firstSection = videoSectionArray.get(0);
					sectionOneTextView.setText(firstSection.name);

					//Attach listeners to each of the sections.
					sectionOneTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							sectionPressed(0);
						}
					});
					sectionTwoTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							sectionPressed(1);
						}
					});
					sectionThreeTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							sectionPressed(2);
						}
					});

					sectionOneTextView.setBackgroundColor(Color.parseColor("#80000000")); 
					sectionTwoTextView.setBackgroundColor(Color.parseColor("#80000000")); 
					sectionThreeTextView.setBackgroundColor(Color.parseColor("#80000000")); 
					// Only the All Videos entry starts highlighted, matching the
					// section-independent list built below; when the three tabs are real sections,
					// none is highlighted at first.
					if (firstSection.theId.equals("-1")) {
						sectionOneTextView.setBackgroundColor(getBusiness().primaryColor); 
					}

					if (videoSectionArray.size() == 2) {
						VideoSection secondSection = videoSectionArray.get(1);
						sectionTwoTextView.setText(secondSection.name);
						view.findViewById(R.id.sectionThreeTextView).setVisibility(View.GONE);

					} else {
						VideoSection secondSection = videoSectionArray.get(1);
						sectionTwoTextView.setText(secondSection.name);
						VideoSection thirdSection = videoSectionArray.get(2);
						sectionThreeTextView.setText(thirdSection.name);
					}
				} else {
					view.findViewById(R.id.sectionHolderLayout).setVisibility(View.GONE);
				}

				//load by person IF a person was selected.
				for (Video checkVideo :getBusiness().videoArray) {

					// The starting list ignores sections and keeps every video that passes the
					// person and favorite filters; in section-row mode it is filled as well, even
					// though getCount does not display it.
					if (!(personObject ==null)) {
						//Keep videos this person uploaded or trained.
						if (personObject.theId.equals(checkVideo.uploader_id) || personObject.theId.equals(checkVideo.trainer_id)) {

							if (favoriteOnly == true) {
								//If we are showing favorites only.
								int index = find(getBusiness().favoriteArray, findFavoritePredicate(checkVideo, UniversalMethods.getStoredStringForKey(getActivity(),
										"loginID")));
								if (index > -1) {
									activeVideoArray.add(checkVideo);
								}
							} else {
								activeVideoArray.add(checkVideo);
							}

						}
					} else {
						if (favoriteOnly == true) {
							//If we are showing favorites only.
							int index = find(getBusiness().favoriteArray, findFavoritePredicate(checkVideo, UniversalMethods.getStoredStringForKey(getActivity(),
									"loginID")));
							if (index > -1) {
								activeVideoArray.add(checkVideo);
							} 
						} else {
							activeVideoArray.add(checkVideo);
						}
					}
				}

				// Notified after both arrays are rebuilt, so the adapter re-reads the sizes and
				// the row mode together.
				listViewAdapter.notifyDataSetChanged();

				if (favoriteOnly == true) {
					// "Refresh" is passed only when no person is set, the same condition under
					// which the listener below is attached.
					setupPage(getBusiness().favoriteName, getBusiness().favoriteName, false, true, true, (personObject !=null)? "": "Refresh", "");
				} else{
					// The title is "My Videos" when a person is set, otherwise the business video
					// name.
					setupPage((personObject!=null)?"My Videos":getBusiness().videoName, (personObject !=null)? "": getBusiness().videoName, (!(personObject ==null))?true:false, true, true, (personObject !=null)? "": "Refresh","");            
				}
				if (personObject ==  null) {
					//Handle the left corner button.
					getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							//Refresh the business data.
							((MainFragmentActivity)getActivity()).refreshBusinessWithInterface(VideosFragment.this, true);
						}
					});
				}
			}

		}

	}

	/**
	 * Called by the three tab listeners with 0, 1 or 2; the index must be below
	 * videoSectionArray's size, which holds because the third tab is hidden when only two entries
	 * exist. Rebuilds activeVideoArray from scratch for the chosen section.
	 */
	public void sectionPressed(int sectionNum) {

		//Get the section.
		VideoSection selectedSection = videoSectionArray.get(sectionNum);
		//Remove the existing items.
		activeVideoArray.clear();

		//Change the buttons.
		TextView sectionOneTextView = (TextView) getActivity().findViewById(R.id.sectionOneTextView);
		TextView sectionTwoTextView = (TextView) getActivity().findViewById(R.id.sectionTwoTextView);
		TextView sectionThreeTextView = (TextView) getActivity().findViewById(R.id.sectionThreeTextView);

		// All three tabs are reset to the dim background, then only the pressed one takes the
		// primary color.
		sectionOneTextView.setBackgroundColor(Color.parseColor("#80000000")); 
		sectionTwoTextView.setBackgroundColor(Color.parseColor("#80000000")); 
		sectionThreeTextView.setBackgroundColor(Color.parseColor("#80000000"));

		if (sectionNum == 0) {

			sectionOneTextView.setBackgroundColor(getBusiness().primaryColor);
		} else {			
			if (sectionNum == 1) {


				sectionTwoTextView.setBackgroundColor(getBusiness().primaryColor);
			} else {


				sectionThreeTextView.setBackgroundColor(getBusiness().primaryColor);
			}
		}

		//load by person IF a person was selected.
		for (Video checkVideo :getBusiness().videoArray) {

			// A video passes when its section matches the tab or the tab is All Videos and, with a
			// person set, that person uploaded or trained it; favoriteOnly also needs a matching
			// favorite. For example, the All Videos tab with no person and favoriteOnly false
			// keeps every video.
			if (!(personObject ==null)) {
				//There is a person object now.
				//Look for them on both levels.
				if ((checkVideo.section_id.equals(selectedSection.theId) || selectedSection.theId.equals("-1"))&& (personObject.theId.equals(checkVideo.uploader_id) || personObject.theId.equals(checkVideo.trainer_id))) {

					if (favoriteOnly == true) {
						//If we are showing favorites only.
						int index = find(getBusiness().favoriteArray, findFavoritePredicate(checkVideo, UniversalMethods.getStoredStringForKey(getActivity(),
								"loginID")));
						if (index > -1) {
							activeVideoArray.add(checkVideo);
						}
					} else {
						activeVideoArray.add(checkVideo);
					}
				}
			} else {
				//No person.
				if (checkVideo.section_id.equals(selectedSection.theId) || selectedSection.theId.equals("-1")) {

					if (favoriteOnly == true) {
						//If we are showing favorites only.
						int index = find(getBusiness().favoriteArray, findFavoritePredicate(checkVideo, UniversalMethods.getStoredStringForKey(getActivity(),
								"loginID")));
						if (index > -1) {
							activeVideoArray.add(checkVideo);
						} 
					} else {
						activeVideoArray.add(checkVideo);
					}
				}
			}
		}
		// Redraws the list from the rebuilt activeVideoArray.
		listViewAdapter.notifyDataSetChanged();

	}

	public class ListViewAdapter extends BaseAdapter implements Serializable {

		private static final long serialVersionUID = -5467136904764343319L;

		/**
		 * Uses the same size test as getView, so the count and the row type agree: three or fewer
		 * section entries mean video rows, more mean section rows.
		 */
		@Override
		public int getCount() {
			int size = 0;
			if (videoSectionArray.size() <= 3) {
				if (!(activeVideoArray ==null)) {
					size = activeVideoArray.size();
				}
			} else {
				//Used videoSectionArray.
				if (!(videoSectionArray ==null)) {
					size = videoSectionArray.size();
				}
			}

			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on each call and picks the row layout by the same size test as
		 * getCount.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			//Get a handle to the layout.
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View itemInView = null;
			if (videoSectionArray.size() <= 3) {
				final Video currVideo = activeVideoArray.get(position);
				itemInView = inflater.inflate(R.layout.video_item, parent, false);
				View dividerLine = itemInView.findViewById(R.id.dividerLine);
				dividerLine.setBackgroundColor(getBusiness().dividerColor);
				ReusedImageView videoImageView = (ReusedImageView)itemInView.findViewById(R.id.videoItemImageView);
				videoImageView.setImageWithName(currVideo.picture_url);
				//If the video is in the favorite array, show the favorite marker.

				if(find(getBusiness().favoriteArray,
						findFavoritePredicate(currVideo, UniversalMethods.getStoredStringForKey(getActivity(), "loginID")))>-1){
					// The marker is shown for favorites and made invisible otherwise, which keeps
					// its space in the row.
					itemInView.findViewById(R.id.videoProfileImageView).setVisibility(View.VISIBLE);
				}
				else
					itemInView.findViewById(R.id.videoProfileImageView).setVisibility(View.INVISIBLE);

				//Add the date and name.
				TextView nameTextView = (TextView) itemInView.findViewById(R.id.nameTextView);
				TextView dateTextView = (TextView) itemInView.findViewById(R.id.dateTextView);			
				nameTextView.setTextColor(getBusiness().primaryColor);
				nameTextView.setText(currVideo.title);

				//get a timestamp of the video to show the date and time.

				dateTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(currVideo.date, "MM/dd/yy")+" - "+UniversalMethods.getDateStringWithMillisecondsString(currVideo.date, "h:mmaa"));

				//Respond to a click on an item in this list view. 
				itemInView.setOnClickListener(new View.OnClickListener() {
					// currVideo is final, so each row's listener keeps the video of that row.
					public void onClick(View v) {
						//Load the videoProfileFragment with the selected videoObject.
						UniversalMethods.pushToFragment(getActivity(), VideoProfileFragment.newInstance(currentSection, false, currVideo));                 	
					}
				});

			} else {
				// Section rows open a new VideosFragment carrying this fragment's person and
				// favorite filters plus the section, which then takes the single-section path of
				// loadPage.
				final VideoSection currSection = videoSectionArray.get(position);
				itemInView = inflater.inflate(R.layout.videosection_item, parent, false);

				TextView sectionTextView = (TextView) itemInView.findViewById(R.id.sectionTextView);
				sectionTextView.setTextColor(getBusiness().primaryColor);
				sectionTextView.setText(currSection.name);
				View dividerLine = itemInView.findViewById(R.id.dividerLine);
				dividerLine.setBackgroundColor(getBusiness().dividerColor);

				//Respond to a click on an item in this list view.
				itemInView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//Load the videosFragment. The videoSectionObject is now filled with something.
						UniversalMethods.pushToFragment(getActivity(), VideosFragment.newInstance(currentSection, false, personObject, favoriteOnly, currSection));
					}
				});
			}
			return itemInView;

		}

	}
	/**
	 * Called by the activity after a refresh started from the top-left button; if getView() is
	 * null, loadPage only clears the lists.
	 */
	@Override
	public void businessFinishedRefreshing() {
		loadPage(this.getView());
	}

}
