/*
 * Shows a business's menu items for one section as a list that can be narrowed by a category, by a
 * subcategory picked in a spinner and by a search string, and it can also act as a picker that
 * answers a survey question. onCreateView reads the arguments and attaches the broadcast
 * receivers. It then wires ListViewAdapter to the list and calls reloadListView, which rebuilds
 * activeArray; the adapter renders each entry as a header, as the older row layout, or through
 * setUpUpdatedMenuCellView for version "2" sections. Tapping a row saves the list's scroll
 * position into the static lastIndex/lastTop, and onResume restores it once. Checkbox ticks live
 * in stored booleans keyed by business, section and item ids, and each change is announced with a
 * local broadcast.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvidex.customclass.CategoryFragment;
import com.dorvidex.customclass.CustomBroadCastReceiver;
import com.dorvidex.customclass.HTMLTagHandler;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.ScrollPassingListView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Business;
import com.dorvidex.models.Location;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.MenuItemPrice;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.models.SectionCustomization;
import com.dorvidex.models.SubCategory;
import com.dorvidex.models.SurveyItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MenusFragment extends CategoryFragment
{
	private static final long serialVersionUID = -2707200174120900873L;
	/**
	 * Reads activeArray directly, so every change to that list must be followed by
	 * notifyDataSetChanged on this adapter.
	 */
	public ListViewAdapter listViewAdapter;
	public ScrollPassingListView lv;
	/**
	 * Rows currently on screen, in display order; when checkAddHeaderText adds a synthetic header
	 * item, it comes first.
	 */
	private ArrayList<MenuItem> activeArray = new ArrayList<MenuItem>();

	/**
	 * Stays null until the spinner reports a selection; once set, reloadListView keeps only items
	 * listed in its objectArray, unless its id is "-1".
	 */
	SubCategory selectedSubCategory = null;

	/**
	 * Passes a null survey, so no "surveyItem" key is written and the fragment opens in normal,
	 * non-survey mode.
	 */
	public static MenusFragment newInstance(Section section, boolean ignorePageUpdates, SectionCategory categoryObject,Location locationObject)
	{
		return MenusFragment.newInstance(section, ignorePageUpdates, categoryObject, locationObject,null);
	}

	/**
	 * categoryObject is set on the field right away and also stored in the arguments bundle; the
	 * "surveyItem" key is written only for a non-null survey, because onCreateView uses the key's
	 * presence to switch on survey mode.
	 */
	public static MenusFragment newInstance(Section section, boolean ignorePageUpdates, SectionCategory categoryObject,Location locationObject,SurveyItem surveyItem)
	{
		MenusFragment f = new MenusFragment();
		f.categoryObject = categoryObject;
		Bundle args = new Bundle();
		args.putSerializable("section", section);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		args.putSerializable("categoryObject", categoryObject);
		args.putSerializable("locationObject", locationObject);
		if(surveyItem != null)
		{
			args.putSerializable("surveyItem", surveyItem);			
		}
		f.setArguments(args);

		return f;
	}

	/**
	 * When non-null, this only changes the third flag that loadPage passes to setupPage.
	 */
	private Location locationObject;
	private SurveyItem surveyItem;
	/**
	 * True only when the arguments carried a "surveyItem"; it then changes the page title, which
	 * rows respond to taps, and the reloadListView filtering for the "NonBeer" section.
	 */
	private boolean isSurveyQuestion;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle b = this.getArguments();
		if(b != null)
		{
			// A failed cast is swallowed here, so the fields keep their defaults and the fragment
			// opens in normal mode.
			try
			{
				Serializable serializedLocation = b.getSerializable("locationObject");
				if(serializedLocation != null)
				{
					locationObject = (Location) serializedLocation;				
				}
				Serializable serializedSurvey = b.getSerializable("surveyItem");
				if(serializedSurvey != null)
				{
					surveyItem = (SurveyItem) serializedSurvey;	
					isSurveyQuestion = true;
				}				
			}
			catch (Exception e){}			
		}
		View v = inflater.inflate(R.layout.menu_fragment, container, false);

		// The "reloadMenuTables" receiver is attached only when rows can show checkboxes or
		// like/dislike buttons; checkBoxPressed sends that broadcast. The contents receiver is
		// always attached, and onDetach detaches both.
		if((currentSection.customizations.length()>0 && currentSection.customizations.contains("checkbox")) || 
				(currentSection.getMenuLikeDislikeSettings(MenusFragment.this.getActivity()) != null))
		{
			reloadReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(reloadReceiver,getActivity(),this,"MenusFragment","reloadMenuTables");
		}

		reloadContentsReceiver = CustomBroadCastReceiver.createAttachBroadcastReceiver(reloadContentsReceiver,getActivity(),this,"ReloadMenuTableViewContents","ReloadMenuTableViewContents");

		// The adapter must exist before reloadListView runs, because reloadListView calls
		// notifyDataSetChanged on it.
		this.lv = (ScrollPassingListView) v.findViewById(R.id.menuListView);
		this.listViewAdapter = new ListViewAdapter();
		this.lv.setAdapter(this.listViewAdapter);
		this.reloadListView();

		this.loadPage(v);

		View headerLayout = v.findViewById(R.id.headerLayout);
		// The spinner header appears only for a category that has at least one subcategory; in
		// every other case it is hidden.
		if(categoryObject != null)
		{
			if(categoryObject.subCategoriesArray.size()>0)
			{
				headerLayout.setBackgroundColor(this.getBusiness().primaryColor);

				final Spinner spinner = (Spinner) headerLayout.findViewById(R.id.spinner1);

				List<String> list = new ArrayList<String>();
				// Labels keep the order of subCategoriesArray, so the spinner position received in
				// onItemSelected indexes the same list.
				for(int i = 0;i<categoryObject.subCategoriesArray.size();i++)
				{
					SubCategory obj =categoryObject.subCategoriesArray.get(i);
					list.add(obj.name);
				}

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(dataAdapter);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
					{
						// Android's Spinner also reports its initial selection, so the first
						// subcategory becomes the active filter soon after the view is created.
						selectedSubCategory = categoryObject.subCategoriesArray.get(arg2);
						reloadListView();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) 
					{

					}
				});

			}
			else
			{
				headerLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			headerLayout.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * An empty value disables the search filter in isFoundMenuItem.
	 */
	public String currentSearchValue = "";

	/**
	 * An item matches when the search is empty, when its title contains the search text, or when
	 * the name of its location contains it; both checks are case-insensitive. For example, the
	 * search "ale" matches the title "Pale Ale". An item with no location fails whenever its title
	 * does not match.
	 */
	public boolean isFoundMenuItem(MenuItem obj)
	{
		boolean found = true;
		if(currentSearchValue.length()==0)
		{

		}
		else if(obj.title.toLowerCase(Locale.US).contains(currentSearchValue.toLowerCase(Locale.US)))
		{

		}
		else
		{
			Location tempLocation = obj.getMenuItemLocation(this.getBusiness());
			if(tempLocation!=null)
			{
				if(tempLocation.name.toLowerCase(Locale.US).contains(currentSearchValue.toLowerCase(Locale.US)))
				{

				}
				else
				{
					found = false;
				}
			}
			else
			{
				found = false;
			}
		}
		return found;
	}

	/**
	 * Rebuilds activeArray from all of the business's menu items. An item must pass the section
	 * check, then the category check, then the subcategory check and finally the search; a failure
	 * at any step skips it.
	 */
	public void reloadListView()
	{
		this.activeArray.clear();
		// The adapter is told about the cleared list before refilling, so the list never reads
		// positions that no longer exist.
		this.listViewAdapter.notifyDataSetChanged();

		// Runs after the clear and before the item loop, so any header ends up as the first row.
		this.checkAddHeaderText();

		for(int i = 0;i<this.getBusiness().menuItemArray.size();i++)
		{

			MenuItem checkObject = this.getBusiness().menuItemArray.get(i);

			// An item passes the section check when it belongs to every section ("-1"), when it
			// belongs to this section, or, for a global menu, when it is in the beer menu. That
			// last route is closed in survey mode on the "NonBeer" section.
			if(checkObject.section_id.equalsIgnoreCase("-1") || checkObject.section_id.equalsIgnoreCase(currentSection.theId) || (currentSection.isGlobalMenu() && checkObject.isInBeerMenu(this.getBusiness()) && !(isSurveyQuestion && currentSection.theId.equalsIgnoreCase("NonBeer"))))
			{

			}
			else
			{
				// Survey mode on "NonBeer" takes items that fail the section check but are not in
				// the beer menu, checking them only against the search, so the category and
				// subcategory filters never apply to them.
				if(isSurveyQuestion && currentSection.theId.equalsIgnoreCase("NonBeer") && checkObject.isInBeerMenu(this.getBusiness()) == false)
				{
					if(this.isFoundMenuItem(checkObject))
					{
						this.activeArray.add(checkObject);
					}
				}
				continue;
			}

			if(categoryObject != null)
			{
				// A category with id "-1" lets every item through; any other category keeps only
				// the ids listed in its objectArray.
				if((categoryObject.objectArray != null && categoryObject.objectArray.contains(checkObject.theId)) || categoryObject.theId.equals("-1"))
				{

				}
				else
				{
					continue;					
				}
			}

			if(selectedSubCategory != null)
			{
				// The subcategory "-1" acts as "all"; any other subcategory drops items missing
				// from its objectArray.
				if(selectedSubCategory.theId.equalsIgnoreCase("-1") == false && selectedSubCategory.objectArray.contains(checkObject.theId) == false)
				{
					continue;
				}
			}

			if(this.isFoundMenuItem(checkObject))
			{
				this.activeArray.add(checkObject);
			}
		}

		this.listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Reapplying the category triggers a fresh reloadListView. The saved scroll position is
	 * restored once and then reset to -1, so a later resume does not jump again.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if(this.categoryObject != null)
		{
			this.categoryButtonSelected(this.categoryObject);
		}

		this.listViewAdapter.notifyDataSetChanged();

		if(this.lastIndex!=-1 || this.lastTop!=-1)
		{
			ListView listView = (ListView) this.getView().findViewById(R.id.menuListView);
			listView.setSelectionFromTop(this.lastIndex, this.lastTop);  
			this.lastIndex=-1;
			this.lastTop=-1;
		}
	}

	/**
	 * In survey mode the title becomes "Choose" and setupPage gets false as its fifth flag; its
	 * third flag is true only when a location was passed in.
	 */
	public void loadPage(View view)
	{
		if(view != null)
		{
			String pageTitle = this.currentSection.name;
			if(isSurveyQuestion)
			{
				pageTitle = "Choose";
			}
			if(this.locationObject != null)
			{
				this.setupPage(pageTitle,this.currentSection.theId,true,true,!isSurveyQuestion,false,"","");
			}
			else
			{
				this.setupPage(pageTitle,this.currentSection.theId,false,true,!isSurveyQuestion,false,"","");				
			}
			this.listViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * getItem always returns null, so callers must use the position with activeArray instead.
	 */
	public class ListViewAdapter extends BaseAdapter implements Serializable
	{
		private static final long serialVersionUID = -3452791660068035806L;

		public int getCount()
		{
			return activeArray==null ? 0:activeArray.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("RtlHardcoded")
		public View getView(final int position, View convertView, ViewGroup parent)
		{ 

			// getActivity() must be non-null here, so rows can only be built while the fragment is
			// attached.
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MenuItem obj = activeArray.get(position);

			View rowView;

			// Header rows never reuse convertView and are inflated fresh each time. They share the
			// single grow flag: when the section uses expandable headers, tapping a header flips
			// grow and redraws the whole list.
			if(obj.isHeader)
			{
				// While grow is false, the header is built with the extra true argument and a tap
				// sets grow to true; once grow is true, the plain header is built and a tap sets
				// it back to false.
				if(grow == false && currentSection.usesExpandableHeaders())
				{
					rowView = obj.setUpHeaderCell(inflater, parent,true);

					rowView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							grow = true;
							listViewAdapter.notifyDataSetChanged();
						}
					});

				}
				else
				{
					rowView = obj.setUpHeaderCell(inflater, parent);
					if(currentSection.usesExpandableHeaders())
					{
						rowView.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								grow = false;
								listViewAdapter.notifyDataSetChanged();
							}
						});	
					}
				}

				return rowView;
			}
			else
			{
				// Item rows reuse convertView. For non-"2" sections, a recycled view whose id is
				// not menuitem_item_original, such as one inflated from the other layout, is
				// thrown away and inflated again, so the lookups below find their child views.
				View baseView = convertView;				

				if(baseView==null)
				{

					if(currentSection.version.equalsIgnoreCase("2"))
					{
						baseView = inflater.inflate(R.layout.menuitem_item, parent, false);
					}
					else
					{
						baseView = inflater.inflate(R.layout.menuitem_item_original, parent, false);						
					}
				}
				else if(currentSection.version.equalsIgnoreCase("2") == false && baseView.getId() != R.id.menuitem_item_original)
				{
					baseView = inflater.inflate(R.layout.menuitem_item_original, parent, false);
				}			

				if(currentSection.version.equalsIgnoreCase("2"))
				{
					// Version "2" rows are filled by the static builder; it receives the list so
					// its tap handlers can save the scroll position.
					baseView = MenusFragment.setUpUpdatedMenuCellView((MainFragmentActivity) getActivity(),baseView, obj,currentSection,getBusiness(),isSurveyQuestion,position,surveyItem,(ListView) MenusFragment.this.getView().findViewById(R.id.menuListView));
				}
				else
				{
					TextView titleTextView = (TextView) baseView.findViewById(R.id.menuTitleTextView);						
					TextView descriptionTextView = (TextView) baseView.findViewById(R.id.menuDescriptionTextView);
					ImageView checkboxButton = (ImageView) baseView.findViewById(R.id.checkboxButton);
					View checkboxHolder = baseView.findViewById(R.id.checkboxHolder);

					ReusedImageView menuItemImageView = (ReusedImageView) baseView.findViewById(R.id.menuItemImageView);
					ReusedImageView customClassificationImage = (ReusedImageView) baseView.findViewById(R.id.customClassificationImage);

					titleTextView.setText(obj.title);
					String newString = obj.itemDescription;

					// Descriptions that already contain any of these tags are treated as HTML and
					// kept as they are. Otherwise each newline becomes <br>, because Html.fromHtml
					// collapses plain newlines: "Hops\nMalt" becomes "Hops<br>Malt".
					if(newString.toLowerCase().contains("<br>") || newString.toLowerCase().contains("<ol>") || newString.toLowerCase().contains("<li>") || newString.toLowerCase().contains("<p>") || newString.toLowerCase().contains("<ul>") || newString.toLowerCase().contains("</blockquote>"))
					{

					}
					else
					{
						newString = newString.replace("\n", "<br>");
					}

					// The text is wrapped in a font tag and parsed with HTMLTagHandler as the
					// handler for tags that Html.fromHtml does not handle itself.
					descriptionTextView.setText(Html.fromHtml("<font size='5'>"+newString+"</font>", null,new HTMLTagHandler()));
					menuItemImageView.setImageWithName(obj.picture,UniversalMethods.getMenuPlaceholderInt());

					if(obj.customClassificationImage != null && obj.customClassificationImage.length()>0)
					{
						customClassificationImage.setVisibility(View.VISIBLE);
						customClassificationImage.setImageWithName(obj.customClassificationImage);
					}
					else
					{
						customClassificationImage.setVisibility(View.GONE);
					}

					// The key format "CHECKED"+business id+"::"+section id+"::"+item id must match
					// checkBoxPressed and setUpUpdatedMenuCellView exactly. For example, business
					// "7", section "3" and item "42" give "CHECKED7::3::42".
					if(currentSection.customizations.length()>0 && currentSection.customizations.contains("checkbox"))
					{
						checkboxHolder.setVisibility(View.VISIBLE);
						checkboxButton.setTag(position);
						String checkString = "CHECKED"+getBusiness().theId+"::"+currentSection.theId+"::"+obj.theId;
						boolean isChecked = UniversalMethods.getStoredBoolForKey(getActivity(),checkString);
						if(isChecked)
						{
							checkboxButton.setImageResource(R.drawable.checkbox_on);
							checkboxButton.setBackgroundColor(MenusFragment.this.getBusiness().secondaryColor);
						}
						else
						{
							checkboxButton.setImageResource(R.drawable.checkbox_off);
							checkboxButton.setBackgroundColor(Color.TRANSPARENT);
						}

						// Tapping the holder, not just the icon, toggles the check, which gives a
						// larger touch target.
						checkboxHolder.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								MenusFragment.checkBoxPressed(getActivity(), checkboxButton, getBusiness(), currentSection, obj);				
							}
						});
					}
					else
					{
						checkboxHolder.setVisibility(View.GONE);
					}


					// In survey mode a confirmation dialog comes first; in either mode the scroll
					// position is saved before navigating, so onResume can put the list back where
					// it was.
					baseView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if(isSurveyQuestion)
							{
								UniversalMethods.showAlert(getActivity(), "Would you like to submit the survey with this selection?", false, false, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										ListView lv = (ListView) MenusFragment.this.getView().findViewById(R.id.menuListView);
										MenusFragment.lastIndex = lv.getFirstVisiblePosition();  
										View firstVisibleView = lv.getChildAt(0);                                
										// Saves the offset of the first visible row from the
										// list's content top. A child at top -30 with a top
										// padding of 8 gives lastTop -38, which
										// setSelectionFromTop later reapplies.
										MenusFragment.lastTop = (firstVisibleView == null) ? 0 : (firstVisibleView.getTop() - lv.getPaddingTop());
										UniversalMethods.pushToFragment(getActivity(), SurveyItemFragment.newInstance(currentSection, false, surveyItem, false, obj.theId));
									}
								}, true);
							}
							else
							{
								ListView lv = (ListView) MenusFragment.this.getView().findViewById(R.id.menuListView);
								MenusFragment.lastIndex = lv.getFirstVisiblePosition();  
								View firstVisibleView = lv.getChildAt(0);                                
								MenusFragment.lastTop = (firstVisibleView == null) ? 0 : (firstVisibleView.getTop() - lv.getPaddingTop());
								UniversalMethods.pushToFragment(getActivity(), MenuItemDetailFragment.newInstance(currentSection, false, obj, currentSection.isGlobalMenu()));							
							}

						}
					});		
				}

				return baseView;
			}
		}
	}

	/**
	 * Adds at most one synthetic header, picking the first non-empty text in this order:
	 * subcategory text, category text, then the section's all-category text, the last only when
	 * the category id is "-1".
	 */
	public void checkAddHeaderText()
	{
		if(this.selectedSubCategory != null && this.selectedSubCategory.headerText != null && this.selectedSubCategory.headerText.length()>0)
		{
			MenuItem menuItemObj = new MenuItem();
			menuItemObj.setAsHeaderItem(this.selectedSubCategory.headerText);

			this.activeArray.add(menuItemObj);
		}
		else if(this.categoryObject != null && this.categoryObject.headerText != null && this.categoryObject.headerText.length()>0)
		{
			MenuItem menuItemObj = new MenuItem();
			menuItemObj.setAsHeaderItem(this.categoryObject.headerText);

			this.activeArray.add(menuItemObj);
		}
		else if(this.categoryObject != null && this.categoryObject.theId.equalsIgnoreCase("-1") && currentSection.allCategoryHeaderText != null && currentSection.allCategoryHeaderText.length()>0)
		{
			MenuItem menuItemObj = new MenuItem();
			menuItemObj.setAsHeaderItem(currentSection.allCategoryHeaderText);

			this.activeArray.add(menuItemObj);
		}
	}

	/**
	 * Hands on to the two-argument form with the current view, which replaces the category and
	 * rebuilds the list.
	 */
	@Override
	public void categoryButtonSelected(SectionCategory categoryObject)
	{
		this.categoryButtonSelected(categoryObject, this.getView());
	}

	/**
	 * Both receivers start null, are created in onCreateView, and are set back to whatever
	 * detachBroadcastReceiver returns in onDetach.
	 */
	CustomBroadCastReceiver reloadReceiver = null;
	CustomBroadCastReceiver reloadContentsReceiver = null;


	@Override
	public void onDetach()
	{
		// Detaching happens before super.onDetach, while getActivity() still returns the host
		// activity.
		this.reloadReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(this.getActivity(), this.reloadReceiver);

		this.reloadContentsReceiver = CustomBroadCastReceiver.detachBroadcastReceiver(this.getActivity(), this.reloadContentsReceiver);

		super.onDetach();
	}

	@Override
	public void categoryButtonSelected(SectionCategory categoryObject,View fragmentView)
	{
		this.categoryObject = categoryObject;
		this.reloadListView();
	}
	/**
	 * A single flag for the whole list, so every expandable header toggles the same state.
	 */
	private boolean grow = false;

	/**
	 * Flips the stored boolean for this business, section and item, updates the icon and
	 * background at once so the tap shows immediately, then broadcasts "reloadMenuTables" so
	 * listening lists redraw.
	 */
	public static void checkBoxPressed(FragmentActivity activity,ImageView checkboxButton,Business theBusiness,Section currentSection,MenuItem currentMenuItem)
	{
		String checkString = "CHECKED"+theBusiness.theId+"::"+currentSection.theId+"::"+currentMenuItem.theId;
		if(UniversalMethods.getStoredBoolForKey(activity, checkString))
		{
			checkboxButton.setImageResource(R.drawable.checkbox_off);
			checkboxButton.setBackgroundColor(Color.TRANSPARENT);
			UniversalMethods.storeBoolForKey(activity, false, checkString);
		}
		else
		{
			checkboxButton.setImageResource(R.drawable.checkbox_on);
			checkboxButton.setBackgroundColor(theBusiness.secondaryColor);
			UniversalMethods.storeBoolForKey(activity, true, checkString);
		}
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("reloadMenuTables"));		
	}

	/**
	 * Returns the featured items that have a picture and belong to this section or to every
	 * section ("-1"). If there are none, it falls back to the first three pictured items of that
	 * section in array order.
	 */
	public static ArrayList<PhotoItem> getSliderImages(Business theBusiness,Section currSection)
	{
		ArrayList<PhotoItem> photoArray = new ArrayList<PhotoItem>();

		for(int i=0;i<theBusiness.menuItemArray.size();i++)
		{
			MenuItem checkMenuItem = theBusiness.menuItemArray.get(i);
			if(checkMenuItem.picture.length()>0 && (checkMenuItem.section_id.equalsIgnoreCase("-1") || checkMenuItem.section_id.equalsIgnoreCase(currSection.theId)))
			{
				if(checkMenuItem.isFeatured)
				{
					PhotoItem photoItem = new PhotoItem();
					photoItem.theId = checkMenuItem.theId;
					photoItem.imageName = checkMenuItem.picture;
					photoItem.title = checkMenuItem.title;
					photoItem.description = checkMenuItem.itemDescription;

					photoArray.add(photoItem);				
				}
			}
		}
		if(photoArray.size() == 0)
		{
			// Fallback example: five pictured items, none featured, yield items one to three; the
			// loop breaks on the fourth because the list already holds three.
			for(int i=0;i<theBusiness.menuItemArray.size();i++)
			{
				MenuItem checkMenuItem = theBusiness.menuItemArray.get(i);
				if(checkMenuItem.picture.length()>0 && (checkMenuItem.section_id.equalsIgnoreCase("-1") || checkMenuItem.section_id.equalsIgnoreCase(currSection.theId)))
				{
					if(photoArray.size()!= 3)
					{
						PhotoItem photoItem = new PhotoItem();
						photoItem.theId = checkMenuItem.theId;
						photoItem.imageName = checkMenuItem.picture;
						photoItem.title = checkMenuItem.title;
						photoItem.description = checkMenuItem.itemDescription;

						photoArray.add(photoItem);								
					}
					else
					{
						break;
					}
				}
			}
		}

		return photoArray;		
	}

	/**
	 * Static so it can fill a version "2" row without a fragment instance; everything it needs is
	 * passed in, and the tap handlers capture those arguments. It sets the location line,
	 * checkbox, description, image, price text, website link, like/dislike buttons and survey
	 * links in that order, and it resets each part so a recycled row keeps no earlier state.
	 */
	@SuppressLint("RtlHardcoded")
	public static View setUpUpdatedMenuCellView(final MainFragmentActivity activity,View baseView,final MenuItem obj,final Section currentSection,final Business theBusiness,final boolean isSurveyQuestion,int position,final SurveyItem surveyItem,final ListView menuListView)
	{
		TextView titleTextView = (TextView) baseView.findViewById(R.id.menuTitleTextView);						
		TextView priceTextView = (TextView) baseView.findViewById(R.id.menuPriceTextView);						
		TextView descriptionTextView = (TextView) baseView.findViewById(R.id.menuDescriptionTextView);
		final TextView websiteURLButton = (TextView) baseView.findViewById(R.id.websiteURLButton);
		TextView findThisAtTextView = (TextView) baseView.findViewById(R.id.findThisAtTextView);
		TextView locationButton = (TextView) baseView.findViewById(R.id.locationButton);
		ReusedImageView customClassificationImage = (ReusedImageView) baseView.findViewById(R.id.customClassificationImage);

		if(obj.customClassificationImage != null && obj.customClassificationImage.length()>0)
		{
			customClassificationImage.setVisibility(View.VISIBLE);
			customClassificationImage.setImageWithName(obj.customClassificationImage);
		}
		else
		{
			customClassificationImage.setVisibility(View.GONE);
		}

		final ImageView checkboxButton = (ImageView) baseView.findViewById(R.id.checkboxButton);
		View checkboxHolder = baseView.findViewById(R.id.checkboxHolder);

		titleTextView.setTypeface(null, Typeface.BOLD);

		ReusedImageView menuItemImageView = (ReusedImageView) baseView.findViewById(R.id.menuItemImageView);	

		String menuItemPicture = obj.picture;

		boolean showFindThisAtInfo = false;

		// The "find this at" location line and the three-line ellipsized description apply only to
		// the global menu.
		if(currentSection.isGlobalMenu())
		{
			descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
			descriptionTextView.setMaxLines(3);

			final Location location = obj.getMenuItemLocation(theBusiness);

			if(location != null)
			{
				// An item with no picture borrows its location's logo; this substitute also
				// decides below whether the image shows and which tap listener the row gets.
				if(menuItemPicture.length()==0)
				{
					menuItemPicture = location.logo;
				}

				showFindThisAtInfo = true;
				locationButton.setTextColor(theBusiness.secondaryColor);
				SpannableString content = new SpannableString(location.name);

				// In survey mode the location name is shown plain and cannot be tapped.
				if(isSurveyQuestion == false)
				{
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				}
				locationButton.setText(content);

				if(isSurveyQuestion == false)
				{
					locationButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							MenusFragment.lastIndex = menuListView.getFirstVisiblePosition();  

							View firstVisibleView = menuListView.getChildAt(0);                                
							// This static method uses the same static lastTop that the fragment
							// reads back in onResume.
							lastTop = (firstVisibleView == null) ? 0 : (firstVisibleView.getTop() - menuListView.getPaddingTop());

							LocationsFragment.openLocation(activity,theBusiness, location, currentSection,true);				

						}
					});
				}
			}
		}

		if(showFindThisAtInfo)
		{
			findThisAtTextView.setVisibility(View.VISIBLE);
			locationButton.setVisibility(View.VISIBLE);
		}
		else
		{
			findThisAtTextView.setVisibility(View.GONE);
			locationButton.setVisibility(View.GONE);
		}

		// Unlike the older row layout, this builder never shows the checkbox in survey mode.
		if(isSurveyQuestion == false && currentSection.customizations.length()>0 && currentSection.customizations.contains("checkbox"))
		{
			checkboxButton.setVisibility(View.VISIBLE);
			checkboxButton.setTag(position);
			checkboxHolder.setVisibility(View.VISIBLE);
			String checkString = "CHECKED"+theBusiness.theId+"::"+currentSection.theId+"::"+obj.theId;
			boolean isChecked = UniversalMethods.getStoredBoolForKey(activity,checkString);
			if(isChecked)
			{
				checkboxButton.setImageResource(R.drawable.checkbox_on);
				checkboxButton.setBackgroundColor(theBusiness.secondaryColor);
			}
			else
			{
				checkboxButton.setImageResource(R.drawable.checkbox_off);
				checkboxButton.setBackgroundColor(Color.TRANSPARENT);
			}

			checkboxHolder.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MenusFragment.checkBoxPressed(activity, checkboxButton, theBusiness, currentSection, obj);				
				}
			});
		}
		else
		{
			checkboxHolder.setVisibility(View.GONE);
		}

		if(obj.itemDescription.length()>0)
		{
			descriptionTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			descriptionTextView.setVisibility(View.GONE);
		}

		String newString = obj.itemDescription;
		if(newString.toLowerCase().contains("<br>") || newString.toLowerCase().contains("<ol>") || newString.toLowerCase().contains("<li>") || newString.toLowerCase().contains("<p>") || newString.toLowerCase().contains("<ul>") || newString.toLowerCase().contains("</blockquote>"))
		{

		}
		else
		{
			newString = newString.replace("\n", "<br>");
		}

		descriptionTextView.setText(Html.fromHtml("<font size='5'>"+newString+"</font>", null,new HTMLTagHandler()));

		if(menuItemPicture.length()>0)
		{
			menuItemImageView.setVisibility(View.VISIBLE);
			menuItemImageView.setImageWithName(menuItemPicture,UniversalMethods.getMenuPlaceholderInt(),true);	
		}
		else
		{
			menuItemImageView.setVisibility(View.GONE);				}

		// A non-survey row with no picture outside the global menu still gets a listener, which
		// replaces any handler left on a recycled view.
		if(!isSurveyQuestion && menuItemPicture.length()<=0 && currentSection.isGlobalMenu() == false)
		{
			baseView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Items without a picture outside the global menu swallow the tap
				}
			});	
		}
		else 
		{				
			baseView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Survey mode asks for confirmation before opening the survey item with this
					// menu item's id; otherwise the detail page opens straight away.
					if(isSurveyQuestion)
					{
						UniversalMethods.showAlert(activity, "Would you like to submit the survey with this selection?", false, false, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								MenusFragment.lastIndex = menuListView.getFirstVisiblePosition();  
								View firstVisibleView = menuListView.getChildAt(0);                               
								lastTop = (firstVisibleView == null) ? 0 : (firstVisibleView.getTop() - menuListView.getPaddingTop());
								UniversalMethods.pushToFragment(activity, SurveyItemFragment.newInstance(currentSection, false, surveyItem, false, obj.theId));
							}
						}, true);
					}
					else
					{
						MenusFragment.lastIndex = menuListView.getFirstVisiblePosition();  
						View firstVisibleView = menuListView.getChildAt(0);                                
						lastTop = (firstVisibleView == null) ? 0 : (firstVisibleView.getTop() - menuListView.getPaddingTop());
						UniversalMethods.pushToFragment(activity, MenuItemDetailFragment.newInstance(currentSection, false, obj,currentSection.isGlobalMenu()));							
					}
				}
			});	
		}

		// The price text is cleared first so a recycled row does not keep an earlier item's
		// prices.
		priceTextView.setText("");
		// A single price is appended to the title ("IPA - $5") and the price line stays hidden;
		// with an empty price text the title appears alone.
		if(obj.prices.size()==1)
		{
			MenuItemPrice priceObject = obj.prices.get(0);
			if(priceObject.text.length()>0)
			{
				titleTextView.setText(obj.title+" - "+priceObject.text);			
			}
			else
			{
				titleTextView.setText(obj.title);				}
			priceTextView.setVisibility(View.GONE);
		}
		else if(obj.prices.size()>0)
		{
			String titleText = obj.title;
			String priceText = "";

			for(int i=0;i<obj.prices.size();i++)
			{
				MenuItemPrice priceObject = obj.prices.get(i);
				if(priceText.length()==0)
				{
					if(i==0)
					{
						// Any ASCII letter anywhere in the text counts as a label, so "Pint $7" is
						// kept on the price line rather than in the title.
						if(priceObject.text.matches(".*[a-zA-Z]+.*")==false)
						{						
							if(priceObject.text.length()>0)
							{
								titleText = titleText+" - "+priceObject.text;
							}
						}
						else
						{
							priceText = priceObject.text;
						}
					}
					else
					{
						priceText = priceObject.text;
					}
				}
				else
				{
					priceText = priceText+"\n"+priceObject.text;
				}
			}
			titleTextView.setText(titleText);
			priceTextView.setText(priceText);
			priceTextView.setVisibility(View.VISIBLE);				
		}
		else
		{
			titleTextView.setText(obj.title);				priceTextView.setVisibility(View.GONE);				
		}

		// The link shows the underlined websiteText and opens websiteURL; it is hidden in survey
		// mode or when there is no URL.
		if(!isSurveyQuestion && obj.websiteURL != null && obj.websiteURL.length()>0)
		{
			websiteURLButton.setVisibility(View.VISIBLE);			
			websiteURLButton.setTextColor(theBusiness.secondaryColor);
			SpannableString content = new SpannableString(obj.websiteText);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			websiteURLButton.setText(content);
			websiteURLButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UniversalMethods.openBrowser(activity, obj.websiteURL);	
				}
			});
		}
		else
		{
			websiteURLButton.setVisibility(View.GONE);				}

		SectionCustomization likesDislikesCustomization = currentSection.getMenuLikeDislikeSettings(activity);
		// Like/dislike buttons appear only outside survey mode and only when the section returns
		// like/dislike settings.
		if(isSurveyQuestion || likesDislikesCustomization == null)
		{
			baseView.findViewById(R.id.likeDislikeArea).setVisibility(View.GONE);
		}
		else
		{
			baseView.findViewById(R.id.likeDislikeArea).setVisibility(View.VISIBLE);
			final TextView likeButton = (TextView) baseView.findViewById(R.id.likeButton);
			final TextView dislikeButton = (TextView) baseView.findViewById(R.id.dislikeButton);

			obj.setLikeDislikeButtons(activity,likeButton, dislikeButton,likesDislikesCustomization);

			likeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Tapping the current choice again clears it to "", while tapping the other
					// one switches it; either way a broadcast asks like/dislike lists to reload.
					if(obj.getUserLikeDislikeStatus(activity).equalsIgnoreCase("like"))
					{
						MenuItem.setLikeDislikeStatus(activity, "", obj);
					}
					else
					{
						MenuItem.setLikeDislikeStatus(activity, "like", obj);
					}
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ReloadLikesDislikesTableViewContents"));	
				}
			});

			dislikeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					if(obj.getUserLikeDislikeStatus(activity).equalsIgnoreCase("dislike"))
					{
						MenuItem.setLikeDislikeStatus(activity, "", obj);
					}
					else
					{
						MenuItem.setLikeDislikeStatus(activity, "dislike", obj);
					}
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ReloadLikesDislikesTableViewContents"));	
				}
			});
		}

		// Converts dp sizes below into pixels, so on a density-2.0 screen the 40dp survey text is
		// 80 pixels tall.
		float scale = activity.getResources().getDisplayMetrics().density;

		RelativeLayout surveysLayout = (RelativeLayout) baseView.findViewById(R.id.surveysLayout);

		// Recycled rows may still hold survey views from an earlier item, so the area is emptied
		// before anything is added.
		surveysLayout.removeAllViews();

		if(isSurveyQuestion == false && obj.surveysArray != null && obj.surveysArray.size()>0)
		{

			// hasSurveys becomes true on the first listed survey id that matches a business survey
			// the user has not taken, and hasMultiple on the second such match. An exception
			// during the scan is swallowed and leaves the flags as they were at that point.
			boolean hasSurveys = false;
			boolean hasMultiple = false;

			try 
			{
				for(int i= 0;i<obj.surveysArray.size();i++)
				{
					String theId = obj.surveysArray.get(i);

					for(int i2=0;i2<theBusiness.surveyItems.size();i2++)
					{
						SurveyItem tempSurveyItem = theBusiness.surveyItems.get(i2);
						if(tempSurveyItem.theId.equalsIgnoreCase(theId))
						{
							if(tempSurveyItem.userHasTakenSurvey(activity,false)) 
							{

							}
							else
							{
								if(hasSurveys)
								{
									hasMultiple = true;
								}
								hasSurveys = true;
							}
						}
					}
				}
			} catch (Exception e) {}

			if(hasSurveys)
			{
				TextView textView = new TextView(activity);

				// The id gives the text a unique anchor for the BELOW rule; position 0 gives
				// 1111100 and position 2 gives 1132322.
				textView.setId((position+100)*11111);

				textView.setPadding(0, 10, 10, 3);
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int)(40 * scale)));

				textView.setText(obj.surveyText);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(20.0f);

				textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);		
				textView.setTextColor(theBusiness.primaryColor);

				UniversalMethods.setCustomFontTrebuchet(activity, textView);

				surveysLayout.addView(textView);


				// With several open surveys, one button and title pair is stacked per survey, the
				// first below the heading text and each later one below the previous button.
				if(hasMultiple)
				{
					ReusedImageView previousImageView = null;

					for(int i=0;i<obj.surveysArray.size();i++)
					{
						String theId = obj.surveysArray.get(i);

						for(int i2=0;i2<theBusiness.surveyItems.size();i2++)
						{
							final SurveyItem tempSurveyItem = theBusiness.surveyItems.get(i2);
							if(tempSurveyItem.theId.equalsIgnoreCase(theId))
							{
								if(tempSurveyItem.userHasTakenSurvey(activity,false)) 
								{

								}
								else
								{
									ReusedImageView learnMoreButton = new ReusedImageView(activity);

									// Built from the surveysArray index, so index 0 gives 1000000
									// and index 1 gives 1010000; later buttons and the overlaid
									// title use this id as their anchor.
									learnMoreButton.setId((i+100)*10000);

									learnMoreButton.setImageResource(R.drawable.learn_more_btn);

									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

									params.addRule(RelativeLayout.CENTER_HORIZONTAL);

									if(previousImageView != null)
									{
										params.addRule(RelativeLayout.BELOW,previousImageView.getId());
									}
									else
									{
										params.addRule(RelativeLayout.BELOW,textView.getId());
									}

									params.setMargins(0, 0, 0, (int)(15*scale));

									surveysLayout.addView(learnMoreButton,params);

									learnMoreButton.setOnClickListener(new OnClickListener()
									{
										@Override
										public void onClick(View arg0)
										{
											// Checked again at tap time, because the user may have
											// taken the survey after the row was built; the intro
											// fragment is pushed only when newInstance returns
											// one.
											if(tempSurveyItem.userHasTakenSurvey(activity,false) == false)
											{
												MenusFragment.lastIndex = menuListView.getFirstVisiblePosition();  

												View firstVisibleView = menuListView.getChildAt(0);                                
												lastTop = (firstVisibleView == null) ? 0 : (firstVisibleView.getTop() - menuListView.getPaddingTop());
												SurveyItemIntroFragment surveyItemIntroFragment = SurveyItemIntroFragment.newInstance(activity, currentSection, false, tempSurveyItem, true);
												if(surveyItemIntroFragment != null)
												{
													UniversalMethods.pushToFragment(activity, surveyItemIntroFragment);
												}
											}
											else
											{
												UniversalMethods.showAlert(activity, "You have already taken this survey.");
											}
										}
									});

									TextView learnMoreText = new TextView(activity);					

									UniversalMethods.setCustomFontTrebuchet(activity, new TextView[]{learnMoreText});
									learnMoreText.setTextColor(theBusiness.primaryColor);
									params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

									// The title is laid over the button's bounds and inset 10dp on
									// the left and 40dp on the right.
									params.addRule(RelativeLayout.ALIGN_RIGHT,learnMoreButton.getId());
									params.addRule(RelativeLayout.ALIGN_LEFT,learnMoreButton.getId());
									params.addRule(RelativeLayout.ALIGN_TOP,learnMoreButton.getId());
									params.addRule(RelativeLayout.ALIGN_BOTTOM,learnMoreButton.getId());

									params.setMargins((int)(10*scale), 0, (int)(40*scale), 0);

									learnMoreText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
									learnMoreText.setLines(2);
									learnMoreText.setText(tempSurveyItem.title);
									learnMoreText.setTextSize(18.0f);
									surveysLayout.addView(learnMoreText,params);

									previousImageView = learnMoreButton;
									// Stops at the first untaken match for this id, so each
									// surveysArray entry adds at most one button.
									break;
								}
							}
						}
					}
				}
				else
				{
					// With a single open survey the loop keeps scanning, and the last untaken
					// match becomes the target of the heading text.
					SurveyItem tempSurveyItem= null;
					for(int i=0;i<obj.surveysArray.size();i++)
					{
						String theId = obj.surveysArray.get(i);

						for(int i2=0;i2<theBusiness.surveyItems.size();i2++)
						{
							SurveyItem checkItem = theBusiness.surveyItems.get(i2);
							if(checkItem.theId.equalsIgnoreCase(theId))
							{
								if(checkItem.userHasTakenSurvey(activity,false)) 
								{

								}
								else
								{
									tempSurveyItem = checkItem;
								}
							}
						}
					}

					// Here the heading itself becomes the link and is left-aligned instead of
					// centred.
					textView.setGravity(Gravity.LEFT);
					final SurveyItem currSurveyItem = tempSurveyItem;
					textView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View vz)
						{
							// The taken check runs again at tap time, and a survey already taken
							// shows an alert instead of opening.
							if(currSurveyItem.userHasTakenSurvey(activity,false) == false)
							{
								MenusFragment.lastIndex = menuListView.getFirstVisiblePosition();  

								View firstVisibleView = menuListView.getChildAt(0);                                
								lastTop = (firstVisibleView == null) ? 0 : (firstVisibleView.getTop() - menuListView.getPaddingTop());
								SurveyItemIntroFragment surveyItemIntroFragment = SurveyItemIntroFragment.newInstance(activity, currentSection, false, currSurveyItem, true);
								if(surveyItemIntroFragment != null)
								{
									UniversalMethods.pushToFragment(activity, surveyItemIntroFragment);
								}
							}
							else
							{
								UniversalMethods.showAlert(activity, "You have already taken this survey.");
							}
						}
					});
				}
			}
		}

		return baseView;
	}	
}
