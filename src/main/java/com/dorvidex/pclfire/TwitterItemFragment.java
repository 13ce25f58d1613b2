/*
 * Shows a single tweet passed in through the fragment arguments: title, formatted date and
 * description, plus a "view on Twitter" button. onCreateView first takes the TwitterItem out of
 * the bundle and only then inflates and calls loadPage, because loadPage reads the item's fields
 * directly. The button opens the tweet's URL in a browser, or is hidden when the item has no URL.
 */
package com.dorvidex.pclfire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;
import com.dorvidex.models.TwitterItem;

import java.io.Serializable;

public class TwitterItemFragment extends CustomFragment {
	private static final long serialVersionUID = -6432937816839093091L;
	private TwitterItem item;
	
	/**
	 * The tweet is stored as a Serializable next to the usual section and flag, so it survives
	 * fragment recreation together with them.
	 */
	public static TwitterItemFragment newInstance(Section section, boolean ignorePageUpdates, TwitterItem twitterItem)
	{
		TwitterItemFragment fragment = new TwitterItemFragment();
	    Bundle args = new Bundle();
	    args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("twitterItem", twitterItem);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	public TwitterItemFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState)
	{
		// The item has to be read before loadPage runs, since every field shown comes from it.
		Bundle bundle = this.getArguments();
		if(bundle!=null){
			try{
				Serializable theSerializable = bundle.getSerializable("twitterItem");
				if(theSerializable != null){
					item = (TwitterItem)theSerializable;
				}
			}catch(Exception e){}
		}
		View view = inflater.inflate(R.layout.twitteritem_fragment, container, false);
	    
		setupPage("New Tweet", null, true, false);
		loadPage(view);
		
	    return view;
	}
	
	public void loadPage(View view)
	{
		TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);
		TextView descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);
		TextView dateTextView = (TextView)view.findViewById(R.id.dateTextView);
		TextView viewOnTwitterTextView = (TextView)view.findViewById(R.id.viewOnTwitterTextView);
		final View viewOnTwitterButton = view.findViewById(R.id.viewOnTwitterButton);
		
		UniversalMethods.setCustomFontTrebuchet(getActivity(), titleTextView, viewOnTwitterTextView);
		UniversalMethods.setCustomFontAvenir(getActivity(),	dateTextView, descriptionTextView);
		
		titleTextView.setTextColor(getBusiness().primaryColor);
		titleTextView.setText(item.title);
		// creationDate is a millisecond string; the pattern gives the month without a leading
		// zero, a two-digit day and a two-digit year.
		dateTextView.setText(UniversalMethods.getDateStringWithMillisecondsString(item.creationDate, "M/dd/yy"));
		descriptionTextView.setText(item.description);
		// Links inside the description use the business colour so they match the title.
		descriptionTextView.setLinkTextColor(getBusiness().primaryColor);
		
		// The listener is attached only when there is a URL; otherwise the whole button is removed
		// from the layout with GONE.
		if(item.twitterURL.length()>0){
			viewOnTwitterTextView.setTextColor(getBusiness().primaryColor);
			viewOnTwitterButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					UniversalMethods.openBrowser(TwitterItemFragment.this.getActivity(), item.twitterURL);
				}
			});
		}else{
			viewOnTwitterButton.setVisibility(View.GONE);
		}
	}
}
