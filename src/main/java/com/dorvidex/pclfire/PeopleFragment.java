/*
 * Shows a searchable grid of people from the business's people list, split under letter headers.
 * The list is narrowed to an event's attendees, to a relationship's linked people, or to the
 * current section and an optional category. onCreateView finds the logged-in person's conference
 * type, unpacks the arguments, builds activeArray through generateActiveArray, and wraps the inner
 * ListViewAdapter in a SectionedListAdapter. Typing in the search box fills searchArray and sets
 * isSearching, and the adapter reads whichever list that flag selects. onResume and
 * categoryButtonSelected refill activeArray and notify the adapter, and tapping a cell saves the
 * scroll position that onResume later restores.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talneria.supersaiyan.SectionedListAdapter;
import com.talneria.supersaiyan.Sectionizer;
import com.talneria.supersaiyan.widget.SuperSaiyanScrollView;
import com.dorvidex.customclass.CategoryFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.People;
import com.dorvidex.models.Relationship;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class PeopleFragment extends CategoryFragment
{
	private static final long serialVersionUID = -645491315175058659L;
	/**
	 * People eligible in the current scope, filtered for the viewer. generateActiveArray or
	 * categoryButtonSelected rebuilds it, and the adapter reads it whenever isSearching is false.
	 */
	private ArrayList<People> activeArray;
	/**
	 * Tells every adapter method which list to read: true while the search box holds text.
	 */
	private boolean isSearching;
	/**
	 * Members of activeArray that match the current search text, rebuilt from scratch on each text
	 * change.
	 */
	private ArrayList<People> searchArray;
	private EventItem eventObject;
	private Relationship relationshipObject;
	/**
	 * Conference type of the logged-in person, or an empty string when no stored login ID matches
	 * anyone; every filter passes it to People.isValidToShow.
	 */
	private String conferenceType;
	/**
	 * True when the section's customizations include lastNameFirst; it picks which
	 * getDisplayString overload labels each cell.
	 */
	private boolean lastFirst;
	
	public static PeopleFragment newInstance(Section currentSection, boolean menuAddedDynamically, SectionCategory categoryObject, EventItem eventObject)
	{
		return PeopleFragment.newInstance(currentSection, menuAddedDynamically, categoryObject, eventObject, null);
	}

	/**
	 * Packs every input into the arguments Bundle so the values survive re-creation of the
	 * fragment; onCreateView reads relationshipObject and eventObject back.
	 */
	public static PeopleFragment newInstance(Section currentSection, boolean menuAddedDynamically, SectionCategory categoryObject, EventItem eventObject, Relationship relationshipObject)
	{
		PeopleFragment myFragment = new PeopleFragment();
		Bundle args = new Bundle();
		args.putSerializable("section", currentSection);
		args.putBoolean("ignorePageUpdates", menuAddedDynamically);
		args.putSerializable("categoryObject", categoryObject);
		args.putSerializable("eventObject", eventObject);
		args.putSerializable("relationshipObject", relationshipObject);
		myFragment.setArguments(args);
		return myFragment;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		People getUser = null;
		
		// Finds the logged-in person by matching the stored loginID against each person's theId,
		// stopping at the first match.
		if (UniversalMethods.getStoredStringForKey(getActivity(), "loginID") != null && UniversalMethods.getStoredStringForKey(getActivity(), "loginID").length() > 0)
		{
			for (People checkPerson : this.getBusiness().peopleArray)
			{
				if (checkPerson.theId.equals(UniversalMethods.getStoredStringForKey(getActivity(), "loginID")))
				{
					getUser = checkPerson;
					break;
				}
			}
		}
		
		// Starts empty so the filters get an empty string rather than null when nobody is logged
		// in or the ID matches no one.
		conferenceType = "";
		
		if (getUser != null)
		{
			conferenceType = getUser.conference_type;
		}
		
		Bundle args = this.getArguments();
		
		if (args != null)
		{
			// A failed cast is caught and ignored, and any field not yet set stays null, so the
			// page falls back to the section-wide list.
			try
			{
				Object relationshipObject = args.getSerializable("relationshipObject");
				
				if (relationshipObject != null)
				{
					this.relationshipObject = (Relationship) relationshipObject;
				}
				
				Object eventObject = args.getSerializable("eventObject");
				
				if (eventObject != null)
				{
					this.eventObject = (EventItem) eventObject;
				}
			}
			catch (Exception e)
			{				
			}
		}
		
		lastFirst = false;
		
		if (currentSection.customizations.contains("lastNameFirst"))
		{
			lastFirst = true;
		}
			
		// activeArray is built before the adapter is attached, because getCount and getView read
		// it.
		if (this.getBusiness() != null)
		{
			this.generateActiveArray();
		}
		
		Timber.d("REALLY CREATED");
		
		Timber.d("CREATED");
		View rootView = inflater.inflate(R.layout.people_fragment, container, false);
		
		View dividerLineView = rootView.findViewById(R.id.dividerLine);
		dividerLineView.setBackgroundColor(this.getBusiness().dividerColor);
		
		GridView lv = (GridView) rootView.findViewById(R.id.gridView1);
		
		if (this.getBusinessGroup() != null)
		{
			// appStyle 1 turns the grid into one full-width column, and getView pairs it with the
			// people_item1 row layout.
			if (this.getBusinessGroup().appStyle == 1)
			{
				lv.setNumColumns(1);
				lv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			}
		}
		
		// The sectionizer files each person under the upper-cased first letter of the last name,
		// then the first name, then the company. For example, someone with no last name and first
		// name "ada" lands under "A", and someone with none of the three lands under an empty
		// header.
		SectionedListAdapter<ListViewAdapter> sectionedAdapter = SectionedListAdapter.Builder.create(
				this.getActivity(), new ListViewAdapter())
				.setSectionizer(new Sectionizer<People>()
				{
					@Override
					public CharSequence toSection(final People theThing)
					{
						String returnString = "";
						
						if (theThing.lastName != null && theThing.lastName.length() > 0)
						{
							returnString = "" + theThing.lastName.charAt(0);
							returnString = returnString.toUpperCase(Locale.US);
						}
						else if (theThing.firstName != null && theThing.firstName.length() > 0)
						{
							returnString = "" + theThing.firstName.charAt(0);
							returnString = returnString.toUpperCase(Locale.US);
						}
						else if (theThing.company != null && theThing.company.length() > 0)
						{
							returnString = "" + theThing.company.charAt(0);
							returnString = returnString.toUpperCase(Locale.US);
						}
						
						return returnString;
					}
			}).build();
		
		lv.setAdapter(sectionedAdapter);
		
		// The title follows the same order as generateActiveArray: event first, then relationship,
		// then the section. The category and non-category branches make the same call.
		if (this.eventObject != null)
		{
			this.setupPage("Attendees", null, true, true, true, false, "", "");
		}
		else if (this.relationshipObject != null)
		{
			this.setupPage(this.relationshipObject.name, null, true, true, true, false, "", "");
		}
		else
		{
			if (this.categoryObject != null)
			{
				Timber.d("In cat spot");
				setupPage(this.currentSection.name, this.currentSection.theId, false, true, true, false, "", "");
			}
			else
			{
				Timber.d("Out cat spot");
				setupPage(this.currentSection.name, this.currentSection.theId, false, true, true, false, "", "");
			}
		}
		
		EditText searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
		// Touch mode focus is turned on only when the user first touches the box. Returning false
		// lets the EditText handle the touch as usual.
		searchEditText.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				EditText searchEditText = (EditText) PeopleFragment.this.getView().findViewById(R.id.searchEditText);
				searchEditText.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				EditText searchEditText = (EditText) PeopleFragment.this.getView().findViewById(R.id.searchEditText);
				View clearButton = PeopleFragment.this.getView().findViewById(R.id.clearButton);
				
				// The search is a case-insensitive substring match against "first last company".
				// For example, "smi" matches a person whose last name is Smith. Each keystroke
				// rebuilds searchArray from the whole of activeArray.
				if (searchEditText.getText().toString().length() > 0)
				{
					clearButton.setVisibility(View.VISIBLE);
					String searchString = searchEditText.getText().toString();
					searchString = searchString.toLowerCase(Locale.US);
					PeopleFragment.this.searchArray = new ArrayList<People>();
					PeopleFragment.this.isSearching = true;
					
					for (int i = 0; i < PeopleFragment.this.activeArray.size(); i++)
					{
						People peopleItem = PeopleFragment.this.activeArray.get(i);
						String checkString = peopleItem.firstName + " " + peopleItem.lastName + " " + peopleItem.company;
						
						// When both names are empty, only the company is searched.
						if ((peopleItem.firstName == null || peopleItem.firstName.length() == 0) && (peopleItem.lastName == null || peopleItem.lastName.length() == 0))
						{
							checkString = peopleItem.company;
						}
						
						checkString = checkString.toLowerCase(Locale.US);
						
						if (checkString.contains(searchString))
						{
							PeopleFragment.this.searchArray.add(peopleItem);
						}
					}
				}
				else
				{
					// With empty text the adapter falls back to activeArray; searchArray keeps its
					// old contents but is not read until the next search.
					PeopleFragment.this.isSearching = false;
					clearButton.setVisibility(View.GONE);
				}
				
				// The item count and the letter headers change with each keystroke, so both the
				// adapter and the scroll view are refreshed.
				GridView lv = (GridView) PeopleFragment.this.getView().findViewById(R.id.gridView1);
				SectionedListAdapter<ListViewAdapter> sectionAdapter = (SectionedListAdapter<ListViewAdapter>) lv.getAdapter();
				sectionAdapter.notifyDataSetChanged();
				SuperSaiyanScrollView superSaiyanScrollView = (SuperSaiyanScrollView) PeopleFragment.this.getView().findViewById(R.id.scroll);
				superSaiyanScrollView.refresh();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{ }
		});
		
		// Clearing the text runs afterTextChanged, which ends the search and hides this button.
		View clearButton = rootView.findViewById(R.id.clearButton);
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText searchEditText = (EditText) PeopleFragment.this.getView().findViewById(R.id.searchEditText);
				searchEditText.setText("");
			}
		});
		
		return rootView;
	}
	
	/**
	 * Rebuilds activeArray from the business's people list, always into a new list. Event
	 * attendees come first, then a relationship's linked people, then the people whose section_id
	 * matches the current section ignoring case. Every branch also requires isValidToShow for the
	 * viewer's conference type. The adapter reads the field on each call, so it sees the new list
	 * on its next notifyDataSetChanged.
	 */
	public void generateActiveArray()
	{
		if (this.eventObject != null)
		{
			this.activeArray = new ArrayList<People>();
			
			for (People checkPerson : this.getBusiness().peopleArray)
			{
				if (this.eventObject.attendeesArray.contains(checkPerson.theId))
				{
					if (checkPerson.isValidToShow(this.conferenceType, this.getActivity(), this.getBusiness()) == true)
					{
						this.activeArray.add(checkPerson);
					}
				}
			}
		}
		else if (this.relationshipObject != null)
		{
			this.activeArray = new ArrayList<People>();
			
			for (People checkPerson : this.getBusiness().peopleArray)
			{
				if (this.relationshipObject.linkedPeopleArray.contains(checkPerson.theId))
				{
					if (checkPerson.isValidToShow(this.conferenceType, this.getActivity(), this.getBusiness()) == true)
					{
						this.activeArray.add(checkPerson);
					}
				}
			}
		}
		else
		{
			this.activeArray = new ArrayList<People>();
			
			if (this.getBusiness() != null)
			{
				if (this.getBusiness().peopleArray != null)
				{
					for (People checkPerson : this.getBusiness().peopleArray)
					{
						if (checkPerson.isValidToShow(this.conferenceType, this.getActivity(), this.getBusiness()) == true && checkPerson.section_id.equalsIgnoreCase(this.currentSection.theId) == true)
						{
							this.activeArray.add(checkPerson);
						}
					}
				}
			}
		}
	}
	/**
	 * Refills the list on every resume so changes made while the fragment was hidden show up. A
	 * selected category re-runs its filter; otherwise the full rebuild runs.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		activeArray.clear();
		
		if (this.categoryObject != null)
		{
			this.categoryButtonSelected(this.categoryObject);
		}
		else
		{
			this.generateActiveArray();
		}
		
		GridView lv = (GridView) this.getView().findViewById(R.id.gridView1);
		SectionedListAdapter<ListViewAdapter> sectionAdapter = (SectionedListAdapter<ListViewAdapter>) lv.getAdapter();
		sectionAdapter.notifyDataSetChanged();
		
		// lastIndex is a static field set when a cell is tapped, so the grid comes back to where
		// the user left it after a profile. Both markers are then reset to -1 so a later resume
		// does not jump again.
		if (lastIndex != -1 || lastTop != -1)
		{
			GridView myGridView = (GridView) this.getView().findViewById(R.id.gridView1);
			myGridView.setSelection(lastIndex);
			
			lastIndex = -1;
			lastTop = -1;
		}
	}

	@Override
	public void categoryButtonSelected(SectionCategory category)
	{
		// Passes on the fragment's current root view.
		this.categoryButtonSelected(category, this.getView());
	}
	
	/**
	 * Clears the search text first, which ends any search through afterTextChanged. It then
	 * refills the same activeArray in place with people from the current section that pass
	 * isValidToShow and that are either in the category's objectArray or fall under a category
	 * whose ID is "-1", which accepts anyone. The adapter is notified once after the clear and
	 * again after the refill.
	 */
	@Override
	public void categoryButtonSelected(SectionCategory category, View rootView)
	{
		
		if (rootView != null)
		{
			EditText searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
			
			if (searchEditText != null)
			{
				searchEditText.setText("");
			}
		}
		
		activeArray.clear();
		
		GridView lv = (GridView) this.getView().findViewById(R.id.gridView1);
		SectionedListAdapter<ListViewAdapter> sectionAdapter = (SectionedListAdapter<ListViewAdapter>) lv.getAdapter();
		sectionAdapter.notifyDataSetChanged();
		
		if (this.getBusiness() != null)
		{
			if (this.getBusiness().peopleArray != null)
			{
				for (People checkObject : this.getBusiness().peopleArray)
				{
					if (((category.objectArray != null && category.objectArray.contains(checkObject.theId)) || category.theId.equals("-1")) && checkObject.isValidToShow(this.conferenceType, this.getActivity(), this.getBusiness()) == true && checkObject.section_id.equalsIgnoreCase(this.currentSection.theId) == true)
					{
						activeArray.add(checkObject);
					}
				}
			}
		}
		
		sectionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Serves rows from searchArray while isSearching is true and from activeArray otherwise.
	 * getCount, getItem, getView and the click handler all check the same flag so they stay in
	 * step. The SectionedListAdapter built in onCreateView wraps it.
	 */
	public class ListViewAdapter extends BaseAdapter implements Serializable
	{
		private static final long serialVersionUID = 5505330537991043950L;

		@Override
		public int getCount()
		{
			// Returns zero instead of failing when the chosen list has not been built yet.
			int returnCount = 0;
			
			if (PeopleFragment.this.isSearching == true)
			{
				if (PeopleFragment.this.searchArray != null)
				{
					returnCount = PeopleFragment.this.searchArray.size();
				}
			}
			else
			{
				if (PeopleFragment.this.activeArray != null)
				{
					returnCount = PeopleFragment.this.activeArray.size(); 
				}
			}
			
			return returnCount;
		}
	
		@Override
		public Object getItem(int position)
		{
			Object returnObject = null;
			
			if (PeopleFragment.this.isSearching == true)
			{
				returnObject = PeopleFragment.this.searchArray.get(position);
			}
			else
			{
				returnObject = PeopleFragment.this.activeArray.get(position);
			}
			
			return returnObject;
		}
	
		@Override
		public long getItemId(int position)
		{
			// The position doubles as the ID, so IDs change whenever the search changes the list.
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View returnView = convertView;
	
			// The layout and fonts are set only when a new row is inflated; recycled rows keep
			// them, and everything after this block is rebound on every call.
			if (returnView == null)
			{
				LayoutInflater inflater = (LayoutInflater) PeopleFragment.this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				
				if (PeopleFragment.this.getBusinessGroup() != null)
				{
					if (PeopleFragment.this.getBusinessGroup().appStyle == 1)
					{
						returnView = inflater.inflate(R.layout.people_item1, parent, false);
					}
					else
					{
						returnView = inflater.inflate(R.layout.people_item, parent, false);
					}
				}
				else
				{
					returnView = inflater.inflate(R.layout.people_item, parent, false);
				}
				
				TextView mainTextView = (TextView) returnView.findViewById(R.id.photoMainTextView);
				TextView subStringTextView = (TextView) returnView.findViewById(R.id.photoSubstringTextView);
				UniversalMethods.setCustomFontTrebuchet(PeopleFragment.this.getActivity(), subStringTextView);

				UniversalMethods.setCustomFontTrebuchet(PeopleFragment.this.getActivity(), mainTextView);
			}
			
			People person = null;
			
			if (PeopleFragment.this.isSearching == true)
			{
				person = PeopleFragment.this.searchArray.get(position);
			}
			else
			{
				person = PeopleFragment.this.activeArray.get(position);
			}
			
			ReusedImageView photoImageView = (ReusedImageView) returnView.findViewById(R.id.photoImageView);
			TextView mainTextView = (TextView) returnView.findViewById(R.id.photoMainTextView);
			TextView subStringTextView = (TextView) returnView.findViewById(R.id.photoSubstringTextView);
			
			photoImageView.setImageWithName(person.photo, R.drawable.default_profile_pic, true);
			
			// A missing section, or one with no version, is replaced by whatever
			// MainFragmentActivity.findSectionFromTemplate returns for "12". The cast requires the
			// host activity to be a MainFragmentActivity.
			if (PeopleFragment.this.currentSection == null || PeopleFragment.this.currentSection.version == null)
			{
				PeopleFragment.this.currentSection = ((MainFragmentActivity) PeopleFragment.this.getActivity()).findSectionFromTemplate("12");
			}
			
			if (PeopleFragment.this.lastFirst)
			{
				mainTextView.setText(person.getDisplayString());
			}
			else
			{
				mainTextView.setText(person.getDisplayString(false));
			}
			
			mainTextView.setTextColor(PeopleFragment.this.getBusiness().primaryColor);
			subStringTextView.setText(person.getSubstring());
			// The listener captures position and looks the person up again at click time, using
			// the isSearching flag as it stands then.
			returnView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EditText searchEditText = (EditText) PeopleFragment.this.getView().findViewById(R.id.searchEditText);
					UniversalMethods.dismissKeyboard(PeopleFragment.this.getActivity(), searchEditText);
					
					People person = null;
					
					if (PeopleFragment.this.isSearching == true)
					{
						person = PeopleFragment.this.searchArray.get(position);
					}
					else
					{
						person = PeopleFragment.this.activeArray.get(position);
					}
					
					
					GridView lv = (GridView) PeopleFragment.this.getView().findViewById(R.id.gridView1);
					// Saves the first visible position so onResume can scroll back to it after the
					// profile closes.
					PeopleFragment.lastIndex = lv.getFirstVisiblePosition();
					
					UniversalMethods.pushToFragment(PeopleFragment.this.getActivity(), PeopleProfile.pushToPeopleProfile(PeopleFragment.this.getActivity(), PeopleFragment.this.getBusiness(), PeopleFragment.this.currentSection, person));
				}
			});
			
			return returnView;
		}
	}
}
