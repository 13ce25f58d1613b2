/*
 * Shows one location's details: name, formatted phone, postal address, and a swipeable gallery of
 * the menu items it offers. newInstance packs the location into the fragment's arguments, and
 * onCreateView reads it back to fill the text views. onCreateView also builds menuArray from the
 * location's item ids and one page dot per item, then wires the call, map and pager listeners. The
 * pager adapter, the page listener and the click handlers all look items up in menuArray by page
 * index, so page i, dot i and the label all refer to the same item.
 */
package com.dorvidex.pclfire;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.FinderLocation;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.Section;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class FinderDetailsFragment extends CustomFragment
{
    /**
     * Fixed id that Java serialization uses for this class.
     */
    private static final long serialVersionUID = -1256825750550616099L;

    /**
     * Set from the arguments in onCreateView; the call and map click handlers read it again when
     * they fire.
     */
    private FinderLocation finderLocation;
    /**
     * Resolved menu items in ascending filterPosition order; the pager page index is used directly
     * as an index into this list.
     */
    ArrayList<MenuItem> menuArray;
    /**
     * Page indicator dots, where entry i marks pager page i; entry 0 is the layout's firstPageDot.
     */
    ArrayList<ReusedImageView> dotsArray;

    /**
     * The keys written here must match the ones read back; onCreateView reads only
     * "finderLocation".
     */
    public static FinderDetailsFragment newInstance(Section appSection, boolean ignorePageUpdates, FinderLocation finderLocation)
    {
        FinderDetailsFragment f = new FinderDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", appSection);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("finderLocation", finderLocation);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.finderdetails_fragment, container, false);

        // The rows below read finderLocation without a null check, so the arguments must carry a
        // FinderLocation under "finderLocation".
        Bundle args = getArguments();
        if (args != null)
        {
            try
            {
                Serializable s = args.getSerializable("finderLocation");
                if (s != null)
                {
                    finderLocation = (FinderLocation)s;
                }
            }
            catch (Exception e)
            {

            }
        }

        setupPage("Beer Finder", null, true, true, false, false, null, null);

        TextView nameTextView = (TextView)rootView.findViewById(R.id.nameTextView);
        nameTextView.setText(finderLocation.name);

        TextView phoneTextView = (TextView)rootView.findViewById(R.id.phoneTextView);
        // The formatted number is for display only; the call button passes the raw
        // finderLocation.phone.
        String phoneText = UniversalMethods.stringToPhoneNumberFormat(finderLocation.phone);
        phoneTextView.setText(phoneText);

        String zipcode = finderLocation.zip;
        // A nine-digit ZIP is split after its fifth digit, so "123456789" becomes "12345-6789";
        // any other length is shown unchanged.
        if (zipcode.length() == 9)
        {
            zipcode = zipcode.substring(0, zipcode.length() - 4) + "-" + zipcode.substring(zipcode.length() - 4, zipcode.length());
        }

        TextView addressTextView = (TextView)rootView.findViewById(R.id.addressTextView);
        addressTextView.setText(finderLocation.address + "\n" + finderLocation.city + ", " + finderLocation.state + " " + zipcode);

        TextView offeredTextView = (TextView)rootView.findViewById(R.id.offeredTextView);

        // Generate the array list of menu objects
        menuArray = new ArrayList<MenuItem>();
        // Each id is resolved against the current business, and ids that resolve to null are
        // dropped, so menuArray can be shorter than menuItemIds.
        Iterator<String> iterator = finderLocation.menuItemIds.iterator();
        while (iterator.hasNext())
        {
            String key = iterator.next();
            MenuItem item = FinderLocation.getFilterMenuItemForId(getBusiness(), key);
            if (item != null)
            {
                menuArray.add(item);
            }
        }

        Collections.sort(menuArray, new Comparator<MenuItem>()
        {
            // Orders items by ascending filterPosition. Items with equal positions keep their
            // listed order because the sort is stable.
            @Override
            public int compare(MenuItem src, MenuItem target)
            {
                return src.filterPosition > target.filterPosition ? 1 : (src.filterPosition < target.filterPosition ? -1 : 0);
            }
        });


        final TextView beerLabel = (TextView)rootView.findViewById(R.id.beerLabel);
        // The label starts on item 0 to match the pager's first page; after that, the page
        // listener updates it only on page changes.
        if (menuArray.size() > 0)
        {
            beerLabel.setText(menuArray.get(0).title);
            beerLabel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // The item is read from menuArray when the tap happens, not when the listener
                    // is attached.
                    UniversalMethods.pushToFragment(getActivity(), FinderObjectDetailsFragment.newInstance(currentSection, false, menuArray.get(0)));
                }
            });
        }
        else
        {
            beerLabel.setText("");
        }

        // Counts resolved items only; for example, three ids with one unresolved give "2 Beers
        // Offered".
        offeredTextView.setText(menuArray.size() + " Beers Offered");


        rootView.findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                UniversalMethods.openPhoneIntent(getActivity(), finderLocation.phone);
            }
        });

        rootView.findViewById(R.id.mapButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                UniversalMethods.openMapsIntent(getActivity(), finderLocation.name, null, null, finderLocation.address, finderLocation.city, finderLocation.state, finderLocation.zip);
            }
        });


        // The layout's dot becomes entry 0, so dotsArray holds one entry even when menuArray is
        // empty.
        dotsArray = new ArrayList<ReusedImageView>();
        ReusedImageView firstDot = (ReusedImageView)rootView.findViewById(R.id.firstPageDot);
        dotsArray.add(firstDot);

        LinearLayout pageControlHolder = (LinearLayout)rootView.findViewById(R.id.pageControlHolder);
        // Clearing the holder and adding firstDot back with the shared margins gives it the same
        // spacing as the generated dots.
        pageControlHolder.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Passed to setMargins as raw pixels; unlike the image padding, it is not scaled by screen
        // density.
        float spacerWidth = 5;
        params.setMargins((int)spacerWidth, (int)spacerWidth, (int)spacerWidth, (int)spacerWidth);
        pageControlHolder.addView(firstDot, params);

        // Starts at 1 because firstDot already stands for item 0, so n items give n dots.
        for (int x = 1; x < menuArray.size(); x++)
        {
            ReusedImageView aDot = new ReusedImageView(getActivity());
            // New dots start gray; firstDot keeps whatever image the layout gives it until the
            // first page change.
            aDot.setImageResource(R.drawable.small_gray_circle);

            LinearLayout.LayoutParams aDotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            aDotParams.setMargins((int)spacerWidth, (int)spacerWidth, (int)spacerWidth, (int)spacerWidth);
            pageControlHolder.addView(aDot, aDotParams);

            dotsArray.add(aDot);
        }

        ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);
        ImagePagerAdapter imageAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(final int pos)
            {
                // Exactly the dot whose index equals the selected page is highlighted, and every
                // other dot is reset to gray.
                for (int i = 0; i < dotsArray.size(); i++)
                {
                    ReusedImageView dot = dotsArray.get(i);
                    if (pos == i)
                    {
                        dot.setImageResource(R.drawable.small_highlighted_circle);
                    }
                    else
                    {
                        dot.setImageResource(R.drawable.small_gray_circle);
                    }
                }

                // The label's text and click target are replaced on each page change; pos is final
                // so the new listener opens this page's item.
                beerLabel.setText(menuArray.get(pos).title);
                beerLabel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        UniversalMethods.pushToFragment(getActivity(), FinderObjectDetailsFragment.newInstance(currentSection, false, menuArray.get(pos)));
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }

            @Override
            public void onPageScrolled(int pagePos, float arg1, int arg2)
            {

            }
        });
        // Asks ancestor views not to intercept touch events, so horizontal swipes reach the pager.
        viewPager.requestDisallowInterceptTouchEvent(true);

        return rootView;
    }




    /**
     * Builds one page per menuArray item, each a clickable image view created on demand.
     */
    private class ImagePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return menuArray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // The object returned by instantiateItem is the page view itself, so matching is a
            // plain identity check.
            return view == ((ReusedImageView)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            final ReusedImageView imageView = new ReusedImageView(getActivity());
            // Converts 10 dp to pixels; at a density of 2.0 this gives 20 px of padding on each
            // side.
            float scale = getActivity().getResources().getDisplayMetrics().density;
            int padding =  (int)(10 * scale);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The item's picture name and the menu placeholder resource are handed to
            // ReusedImageView to display.
            imageView.setImageWithName(menuArray.get(position).picture, UniversalMethods.getMenuPlaceholderInt());

            ((ViewPager)container).addView(imageView, 0);

            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // position is captured when the page is built, so each image opens its own
                    // item.
                    UniversalMethods.pushToFragment(getActivity(), FinderObjectDetailsFragment.newInstance(currentSection, false, menuArray.get(position)));
                }
            });

            return imageView;
        }

        /**
         * Removes the page view created in instantiateItem; views are not reused, and a revisited
         * page gets a fresh one.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager)container).removeView((ReusedImageView)object);
        }
    }



}
