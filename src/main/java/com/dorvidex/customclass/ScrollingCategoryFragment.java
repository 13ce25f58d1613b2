/*
 * Shows a list of child fragments as swipeable pages in a ViewPager with a tab strip, built from
 * the arguments that newInstance packs into a Bundle. onCreateView unpacks those arguments and,
 * when a survey item carries a category filter, narrows the list to the one matching
 * MenusFragment. It then picks a search or plain layout, configures the top bar through setupPage,
 * attaches the pager and selects the starting page by matching the section's initial category id
 * against getCurrentCategoryArray. Page titles come from the header list when one was given,
 * otherwise from category names. In the search layout, each edit copies the lowercased text into
 * every MenusFragment page and sends a local broadcast asking menus to reload; onResume forwards
 * to children of the listed fragment types.
 */
package com.dorvidex.customclass;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.models.SurveyItem;
import com.dorvidex.pclfire.EventsFragment;
import com.dorvidex.pclfire.MenusFragment;
import com.dorvidex.pclfire.OffersFragment;
import com.dorvidex.pclfire.PeopleFragment;
import com.dorvidex.pclfire.PhotoUpload;
import com.dorvidex.pclfire.PhotosFragment;
import com.dorvidex.pclfire.R;
import com.dorvidex.pclfire.ServicesFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class ScrollingCategoryFragment extends CustomFragment {
    private static final long serialVersionUID = -7257559766230236077L;
    /**
     * Read from the "goesBack" argument and passed to setupPage as its back-button flag on every
     * template except "5".
     */
    private boolean goesBack;

    /**
     * Tab titles by page index; when non-null it is used instead of category names, so it needs an
     * entry for each page the adapter reports.
     */
    private ArrayList<String> sectionHeaderArray;
    /**
     * The pages the adapter serves; the adapter reads its size and items directly, so reassigning
     * this list in onCreateView changes what the pager shows.
     */
    private ArrayList<CustomFragment> fragmentList;

    /**
     * Created once from the paging_fragment layout; on a later onCreateView the existing pager is
     * detached from its old parent and reused.
     */
    private ViewPager mPager;
    private SmartFragmentStatePagerAdapter mPagerAdapter;

    /**
     * True only when newInstance received a non-null SurveyItem; it also clears setupPage's second
     * flag.
     */
    private boolean isSurveyQuestion = false;
    private SurveyItem surveyItem;
    private String titleString;

    public ScrollingCategoryFragment()
    {

    }
    /**
     * Passes a null survey item, so the fragment is not in survey mode.
     */
    public static ScrollingCategoryFragment newInstance(Section currSection, boolean makeBackButtonAvailable, String pageTitleString, ArrayList<String> sectionHeaders, ArrayList<CustomFragment> fragmentList) {
        return newInstance(currSection, makeBackButtonAvailable, pageTitleString, sectionHeaders, fragmentList, null);
    }
    /**
     * The fragment list travels through the Bundle as a Serializable, so every entry must be
     * serializable for the arguments to be saved.
     */
    public static ScrollingCategoryFragment newInstance(Section currSection, boolean makeBackButtonAvailable, String pageTitleString, ArrayList<String> sectionHeaders, ArrayList<CustomFragment> fragmentList, SurveyItem item) {
        ScrollingCategoryFragment myFragment = new ScrollingCategoryFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", currSection);
        args.putBoolean("ignorePageUpdates", false);
        args.putBoolean("goesBack", makeBackButtonAvailable);
        args.putString("titleString", pageTitleString);
        args.putStringArrayList("sectionHeaderArray", sectionHeaders);
        args.putSerializable("fragmentList", fragmentList);

        // Survey mode is derived purely from whether an item was supplied, e.g. a null item stores
        // isSurveyQuestion = false.
        boolean newSurveyQuestion = false;
        if (item != null) {
            newSurveyQuestion = true;
        }
        args.putSerializable("surveyItem", item);
        args.putBoolean("isSurveyQuestion", newSurveyQuestion);

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (args != null) {
            // Any failure while unpacking is swallowed, leaving the fields at their defaults or at
            // values from an earlier call.
            try {
                goesBack = args.getBoolean("goesBack");
                titleString = args.getString("titleString");
                sectionHeaderArray = args.getStringArrayList("sectionHeaderArray");

                Serializable obj = args.getSerializable("fragmentList");
                if (obj != null) {
                    fragmentList = (ArrayList<CustomFragment>)obj;
                }

                obj = args.getSerializable("surveyItem");
                if (obj != null) {
                    surveyItem = (SurveyItem)obj;
                }

                isSurveyQuestion = args.getBoolean("isSurveyQuestion");
            } catch (Exception ignored) {

            }
        }

        // Example: with filter "12" and a MenusFragment whose category id is "12", the list
        // becomes that single fragment; non-menu pages and menus without a category are skipped by
        // the loop.
        if (isSurveyQuestion) {
            if (surveyItem != null) {
                if (surveyItem.category_idFilter != null && surveyItem.category_idFilter.length() > 0
                    && fragmentList != null && fragmentList.size() > 0)
                {
                    // If there is a category id filter, then find the appropriate category and make that the only category we use
                    for (CustomFragment currMatchFragment : fragmentList) {
                        try {
                            if (MenusFragment.class.isInstance(currMatchFragment)) {
                                MenusFragment currFragment = (MenusFragment) currMatchFragment;
                                if (currFragment.categoryObject != null) {
                                    if (currFragment.categoryObject.theId.equalsIgnoreCase(surveyItem.category_idFilter)) {
                                        fragmentList = new ArrayList<>();
                                        fragmentList.add(currFragment);
                                        break;
                                    }
                                }
                            }
                        }
                        catch (Exception ignored) {
                            
                        }
                    }

                    // After a match the list has one entry, so this only empties a list of two or
                    // more pages in which no category matched, leaving the pager with zero pages;
                    // a single unmatched page is kept.
                    if (fragmentList.size() > 1) {
                        fragmentList = new ArrayList<>();

                    }
                }
            }
        }

        Timber.d("CREATING SCROLLINGCATEGORYFRAGMENT");

        // Search mode needs a global menu whose first page is a MenusFragment; an empty or null
        // list throws, is caught and leaves this false.
        boolean isGlobalSearch = false;
        if (currentSection.isGlobalMenu()) {
            try {
                if (MenusFragment.class.isInstance(fragmentList.get(0))) {
                    isGlobalSearch = true;
                }
            }
            catch (Exception ignored) {
            }
        }


        View rootView;
        if (currentSection.isGlobalMenu() && isGlobalSearch) {
            rootView = inflater.inflate(R.layout.activity_screen_slide_search, container, false);
        } else {
            rootView = inflater.inflate(R.layout.activity_screen_slide, container, false);
        }

        // Template "5" first removes any listener left on the shared topLeftButton; if the
        // business allows uploads ("yes", any case) the button becomes "Upload" and opens
        // PhotoUpload, otherwise the back flag is forced false.
        if (currentSection.template_id.equalsIgnoreCase("5")) {
            getActivity().findViewById(R.id.topLeftButton).setOnClickListener(null);

            if (getBusiness().allowPhotoUpload != null && getBusiness().allowPhotoUpload.equalsIgnoreCase("yes")) {
                setupPage(titleString, currentSection.theId, true, true, true, false, "Upload", "");

                getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        UniversalMethods.pushToFragment(getActivity(), PhotoUpload.newInstance(currentSection, false));
                    }
                });
            } else {
                setupPage(titleString, currentSection.theId, false, !isSurveyQuestion, false);
            }
        } else {
            setupPage(titleString, currentSection.theId, goesBack, !isSurveyQuestion, false);
        }

        // Set up the ViewPager with the sections adapter.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        View pagerView = inflater.inflate(R.layout.paging_fragment, container, false);
        if (mPager == null) {
            mPager = (ViewPager) pagerView.findViewById(R.id.pager);
            mPager.setAdapter(mPagerAdapter);
        } else {
            ((LinearLayout)mPager.getParent()).removeAllViews();
        }


        // The tab strip is taken from the freshly inflated paging layout and tinted with the
        // business primary colour.
        PagerTabStrip pageHeader = (PagerTabStrip)pagerView.findViewById(R.id.pager_header);
        pageHeader.setTextColor(getBusiness().primaryColor);
        pageHeader.setTabIndicatorColor(getBusiness().primaryColor);
        pageHeader.setBackgroundColor(Color.WHITE);
        pageHeader.setDrawFullUnderline(true);

        LinearLayout initialLayout = (LinearLayout)rootView.findViewById(R.id.initialLayout);

        // In search mode the pager is inserted at index 1, after the layout's first child; in the
        // plain layout it becomes the first child.
        if (currentSection.isGlobalMenu() && isGlobalSearch) {
            EditText searchEditText = (EditText)rootView.findViewById(R.id.searchEditText);
            // Every text change reruns performSearch against the fragment's current root view.
            searchEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    performSearch(getView());
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            searchEditText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Enter on key-down only hides the keyboard and consumes the key, since the
                    // text watcher has already applied the search.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                    {
                        // User clicked the Search button
                        InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                        return true;
                    }
                    return false;
                }
            });

            // Clearing empties the box and reruns the search, which hides this button and sets
            // every menu's search value to the empty string.
            rootView.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    ((EditText)getView().findViewById(R.id.searchEditText)).setText("");
                    performSearch(getView());

                    InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            });

            searchEditText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);



            initialLayout.addView(mPager, 1);
        } else {

            initialLayout.addView(mPager, 0);
        }



        mPagerAdapter.notifyDataSetChanged();

        // Finds the starting page by its index in the category array, which assumes categories and
        // pages are in the same order. Example: an initial id that is null, empty or "all" selects
        // the category with id "-1"; an initial id of "7" selects category "7". If nothing
        // matches, the pager keeps its current item.
        int currNum = 0;
        for (SectionCategory checkCategory : getCurrentCategoryArray()) {
            if (((currentSection.initialCategoryId == null || currentSection.initialCategoryId.length() == 0 || currentSection.initialCategoryId.equalsIgnoreCase("all")) && checkCategory.theId.equalsIgnoreCase("-1"))
                || (currentSection.initialCategoryId != null && currentSection.initialCategoryId.length() > 0 && currentSection.initialCategoryId.equalsIgnoreCase(checkCategory.theId))) {

                mPager.setCurrentItem(currNum);
                break;
            }

            currNum += 1;
        }

        return rootView;
    }

    /**
     * Inner class, so every call reads the outer fragment's current fragmentList,
     * sectionHeaderArray and category array rather than a copy.
     */
    private class ScreenSlidePagerAdapter extends SmartFragmentStatePagerAdapter
    {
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
            CharSequence result;
            // Without headers the title is the category name at the same position, so the category
            // array must be at least as long as the page list.
            if (sectionHeaderArray != null) {
                result = sectionHeaderArray.get(position);
            } else {
                SectionCategory currCategory = getCurrentCategoryArray().get(position);
                result = currCategory.name;
            }

            return result;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

    /**
     * Returns the section's categories; in survey mode with a filter, returns just the first
     * category whose id matches it ignoring case, skipping null entries. With no match the full
     * list is returned unchanged.
     */
    public ArrayList<SectionCategory> getCurrentCategoryArray() {
        ArrayList<SectionCategory> categoryArray = currentSection.getCategoryArray(getActivity());

        if (isSurveyQuestion) {
            if (surveyItem != null) {
                if (surveyItem.category_idFilter != null && surveyItem.category_idFilter.length() > 0) {
                    for (SectionCategory currCategory : categoryArray) {
                        if (currCategory != null) {
                            if (currCategory.theId.equalsIgnoreCase(surveyItem.category_idFilter)) {
                                categoryArray = new ArrayList<>();
                                categoryArray.add(currCategory);

                                break;
                            }
                        }
                    }
                }
            }
        }

        return categoryArray;
    }



    /**
     * Lowercases with Locale.US so matching does not depend on the device locale; the clear button
     * is visible only while text is present.
     */
    public void performSearch(View currentView) {
        String searchText = ((TextView) currentView.findViewById(R.id.searchEditText)).getText().toString().toLowerCase(Locale.US);
        if (searchText.length() > 0) {
            currentView.findViewById(R.id.clearButton).setVisibility(View.VISIBLE);
        } else {
            currentView.findViewById(R.id.clearButton).setVisibility(View.INVISIBLE);
        }

        // Only MenusFragment pages receive the search text; other page types ignore searching.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (MenusFragment.class.isInstance(fragmentList.get(i))) {
                MenusFragment obj = (MenusFragment) fragmentList.get(i);
                obj.currentSearchValue = searchText;
            }
        }

        // The pages do not refresh themselves here; any receiver registered for
        // "ReloadMenuTableViewContents" does the reload.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ReloadMenuTableViewContents"));
    }

    @Override
    public void onResume()
    {
        // Calls onResume on each child of the six listed types, in list order; other types are
        // skipped. The single try around the loop means an exception from one child skips all
        // later children.
        super.onResume();

        try {
            if (fragmentList != null) {
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (OffersFragment.class.isInstance(fragmentList.get(i))) {
                        OffersFragment obj = (OffersFragment) fragmentList.get(i);
                        obj.onResume();
                    } else if (MenusFragment.class.isInstance(fragmentList.get(i))) {
                        MenusFragment obj = (MenusFragment) fragmentList.get(i);
                        obj.onResume();
                    } else if (EventsFragment.class.isInstance(fragmentList.get(i))) {
                        EventsFragment obj = (EventsFragment) fragmentList.get(i);
                        obj.onResume();
                    } else if (ServicesFragment.class.isInstance(fragmentList.get(i))) {
                        ServicesFragment obj = (ServicesFragment) fragmentList.get(i);
                        obj.onResume();
                    } else if (PhotosFragment.class.isInstance(fragmentList.get(i))) {
                        PhotosFragment obj = (PhotosFragment) fragmentList.get(i);
                        obj.onResume();
                    } else if (PeopleFragment.class.isInstance(fragmentList.get(i))) {
                        PeopleFragment obj = (PeopleFragment) fragmentList.get(i);
                        obj.onResume();
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            Timber.d("THIS REAPPEAR JUST ACTUALLY HAPPENED!!!");
        }
    }

}
