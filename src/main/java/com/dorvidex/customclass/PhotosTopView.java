/*
 * Photo carousel header that pages through a section's photos and shows the current photo's title
 * and description. A row of dots marks the current page in white. setUpPhotosTopView stores the
 * photos and builds the pager, and a Handler then runs mStatusChecker every mInterval milliseconds
 * to advance one page, wrapping back to the first. A user swipe restarts that countdown, and
 * attaching or detaching the view starts or stops the timer. Tapping the view or a photo opens the
 * matching menu item when the section uses template "18".
 */
package com.dorvidex.customclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvidex.models.MenuItem;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.models.Section;
import com.dorvidex.pclfire.MainFragmentActivity;
import com.dorvidex.pclfire.MenuItemDetailFragment;
import com.dorvidex.pclfire.R;

import java.util.ArrayList;

public class PhotosTopView extends RelativeLayout {
	Section currentSection;
	
	ArrayList<ReusedImageView> dotsArray;
	ViewPager photoSlider;
	ImagePagerAdapter adapter;

	TextView titleTextView;
	TextView descriptionTextView;
	
	ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	
	/**
	 * True only while mStatusChecker changes the page, which lets onPageSelected tell its own
	 * changes apart from user swipes.
	 */
	boolean isAutoScroll = false;
	private Handler mHandler;
	private int mInterval = 5000; //time to update the slider
	Runnable mStatusChecker = new Runnable() {
	    @Override 
	    public void run() {
	       // Advances one page with wrap-around. With 3 photos, page 2 becomes 3, which is not
	       // below 3, so it goes back to 0.
	       try {
	    	   // Set around setCurrentItem so that a page-selected callback raised during that
	    	   // call does not reset the timer.
	    	   isAutoScroll = true;
	    	   int page = photoSlider.getCurrentItem();
		      	page ++;
		      	if (page >= photos.size())
		      		page = 0;
		      	
		      	photoSlider.setCurrentItem(page, true);
	       } finally {
	    	   isAutoScroll = false;
	           mHandler.postDelayed(mStatusChecker, mInterval);
	       }
	    }
	};
	
	public PhotosTopView(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
	   init();
	}

	public PhotosTopView(Context context, AttributeSet attrs) {
	   super(context, attrs);
	   init();
	}

	public PhotosTopView(Context context) {
	   super(context);
	   init();
	}	
	
	@SuppressLint("NewApi")
	public PhotosTopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		inflate(getContext(), R.layout.photostopview, this);
		
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		descriptionTextView = (TextView)findViewById(R.id.descriptionTextView);
		descriptionTextView.setMaxLines(2);
		findViewById(R.id.backgroundView).setAlpha(.5f);
	}
	
	/**
	 * The caption for the first photo is set before the pager and its dots are built; an empty
	 * list leaves the texts as they are.
	 */
	public void setUpPhotosTopView(Section currentSection, ArrayList<PhotoItem> photos) {
		this.currentSection = currentSection;
		this.photos = photos;
		
		updatePhotoSliderInfo(0);
		setUpPhotoSlider();
	}
	
	public void setUpPhotoSlider() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				featuredItemClicked();
			}
		});
			
		// Removing a pending tick keeps repeated setups from running two timers at once.
		if (mHandler != null) {
			mHandler.removeCallbacks(mStatusChecker); //reset
		} else {
			mHandler = new Handler();
		}
		  
		photoSlider = (ViewPager)findViewById(R.id.photoSlider);
		dotsArray = new ArrayList<ReusedImageView>();
		
		//set up one page dot per photo
		ReusedImageView dot = (ReusedImageView)findViewById(R.id.firstPageDot);
		dotsArray.add(dot);
		
		LinearLayout pageControlHolder = (LinearLayout)findViewById(R.id.pageControlHolder);
		// Clears dots from any earlier setup before the layout's first dot is added back. The loop
		// then adds one more dot per remaining photo, so 4 photos give 1 + 3 dots, and an empty
		// list still leaves the single first dot.
		pageControlHolder.removeAllViews();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 5, 5, 5);
		
		pageControlHolder.addView(dot, params);

		for (int i = 1; i < photos.size(); i++) {
			dot = new ReusedImageView(getContext());
			dot.setImageResource(R.drawable.small_gray_circle);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			pageControlHolder.addView(dot, params);
			dotsArray.add(dot);
		}
		
		adapter = new ImagePagerAdapter();
		photoSlider.setAdapter(adapter);
		
		photoSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {				
				//reset the stuff
				if (!isAutoScroll) {
					// A user swipe cancels the pending tick. It is posted again with a full
					// interval after the dots and text update, so the next automatic move comes
					// 5000 ms after the swipe.
					mHandler.removeCallbacks(mStatusChecker);
				}
				
				for (int i = 0; i < dotsArray.size(); i++) {
					final ReusedImageView dot = dotsArray.get(i);
					
					if (position == i) //if current page
						dot.setImageResource(R.drawable.small_white_circle);
					else
						dot.setImageResource(R.drawable.small_gray_circle);
				}
				
				updatePhotoSliderInfo(position);		
				
				if (!isAutoScroll) {
		            mHandler.postDelayed(mStatusChecker, mInterval);
		        }
			}
		});
		
        // Asks parent views not to take over touch events, so horizontal swipes stay with the
        // pager.
        photoSlider.requestDisallowInterceptTouchEvent(true);
        
        mHandler.postDelayed(mStatusChecker, mInterval);
	}
	
	public void updatePhotoSliderInfo(int page) {
		// page must be a valid index, and title and description must be non-null; an empty one
		// hides its text view.
		if (photos != null && photos.size() > 0) {
			String title = photos.get(page).title;
			String description = photos.get(page).description;
			
			titleTextView.setText(title);
			descriptionTextView.setText(description);
			
			if (title.length() > 0)
				titleTextView.setVisibility(View.VISIBLE);
			else
				titleTextView.setVisibility(View.GONE);
			
			if (description.length() > 0)
				descriptionTextView.setVisibility(View.VISIBLE);
			else
				descriptionTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only sections with template "18" react. The current photo's id is matched, ignoring case,
	 * against the business menu items, and the first match opens its detail screen; no match does
	 * nothing. The context must be a MainFragmentActivity.
	 */
	public void featuredItemClicked() {
		//get the current item from featured items
		if (currentSection.template_id.equalsIgnoreCase("18")) {
			//try to cast the activity
			MainFragmentActivity activity = (MainFragmentActivity)getContext();
			//open the MenuItemDetail class
			for (MenuItem menuItem: activity.business.menuItemArray) {
				if (menuItem.theId.equalsIgnoreCase(photos.get(photoSlider.getCurrentItem()).theId)) {
					Fragment fragment = MenuItemDetailFragment.newInstance(currentSection, false, menuItem, currentSection.isGlobalMenu());	
					UniversalMethods.pushToFragment((FragmentActivity)getContext(), fragment);	
					break;
				}
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A set-up view attached again gets back the timer that its detach stopped.
		if (mHandler == null && photoSlider != null) {
			mHandler = new Handler();
			mHandler.postDelayed(mStatusChecker, mInterval);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The timer is stopped so that it does not keep running after the view leaves the screen.
		// It is nulled so that a later setup or attach creates a fresh Handler.
		if (mHandler != null) {
			mHandler.removeCallbacks(mStatusChecker);
			mHandler = null;
		}
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * Builds a new image view for each page and uses that view as the page key, which
	 * isViewFromObject checks by identity and destroyItem removes.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
        	// A null list counts as zero pages.
        	if (photos != null)
        		return photos.size();
        	else 
        		return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((ReusedImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ReusedImageView imageView = new ReusedImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageWithName(photos.get(position).imageName);
			// Each photo sends taps to featuredItemClicked, the same handler the whole view uses.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					featuredItemClicked();					
				}
			});
            
            ((ViewPager) container).addView(imageView, 0);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ReusedImageView) object);
        }
    }
}
