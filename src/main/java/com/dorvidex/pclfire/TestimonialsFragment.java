/*
 * Shows a list of testimonials held by the business object in a ListView, one row per testimonial
 * with a picture, quote, name and an optional embedded YouTube player. The fragment inflates the
 * layout and attaches the inner adapter. The adapter reads getBusiness().testimonialArray on every
 * count and bind call, so the rows always follow that list's current contents. Each row hides the
 * quote, name or video holder when the matching field is empty.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Section;
import com.dorvidex.models.Testimonial;

import java.net.URLEncoder;

public class TestimonialsFragment extends CustomFragment {
	private static final long serialVersionUID = -5627132422816740060L;
	/**
	 * Puts the section and flag into the arguments bundle, which Android keeps and restores when
	 * it recreates the fragment through the empty constructor.
	 */
	public static TestimonialsFragment newInstance(Section section, boolean ignorePageUpdates)
	{
		TestimonialsFragment fragment = new TestimonialsFragment();
	    Bundle args = new Bundle();
	    args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	/**
	 * Android needs this public no-argument constructor to rebuild the fragment; setup data goes
	 * through newInstance arguments instead.
	 */
	public TestimonialsFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState)
	{
	    View view = inflater.inflate(R.layout.testimonials_fragment, container, false);
	    ListView lv = ((ListView)view.findViewById(R.id.listView));
	    lv.setAdapter(new ListViewAdapter());
	    setupPage(currentSection.name, currentSection.theId, false, true, true);
	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Row count comes straight from the business testimonial list, so a change to that list shows
	 * up on the next redraw.
	 */
	public class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return getBusiness().testimonialArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(int position, View theConvertView, ViewGroup parent){
			View view = theConvertView;
			
			// Fonts are applied only when a row is first inflated, because a recycled row still
			// has them.
			if(view==null){
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        view = inflater.inflate(R.layout.testimonial_item, parent, false);
		        
		        TextView quoteTextView = (TextView)view.findViewById(R.id.quoteTextView);
		        TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
		        UniversalMethods.setCustomFontTrebuchet(getActivity(), nameTextView);
		        UniversalMethods.setCustomFontAvenir(getActivity(), quoteTextView);
			}
			
			// Everything below runs on every bind, new or recycled, so each row is fully reset for
			// the testimonial at this position.
			Testimonial testimonial = getBusiness().testimonialArray.get(position);
			ReusedImageView personImageView = (ReusedImageView)view.findViewById(R.id.personImageView);
			personImageView.setImageWithName(testimonial.picture);
			TextView quoteTextView = (TextView)view.findViewById(R.id.quoteTextView);
			TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
			View youtubeWebViewHolder = view.findViewById(R.id.youtubeWebViewHolder);
			
			quoteTextView.setText(testimonial.itemDescription);
			nameTextView.setText(testimonial.name);
			
			// Visibility is set in both branches because a recycled row may still hold the state
			// of the testimonial it showed before.
			if(testimonial.itemDescription.length()>0){
				quoteTextView.setVisibility(View.VISIBLE);
			}else{
				quoteTextView.setVisibility(View.GONE);
			}
			
			if(testimonial.name.length()>0){
				nameTextView.setVisibility(View.VISIBLE);
			}else{
				nameTextView.setVisibility(View.GONE);
			}
			
			if(testimonial.youtube.length()>0){
				String item = testimonial.youtube;
				WebView wv = (WebView)view.findViewById(R.id.youtubeWebView);
				wv.setWebChromeClient(new WebChromeClient());
	            
				final float scale = getResources().getDisplayMetrics().density;
	            DisplayMetrics metrics = getResources().getDisplayMetrics();
	            
	            // The width is converted from pixels to density-independent units, minus 30 for
	            // margins; for example, 1080 px at density 3 gives 360 − 30 = 330, and the iframe
	            // gets 310.
	            int availableWidth = (int)(metrics.widthPixels/scale) - 30;

	            WebSettings webSettings = wv.getSettings();
			    webSettings.setJavaScriptEnabled(true);
	            
			    String result = "";
	            try {
	                // The link is HTML-escaped so that quotes in it cannot end the src attribute
	                // early.
	                result = "<html><body><iframe class='youtube-player' type='text/html5' width='"+(availableWidth-20)+"' height='140' src='"+TextUtils.htmlEncode(item)+"' frameborder='0' allowfullscreen></iframe></body></html>";
	                // loadData takes percent-encoded content; URLEncoder turns spaces into '+', so
	                // these are put back as spaces, while a real '+' is already %2B.
	                result = URLEncoder.encode(result,  "UTF-8").replaceAll("\\+", " ");
	                wv.loadData(result, "text/html", Xml.Encoding.UTF_8.toString());
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
				youtubeWebViewHolder.setVisibility(View.VISIBLE);
			}else{
				youtubeWebViewHolder.setVisibility(View.GONE);
			}
			
			return view;
		}
	}
}
