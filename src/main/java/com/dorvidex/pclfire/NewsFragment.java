/*
 * Merges the business's news, Twitter and Facebook items into one sorted feed, shows each item
 * with an icon for its type, and opens a matching detail fragment on tap. loadPage builds the feed
 * and wires the top-left button to a business refresh, passing this fragment as the
 * RefreshInterface. When businessFinishedRefreshing is called, it copies the section's latest
 * version string and runs loadPage again. The substrings "hideTwitter" and "hideFacebook" in that
 * version string decide which sources appear. The adapter must exist before loadPage runs, because
 * loadPage notifies it.
 */
package com.dorvidex.pclfire;

import android.content.Context;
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
import com.dorvidex.models.FacebookItem;
import com.dorvidex.models.NewsFeedItem;
import com.dorvidex.models.NewsItem;
import com.dorvidex.models.Section;
import com.dorvidex.models.TwitterItem;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsFragment extends CustomFragment implements MainFragmentActivity.RefreshInterface {

    private static final long serialVersionUID = -4131020913382632315L;

    /**
     * Shared by onCreateView, loadPage and onResume. It is set once per view creation.
     */
    private ListViewAdapter listViewAdapter;
    /**
     * Null until loadPage first runs, then replaced on each reload.
     */
    private ArrayList<NewsFeedItem> newsItems;

    public static NewsFragment newInstance(Section section, boolean ignorePageUpdates) {

        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        View view = inflater.inflate(R.layout.news_fragment, container, false);
        ListView lv = (ListView) view.findViewById(R.id.newsListView);
        // Created before loadPage, which calls notifyDataSetChanged on it.
        listViewAdapter = new ListViewAdapter();
        lv.setAdapter(listViewAdapter);

        this.loadPage(view);
        return view;
    }

    public class ListViewAdapter extends BaseAdapter implements Serializable {

        private static final long serialVersionUID = -2328694662195441023L;

        @Override
        public int getCount() {

            // Reports an empty list while newsItems is still null, before the first loadPage.
            if (newsItems == null) { return 0; }
            else { return newsItems.size(); }
        }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // Fonts, title colour and divider colour are set only on inflation, since recycled
            // rows keep them.
            if (view == null) {

                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.newsfeed_item, parent, false);

                TextView titleNewsFeedItemTextView = (TextView) view.findViewById(R.id.titleNewsFeedItemTextView);
                TextView descriptionNewsFeedItemTextView = (TextView) view.findViewById(R.id.descriptionNewsFeedItemTextView);

                UniversalMethods.setCustomFontTrebuchet(getActivity(), titleNewsFeedItemTextView);
                UniversalMethods.setCustomFontAvenir(getActivity(), descriptionNewsFeedItemTextView);

                titleNewsFeedItemTextView.setTextColor(getBusiness().primaryColor);
                view.findViewById(R.id.dividerLine).setBackgroundColor(getBusiness().dividerColor);
            }

            TextView titleNewsFeedItemTextView = (TextView) view.findViewById(R.id.titleNewsFeedItemTextView);
            TextView descriptionNewsFeedItemTextView = (TextView) view.findViewById(R.id.descriptionNewsFeedItemTextView);
            TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);

            // Title, description and date are overwritten on every bind, so a recycled row never
            // keeps text from the item it showed before.
            final NewsFeedItem newsFeedItem = newsItems.get(position);
            titleNewsFeedItemTextView.setText(newsFeedItem.title);
            descriptionNewsFeedItemTextView.setText(newsFeedItem.description);
            dateTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(newsFeedItem.creationDate, "M/dd/yy"));

            ReusedImageView typeNewsFeedItemImageView = (ReusedImageView) view.findViewById(R.id.typeNewsFeedItemImageView);

            // These checks use exact runtime classes. An item of any other class gets no icon set
            // here, and tapping it does nothing.
            if (newsFeedItem.getClass() == NewsItem.class) {
                typeNewsFeedItemImageView.setImageResource(R.drawable.category_icon_news);
            }
            else if (newsFeedItem.getClass() == TwitterItem.class) {
                typeNewsFeedItemImageView.setImageResource(R.drawable.twitter_newsfeed_icon);
            }
            else if (newsFeedItem.getClass() == FacebookItem.class) {
                typeNewsFeedItemImageView.setImageResource(R.drawable.facebook_newsfeed_icon);
                // A Facebook post with an empty description shows postDescription instead.
                // description must be non-null for length() to work.
                if (newsFeedItem.description.length()==0) {
                    descriptionNewsFeedItemTextView.setText(((FacebookItem) newsFeedItem).postDescription);
                }
            }

            // The listener captures this row's item and opens its detail fragment with the current
            // section and ignorePageUpdates false.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (newsFeedItem.getClass() == NewsItem.class) {
                        UniversalMethods.pushToFragment(getActivity(), NewsItemFragment.newInstance(currentSection, false, (NewsItem) newsFeedItem));
                    }
                    else if (newsFeedItem.getClass() == TwitterItem.class) {
                        UniversalMethods.pushToFragment(getActivity(), TwitterItemFragment.newInstance(currentSection, false, (TwitterItem) newsFeedItem));
                    }
                    else if (newsFeedItem.getClass() == FacebookItem.class) {
                        UniversalMethods.pushToFragment(getActivity(), FacebookItemFragment.newInstance(currentSection, false, (FacebookItem) newsFeedItem));
                    }

                }
            });

            return view;
        }
    }

    /**
     * Does nothing when view is null. businessFinishedRefreshing passes getView(), which is null
     * once this fragment's view is gone.
     */
    public void loadPage(View view) {

        if (view != null) {

            // Sets up the page header with a "Refresh" label. The listener below replaces the
            // top-left button's click action.
            this.setupPage(currentSection.name, currentSection.theId, false, true, true, "Refresh", "");
            getActivity().findViewById(R.id.topLeftButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((MainFragmentActivity)getActivity()).refreshBusinessWithInterface(NewsFragment.this, true);

                }
            });

            // Items are collected as news, then Twitter, then Facebook. The sort below decides the
            // final order.
            ArrayList<NewsFeedItem> tempNewsFeedItems = new ArrayList<NewsFeedItem>();
            for (NewsItem newsItem : this.getBusiness().newsItems) { tempNewsFeedItems.add(newsItem); }
            // This is a substring test. For example, the version "v2-hideTwitter-hideFacebook"
            // hides both the Twitter and Facebook items.
            if (!this.currentSection.version.contains("hideTwitter")) { for (TwitterItem twitterItem : this.getBusiness().twitterItems) { tempNewsFeedItems.add(twitterItem); } }
            if (!this.currentSection.version.contains("hideFacebook")) { for (FacebookItem facebookItem : this.getBusiness().facebookItems) { tempNewsFeedItems.add(facebookItem); } }

            // The sorted list replaces the reference the adapter reads, and the next line redraws
            // the rows.
            newsItems = UniversalMethods.sortNewsFeedItems(tempNewsFeedItems);

            listViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only redraws rows. The feed is rebuilt only by loadPage.
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void businessFinishedRefreshing() {

        // After a refresh, the version of this section is copied in, so changes to hideTwitter or
        // hideFacebook apply before the page reloads.
        for (Section section : this.getBusiness().sectionArray) {
            // Ids are matched case-insensitively, and only the first match is used.
            if (section.theId.equalsIgnoreCase(currentSection.theId)) {
                currentSection.version = section.version;
                break;
            }
        }

        // A null view here skips the reload.
        this.loadPage(this.getView());
    }
}
