/*
 * Builds the detail screen for one menu item: its title, HTML description, prices, web link,
 * social and generic share buttons, like/dislike toggles, pending surveys, a location row, and
 * either a single picture or a gallery that advances on a timer. newInstance packs the item and
 * flags into the arguments Bundle, onCreateView reads them back, and loadPage fills every block
 * once and attaches its click listeners. The gallery state (photoSlider, adapter, dotsArray,
 * mHandler, mStatusChecker, isAutoScroll) is shared between loadPage, the page-change listener,
 * the repeating runnable and onDestroy. The runnable reposts itself until onDestroy removes it.
 * Share handlers find the visible gallery page through the position tag that ImagePagerAdapter
 * sets on each page.
 */
package com.dorvidex.pclfire;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.HTMLTagHandler;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Location;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.MenuItemPrice;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCustomization;
import com.dorvidex.models.SurveyItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fragment whose content depends entirely on the arguments set by newInstance, so it should be
 * created through that factory.
 */
public class MenuItemDetailFragment extends CustomFragment {

	/**
	 * Fixed version identifier for Java serialization of this class.
	 */
	private static final long serialVersionUID = -4089014491697806787L;

	CustomBroadCastReceiver onRequestPermissionsResult = null;

	// ----------------------------------------Image Slider
	// Stuff----------------------------------------
	ViewPager photoSlider;
	/**
	 * Created only when the item has a gallery; each page it supplies is a ReusedImageView tagged
	 * with its position.
	 */
	ImagePagerAdapter adapter;
	/**
	 * Holds one dot per gallery image, in page order, so onPageSelected can match a dot's index to
	 * the selected position.
	 */
	ArrayList<ReusedImageView> dotsArray;

	/**
	 * Set from the arguments in onCreateView. loadPage and every listener dereference it without a
	 * null check, so it must be present before loadPage runs.
	 */
	private MenuItem menuItemObject;

	/**
	 * Only when this is true can the "find this at" location row appear.
	 */
	private boolean fromGlobalMenuSection = false;

	/**
	 * The keys fromGlobalMenuSection and menuItemObject must match the keys that onCreateView
	 * reads back. The item goes in as a Serializable, so the fragment works on a deserialized copy
	 * whenever the Bundle is serialized.
	 */
	public static MenuItemDetailFragment newInstance(Section currentSection, boolean isTabbedFragment, MenuItem menuItemObj, boolean fromGlobalMenu_Section) {
		MenuItemDetailFragment f = new MenuItemDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", currentSection);
		bundle.putBoolean("ignorePageUpdates", isTabbedFragment);
		bundle.putBoolean("fromGlobalMenuSection", fromGlobalMenu_Section);
		bundle.putSerializable("menuItemObject", menuItemObj);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments returns null if the fragment was built without newInstance; both fields
		// then keep their defaults.
		Bundle bundle = getArguments();
		if (bundle != null) {
			fromGlobalMenuSection = bundle.getBoolean("fromGlobalMenuSection");
			// A failed cast is swallowed, leaving menuItemObject unchanged, so the failure only
			// shows up later at its first use.
			try {
				Serializable object = bundle.getSerializable("menuItemObject");
				if (object != null) {
					menuItemObject = (MenuItem) object;
				}
			} catch (Exception e) {
			}
		}

		// Getting View from LayoutInflator
		View view = inflater.inflate(R.layout.menu_detail_fragment, container, false);
		// menuItemObject must be set by now, because its title is read here.
		setupPage(menuItemObject.title, null, true, false, false);

		// Runs after inflation so every findViewById inside loadPage resolves against this layout.
		loadPage(inflater, view);

		return view;
	}

	/**
	 * Fills each section of the inflated view in a fixed order. menuItemPicture and location are
	 * computed part-way through and used by several later sections, so reordering blocks can
	 * change which picture is shown or shared.
	 */
	@SuppressWarnings("deprecation")
	public void loadPage(LayoutInflater inflater, View view) {

		TextView menuTitleTextView = (TextView) view.findViewById(R.id.menuItemTitleTextView);
		// The title color comes from the business's primaryColor, which is reused for every accent
		// on this screen.
		menuTitleTextView.setTextColor(getBusiness().primaryColor);

		TextView menuDescriptionTextView = (TextView) view.findViewById(R.id.menuItemDescriptionTextView);

		TextView linkTextView = (TextView) view.findViewById(R.id.linkTextView);
		TextView locationTextView = (TextView) view.findViewById(R.id.locationTextView);
		final ReusedImageView menuImageView = (ReusedImageView) view.findViewById(R.id.imageView1);

		ReusedImageView customClassificationImage = (ReusedImageView) view.findViewById(R.id.customClassificationImage);
		// The classification image is shown only for a non-null, non-empty name; otherwise it
		// takes no space.
		if (menuItemObject.customClassificationImage != null && menuItemObject.customClassificationImage.length() > 0) {
			customClassificationImage.setVisibility(View.VISIBLE);
			customClassificationImage.setImageWithName(menuItemObject.customClassificationImage);
		} else {
			customClassificationImage.setVisibility(View.GONE);
		}

		// Setting all the data in Menu-Items of a particular menu-item
		// categories
		menuTitleTextView.setText(menuItemObject.title);

		// Turn plain newlines into <br> unless the description already has HTML layout tags
		String newString = menuItemObject.itemDescription;
		// The checks are case-insensitive, so plain text has its newlines kept as line breaks:
		// "Line one\nLine two" becomes "Line one<br>Line two". Text containing "<p>" is left as
		// is. A tag with attributes such as "<p class='x'>" does not match "<p>", so its newlines
		// are still converted.
		if (newString.toLowerCase().contains("<br>") == false && newString.toLowerCase().contains("<ol>") == false && newString.toLowerCase().contains("<li>") == false
				&& newString.toLowerCase().contains("<p>") == false && newString.toLowerCase().contains("<ul>") == false
				&& newString.toLowerCase().contains("</blockquote>") == false) {
			newString = newString.replace("\n", "<br>");
		}

		// The custom tag handler is passed so that tags the framework's Html parser does not know
		// are handed to it instead of being dropped.
		menuDescriptionTextView.setText(Html.fromHtml("<font size='5'>" + newString + "</font>", null, new HTMLTagHandler()));

		UniversalMethods.setCustomFontTrebuchet(getActivity(), menuTitleTextView);
		UniversalMethods.setCustomFontAvenir(getActivity(), new TextView[] { linkTextView, menuDescriptionTextView });

		TextView firstPriceTextView = (TextView) view.findViewById(R.id.costTextView);
		// The first price goes into the existing costTextView. Each later price gets an inflated
		// copy with the same layout params, appended to priceHolder. With three prices,
		// costTextView shows the first and two new views are added; with none, the cost view is
		// hidden.
		if (menuItemObject.prices.size() > 0) {
			for (int i = 0; i < menuItemObject.prices.size(); i++) {

				MenuItemPrice price = menuItemObject.prices.get(i);

				if (i == 0) {
					firstPriceTextView.setText(price.text);
				} else {
					TextView v = (TextView) View.inflate(getActivity(), R.layout.pricetextview, null);
					v.setText(price.text);
					v.setLayoutParams(firstPriceTextView.getLayoutParams());
					((ViewGroup) view.findViewById(R.id.priceHolder)).addView(v);
				}
			}
		} else {
			firstPriceTextView.setVisibility(View.GONE);
		}

		View linkView = view.findViewById(R.id.linkView);
		// websiteURL must be non-null. An empty URL hides the whole link row instead of showing a
		// dead button.
		if (menuItemObject.websiteURL.length() > 0) {
			ImageView arrow1 = (ImageView) view.findViewById(R.id.arrow1);
			arrow1.setColorFilter(Color.WHITE);

			linkTextView.setText(menuItemObject.websiteText);

			linkView.setBackgroundColor(getBusiness().primaryColor);

			linkView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					UniversalMethods.openBrowser(getActivity(), menuItemObject.websiteURL);

				}
			});
		} else {

			linkView.setVisibility(View.GONE);
		}

		String menuItemPicture = menuItemObject.picture;
		// Stays true unless the social buttons are shown. The generic share button further down
		// appears only when this is still true.
		boolean noShareLayout = true;
		View socialShareView = view.findViewById(R.id.socialShareView);

		// When the item has no picture of its own, the location's logo is used instead. That
		// fallback decides whether the generic share button and the single image are shown.
		final Location location = menuItemObject.getMenuItemLocation(getBusiness());

		if (location != null && menuItemPicture.length() == 0) {
			menuItemPicture = location.logo;
		}

		// The social area appears if either a Facebook id or a Twitter user name is present. Each
		// button is hidden individually further down.
		if (location != null && ((location.facebookId != null && location.facebookId.length() > 0) || (location.twitterUserName != null && location.twitterUserName.length() > 0))) {
			noShareLayout = false;

			TextView facebookButton = (TextView) view.findViewById(R.id.facebookButton);
			TextView twitterButton = (TextView) view.findViewById(R.id.twitterButton);

			facebookButton.setVisibility(View.VISIBLE);
			twitterButton.setVisibility(View.VISIBLE);

			twitterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// The user name is re-checked at click time because the listener reads the
					// live location object.
					if (location.twitterUserName != null && location.twitterUserName.length() > 0) {
						if (UniversalMethods.isAppInstalled(getActivity(), "com.twitter.android")) {

							try {
								Uri bmpUri = null;
								// With a gallery, the image shared is the page shown now; a failure
								// there leaves bmpUri null and nothing is sent.
								if (menuItemObject.imagesArray != null && menuItemObject.imagesArray.size() > 0) {
									try {
										// The Integer from getCurrentItem equals the Integer tag
										// set in instantiateItem, which is how the visible page is
										// located.
										bmpUri = UniversalMethods.getLocalBitmapUri(getActivity(), (ReusedImageView) photoSlider.findViewWithTag(photoSlider.getCurrentItem()));
									} catch (Exception e) {

									}
								} else {
									bmpUri = UniversalMethods.getLocalBitmapUri(getActivity(), menuImageView);
								}

								// When no image URI could be produced, the click does nothing and
								// shows no message.
								if (bmpUri != null) {
									Intent tweetIntent = new Intent(Intent.ACTION_SEND);
									// The tweet is pre-filled with a mention of the location and a
									// trailing space so the user can type right after it.
									tweetIntent.putExtra(Intent.EXTRA_TEXT, "@" + location.twitterUserName + " ");
									tweetIntent.setType("text/plain");
									// setPackage limits delivery to the Twitter app, which is why
									// its installation is checked first.
									tweetIntent.setPackage("com.twitter.android");

									tweetIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
									getActivity().startActivity(tweetIntent);
								}

							} catch (Exception ex) {
								// Any exception while building or starting the intent ends up here
								// as a single generic alert.
								UniversalMethods.showAlert(getActivity(), "Something went wrong sharing this item. Please try again.");
							}
						} else {
							UniversalMethods.showAlert(getActivity(), "You must install the native twitter application to share this.");
						}
					}
				}
			});

			facebookButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {

					if (location.facebookId != null && location.facebookId.length() > 0) {
						if (UniversalMethods.isAppInstalled(getActivity(), "com.facebook.katana")) {

							ShareDialog shareDialog;

							// A new dialog and a new CallbackManager are created on every tap. The
							// manager is stored in the host activity's field, so the host must be
							// a MainFragmentActivity or the cast fails.
							shareDialog = new ShareDialog(getActivity());

							((MainFragmentActivity) getActivity()).callbackManager = CallbackManager.Factory.create();

							shareDialog.registerCallback(((MainFragmentActivity) getActivity()).callbackManager, new FacebookCallback<Sharer.Result>() {
								@Override
								public void onSuccess(Sharer.Result result) {
								}

								@Override
								public void onCancel() {
								}

								// On error, the share is retried as a photo without the place id,
								// using whichever image is visible. If that drawable is not a
								// BitmapDrawable, a null bitmap is passed through.
								@Override
								public void onError(FacebookException error) {
									ShareDialog shareDialog = new ShareDialog(getActivity());

									ReusedImageView imageView = menuImageView;

									if (menuItemObject.imagesArray != null && menuItemObject.imagesArray.size() > 0) {
										imageView = (ReusedImageView) photoSlider.findViewWithTag(photoSlider.getCurrentItem());
									}
									Drawable theDrawable = imageView.getDrawable();
									Bitmap theBMP = null;
									if (theDrawable instanceof BitmapDrawable) {

										theBMP = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
									}

									SharePhoto photo = new SharePhoto.Builder().setBitmap(theBMP).setUserGenerated(true).build();

									SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

									shareDialog.show(content, ShareDialog.Mode.NATIVE);
								}
							});

							// The dialog opens only when the SDK reports that it can show
							// ShareLinkContent; otherwise the tap does nothing.
							if (ShareDialog.canShow(ShareLinkContent.class)) {

								ReusedImageView imageView = menuImageView;

								if (menuItemObject.imagesArray != null && menuItemObject.imagesArray.size() > 0) {
									imageView = (ReusedImageView) photoSlider.findViewWithTag(photoSlider.getCurrentItem());
								}
								Drawable theDrawable = imageView.getDrawable();
								Bitmap theBMP = null;
								if (theDrawable instanceof BitmapDrawable) {

									theBMP = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
								}

								// The bitmap is null while the drawable is not yet a
								// BitmapDrawable, for example before a remote image has loaded, so
								// the user is asked to wait.
								if (theBMP == null) {
									UniversalMethods.showAlert(getActivity(), "Please wait for this item's image to finish loading before sharing.");
								} else {
									SharePhoto photo = new SharePhoto.Builder().setBitmap(theBMP).setUserGenerated(true).build();

									// The place id attaches the location's Facebook place to the
									// shared photo.
									SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).setPlaceId(location.facebookId).build();

									shareDialog.show(content, ShareDialog.Mode.NATIVE);
								}

							}

						} else {
							UniversalMethods.showAlert(getActivity(), "You must install the native Facebook app in order to share this.");
						}
					}
				}
			});

			socialShareView.setVisibility(View.VISIBLE);

			// Show which buttons we are supposed to show
			if (location.facebookId == null || location.facebookId.length() == 0) {
				facebookButton.setVisibility(View.GONE);
			}
			if (location.twitterUserName == null || location.twitterUserName.length() == 0) {
				twitterButton.setVisibility(View.GONE);
			}

			// The Facebook SDK is initialized while the page loads, before any share tap, and only
			// for locations with a Facebook id.
			if (location.facebookId != null && location.facebookId.length() > 0) {
				FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
			}

		} else {
			socialShareView.setVisibility(View.GONE);
		}

		View likeDislikeView = view.findViewById(R.id.likeDislikeArea);

		SectionCustomization preLikeDislikeCustomization = null;
		// Uses the first section whose id matches the item's section_id, ignoring case. If none
		// matches, or the match returns no settings, the like/dislike area is hidden.
		for (Section section : getBusiness().sectionArray) {

			if (menuItemObject.section_id.equalsIgnoreCase(section.theId)) {

				preLikeDislikeCustomization = section.getMenuLikeDislikeSettings(getActivity());
				break;
			}
		}

		if (preLikeDislikeCustomization != null) {
			final SectionCustomization likeDislikeCustomization = preLikeDislikeCustomization;
			likeDislikeView.setVisibility(View.VISIBLE);

			TextView likeButton = (TextView) view.findViewById(R.id.likeButton);
			TextView dislikeButton = (TextView) view.findViewById(R.id.dislikeButton);

			menuItemObject.setLikeDislikeButtons(getActivity(), likeButton, dislikeButton, likeDislikeCustomization);

			likeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Acts as a toggle: tapping like on an already liked item clears the status to
					// an empty string, and otherwise sets it to "like", which replaces any
					// dislike. The buttons are looked up again through getView because the local
					// references are not final.
					if (menuItemObject.getUserLikeDislikeStatus(getActivity()).equalsIgnoreCase("like")) {
						MenuItem.setLikeDislikeStatus(getActivity(), "", menuItemObject);
					} else {
						MenuItem.setLikeDislikeStatus(getActivity(), "like", menuItemObject);
					}

					menuItemObject.setLikeDislikeButtons(getActivity(), (TextView) getView().findViewById(R.id.likeButton), (TextView) getView().findViewById(R.id.dislikeButton), likeDislikeCustomization);
				}
			});

			dislikeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// The mirror of the like toggle: "dislike" is cleared when it is already set,
					// and set otherwise.
					if (menuItemObject.getUserLikeDislikeStatus(getActivity()).equalsIgnoreCase("dislike")) {
						MenuItem.setLikeDislikeStatus(getActivity(), "", menuItemObject);
					} else {
						MenuItem.setLikeDislikeStatus(getActivity(), "dislike", menuItemObject);
					}

					menuItemObject.setLikeDislikeButtons(getActivity(), (TextView) getView().findViewById(R.id.likeButton), (TextView) getView().findViewById(R.id.dislikeButton), likeDislikeCustomization);
				}
			});
		} else {
			likeDislikeView.setVisibility(View.GONE);
		}

		LinearLayout surveysLayout = (LinearLayout) view.findViewById(R.id.surveysLayout);
		// The container is cleared first so the survey rows never duplicate children already
		// present.
		surveysLayout.removeAllViews();

		if (menuItemObject.surveysArray != null && menuItemObject.surveysArray.size() > 0) {

			// First check to see if the user has any surveys that haven't been taken done already
			boolean foundSurvey = false;

			for (int i = 0; i < menuItemObject.surveysArray.size(); i++) {
				String surveyId = menuItemObject.surveysArray.get(i);

				for (SurveyItem survey : getBusiness().surveyItems) {

					if (survey.theId.equalsIgnoreCase(surveyId)) {
						if (survey.userHasTakenSurvey(getActivity(), false) == false) {
							foundSurvey = true;
							break;
						}
					}
				}

				// The inner break leaves only the survey scan, so this outer break is needed to
				// stop the id loop as well.
				if (foundSurvey) {
					break;
				}
			}

			if (foundSurvey) {

				// Add a section header text view
				View childHeader = inflater.inflate(R.layout.detail_header_view, surveysLayout, false);

				TextView headerTextView = (TextView) childHeader.findViewById(R.id.headerTextView);
				headerTextView.setText(menuItemObject.surveyText + ":");
				headerTextView.setTextColor(getBusiness().primaryColor);

				UniversalMethods.setCustomFontTrebuchet(getActivity(), headerTextView);

				surveysLayout.addView(childHeader);

				// Add a line break view
				LinearLayout divider = new LinearLayout(getActivity());
				// The divider is one density-independent pixel tall; the cast truncates the
				// density, so 2.0 gives 2 px and 1.5 gives 1 px.
				divider.setBackgroundColor(Color.parseColor("#d9d9d9"));

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDisplayMetrics().density);
				divider.setLayoutParams(params);

				surveysLayout.addView(divider);

			}

			// The second pass adds one row per listed survey id that has not been taken. The break
			// stops after the first untaken match, so repeated entries with the same id in
			// surveyItems still produce a single row.
			for (int i = 0; i < menuItemObject.surveysArray.size(); i++) {
				String surveyId = menuItemObject.surveysArray.get(i);

				for (SurveyItem survey : getBusiness().surveyItems) {

					if (survey.theId.equalsIgnoreCase(surveyId)) {
						if (survey.userHasTakenSurvey(getActivity(), false) == false) {
							View child = inflater.inflate(R.layout.detail_action_arow_view, surveysLayout, false);

							RelativeLayout layoutButton = (RelativeLayout) child.findViewById(R.id.detailButton);

							TextView detailTextView = (TextView) child.findViewById(R.id.detailTextView);
							detailTextView.setText(survey.title);
							detailTextView.setTextColor(getBusiness().primaryColor);
							UniversalMethods.setCustomFontTrebuchet(getActivity(), detailTextView);

							final SurveyItem currSurveyItem = survey;

							layoutButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Checked again at tap time because the survey may have been
									// taken since the row was built.
									if (currSurveyItem.userHasTakenSurvey(getActivity(), false) == false) {

										SurveyItemIntroFragment surveyItemIntroFragment = SurveyItemIntroFragment.newInstance((MainFragmentActivity) getActivity(), currentSection, false, currSurveyItem, true);

										// The factory result is null-checked before pushing, so a
										// null result leaves the screen unchanged.
										if (surveyItemIntroFragment != null) {
											UniversalMethods.pushToFragment(getActivity(), surveyItemIntroFragment);
										}
									} else {
										UniversalMethods.showAlert(getActivity(), "You have already taken this survey.");
									}
								}
							});

							surveysLayout.addView(child);
							break;
						}
					}
				}
			}
		}

		View locationView = view.findViewById(R.id.locationView);

		boolean showFindThisAtInfo = false;
		// The location row needs both the global-menu flag and a resolved location; otherwise it
		// is hidden.
		if (fromGlobalMenuSection && location != null) {
			ImageView arrow2 = (ImageView) view.findViewById(R.id.arrow2);
			arrow2.setColorFilter(Color.WHITE);
			showFindThisAtInfo = true;
			locationTextView.setText(location.name);

			locationView.setBackgroundColor(getBusiness().primaryColor);

			locationView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					LocationsFragment.openLocation(getActivity(), getBusiness(), location, currentSection, true);
				}
			});
		}

		if (showFindThisAtInfo) {
			locationView.setVisibility(View.VISIBLE);
		} else {
			locationView.setVisibility(View.GONE);
		}

		View photoSliderHolder = view.findViewById(R.id.photoSliderHolder);
		View shareLayout = view.findViewById(R.id.shareLayout);
		// The generic share button appears only when the social area is not shown and a picture
		// exists. The tinted circle drawable replaces the plain color background set just before
		// it.
		if (noShareLayout && menuItemPicture.length() > 0) {
			shareLayout.setBackgroundColor(getBusiness().primaryColor);
			Resources res = getResources();
			Drawable drawable;
			drawable = res.getDrawable(R.drawable.circle);
			drawable.setColorFilter(getBusiness().primaryColor, PorterDuff.Mode.SRC_ATOP);
			shareLayout.setBackgroundDrawable(drawable);
			shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");

					// If no URI is available, the chooser still opens for the image type, just
					// without an attached stream.
					Uri bmpUri = null;
					if (menuItemObject.imagesArray != null && menuItemObject.imagesArray.size() > 0) {
						try {
							bmpUri = UniversalMethods.getLocalBitmapUri(getActivity(), (ReusedImageView) photoSlider.findViewWithTag(photoSlider.getCurrentItem()));
						} catch (Exception e) {

						}
					} else {
						bmpUri = UniversalMethods.getLocalBitmapUri(getActivity(), menuImageView);
					}

					if (bmpUri != null) {
						share.putExtra(Intent.EXTRA_STREAM, bmpUri);
					}

					startActivity(Intent.createChooser(share, "Share Menu Item"));
				}
			});
		} else {
			shareLayout.setVisibility(View.GONE);
		}

		if (menuItemPicture.length() > 0 || (menuItemObject.imagesArray != null && menuItemObject.imagesArray.size() > 0)) {

			// Gallery of Photos
			if (menuItemObject.imagesArray != null && menuItemObject.imagesArray.size() > 0) {
				// show the view pages
				if (mHandler != null) {
					mHandler.removeCallbacks(mStatusChecker);
				} else {
					mHandler = new Handler();
				}
				photoSlider = (ViewPager) view.findViewById(R.id.photoSlider);
				menuImageView.setVisibility(View.GONE);

				// The first dot comes from the layout and is re-added after the holder is cleared;
				// dots for images 2 onward are created here. Four images give the layout dot plus
				// three new ones.
				dotsArray = new ArrayList<ReusedImageView>();
				ReusedImageView firstDot = (ReusedImageView) view.findViewById(R.id.firstPageDot);
				dotsArray.add(firstDot);
				LinearLayout pageControlHolder = (LinearLayout) view.findViewById(R.id.pageControlHolder);
				pageControlHolder.removeAllViews();

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 5, 5, 5);

				pageControlHolder.addView(firstDot, params);
				for (int i = 1; i < menuItemObject.imagesArray.size(); i++) {

					ReusedImageView pageDot = new ReusedImageView(getActivity());
					pageDot.setImageResource(R.drawable.small_gray_circle);

					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params1.setMargins(5, 5, 5, 5);
					pageControlHolder.addView(pageDot, params1);
					dotsArray.add(pageDot);
				}

				// With a single image the page indicator is hidden, although the pager still shows
				// that image.
				if (menuItemObject.imagesArray.size() <= 1) {
					pageControlHolder.setVisibility(View.GONE);
				}

				photoSliderHolder.setVisibility(View.VISIBLE);

				adapter = new ImagePagerAdapter();
				photoSlider.setAdapter(adapter);
				photoSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {

						// isAutoScroll is true only while mStatusChecker changes the page. A
						// manual swipe therefore cancels and re-posts the timer, so the next
						// automatic advance waits a full interval after the swipe.
						if (isAutoScroll == false) {
							mHandler.removeCallbacks(mStatusChecker);
						}
						for (int i = 0; i < dotsArray.size(); i++) {
							ReusedImageView dot = dotsArray.get(i);
							if (position == i) {
								dot.setImageResource(R.drawable.small_white_circle);
							} else {
								dot.setImageResource(R.drawable.small_gray_circle);
							}
						}

						if (isAutoScroll == false) {
							mHandler.postDelayed(mStatusChecker, mInterval);
						}
					}
				});

				// Asks parent views not to intercept touch events, so horizontal swipes reach the
				// pager inside scrolling content.
				photoSlider.requestDisallowInterceptTouchEvent(true);
				// Starts the automatic-advance loop, which keeps running until onDestroy removes
				// it.
				mHandler.postDelayed(mStatusChecker, mInterval);

				return;
			} else {
				photoSliderHolder.setVisibility(View.GONE);
				menuImageView.setVisibility(View.VISIBLE);
				menuImageView.setImageWithName(menuItemPicture);
			}
		} else {
			photoSliderHolder.setVisibility(View.GONE);
			menuImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Read by onPageSelected to tell timer-driven page changes from the user's.
	 */
	boolean isAutoScroll = false;
	private Handler mHandler;
	/**
	 * Delay in milliseconds between automatic page advances.
	 */
	private int mInterval = 5000; // 5 seconds
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			try {

				isAutoScroll = true;
				// Advances one page and wraps to the start: with 3 images and page 2 shown,
				// nextPage is 3, which is at least 3, so it becomes 0.
				int nextPage = photoSlider.getCurrentItem() + 1;
				if (nextPage >= menuItemObject.imagesArray.size()) {
					nextPage = 0;
				}
				photoSlider.setCurrentItem(nextPage, true);

			} finally {
				// The finally block resets the flag and reposts even if the page change throws,
				// which keeps the loop alive until onDestroy removes the callback.
				isAutoScroll = false;
				mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Removing the callback stops the self-reposting loop. Nulling the handler makes the next
		// gallery load create a new one.
		if (mHandler != null) {
			mHandler.removeCallbacks(mStatusChecker);
			mHandler = null;
		}

		super.onDestroy();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reports zero pages when the item has no image list.
			return menuItemObject.imagesArray != null ? menuItemObject.imagesArray.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the page view itself, which is what instantiateItem
			// returns.
			return view == ((ReusedImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ReusedImageView imageView = new ReusedImageView(getActivity());

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Each page loads the photo name of the image entry at its own position.
			imageView.setImageWithName(menuItemObject.imagesArray.get(position).photo);
			// Pages are added at child index 0, so the share buttons find the shown page by this
			// tag rather than by child order.
			imageView.setTag(position);

			((ViewPager) container).addView(imageView, 0);
			// Returned as the key object that isViewFromObject and destroyItem receive.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ReusedImageView) object);
		}

	}
}
