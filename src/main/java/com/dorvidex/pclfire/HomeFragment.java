/*
 * Builds a business's home screen from the current business data. The screen has five horizontal
 * pagers (punch cards, a merged news feed, everyday offers, today's offers and events), a birthday
 * reward banner, sign-up and notification buttons, and a row of custom home buttons. onCreateView
 * inflates the layout, attaches refresh-success and refresh-failure receivers, and binds each
 * pager to its adapter. It then calls loadPage, which rebuilds the news feed and offer lists, sets
 * texts, colors and click targets, and shows or hides each block. The adapters read those fields
 * and the business lists directly, so the lists must be replaced before notifyDataSetChanged is
 * called. onDetach detaches the receivers.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.homescreenfragments.CustomHomeButtonFragment;
import com.dorvidex.homescreenfragments.CustomViewPager;
import com.dorvidex.homescreenfragments.DailyOfferPageFragment;
import com.dorvidex.homescreenfragments.EventsPageFragment;
import com.dorvidex.homescreenfragments.NewsPageFragment;
import com.dorvidex.homescreenfragments.OfferPageFragment;
import com.dorvidex.homescreenfragments.PunchCardPageFragment;
import com.dorvidex.models.CustomHomeButton;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.FacebookItem;
import com.dorvidex.models.NewsFeedItem;
import com.dorvidex.models.NewsItem;
import com.dorvidex.models.Offer;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.models.PunchCard;
import com.dorvidex.models.Section;
import com.dorvidex.models.SurveyItem;
import com.dorvidex.models.TwitterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Business data comes from getBusiness() and the current section from currentSection, both
 * inherited from CustomFragment; every method here reads them again on each call rather than
 * caching them.
 */
public class HomeFragment extends CustomFragment {

	private static final long serialVersionUID = 1063765828011773176L;

	private CustomViewPager punchCardPager;
	private PagerAdapter punchCardPagerAdapter;
	private CustomViewPager newsPager;
	private PagerAdapter newsPagerAdapter;
	private CustomViewPager eventsPager;
	private PagerAdapter eventsPagerAdapter;
	private CustomViewPager offerPager;
	private PagerAdapter offerPagerAdapter;
	private CustomViewPager dailyOfferPager;
	private PagerAdapter dailyOfferPagerAdapter;
	private ListViewAdapter listViewAdapter;
	/**
	 * Merged list of news, event, photo, survey, Twitter and Facebook items, rebuilt and sorted by
	 * loadPage; NewsPagerAdapter and ListViewAdapter index into it directly, so it is replaced as
	 * a whole, never edited in place.
	 */
	private ArrayList<NewsFeedItem> newsFeedItems;

	/**
	 * Kept as fields so onDetach can detach the same receiver objects that onCreateView attached;
	 * the current value is also passed back into createAttachBroadcastReceiver.
	 */
	CustomBroadCastReceiver successMessageReceiver = null;
	CustomBroadCastReceiver failureMessageReceiver = null;

	/**
	 * Start as empty lists, so the two offer adapters report zero pages when their pagers are
	 * bound, before loadPage assigns the real lists.
	 */
	ArrayList<Offer> todaysOffers = new ArrayList<Offer>();
	ArrayList<Offer> everyDayOffers = new ArrayList<Offer>();

	/**
	 * Stores the section and the ignorePageUpdates flag in the arguments bundle; Android keeps
	 * fragment arguments when it recreates the fragment, unlike constructor parameters.
	 */
	public static HomeFragment newInstance(Section section,
			boolean ignorePageUpdates) {
		HomeFragment fragment = new HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", section);
		bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.home_updated_fragment, container, false);

		// Receivers for the BusinessDataRefreshSuccess and BusinessDataRefreshFailure broadcasts
		// are attached with this fragment passed in; each returned receiver replaces the field so
		// it can be detached later.
		successMessageReceiver = CustomBroadCastReceiver
				.createAttachBroadcastReceiver(successMessageReceiver,
						getContext(), this, "BusinessDataRefreshSuccess",
						"BusinessDataRefreshSuccess");
		failureMessageReceiver = CustomBroadCastReceiver
				.createAttachBroadcastReceiver(failureMessageReceiver,
						getContext(), this, "BusinessDataRefreshFailure",
						"BusinessDataRefreshFailure");

		// Converts 30 dp to pixels for the current display density, e.g. 60 px at a density of
		// 2.0; the negated value is used as the page margin, which pulls neighbouring pages closer
		// together by that amount.
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
						.getDisplayMetrics());

		// Set to an empty list before NewsPagerAdapter is bound, because that adapter's getCount
		// reads newsFeedItems.size() and would fail on null.
		newsFeedItems = new ArrayList<NewsFeedItem>();

		punchCardPager = (CustomViewPager) view
				.findViewById(R.id.punchCardPagerView);
		// Page fragments are nested inside this fragment, so they belong to the child fragment
		// manager rather than the activity's.
		punchCardPagerAdapter = new PunchCardPagerAdapter(getChildFragmentManager());
		punchCardPager.setAdapter(punchCardPagerAdapter);
		punchCardPager.setPagingEnabled(true);
		punchCardPager.setPageMargin(-margin);

		newsPager = (CustomViewPager) view
				.findViewById(R.id.newsPagerView);
		newsPagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
		newsPager.setAdapter(newsPagerAdapter);
		newsPager.setPagingEnabled(true);
		newsPager.setPageMargin(-margin);

		offerPager = (CustomViewPager) view
				.findViewById(R.id.offerPagerView);
		// The everyday-offer pager keeps the default page margin, unlike the punch card, news and
		// daily offer pagers.
		offerPagerAdapter = new OfferPagerAdapter(getChildFragmentManager());
		offerPager.setAdapter(offerPagerAdapter);
		offerPager.setPagingEnabled(true);

		dailyOfferPager = (CustomViewPager) view
				.findViewById(R.id.dailyOfferPagerView);
		dailyOfferPagerAdapter = new DailyOfferPagerAdapter(getChildFragmentManager());
		dailyOfferPager.setAdapter(dailyOfferPagerAdapter);
		dailyOfferPager.setPagingEnabled(true);
		dailyOfferPager.setPageMargin(-margin);
		
		eventsPager = (CustomViewPager) view
				.findViewById(R.id.eventsPagerView);
		eventsPagerAdapter = new EventsPagerAdapter(getChildFragmentManager());
		eventsPager.setAdapter(eventsPagerAdapter);
		// The events pager also keeps the default margin; its adapter shrinks each page to 0.6 of
		// the pager width instead.
		eventsPager.setPagingEnabled(true);
		
		// Runs only after all five adapters are bound, because loadPage ends by calling
		// notifyDataSetChanged on each of them.
		loadPage(view);

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();

		// Every adapter returns POSITION_NONE, so these calls destroy and recreate all page
		// fragments, and each pager shows the lists as they are when the fragment resumes.
		punchCardPagerAdapter.notifyDataSetChanged();
		newsPagerAdapter.notifyDataSetChanged();
		offerPagerAdapter.notifyDataSetChanged();
		dailyOfferPagerAdapter.notifyDataSetChanged();
		eventsPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing when view is null. It can run again on an existing view: every visibility is
	 * set explicitly in both branches (apart from the punch card button layout), and custom button
	 * fragments from an earlier load are removed before new ones are added.
	 */
	public void loadPage(View view) {
		if (view != null) {
			if (currentSection != null) {
				// With no current section the header is set up with an empty name and id; the
				// other setupPage arguments are the same in both branches.
				setupPage(currentSection.name, currentSection.theId,
						false, true, true, "Refresh", "");
			} else {
				setupPage("", "", false, true, true, "Refresh", "");
			}

			// The top-left button is in the activity's layout, not this fragment's, so it is
			// looked up through getActivity(); the cast means this fragment must be hosted by
			// MainFragmentActivity.
			getActivity().findViewById(R.id.topLeftButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							((MainFragmentActivity) getActivity())
									.refreshBusinessWithInterface(null, true);
						}
					});

			ReusedImageView coverImageView = (ReusedImageView) view
					.findViewById(R.id.homeCoverImageView);
			// The cover image is loaded by the logo's name through ReusedImageView.
			coverImageView.setImageWithName(getBusiness().logo);
			
			

			// Insert the news feed items
			ArrayList<NewsFeedItem> tempNewsFeedItems = new ArrayList<NewsFeedItem>();
			// Each home flag includes its item type when it is null or equals "yes" in any case,
			// e.g. null or "YES" include news items, while "no" or "" exclude them; the same rule
			// holds for every feed type below.
			if (getBusiness().homeNews == null || getBusiness().homeNews.equalsIgnoreCase("yes")) {
				for (NewsItem newsItem : getBusiness().newsItems) {
					tempNewsFeedItems.add(newsItem);
				}
			}
			if (getBusiness().homeEvents == null || getBusiness().homeEvents.equalsIgnoreCase("yes")) {
				for (EventItem eventItemItem : getBusiness().eventItems) {
					tempNewsFeedItems.add(eventItemItem);
				}
			}
			if (getBusiness().homePictures == null || getBusiness().homePictures.equalsIgnoreCase("yes")) {
				for (PhotoItem photoItem : getBusiness().photoItems) {
					tempNewsFeedItems.add(photoItem);
				}
			}
			if (getBusiness().homeSurveys == null || getBusiness().homeSurveys.equalsIgnoreCase("yes")) {
				for (SurveyItem surveyItem : getBusiness().surveyItems) {
					// A survey is left out of the feed when it is marked hidden from the main
					// section or when userHasTakenSurvey reports the user has already taken it.
					if (!surveyItem.hideFromMainSection && !surveyItem.userHasTakenSurvey(getActivity(), true)) {
						tempNewsFeedItems.add(surveyItem);
					}
				}
			}
			if (getBusiness().homeTwitter == null || getBusiness().homeTwitter.equalsIgnoreCase("yes")) {
				for (TwitterItem twitterItem : getBusiness().twitterItems) {
					tempNewsFeedItems.add(twitterItem);
				}
			}
			if (getBusiness().homeFacebook == null || getBusiness().homeFacebook.equalsIgnoreCase("yes")) {
				for (FacebookItem facebookItem : getBusiness().facebookItems) {
					tempNewsFeedItems.add(facebookItem);
				}
			}

			// The sorted result replaces newsFeedItems as a whole; the news pager and its holder
			// visibility below both depend on it.
			newsFeedItems = UniversalMethods
					.sortNewsFeedItems(tempNewsFeedItems);

			TextView punchCardTextView = (TextView) view
					.findViewById(R.id.punchCardTextView);
			TextView dailyOfferTextView = (TextView) view
					.findViewById(R.id.dailyOfferTextView);
			TextView offerTextView = (TextView) view
					.findViewById(R.id.offerTextView);
			TextView newsTextView = (TextView) view
					.findViewById(R.id.newsTextView);
			TextView eventsTextView = (TextView) view
					.findViewById(R.id.eventsTextView);
			TextView customHomeButtonTextView = (TextView) view
					.findViewById(R.id.customButtonTextView);
			TextView punchCardButton = (TextView) view
					.findViewById(R.id.punchCardButton);
			TextView notificationButton = (TextView) view
					.findViewById(R.id.notificationButton);
			
			TextView birthdayTitleTextView = (TextView) view
					.findViewById(R.id.birthdayTitleTextView);
			TextView birthdaySubTextView = (TextView) view
					.findViewById(R.id.birthdaySubTextView);
			TextView birthdayBottomTextView = (TextView) view
					.findViewById(R.id.birthdayBottomTextView);
			ImageView birthdayImageView = (ImageView) view
					.findViewById(R.id.birthdayImageView);
			LinearLayout birthdayLayout = (LinearLayout) view
					.findViewById(R.id.birthdayLayout);

			// Both button backgrounds follow the business's primary color, so they match the
			// section titles colored further down.
			notificationButton.setBackgroundColor(getBusiness().primaryColor);
			punchCardButton.setBackgroundColor(getBusiness().primaryColor);

			// The banner's destination section is the first one whose template_id is "19"; if none
			// exists, tapping the inactive banner does nothing.
			final Offer birthdayOffer = Offer.getBirthdayOffer(getBusiness());
			Section pushToSectionBirthday = null;
			for (Section section : getBusiness().sectionArray) {
				if (section.template_id.equals("19")) {
					pushToSectionBirthday = section;
					break;
				}
			}
			// The loop reassigns pushToSectionBirthday, so a final copy is needed for the
			// anonymous click listener to capture it.
			final Section pushSectionBirthday = pushToSectionBirthday;

			// Four banner states: no birthday offer hides it; Inactive shows a countdown and opens
			// the template-19 section; Active opens the offer's detail page; any other status
			// shows a grey sign-up prompt that opens BirthdaySignUpFragment.
			if (birthdayOffer == null) {
				birthdayLayout.setVisibility(View.GONE);
			} else {
				birthdayLayout.setVisibility(View.VISIBLE);
				if (birthdayOffer.birthdayStatus == Offer.BirthdayStatus.Inactive) {
					birthdayTitleTextView.setTextColor(Color.WHITE);
					birthdaySubTextView.setTextColor(Color.WHITE);
					birthdayBottomTextView.setTextColor(Color.WHITE);
					birthdayLayout.setBackgroundColor(getBusiness().primaryColor);
					birthdayImageView.setColorFilter(Color.WHITE);

					birthdayBottomTextView.setText("View other current offers \u25B6");
					birthdayTitleTextView.setText("Free Birthday Reward");
					// Builds the countdown from the offer's day count, e.g. 12 gives "12 days to
					// go!".
					birthdaySubTextView.setText(birthdayOffer.daysUntilBirthday + " days to go!");

					birthdayLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (pushSectionBirthday != null) {
								((MainFragmentActivity) getActivity()).pushToSectionFragment(pushSectionBirthday);
							}
						}
					});
				} else if (birthdayOffer.birthdayStatus == Offer.BirthdayStatus.Active) {
					birthdayTitleTextView.setTextColor(Color.WHITE);
					birthdaySubTextView.setTextColor(Color.WHITE);
					birthdayBottomTextView.setTextColor(Color.WHITE);
					birthdayLayout.setBackgroundColor(getBusiness().primaryColor);
					birthdayImageView.setColorFilter(Color.WHITE);

					birthdayBottomTextView.setText("View your offer \u25B6");
					birthdayTitleTextView.setText("Happy Birthday!");
					birthdaySubTextView.setText("Redeem your FREE reward today!");

					birthdayLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The Active banner opens the detail page for the birthday offer
							// itself, passing the current section.
							UniversalMethods.pushToFragment(getActivity(),
									OffersDetailFragment.newInstance(currentSection,
											false, birthdayOffer));
						}
					});
				} else {
					birthdayTitleTextView.setTextColor(Color.BLACK);
					birthdaySubTextView.setTextColor(Color.BLACK);
					birthdayBottomTextView.setTextColor(Color.BLACK);
					birthdayLayout.setBackgroundColor(Color.LTGRAY);
					birthdayImageView.setColorFilter(Color.BLACK);

					birthdayBottomTextView.setText("Get started \u25B6");
					birthdayTitleTextView.setText("Free Birthday Reward");
					birthdaySubTextView
							.setText("You haven't signed up for Birthday rewards yet.");

					birthdayLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							UniversalMethods.pushToFragment(getActivity(),
									new BirthdaySignUpFragment());
						}
					});
				}
			}

			// The first section with template_id "22" becomes the punch card sign-up target, and
			// the first with "26" the notification target; either stays null when no section
			// matches.
			Section pushSection = null;
			Section pushSectionNotification = null;
			for (Section section : getBusiness().sectionArray) {
				if (section.template_id.equals("22")) {
					pushSection = section;
					break;
				}
			}
			for (Section section : getBusiness().sectionArray) {
				if (section.template_id.equals("26")) {
					pushSectionNotification = section;
					break;
				}
			}

			if (pushSection != null) {
				// Names the button after the target section, e.g. a section named "Rewards" gives
				// "Sign up for Rewards"; without a template-22 section the layout's own text is
				// left.
				punchCardButton.setText("Sign up for " + pushSection.name);
			}
			
			// Final copies so the click listeners below can capture the sections found above.
			final Section finalPushSectionNotification = pushSectionNotification;
			final Section finalPushSection = pushSection;

			notificationButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (finalPushSectionNotification != null) {
						((MainFragmentActivity) getActivity())
								.pushToSectionFragment(finalPushSectionNotification);
					}
				}
			});

			punchCardButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (finalPushSection != null) {
						((MainFragmentActivity) getActivity())
								.pushToSectionFragment(finalPushSection);
					}
				}
			});

			punchCardTextView.setTextColor(getBusiness().primaryColor);
			offerTextView.setTextColor(getBusiness().primaryColor);
			dailyOfferTextView.setTextColor(getBusiness().primaryColor);
			newsTextView.setTextColor(getBusiness().primaryColor);
			eventsTextView.setTextColor(getBusiness().primaryColor);
			customHomeButtonTextView.setTextColor(getBusiness().primaryColor);

			// todaysOffers is replaced here before the daily offer adapter is notified at the end
			// of this method.
			todaysOffers = Offer.getTodaysOffers(getBusiness());
			if (todaysOffers.size() > 0) {
				view.findViewById(R.id.dailyOfferPagerHolder).setVisibility(
						View.VISIBLE);
				long timeMillis = System.currentTimeMillis();
				long timeSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis);
				// The current time is passed as a decimal string of whole seconds with the date
				// pattern EEEE (the full weekday name); the result is upper-cased, e.g. "MONDAY'S
				// SPECIALS".
				String currentDay = UniversalMethods
						.getDateStringWithMillisecondsString("" + timeSeconds,
								"EEEE");
				dailyOfferTextView.setText(currentDay.toUpperCase() + "'S SPECIALS");
			} else {
				view.findViewById(R.id.dailyOfferPagerHolder).setVisibility(
						View.GONE);
			}

			everyDayOffers = Offer.getEveryDayOffers(getBusiness());
			// The offer holder stays visible when only a birthday offer exists; in that case the
			// everyday-offer pager inside it is hidden.
			if (everyDayOffers.size() > 0 || birthdayOffer != null) {
				view.findViewById(R.id.offerPagerHolder).setVisibility(
						View.VISIBLE);
				if (everyDayOffers.size() > 0) {
					view.findViewById(R.id.offerPagerView).setVisibility(
						View.VISIBLE);
				} else {
					view.findViewById(R.id.offerPagerView).setVisibility(
						View.GONE);
				}
			} else {
				view.findViewById(R.id.offerPagerHolder).setVisibility(
						View.GONE);
			}

			if (newsFeedItems.size() > 0) {
				view.findViewById(R.id.newsPagerHolder).setVisibility(
						View.VISIBLE);
			} else {
				view.findViewById(R.id.newsPagerHolder).setVisibility(View.GONE);
			}
			
			// Unlike the news holder, which follows the filtered feed, the events holder follows
			// the raw eventItems list, whatever homeEvents says.
			if (getBusiness().eventItems.size() > 0) {
				view.findViewById(R.id.eventsPagerHolder).setVisibility(
						View.VISIBLE);
			} else {
				view.findViewById(R.id.eventsPagerHolder).setVisibility(View.GONE);
			}

			// With punch cards and a non-empty stored loginID, the pager shows and the sign-up
			// button hides. Without a login, the pager hides and the button shows only when a
			// template-22 section exists; otherwise its visibility is left as it was. With no
			// punch cards, both hide.
			if (getBusiness().punchCards.size() > 0) {
				if (UniversalMethods.getStoredStringForKey(getActivity(),
						"loginID") != null
						&& UniversalMethods.getStoredStringForKey(
								getActivity(), "loginID").length() > 0) {
					view.findViewById(R.id.punchCardButtonLayout).setVisibility(
							View.GONE);
					view.findViewById(R.id.punchCardPagerHolder).setVisibility(
							View.VISIBLE);
				} else {
					if (pushSection != null) {
						view.findViewById(R.id.punchCardButtonLayout)
								.setVisibility(View.VISIBLE);
					}
					view.findViewById(R.id.punchCardPagerHolder).setVisibility(
							View.GONE);
				}
			} else {
				view.findViewById(R.id.punchCardPagerHolder).setVisibility(
						View.GONE);
				view.findViewById(R.id.punchCardButtonLayout).setVisibility(
						View.GONE);
			}
			// The notification button layout is shown only when a template-26 section exists,
			// which is also the only case its click does anything.
			if (finalPushSectionNotification != null) {
				view.findViewById(R.id.notificationButtonLayout).setVisibility(
						View.VISIBLE);
			} else {
				view.findViewById(R.id.notificationButtonLayout).setVisibility(
						View.GONE);
			}

			// Adds one CustomHomeButtonFragment per custom button into customButtonHolder, each in
			// its own committed transaction, with the darker flag alternating from false: buttons
			// 0, 2 and 4 are normal and 1 and 3 are darker.
			if (getBusiness().customHomeButtonArray.size() > 0) {
				view.findViewById(R.id.customButtonSectionHolder).setVisibility(
						View.VISIBLE);

				try {
					LinearLayout customButtonHolder = (LinearLayout) view
							.findViewById(R.id.customButtonHolder);
					// Clears views left in the holder from an earlier load; fragments still
					// registered with the child manager are removed separately in the first
					// transaction.
					customButtonHolder.removeAllViews();
					boolean darker = false;
					int currNum = 0;
					for (CustomHomeButton customHomeButton : getBusiness().customHomeButtonArray) {
						try {
							FragmentTransaction ft = getChildFragmentManager()
									.beginTransaction();
							Fragment customButtonFragment = CustomHomeButtonFragment.newInstance(
									customHomeButton, darker);
							// The child manager keeps the buttons of an earlier load and puts them back
							// into a new view, so the first transaction removes them.
							if (currNum == 0 && getChildFragmentManager().getFragments() != null) {
								for (Fragment oldButton : getChildFragmentManager().getFragments()) {
									// For a fragment added to a container, getId returns the
									// container's id, so only custom button fragments match here;
									// pager pages are added under their pager's id and are left
									// alone.
									if (oldButton != null && oldButton.getId() == R.id.customButtonHolder) {
										ft.remove(oldButton);
									}
								}
							}
							ft.add(R.id.customButtonHolder, customButtonFragment);
							currNum += 1;
							// Flips the flag so the next button gets the other shade.
							if (darker) {
								darker = false;
							} else {
								darker = true;
							}
							// Each transaction is committed on its own, so an exception while
							// building one button skips only that button and the loop continues
							// with the next.
							ft.commit();
						} catch (Exception e) {
						}
					}

				} catch (Exception e) {
				}
			} else {
				view.findViewById(R.id.customButtonSectionHolder).setVisibility(
						View.GONE);
			}

			// Runs after newsFeedItems, todaysOffers and everyDayOffers have been replaced, so
			// every pager rebuilds from the new lists.
			punchCardPagerAdapter.notifyDataSetChanged();
			newsPagerAdapter.notifyDataSetChanged();
			offerPagerAdapter.notifyDataSetChanged();
			dailyOfferPagerAdapter.notifyDataSetChanged();
			eventsPagerAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Detaches both receivers before the fragment leaves its context, keeping whatever
	 * detachBroadcastReceiver returns in each field.
	 */
	@Override
	public void onDetach() {

		successMessageReceiver = CustomBroadCastReceiver
				.detachBroadcastReceiver(getContext(), successMessageReceiver);
		failureMessageReceiver = CustomBroadCastReceiver
				.detachBroadcastReceiver(getContext(), failureMessageReceiver);

		super.onDetach();
	}

	/**
	 * Adapter for a list of feed rows drawn from newsFeedItems, each showing a type icon, title,
	 * description and date, with a tap opening the item's detail screen.
	 */
	public class ListViewAdapter extends BaseAdapter implements Serializable {

		private static final long serialVersionUID = 2051443315886130409L;

		@Override
		public int getCount() {
			if (newsFeedItems == null) {
				return 0;
			} else {
				// Shows at most homePostsCount rows, e.g. 12 feed items with homePostsCount 5 give
				// 5 rows, and 3 items give 3.
				return newsFeedItems.size() < getBusiness().homePostsCount ? newsFeedItems
						.size() : getBusiness().homePostsCount;
			}
		}

		@Override
		public Object getItem(int position) {
			// Rows are not exposed as items; getView reads newsFeedItems by position itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final View view;
			// Fonts are set only when a row is first inflated; recycled rows already carry them,
			// so only texts, colors, icon and listener are reset below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.newsfeed_item, parent, false);

				TextView titleTextView = (TextView) view
						.findViewById(R.id.titleNewsFeedItemTextView);
				TextView descriptionTextView = (TextView) view
						.findViewById(R.id.descriptionNewsFeedItemTextView);
				UniversalMethods.setCustomFontTrebuchet(getActivity(),
						titleTextView);
				UniversalMethods.setCustomFontAvenir(getActivity(),
						descriptionTextView);
			} else {
				view = convertView;
			}

			TextView titleTextView = (TextView) view
					.findViewById(R.id.titleNewsFeedItemTextView);
			TextView descriptionTextView = (TextView) view
					.findViewById(R.id.descriptionNewsFeedItemTextView);
			TextView dateTextView = (TextView) view
					.findViewById(R.id.dateTextView);
			titleTextView.setTextColor(getBusiness().primaryColor);

			View dividerLine = view.findViewById(R.id.dividerLine);
			dividerLine.setBackgroundColor(getBusiness().dividerColor);

			final NewsFeedItem newsFeedItem = newsFeedItems.get(position);

			titleTextView.setText(newsFeedItem.title);
			descriptionTextView.setText(newsFeedItem.description);
			dateTextView.setText(UniversalMethods
					.getDateStringWithMillisecondsString(
							newsFeedItem.creationDate, "M/dd/yy"));

			ReusedImageView typeImageView = (ReusedImageView) view
					.findViewById(R.id.typeNewsFeedItemImageView);
			// Types are matched by exact class, so a row whose item is none of these six classes
			// keeps whatever icon a recycled view last had.
			if (newsFeedItem.getClass() == NewsItem.class) {
				typeImageView.setImageResource(R.drawable.category_icon_news);
			} else if (newsFeedItem.getClass() == EventItem.class) {
				typeImageView.setImageResource(R.drawable.category_icon_events);
			} else if (newsFeedItem.getClass() == PhotoItem.class) {
				typeImageView.setImageResource(R.drawable.category_icon_photos);
			} else if (newsFeedItem.getClass() == SurveyItem.class) {
				typeImageView.setImageResource(R.drawable.category_icon_surveys);
			} else if (newsFeedItem.getClass() == TwitterItem.class) {
				typeImageView.setImageResource(R.drawable.twitter_newsfeed_icon);
			} else if (newsFeedItem.getClass() == FacebookItem.class) {
				typeImageView
						.setImageResource(R.drawable.facebook_newsfeed_icon);
				// Facebook posts with an empty description show their postDescription instead.
				if (newsFeedItem.description.length() == 0) {
					descriptionTextView
							.setText(((FacebookItem) newsFeedItem).postDescription);
				}
			}

			// A new listener is set on every bind, replacing the one from the row's previous
			// position, and it captures this row's item.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (newsFeedItem.getClass() == NewsItem.class) {
						UniversalMethods.pushToFragment(
								getActivity(),
								NewsItemFragment.newInstance(currentSection,
										false, (NewsItem) newsFeedItem));
					} else if (newsFeedItem.getClass() == EventItem.class) {
						EventItemFragment.pushToEventItem(
								((MainFragmentActivity) getActivity()),
								currentSection, (EventItem) newsFeedItem);
					} else if (newsFeedItem.getClass() == PhotoItem.class) {
						PhotoGalleryFragment.pushToPhotoGalleryFragment(
								getActivity(), getBusiness().photoItems,
								(PhotoItem) newsFeedItem, null, null, null);
					} else if (newsFeedItem.getClass() == SurveyItem.class) {
						SurveyItem currSurveyItem = (SurveyItem) newsFeedItem;
						// Checks again at tap time, because the survey may have been taken after
						// the row was bound.
						if (!currSurveyItem.userHasTakenSurvey(getActivity(),
								true)) {
							SurveyItemIntroFragment surveyItemIntroFragment = SurveyItemIntroFragment
									.newInstance((MainFragmentActivity) getActivity(),
											currentSection, false,
											currSurveyItem, false);
							// newInstance can return null, in which case nothing is pushed.
							if (surveyItemIntroFragment != null) {
								UniversalMethods
										.pushToFragment(getActivity(),
												surveyItemIntroFragment);
							}
						} else {
							UniversalMethods.showAlert(getActivity(),
									"You have already taken this survey.");
						}
					} else if (newsFeedItem.getClass() == TwitterItem.class) {
						UniversalMethods.pushToFragment(
								getActivity(),
								TwitterItemFragment.newInstance(currentSection,
										false, (TwitterItem) newsFeedItem));
					} else if (newsFeedItem.getClass() == FacebookItem.class) {
						UniversalMethods.pushToFragment(
								getActivity(),
								FacebookItemFragment.newInstance(currentSection,
										false, (FacebookItem) newsFeedItem));
					}

				}
			});

			return view;
		}
	}

	/**
	 * Pages come straight from getBusiness().punchCards, so the count and contents follow the
	 * business object each time the adapter is asked.
	 */
	private class PunchCardPagerAdapter extends FragmentStatePagerAdapter {
	
		@Override
		public int getItemPosition(Object object) {
		    // POSITION_NONE makes each notifyDataSetChanged destroy and recreate every page, so
		    // pages change even when only an item's contents changed and the count stayed the
		    // same.
		    return PagerAdapter.POSITION_NONE;
		}

		public PunchCardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			final PunchCard punchCard = getBusiness().punchCards
					.get(position);
			return PunchCardPageFragment.newInstance(punchCard);
		}

		@Override
		public int getCount() {
			return getBusiness().punchCards.size();
		}
	}

	/**
	 * Pages through todaysOffers, which loadPage replaces before notifying this adapter.
	 */
	private class DailyOfferPagerAdapter extends FragmentStatePagerAdapter {

		@Override
		public int getItemPosition(Object object) {
		    return PagerAdapter.POSITION_NONE;
		}

		public DailyOfferPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			final Offer offer = todaysOffers
					.get(position);
			return DailyOfferPageFragment.newInstance(offer);
		}

		@Override
		public int getCount() {
			return todaysOffers.size();
		}
	}
	
	/**
	 * Pages through everyDayOffers, which loadPage replaces before notifying this adapter.
	 */
	private class OfferPagerAdapter extends FragmentStatePagerAdapter {

		@Override
		public int getItemPosition(Object object) {
		    return PagerAdapter.POSITION_NONE;
		}

		public OfferPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			final Offer offer = everyDayOffers
					.get(position);
			return OfferPageFragment.newInstance(offer);
		}

		@Override
		public int getCount() {
			return everyDayOffers.size();
		}
	}

	/**
	 * Pages through the whole merged feed, with no homePostsCount cap.
	 */
	private class NewsPagerAdapter extends FragmentStatePagerAdapter {

		@Override
		public int getItemPosition(Object object) {
		    return PagerAdapter.POSITION_NONE;
		}

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			final NewsFeedItem newsItem = newsFeedItems
					.get(position);
			return NewsPageFragment.newInstance(newsItem);
		}

		@Override
		public int getCount() {
			return newsFeedItems.size();
		}
	}
	
	/**
	 * Pages through getBusiness().eventItems directly, not through the filtered feed.
	 */
	private class EventsPagerAdapter extends FragmentStatePagerAdapter {

		@Override
		public int getItemPosition(Object object) {
		    return PagerAdapter.POSITION_NONE;
		}

		public EventsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			final EventItem eventItem = getBusiness().eventItems
					.get(position);
			return EventsPageFragment.newInstance(eventItem);
		}

		@Override
		public int getCount() {
			return getBusiness().eventItems.size();
		}
		
		@Override
		public float getPageWidth(int position) {
		    // Each page takes 60% of the pager width, e.g. 600 px in a 1000 px pager, so part of
		    // the next event stays in view.
		    return 0.6f;
		}
	}
	/**
	 * Fades and shrinks the page moving right while the page on the left slides normally; position
	 * is the page's offset in page widths, 0 when centred.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {

	    private static final float MIN_SCALE = 0.75f;

	    /**
	     * setAlpha, setTranslationX and setScaleX/Y exist only from API level 11, hence the lint
	     * suppression.
	     */
	    @SuppressLint("NewApi")
		@Override
		public void transformPage(View view, float position) {
	        // Needed only for the (0,1] case, where the translation is a fraction of the page
	        // width.
	        int pageWidth = view.getWidth();

	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setAlpha(0);

	        } else if (position <= 0) { // [-1,0]
	            // Use the default slide transition when moving to the left page
	            view.setAlpha(1);
	            // Views are reused as positions change, so translation and scale left by the (0,1]
	            // branch must be reset here.
	            view.setTranslationX(0);
	            view.setScaleX(1);
	            view.setScaleY(1);

	        } else if (position <= 1) { // (0,1]
	            // Fade the page out.
	            view.setAlpha(1 - position);

	            // Counteract the default slide transition
	            view.setTranslationX(pageWidth * -position);

	            // Scale the page down (between MIN_SCALE and 1)
	            float scaleFactor = MIN_SCALE
	                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
	            // For position 0.5: alpha 0.5, scale 0.75 + 0.25 × 0.5 = 0.875, and translation
	            // −0.5 × width, which cancels the slide so the page shrinks in place.
	            view.setScaleX(scaleFactor);
	            view.setScaleY(scaleFactor);

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            view.setAlpha(0);
	        }
	    }
	}
}
