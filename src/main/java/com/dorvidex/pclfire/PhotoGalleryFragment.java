/*
 * Full-screen activity that pages through photos with a ViewPager and shows the title and
 * description of the current one. onCreate reads the photo list, the tapped photo, the section,
 * the category and the subcategory ID from the intent. Unless the category ID is "-1", it keeps
 * only photos in that category and subcategory, then finds the tapped photo's index and opens the
 * pager there. ImagePagerAdapter builds one ReusedImageView per page, and tapping it toggles the
 * top and bottom menus. Each page change updates the captions, and a share button appears only
 * when exactly one photo remains.
 */
package com.dorvidex.pclfire;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.models.SubCategory;

import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

public class PhotoGalleryFragment extends Activity
{

	/**
	 * Index in photoItems of the photo to open at.
	 */
	private int currentPosition;
	private ArrayList<PhotoItem> photoItems;
	Section section;
	SectionCategory category;
	PhotoItem item;
	String subCategoryId;
	/**
	 * The page view the adapter built most recently; the share button sends its image.
	 */
	ReusedImageView onlyImageView;

	/**
	 * All values travel as intent extras, and onCreate reads them back with getSerializableExtra.
	 */
	public static void pushToPhotoGalleryFragment(FragmentActivity currentActivity, ArrayList<PhotoItem> photoItems, PhotoItem photoItem, Section section, SectionCategory category, String subCategoryId)
	{
		Intent myIntent = new Intent(currentActivity, PhotoGalleryFragment.class);
		myIntent.putExtra("photoItems", photoItems);
		myIntent.putExtra("photoItem", photoItem);
		myIntent.putExtra("photoSection", section);
		myIntent.putExtra("photoCategory", category);
		myIntent.putExtra("subCategoryId", subCategoryId);
		currentActivity.startActivity(myIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		currentPosition = 0;
		this.setContentView(R.layout.photogallery_fragment);
		Intent intent = this.getIntent();

		if (intent != null)
		{
			try
			{
				Object sectionObject = intent.getSerializableExtra("photoSection");
				
				if (sectionObject != null)
				{
					section = (Section) sectionObject;
				}
				
				Object categoryObject = intent.getSerializableExtra("photoCategory");
				
				if (categoryObject != null)
				{
					category = (SectionCategory) categoryObject;
				}
				
				Object photoItemObject = intent.getSerializableExtra("photoItem");
				
				if (photoItemObject != null)
				{
					item = (PhotoItem) photoItemObject;
				}
				
				Object photoItemsObject = intent.getSerializableExtra("photoItems");
				
				if (photoItemsObject != null)
				{
					photoItems = (ArrayList<PhotoItem>) photoItemsObject;
				}
				
				subCategoryId = intent.getStringExtra("subCategoryId");
			}
			catch (Exception e) {}
		}
		
		// The logging reads section.theId and category.theId before the null check. If either is
		// missing, the exception lands in the catch and photoItems is left unfiltered.
		try
		{
			Timber.d("GALLERY: SECTIONID: %s", section.theId);
			Timber.d("GALLERY: CATEGORYID: %s", category.theId);
			Timber.d("GALLERY: SUBCATEGORYID: %s", subCategoryId);
			
			if (section != null && category != null)
			{
				// Category "-1" keeps every photo. Otherwise a photo must be in the category's
				// objectArray and, when a subcategory other than "-1" is given, also in the
				// objectArray of the first subcategory with that ID. For example, with subcategory
				// "7" listing only photo a, photo b is dropped even if the category lists it.
				if (category.theId.equalsIgnoreCase("-1") == false)
				{
					Timber.d("GALLERY: CHECK 3");
					
					ArrayList<PhotoItem> filteredItems = new ArrayList<PhotoItem>();

					for (PhotoItem innerItem : photoItems)
					{
						Timber.d("GALLERY: INNER ITEM ID: " + innerItem.theId);
						Timber.d("GALLERY: OBJECT ARRAY: " + category.objectArray);
						
						if (category.objectArray.contains(innerItem.theId) == true)
						{
							if (subCategoryId != null && subCategoryId.equalsIgnoreCase("-1") == false)
							{
								for (SubCategory subCategory : category.subCategoriesArray)
								{
									if (subCategory.theId.equalsIgnoreCase(subCategoryId) == true)
									{
										if (subCategory.objectArray.contains(innerItem.theId))
										{
											filteredItems.add(innerItem);
										}
										break;
									}
								}
							}
							else
							{
								filteredItems.add(innerItem);
							}
						}
					}

					photoItems = filteredItems;
				}
			}
		}
		catch (Exception e) {}
		
		Timber.d("ITEM: %s", item);
		// indexOf depends on how PhotoItem defines equality. When it finds nothing, the first
		// photo with the same image name, ignoring case, is used, or position 0 if none matches.
		currentPosition = photoItems.indexOf(item);
		
		if (currentPosition == -1)
		{
			currentPosition = 0;
			
			for (int i = 0; i < photoItems.size(); i++)
			{
				PhotoItem photoItem = photoItems.get(i);
				
				if (photoItem.imageName.equalsIgnoreCase(item.imageName) == true)
				{
					currentPosition = i;
					break;
				}
			}
		}
		
		Timber.d("CURRENT POSITION: %s", currentPosition);
		item = null;
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		ImageView shareButton = (ImageView) findViewById(R.id.shareButton);

		// Sharing is offered only for a single photo, because only then is onlyImageView sure to
		// be the page on screen.
		if (photoItems.size() == 1)
		{
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// If no URI can be made for the bitmap, the chooser still opens but has no
					// image attached.
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("image/*");
					Uri bmpUri = null;

					if (onlyImageView != null)
					{
						try
						{
							bmpUri = UniversalMethods.getLocalBitmapUri(PhotoGalleryFragment.this, onlyImageView);
						}
						catch (Exception e)
						{ }
					}

					if (bmpUri != null)
					{
						share.putExtra(Intent.EXTRA_STREAM, bmpUri);
					}
					
					PhotoGalleryFragment.this.startActivity(Intent.createChooser(share, "Share Photo"));
				}
			});
		}
		else
		{
			shareButton.setVisibility(View.GONE);
		}

		viewPager.setAdapter(adapter);

		// Position 0 is the pager's default, so setCurrentItem is needed only for later pages.
		if (currentPosition != 0)
		{
			viewPager.setCurrentItem(currentPosition);
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int arg0)
			{
				PhotoGalleryFragment.this.setUpPageWithCurrentPosition(arg0);
			}
		});

		viewPager.requestDisallowInterceptTouchEvent(true);
		// The listener is added after the pager has moved to the start page, so it never fires for
		// that page; its captions are set here directly.
		this.setUpPageWithCurrentPosition(currentPosition);
	}

	/**
	 * Fills the caption views from the photo at the given pager index, which must lie within
	 * photoItems.
	 */
	public void setUpPageWithCurrentPosition(int currentPosition)
	{
		// Filtering can leave no photo at all, and then there is no page to describe.
		if (photoItems.isEmpty())
		{
			return;
		}
		
		TextView photoTitleTextView = (TextView) findViewById(R.id.photoTitleTextView);
		TextView photoDescriptionTextView = (TextView) findViewById(R.id.photoDescriptionTextView);
		photoTitleTextView.setText(photoItems.get(currentPosition).title);
		photoDescriptionTextView.setText(photoItems.get(currentPosition).description);
	}

	private class ImagePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return photoItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the view itself as the page key, so matching is by identity.
			return view == ((ReusedImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			final ReusedImageView imageView = new ReusedImageView(PhotoGalleryFragment.this);
			
			// Turns 10 dp of padding into pixels; for example, density 2.0 gives 20 px.
			float scale = PhotoGalleryFragment.this.getResources().getDisplayMetrics().density;
			int pixel = (int)(10f * scale);
			imageView.setPadding(pixel, pixel, pixel, pixel);
			
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageWithName(photoItems.get(position).imageName);
			// Each page the pager builds overwrites this, including neighbours it preloads. With a
			// single photo it is the one page.
			onlyImageView = imageView;
			
			((ViewPager) container).addView(imageView, 0);
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping a photo shows or hides both menus together, based on the top menu's
					// current visibility.
					View photoTopMenu = PhotoGalleryFragment.this.findViewById(R.id.photoTopMenu);
					View photoBottomMenu = PhotoGalleryFragment.this.findViewById(R.id.photoBottomMenu);

					if (photoTopMenu.getVisibility() == View.VISIBLE)
					{
						photoTopMenu.setVisibility(View.INVISIBLE);
						photoBottomMenu.setVisibility(View.INVISIBLE);
					}
					else
					{
						photoTopMenu.setVisibility(View.VISIBLE);
						photoBottomMenu.setVisibility(View.VISIBLE);
					}
				}
			});
			
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((ReusedImageView) object);
		}
	}

	public void topBackButtonPressed(View v)
	{
		this.finish();
	}
	
}
