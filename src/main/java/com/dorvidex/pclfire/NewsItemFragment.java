/*
 * Shows one news item: its title, creation date and description. onCreateView takes the item from
 * the arguments under "newsItem", sets the page title from it, then calls loadPage to fill and
 * style the views.
 */
package com.dorvidex.pclfire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.NewsItem;
import com.dorvidex.models.Section;

import java.io.Serializable;

public class NewsItemFragment extends CustomFragment {

    private static final long serialVersionUID = 7256266114772431938L;

    private NewsItem item;

    /**
     * Stores the section, the flag and the news item in the arguments. onCreateView reads the item
     * back under the same key.
     */
    public static NewsItemFragment newInstance(Section section, boolean ignorePageUpdates, NewsItem newsItem) {
        NewsItemFragment fragment = new NewsItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("newsItem", newsItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        Bundle bundle = getArguments();
        // If the bundle or key is missing, or the cast fails, item stays null. The title reads
        // below depend on a non-null item, so the fragment is meant to be built through
        // newInstance.
        if (bundle != null) {
            try {
                Serializable newsItem = bundle.getSerializable("newsItem");
                if (newsItem != null) { item = (NewsItem) newsItem; }
            }
            catch (Exception e) { }
        }

        View view = inflater.inflate(R.layout.newsitem_fragment, container, false);
        // Passes the item's title with a null id.
        this.setupPage(item.title, null, true, false);
        this.loadPage(view);
        return view;
    }

    public void loadPage(View view) {

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);

        UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView);
        // The title uses the Trebuchet font; the date and description share the Avenir font.
        UniversalMethods.setCustomFontAvenir(getActivity(), dateTextView, descriptionTextView);

        titleTextView.setTextColor(this.getBusiness().primaryColor);

        titleTextView.setText(item.title);
        dateTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(item.creationDate, "M/dd/yy"));
        descriptionTextView.setText(item.description);
        // Links in the description use the business primary colour, the same colour as the title.
        descriptionTextView.setLinkTextColor(this.getBusiness().primaryColor);
    }
}
