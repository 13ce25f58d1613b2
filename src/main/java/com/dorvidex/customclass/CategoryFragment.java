/*
 * Builds a row of up to three category tabs for a section and reports the chosen category to
 * subclasses. onCreate reads a preselected category from the fragment arguments. loadCategoryView
 * then either forwards that category at once and hides the row, or collects the section's active
 * categories, sorts them by position, may insert a synthetic "all" entry, and fills the tabs. Each
 * tab click goes through sectionPressed, which recolours the tabs and passes the matching
 * categoryArray entry to the abstract categoryButtonSelected, so loadCategoryView must run before
 * any click.
 */
package com.dorvidex.customclass;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.models.SectionCategory;
import com.dorvidex.pclfire.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class CategoryFragment extends CustomFragment {
	/**
	 * Called from sectionPressed with the tapped entry.
	 */
	public abstract void categoryButtonSelected(SectionCategory category);
	/**
	 * Called once from loadCategoryView when a category was preselected through the arguments; the
	 * container is passed as the view.
	 */
	public abstract void categoryButtonSelected(SectionCategory category, View loadView);
	
	/**
	 * Tabs in display order, where index 0 to 2 matches the first to third TextView; rebuilt on
	 * every loadCategoryView call.
	 */
	private ArrayList<SectionCategory> categoryArray;
	private static final long serialVersionUID = 8380075143364502995L;
	
	/**
	 * Preselected category from the "categoryObject" argument; when set, loadCategoryView builds
	 * no tabs.
	 */
	public SectionCategory categoryObject;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = this.getArguments();
		
		if (b != null) {
			// Any exception while reading or casting the argument is swallowed, leaving
			// categoryObject null so the tabs are built normally.
			try {
				Serializable serializableObject = b.getSerializable("categoryObject");
				
				if (serializableObject!=null) {
					this.categoryObject = (SectionCategory)serializableObject;
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public View loadCategoryView(LayoutInflater inflater, ViewGroup container) {
		View loadedView = inflater.inflate(R.layout.category_fragment, container, false);
		
		this.categoryArray = new ArrayList<SectionCategory>();
		
		if (this.categoryObject != null) {
			categoryButtonSelected(this.categoryObject, container);
			loadedView.setVisibility(View.GONE);
		} else {
			if (this.currentSection != null) {
				for (SectionCategory currCategory : this.currentSection.getCategoryArray(getActivity())) {
					// Only entries whose isActive is exactly "yes" become tabs.
					if (currCategory.isActive.equals("yes")) {
						this.categoryArray.add(currCategory);
					}
				}
				
				sortCategories();
				
				// The all entry depends on the section's full list, inactive entries included: it
				// is added unless that list is empty or has exactly three entries, so four
				// categories with two active give two tabs plus all.
				if (this.currentSection.getCategoryArray(getActivity()).size() != 0 && this.currentSection.getCategoryArray(getActivity()).size() != 3) {
					SectionCategory allCategory = new SectionCategory();
					allCategory.name = this.currentSection.allCategoryName;
					// theId "-1" and position -1 mark the synthetic entry; the highlight check
					// further down relies on this id.
					allCategory.theId = "-1";
					allCategory.position = -1;

					if (this.currentSection.allCategoryPosition > 0) {
						try {
							int indexPosition = 0;
							
							// Puts the all entry before the first category whose position is not
							// below allCategoryPosition: with positions 1, 3, 5 and
							// allCategoryPosition 4 the index ends at 2, giving 1, 3, all, 5.
							for (int i=0; i<this.categoryArray.size(); i++) {
								SectionCategory currCategory = this.categoryArray.get(i);
								
								if (this.currentSection.allCategoryPosition > currCategory.position) {
									indexPosition = i+1;
								} else {
									if (currCategory.position >= currCategory.position) {
										indexPosition = i;
										break;
									}
								}
							}
							
							this.categoryArray.add(indexPosition, allCategory);
						} catch (Exception e) {
							// If placement throws, the all entry goes first, as it does when
							// allCategoryPosition is zero or negative.
							this.categoryArray.add(0,  allCategory);
						}
					} else {
						this.categoryArray.add(0,  allCategory); 
					}
				}
				
				// Four or more entries, or none, hide the whole row because only three tabs exist.
				if (this.categoryArray.size() > 3 || this.categoryArray.size() <= 0) {
					loadedView.setVisibility(View.GONE);
					return loadedView;
				}
				
				TextView sectionOneTextView = (TextView) loadedView.findViewById(R.id.sectionOneCategoryTextView);
				TextView sectionTwoTextView = (TextView) loadedView.findViewById(R.id.sectionTwoCategoryTextView);
				TextView sectionThreeTextView = (TextView) loadedView.findViewById(R.id.sectionThreeCategoryTextView);
				
				SectionCategory sectionOneCategory = categoryArray.get(0);
				
				sectionOneTextView.setText(sectionOneCategory.name);
				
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

				sectionOneTextView.setBackgroundColor(Color.parseColor("#80000000")); // translucent black
				sectionTwoTextView.setBackgroundColor(Color.parseColor("#80000000")); // translucent black
				sectionThreeTextView.setBackgroundColor(Color.parseColor("#80000000")); // translucent black
				
				// The first tab starts highlighted only when it is the all entry; otherwise no tab
				// is highlighted until a click.
				if (sectionOneCategory.theId.equals("-1")) {
					sectionOneTextView.setBackgroundColor(getBusiness().primaryColor);
				}
				
				// The default branch covers exactly three items, since larger and empty lists
				// returned earlier; a single item shows only the first tab.
				switch (categoryArray.size()) {
				case 1:
					sectionTwoTextView.setVisibility(View.GONE);
					sectionThreeTextView.setVisibility(View.GONE);
					
					break;
				case 2:
					SectionCategory sectionTwoCategory = categoryArray.get(1);
					
					sectionTwoTextView.setText(sectionTwoCategory.name);
					
					loadedView.findViewById(R.id.sectionThreeCategoryTextView).setVisibility(View.GONE);
					
					break;
				default:
					SectionCategory sectionTwoCategory1 = categoryArray.get(1);
					
					sectionTwoTextView.setText(sectionTwoCategory1.name);
					
					SectionCategory sectionThreeCategory = categoryArray.get(2);
					
					sectionThreeTextView.setText(sectionThreeCategory.name);
					
					break;
				}
			} else {
				loadedView.setVisibility(View.GONE);
			}
		}
		
		return loadedView;
	}
	
	/**
	 * Sorts ascending by position; it runs before the all entry is inserted, so the index search
	 * sees a sorted list.
	 */
	public void sortCategories() {
		Collections.sort(this.categoryArray, new Comparator<SectionCategory>() {
			public int compare(SectionCategory c1, SectionCategory c2) {
				return c1.position - c2.position;
			}
		});
	}
	
	public void sectionPressed(int theInt) {
		// Views are looked up through the activity, not the inflated view, so the tab row must
		// already be attached.
		TextView sectionOneTextView = (TextView) getActivity().findViewById(R.id.sectionOneCategoryTextView);
		TextView sectionTwoTextView = (TextView) getActivity().findViewById(R.id.sectionTwoCategoryTextView);
		TextView sectionThreeTextView = (TextView) getActivity().findViewById(R.id.sectionThreeCategoryTextView);
		
		sectionOneTextView.setBackgroundColor(Color.parseColor("#80000000")); // translucent black
		sectionTwoTextView.setBackgroundColor(Color.parseColor("#80000000")); // translucent black
		sectionThreeTextView.setBackgroundColor(Color.parseColor("#80000000")); // translucent black
		
		switch (theInt) {
		case 0:
			sectionOneTextView.setBackgroundColor(getBusiness().primaryColor);
			
			break;
		case 1:
			sectionTwoTextView.setBackgroundColor(getBusiness().primaryColor);
			
			break;
		// Any index other than 0 or 1 highlights the third tab; the click listeners pass only 0, 1
		// or 2.
		default:
			sectionThreeTextView.setBackgroundColor(getBusiness().primaryColor);
			
			break;
		}
		
		// Hidden tabs receive no clicks, so theInt is always a valid index into categoryArray.
		categoryButtonSelected(categoryArray.get(theInt));
	}
}
