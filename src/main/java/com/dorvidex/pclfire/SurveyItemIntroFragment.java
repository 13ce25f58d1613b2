/*
 * Shows one survey's title, description and question count. When the start button is tapped, it
 * opens the screen that runs the survey: the question flow for blank or "questions" types, a
 * locations list for "topLocation", or a tabbed menu for "topBeer" and "topMenu". The survey item
 * and skipMoreSurveys travel through the arguments bundle and are restored in onCreateView before
 * loadPage reads them. newInstance can skip this screen entirely, so its result may be null.
 */
package com.dorvidex.pclfire;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.models.SurveyItem;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyItemIntroFragment extends CustomFragment {

	private static final long serialVersionUID = -2834868228737024920L;
	private SurveyItem item;
	private boolean skipMoreSurveys = false;

	/*
	 * Creates a new instance of this fragment
	 */
	public static SurveyItemIntroFragment newInstance(FragmentActivity activity, Section sectionObject, boolean ignorePageUpdates, SurveyItem surveyItem, boolean skipMoreSurveys) {
		// When this check is true, the intro is skipped: the question fragment is pushed at once
		// and null is returned, so callers must check the result before pushing it.
		if (surveyItem.userHasTakenSurvey(activity, false)) {
			UniversalMethods.pushToFragment(activity, SurveyItemFragment.newInstance(sectionObject, false, surveyItem, skipMoreSurveys));
			return null;
		} else {
			SurveyItemIntroFragment f = new SurveyItemIntroFragment();

			Bundle args = new Bundle();
			args.putSerializable("section", sectionObject);
			args.putBoolean("ignorePageUpdates", ignorePageUpdates);
			args.putSerializable("surveyItem", surveyItem);
			args.putBoolean("skipMoreSurveys", skipMoreSurveys);
			f.setArguments(args);

			return f;
		}
	}

	// ===========================================
	// Fragment Lifecycle Methods
	// ===========================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle b = this.getArguments();
		if (b != null) {
			// Any exception while reading the arguments is swallowed, which leaves the defaults:
			// skipMoreSurveys false and item unset.
			try {
				skipMoreSurveys = b.getBoolean("skipMoreSurveys");

				Serializable surveySerializable = b.getSerializable("surveyItem");
				if (surveySerializable != null) item = (SurveyItem) surveySerializable;
			} catch (Exception e) {
			}
		}

		View v = inflater.inflate(R.layout.surveyitemintro_fragment, container, false);

		// Setup Page
		this.setupPage(item.title, null, true, false);

		this.loadPage(v);

		return v;
	}

	// ===========================================
	// Page Drawing Methods
	// ===========================================

	public void loadPage(View theView) {
		// Setup Labels
		TextView titleTextView = (TextView) theView.findViewById(R.id.titleTextView);
		TextView descriptionTextView = (TextView) theView.findViewById(R.id.descriptionTextView);
		TextView questionsCountTextView = (TextView) theView.findViewById(R.id.questionsCountTextView);
		TextView startSurveyWordTextView = (TextView) theView.findViewById(R.id.startSurveyWordTextView);

		// Styles
		UniversalMethods.setCustomFontTrebuchet(this.getActivity(), titleTextView, startSurveyWordTextView);
		UniversalMethods.setCustomFontAvenir(this.getActivity(), descriptionTextView, questionsCountTextView);
		titleTextView.setTextColor(this.getBusiness().primaryColor);

		// Content
		titleTextView.setText(item.title);
		descriptionTextView.setText(item.description);
		descriptionTextView.setLinkTextColor(this.getBusiness().primaryColor);
		// A null, empty or "questions" type (in any case) counts as a question survey. For
		// example, 1 question shows "1 Question" and 3 show "3 Questions". Any other type shows
		// "Select Favorite".
		if (item.type == null || item.type.length() == 0 || item.type.equalsIgnoreCase("questions")) {
			if (item.surveyQuestions.size() == 1) {
				questionsCountTextView.setText("1 Question");
			} else {
				questionsCountTextView.setText(item.surveyQuestions.size() + " Questions");
			}
		} else {
			questionsCountTextView.setText("Select Favorite");
		}
		startSurveyWordTextView.setTextColor(this.getBusiness().primaryColor);

		// Setup Listeners
		theView.findViewById(R.id.startSurveyButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This repeats the label test above so that the label and the action agree. A type
				// outside the four handled here does nothing when tapped.
				if (item.type == null || item.type.length() == 0 || item.type.equalsIgnoreCase("questions")) {
					UniversalMethods.pushToFragment(SurveyItemIntroFragment.this.getActivity(), SurveyItemFragment.newInstance(currentSection, false, item, skipMoreSurveys));
				} else if (item.type.equalsIgnoreCase("topLocation")) {
					Section globalLocationsSection = null;

					// The first template "9" section in sectionArray order is used. If there is
					// none, the tap does nothing.
					for (Section section : getBusiness().sectionArray) {
						if (section.template_id.equalsIgnoreCase("9")) {
							// This is a suitable section to use
							globalLocationsSection = section;
							break;
						}
					}

					if (globalLocationsSection != null) {
						LocationsFragment f = LocationsFragment.newInstance(globalLocationsSection, false, item);

						UniversalMethods.pushToFragment(getActivity(), f);
					}
				} else if (item.type.equalsIgnoreCase("topBeer")) {
					Section globalMenuSection = null;

					for (Section section : getBusiness().sectionArray) {
						// The first section with template "18" that also reports isGlobalMenu is
						// used. If there is none, the tap does nothing.
						if (section.template_id.equalsIgnoreCase("18") && section.isGlobalMenu()) {
							// This is a suitable section to use
							globalMenuSection = section;
							break;
						}
					}

					if (globalMenuSection != null) {
						ArrayList<CustomFragment> tabArray = new ArrayList<CustomFragment>();

						// Get Categories For Constructing Tabbed Menu
						for (SectionCategory currCategory : globalMenuSection.getCategoryArray(getActivity())) {
							CustomFragment currFragment = MenusFragment.newInstance(globalMenuSection, true, currCategory, null, item);
							tabArray.add(currFragment);
						}

						// Check That The Filtered Category Is Still Available (Has Not Been Filtered Out)
						if (item.category_idFilter != null && item.category_idFilter.length() > 0) {
							boolean foundMatchingCategory = false;

							for (SectionCategory targetMenuSectionCategory : globalMenuSection.getCategoryArray(getActivity())) {
								if (targetMenuSectionCategory.theId.equalsIgnoreCase(item.category_idFilter)) {
									foundMatchingCategory = true;
									break;
								}
							}

							if (!foundMatchingCategory) {
								// Let user know the survey is not active

								UniversalMethods.showAlert(getActivity(), "Sorry, this survey is currently closed.");

								// Do not push to the fragment
								return;
							}
						}

						// The tabs are passed on as a new list copied from tabArray.
						ArrayList<CustomFragment> familyFragmentsToDisplay = new ArrayList<CustomFragment>(tabArray);
						ScrollingCategoryFragment f = ScrollingCategoryFragment.newInstance(globalMenuSection, false, "Choose", null, familyFragmentsToDisplay, item);

						UniversalMethods.pushToFragment(getActivity(), f);
					}
				} else if (item.type.equalsIgnoreCase("topMenu")) {
					Section globalMenuSection = null;

					for (Section section : getBusiness().sectionArray) {
						if (section.template_id.equalsIgnoreCase("18") && section.isGlobalMenu()) {
							// This is a suitable section to use
							globalMenuSection = section;
							break;
						}
					}

					if (globalMenuSection != null) {
						// The menu is built from a section derived for the "NonBeer" set id. Its
						// category list is replaced with an empty list before getCategoryArray is
						// asked for the categories.
						Section nonBeerSection = globalMenuSection.createNewSectionBasedOnSectionSetId("NonBeer");
						nonBeerSection.sectionCategoryArray = new ArrayList<SectionCategory>();

						ArrayList<CustomFragment> tabArray = new ArrayList<CustomFragment>();

						// Get Categories For Constructing Tabbed Menu
						for (SectionCategory currCategory : nonBeerSection.getCategoryArray(getActivity())) {
							CustomFragment currFragment = MenusFragment.newInstance(nonBeerSection, true, currCategory, null, item);
							tabArray.add(currFragment);
						}

						// Unlike the topBeer path, no category filter check is made here before
						// pushing.
						ArrayList<CustomFragment> familyFragmentsToDisplay = new ArrayList<CustomFragment>(tabArray);
						ScrollingCategoryFragment f = ScrollingCategoryFragment.newInstance(nonBeerSection, false, "Choose", null, familyFragmentsToDisplay, item);

						UniversalMethods.pushToFragment(getActivity(), f);
					}
				}
			}
		});
	}
}
