/*
 * Builds a paged category screen: a ViewPager whose pages are the pre-built fragments passed to
 * newInstance, titled by a header list or by the section's category names. When the section shows
 * a slider and the first page is a photos or events fragment, a top view (three photos or the next
 * upcoming event) sits above the pager inside a TopScrollView. The page currently shown then hands
 * its list or grid to that scroll view so the two scroll as one. onCreateView reads the arguments,
 * builds the top view, picks the layout, sets up the title bar, then attaches the pager and
 * selects the initial category page. onResume forwards resume calls to the child fragments.
 */
package com.dorvidex.customclass;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvidex.models.EventItem;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.pclfire.EventsFragment;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.MenusFragment;
import com.dorvidex.pclfire.OffersFragment;
import com.dorvidex.pclfire.PeopleFragment;
import com.dorvidex.pclfire.PhotoUpload;
import com.dorvidex.pclfire.PhotosFragment;
import com.dorvidex.pclfire.R;
import com.dorvidex.pclfire.ServicesFragment;

import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

public class ScrollingCategoryFragment_memoryIssue extends CustomFragment {

	private static final long serialVersionUID = -4849324381323944149L;

	private ArrayList<CustomFragment> fragmentList;
	private ArrayList<String> sectionHeaderArray;

	private String titleString;
	private boolean goesBack;
	private ViewPager mPager;
	private SmartFragmentStatePagerAdapter mPagerAdapter;
	
	/**
	 * Packs every value into the argument Bundle so that onCreateView can read it back; the
	 * section and ignorePageUpdates entries are not read back anywhere in this file.
	 */
	public static ScrollingCategoryFragment_memoryIssue newInstance(Section currentSection, boolean goesBack, String titleString, ArrayList<String> sectionHeaderArray, ArrayList<CustomFragment> fragmentList ) {
		ScrollingCategoryFragment_memoryIssue fragmentInstance = new ScrollingCategoryFragment_memoryIssue();
		
		Bundle args = new Bundle();
		args.putSerializable("section", currentSection);
		args.putBoolean("ignorePageUpdates", false);
		
		args.putBoolean("goesBack", goesBack);
		args.putString("titleString", titleString);
		args.putStringArrayList("sectionHeaderArray", sectionHeaderArray);
		args.putSerializable("fragmentList", fragmentList);
		
		fragmentInstance.setArguments(args);
		return fragmentInstance;
	}

	/**
	 * Only set when a top view is shown; updateCurrentListView relies on it and is only triggered
	 * in that case.
	 */
	TopScrollView scrollView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read again on every view creation; if any read throws, the fields keep
		// whatever they already held and fragmentList may stay null.
		Bundle args = getArguments();
		if(args != null) {
			try {
				goesBack = args.getBoolean("goesBack");
				titleString = args.getString("titleString");
				sectionHeaderArray = args.getStringArrayList("sectionHeaderArray");

				Serializable serializable = args.getSerializable("fragmentList");
				if(serializable != null) {
					fragmentList = (ArrayList<CustomFragment>) serializable;
				}
			}
			catch(Exception exception) {

			}
		}

		View topView = null;
		// A top view is only built when the slider is enabled, and the first page decides its
		// kind: menus get none, photos get a photo strip, and events get a next-event card.
		if(currentSection != null && currentSection.showSlider && fragmentList != null && fragmentList.size() > 0) {
			CustomFragment customFragment = fragmentList.get(0);

			if(!MenusFragment.class.isInstance(customFragment)) {
				if(PhotosFragment.class.isInstance(customFragment)) {
					// Needs at least three photos; the loop then copies the first three in list
					// order, so five photos give items 0, 1 and 2.
					if(getBusiness().photoItems.size() >= 3) {
						ArrayList<PhotoItem> photoItemArray = new ArrayList<PhotoItem>();
						for(PhotoItem photoItem : getBusiness().photoItems) {
							if(photoItemArray.size() == 3) {
								break;
							}
							photoItemArray.add(photoItem);
						}

						if(photoItemArray.size() > 0) {
							PhotosTopView photosView = new PhotosTopView(getActivity());
							photosView.setUpPhotosTopView(currentSection,photoItemArray);
							topView = photosView;
						}
					}
				}
				else if(EventsFragment.class.isInstance(customFragment)) {
					long currTimeStamp = System.currentTimeMillis();
					EventItem nextEvent = null;

					// Picks the first event in list order whose start is now or later, which is
					// not necessarily the earliest one; startDate is in seconds, so "60" becomes
					// 60000 ms and counts as past, and unparseable dates are skipped by the catch.
					for(EventItem eventItem : getBusiness().eventItems) {
						try {
							long eventStart = Long.parseLong(eventItem.startDate) * 1000L;
							if(currTimeStamp > eventStart) {
								// event happened in past
							}
							else {
								if(nextEvent == null) {
									nextEvent = eventItem;
									break;
								}
							}
						}
						catch(Exception exception) {

						}
					}

					if(nextEvent != null) {
						NextEventView nextEventView = new NextEventView(getActivity());
						nextEventView.setUpNextEventView((MainFragmentActivity) getActivity(), currentSection, nextEvent);
						topView = nextEventView;
					}
				}
			}
		}

		View rootView = null;
		if(topView != null) {
			// The scrolling layout is only used with a top view, which goes in as the first child
			// of mainHolder, ahead of the pager's container.
			rootView = inflater.inflate(R.layout.activity_screen_slide_scroll, container, false);
			ViewGroup scrollViewAdditionHolderLayout = (ViewGroup)rootView.findViewById(R.id.mainHolder);
			scrollViewAdditionHolderLayout.addView(topView, 0);

			scrollView = (TopScrollView)rootView.findViewById(R.id.scrollView1);

			// Focusable in touch mode with FOCUS_BEFORE_DESCENDANTS lets the scroll view take
			// focus ahead of any of its children.
			scrollView.setFocusableInTouchMode(true);
			scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		}
		else {
			rootView = inflater.inflate(R.layout.activity_screen_slide, container, false);
		}

		// Template "5" first clears the top-left button's listener so an earlier one cannot stay
		// attached; it gets a new listener that opens PhotoUpload for this section only when the
		// business allows uploads.
		if(currentSection.template_id.equalsIgnoreCase("5")) {
			getActivity().findViewById(R.id.topLeftButton).setOnClickListener(null);
			if(getBusiness().allowPhotoUpload != null && getBusiness().allowPhotoUpload.equalsIgnoreCase("yes")) { 
				setupPage(titleString, currentSection.theId, true, true, true, false, "Upload", ""); 
				getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View arg0) {
						UniversalMethods.pushToFragment(getActivity(), PhotoUpload.newInstance(currentSection, false));
					}
				});
			}
			else { setupPage(titleString, currentSection.theId, false, true, false);  }
		}
		else {
			setupPage(titleString, currentSection.theId, goesBack, true, false);
		}

		// A new adapter is made on every view creation but is attached only when the pager is
		// first created; a pager kept from an earlier view is detached from its old LinearLayout
		// parent so it can be re-added to this layout below.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

		View fragmentHolderView = inflater.inflate(R.layout.paging_fragment, container, false);
		if(mPager == null) {
			mPager = (ViewPager)fragmentHolderView.findViewById(R.id.pager);
			mPager.setAdapter(mPagerAdapter);
		}
		else {
			((LinearLayout)mPager.getParent()).removeAllViews();
		}


		// Page changes only matter with a top view: each selected page hands its list or grid to
		// scrollView.
		if(topView != null) {
			mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int arg0) {
					updateCurrentListView(arg0);
				}
			});
		}

		PagerTabStrip pageHeader = (PagerTabStrip)fragmentHolderView.findViewById(R.id.pager_header);
		pageHeader.setTextColor(getBusiness().primaryColor);
		pageHeader.setTabIndicatorColor(getBusiness().primaryColor);
		pageHeader.setBackgroundColor(Color.WHITE);
		pageHeader.setDrawFullUnderline(true);

		final LinearLayout initialLayout = (LinearLayout)rootView.findViewById(R.id.initialLayout);

		if(topView != null) {
			// get parent distance,
			// set initialLayout to that
			// set mPager to that
			try {
				// The holder's height may still be 0 before the first layout pass, so the same
				// sizing runs again in the posted Runnable once layout is done; failures here are
				// ignored.
				int testHeight = getActivity().findViewById(R.id.fragmentHolder).getHeight();
				ViewGroup.LayoutParams initialLayoutLayoutParams = initialLayout.getLayoutParams();
				initialLayoutLayoutParams.height = testHeight;
				initialLayout.setLayoutParams(initialLayoutLayoutParams);
			}
			catch(Exception exception) {

			}

			// After layout, both initialLayout and the pager get the holder's full height, so the
			// pager fills one screen once the top view is scrolled off; then the current page is
			// handed to scrollView and the adapter is refreshed.
			rootView.post(new Runnable() {
				@Override
				public void run() {
					try {
						int testHeight = getActivity().findViewById(R.id.fragmentHolder).getHeight();

						ViewGroup.LayoutParams initialLayoutLayoutParams = initialLayout.getLayoutParams();
						initialLayoutLayoutParams.height = testHeight;
						initialLayout.setLayoutParams(initialLayoutLayoutParams);

						ViewGroup.LayoutParams mPagerLayoutParams = mPager.getLayoutParams();
						mPagerLayoutParams.height = testHeight;
						mPager.setLayoutParams(mPagerLayoutParams);

						updateCurrentListView(mPager.getCurrentItem());
						mPagerAdapter.notifyDataSetChanged();
					}
					catch(Exception exception) {
						Timber.d(exception, "HEIGHT ERROR RUN");
					}
				}
			});
		}

		// Index 0 puts the pager first inside initialLayout, in either layout.
		initialLayout.addView(mPager, 0);

		// Selects the page whose position in the category list matches the wanted category, so
		// categories and fragmentList must share order. An empty, null or "all" initialCategoryId
		// picks the category with id "-1"; otherwise the id is matched ignoring case. With ids
		// "-1", "12", "15", the value "all" gives page 0 and "15" gives page 2; no match leaves
		// the pager where it is.
		int currNum = 0;
		ArrayList<SectionCategory> categories = currentSection.getCategoryArray(getActivity());
		for(SectionCategory checkCategory : categories) {
			if(((currentSection.initialCategoryId == null || currentSection.initialCategoryId.length() == 0 || currentSection.initialCategoryId.equalsIgnoreCase("all")) && checkCategory.theId.equalsIgnoreCase("-1")) || 
					(currentSection.initialCategoryId != null && currentSection.initialCategoryId.length() > 0 && currentSection.initialCategoryId.equalsIgnoreCase(checkCategory.theId))) {
				mPager.setCurrentItem(currNum);
				break;
			}
			currNum++;
		}

		return rootView;
	}

	/**
	 * Hands the page at position to scrollView: menus and events go in as a list and photos as a
	 * grid, while other page types leave the previous reference. Pages with no currentSection are
	 * skipped, and any failure (out-of-range position, list not yet created, no scrollView) is
	 * only logged.
	 */
	public void updateCurrentListView(int position) {
		try {
			CustomFragment curFragment = fragmentList.get(position);
			if(curFragment.currentSection != null) {
				if(MenusFragment.class.isInstance(curFragment)) {
					MenusFragment menusFragment = (MenusFragment)curFragment;
					scrollView.setListView(menusFragment.lv);
				}
				else if(PhotosFragment.class.isInstance(curFragment)) {
					PhotosFragment photosFragment = (PhotosFragment)curFragment;
					scrollView.setGridView(photosFragment.lv);
				}
				else if(EventsFragment.class.isInstance(curFragment)) {
					EventsFragment eventsFragment = (EventsFragment)curFragment;
					scrollView.setListView(eventsFragment.lv);
				}
			}
		}
		catch(Exception exception) {
			Timber.d(exception, "Update Current ListView");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Child pages only get onResume when their concrete type is one of the six listed; an
		// exception from one stops the loop for all later pages.
		try {
			if(fragmentList != null) {
				for(int i = 0; i < fragmentList.size(); i++) {
					CustomFragment customFragment = fragmentList.get(i);
					if(OffersFragment.class.isInstance(customFragment)) {
						((OffersFragment)customFragment).onResume();
					}
					else if(MenusFragment.class.isInstance(customFragment)) {
						((MenusFragment)customFragment).onResume();
					}
					else if(EventsFragment.class.isInstance(customFragment)) {
						((EventsFragment)customFragment).onResume();
					}
					else if(ServicesFragment.class.isInstance(customFragment)) {
						((ServicesFragment)customFragment).onResume();
					}
					else if(PhotosFragment.class.isInstance(customFragment)) {
						((PhotosFragment)customFragment).onResume();
					}
					else if(PeopleFragment.class.isInstance(customFragment)) {
						((PeopleFragment)customFragment).onResume();
					}
				}
			}
		}
		catch(Exception exception) {

		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			Timber.d("THIS REAPPEAR JUST ACTUALLY HAPPENED!!!");
		}
	}

	/**
	 * Serves the fragments from fragmentList directly, so fragmentList must be non-null once the
	 * pager asks for its count.
	 */
	private class ScreenSlidePagerAdapter extends SmartFragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence sequence = "";

			// Header strings win when given; otherwise the title is the name of the category at
			// the same index, so whichever list is used needs at least as many entries as there
			// are pages.
			if(sectionHeaderArray != null) {
				sequence = sectionHeaderArray.get(position);
			}
			else {
				ArrayList<SectionCategory> categories = currentSection.getCategoryArray(getActivity());
				SectionCategory currCategory = categories.get(position);
				sequence = currCategory.name;
			}

			return sequence;
		}
		
		/**
		 * Null observers are ignored rather than passed to the superclass.
		 */
		@Override 
		public void unregisterDataSetObserver(DataSetObserver observer) { 
		      if (observer != null) { 
		          super.unregisterDataSetObserver(observer); 
		      } 
		} 
	}
}
