/*
 * Shows the services of the current section as a list, optionally narrowed to one category, with
 * an optional header row at the top. onCreateView builds activeArray from the business's services,
 * and categoryButtonSelected rebuilds it with the category filter whenever onResume runs with a
 * category set. ListViewAdapter renders each entry: an HTML description, stacked link buttons, and
 * a documents or photos entry that either starts a download or opens another fragment. A link
 * click saves the scroll position in lastIndex and lastTop, which onResume restores once.
 * databaseResponse treats its result as a file path and opens it in a viewer, while downloadingMap
 * lets rows show "Downloading..." for documents started here.
 */
package com.dorvidex.pclfire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvidex.customclass.CategoryFragment;
import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.HTMLTagHandler;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Document;
import com.dorvidex.models.MenuItem;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.models.Service;
import com.dorvidex.models.WebsiteItemLink;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class ServicesFragment extends CategoryFragment implements DatabaseConnector.NetworkOperator {
	private static final long serialVersionUID = 6835227015717366506L;
	/**
	 * Holds a mix of entries: at most one MenuItem header, added first, followed by the matching
	 * Service objects. The adapter tells them apart by class.
	 */
	private ArrayList<Object> activeArray;
	private ListViewAdapter listViewAdapter;
	/**
	 * Keys are document ids whose download was started from this screen. Only the presence of a
	 * key is checked, so the stored "yes" value itself is never read.
	 */
	private HashMap<String, String> downloadingMap = new HashMap<String, String>();
	
	/**
	 * Packs the arguments into a Bundle so that they are restored with the fragment when Android
	 * recreates it.
	 */
	public static ServicesFragment newInstance(Section section, boolean ignorePageUpdates, SectionCategory categoryObject) {
		ServicesFragment fragment = new ServicesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("section", section);
		bundle.putBoolean("ignorePageUpdates", ignorePageUpdates);
		bundle.putSerializable("categoryObject", categoryObject);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.services_fragment, container, false);
		// Must be created before checkAddHeaderText, which appends to it; this also places the
		// header ahead of every service.
		activeArray = new ArrayList<Object>();
		checkAddHeaderText();
		Timber.d("SECTION: %s", currentSection.theId);
		
		// Services with section_id "-1" appear in every section, and the match ignores case. For
		// example, in section "7" both "7" and "-1" services are listed, with no category filter
		// applied yet.
		for (Service checkObject : getBusiness().services) {
			if (checkObject.section_id.equalsIgnoreCase("-1") || checkObject.section_id.equalsIgnoreCase(currentSection.theId)) {
				activeArray.add(checkObject);
			}
		}

		ListView lv = (ListView) view.findViewById(R.id.servicesListView);
		listViewAdapter = new ListViewAdapter();
		lv.setAdapter(listViewAdapter);

		if (categoryObject != null) {
			setupPage(currentSection.name, currentSection.theId, false, true, false);
		} else {
			setupPage(currentSection.name, currentSection.theId, false, true, false);
		}
        
		return view;
    }
	
	/**
	 * Adds at most one header row. The category's own headerText is used when it is non-empty;
	 * otherwise, for the "-1" (all) category only, the section's allCategoryHeaderText is used. A
	 * null category adds nothing.
	 */
	public void checkAddHeaderText() {
		if (categoryObject != null && categoryObject.headerText != null && categoryObject.headerText.length() > 0) {
			MenuItem menuItem = new MenuItem();
			menuItem.setAsHeaderItem(categoryObject.headerText);
			activeArray.add(menuItem);
		} else if (categoryObject != null && categoryObject.theId.equalsIgnoreCase("-1") && currentSection.allCategoryHeaderText != null && currentSection.allCategoryHeaderText.length() > 0) {
			MenuItem menuItem = new MenuItem();
			menuItem.setAsHeaderItem(currentSection.allCategoryHeaderText);
			activeArray.add(menuItem);
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();

		// Reapplies the category filter, replacing the section-wide list built in onCreateView.
		if (categoryObject != null) {
	    	categoryButtonSelected(categoryObject);
		}
		
        listViewAdapter.notifyDataSetChanged();
		// These values are set only by a link button click, just before the browser opens.
		// Resetting them to -1 makes the scroll restore happen once per return.
		if (lastIndex != -1 || lastTop != -1) {
			ListView lv = (ListView) getView().findViewById(R.id.servicesListView);
			
			lv.setSelectionFromTop( lastIndex, lastTop );
			lastIndex = -1;
			lastTop = -1;
		}
    }
	
	@Override
	public void categoryButtonSelected(SectionCategory category) {
		categoryButtonSelected(category, getView());
	}
	
	@Override
	public void categoryButtonSelected(SectionCategory category, View view) {
		// The list is emptied and the header is re-added before filtering, so the header stays at
		// position 0.
		activeArray.clear();
		listViewAdapter.notifyDataSetChanged();
		checkAddHeaderText();
		
		for (Service checkObject : getBusiness().services) {
			// A service passes when it belongs to this section (or to "-1") and either the
			// category's objectArray lists its id or the category is "-1". A null objectArray
			// therefore admits only services of the all category.
			if ((checkObject.section_id.equalsIgnoreCase("-1") || checkObject.section_id.equalsIgnoreCase(currentSection.theId)) && ((category.objectArray != null && category.objectArray.contains(checkObject.theId)) || category.theId.equals("-1"))) {
				activeArray.add(checkObject);
			}
		}
		
		listViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void databaseResponse(String method, String result) {
		try {
			// The result is resolved against the external storage root. Existence is only logged,
			// so a missing file still reaches the viewer intent.
			File file = new File(Environment.getExternalStorageDirectory(), result);
			if (file.exists()) {
				Timber.d("doc does exist");
			} else {
				Timber.d("doc does not exist %s", file.getAbsolutePath());
			}
			 
			MimeTypeMap map = MimeTypeMap.getSingleton();
			String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
			String type = map.getMimeTypeFromExtension(ext);
			 
			if (type == null) {
				type = "*/*";
			}
			 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.fromFile(file);
			 
			intent.setDataAndType(data, type);
	        
			startActivity(intent);
		} catch (Exception e) {
			// Any failure here, such as no installed app handling the intent, ends in this alert
			// instead of a crash.
			UniversalMethods.showAlert(getActivity(), "This document was unable to be opened.");
		}
		// Redraws the rows so that document labels re-check file existence and replace
		// "Downloading..." with the title.
		listViewAdapter.notifyDataSetChanged();
	}
	
	public class ListViewAdapter extends BaseAdapter implements Serializable {
		private static final long serialVersionUID = 4822591996588576369L;

		public int getCount() {
			return (activeArray == null) ? 0 : activeArray.size();
		}

		/**
		 * Returns null because getView reads activeArray directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({"RtlHardcoded", "DefaultLocale"})
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Object object = activeArray.get(position);
						
			// Header cells are built fresh on every call and never reuse convertView.
			if (object.getClass() == MenuItem.class) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = ((MenuItem) object).setUpHeaderCell(inflater, parent);
			} else {
				view = convertView;
				// A recycled view with id menuitem_item is a header cell, not a service row, so a
				// new row is inflated. Fonts and colors are applied only here because they are the
				// same for every service.
				if (view == null || view.getId() == R.id.menuitem_item) {
					// get layout from xml
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.services_item, parent, false);
					
					TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
					TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
					TextView documentsWordTextView = (TextView) view.findViewById(R.id.documentsWordTextView);
					TextView photosWordTextView = (TextView) view.findViewById(R.id.photosWordTextView);
					
					UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[]{titleTextView, documentsWordTextView, photosWordTextView});
					UniversalMethods.setCustomFontAvenir(getActivity(), descriptionTextView);
					
					titleTextView.setTextColor(getBusiness().primaryColor);
					documentsWordTextView.setTextColor(getBusiness().primaryColor);
					photosWordTextView.setTextColor(getBusiness().primaryColor);
					view.findViewById(R.id.dividerLine).setBackgroundColor(getBusiness().dividerColor);
				}
				
				final Service service = (Service) object;
								
				ReusedImageView serviceImageView = (ReusedImageView) view.findViewById(R.id.serviceImageView);
				
				// An empty photo name hides the image, so recycled rows do not show the previous
				// service's picture.
				if (service.photo.length() > 0) {
					serviceImageView.setVisibility(View.VISIBLE);
					serviceImageView.setImageWithName(service.photo);
				} else {
					serviceImageView.setVisibility(View.GONE);
				}			
				
				TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
				TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
		
				titleTextView.setText(service.title);
				
				String newString = service.description;
				// When no block or line tag is present, the description is treated as plain text
				// and newlines become <br> so that Html.fromHtml keeps the line breaks. For
				// example, "a\nb" becomes "a<br>b". The tag check ignores case.
				if (!newString.toLowerCase().contains("<br>") && !newString.toLowerCase().contains("<ol>") && !newString.toLowerCase().contains("<li>") && !newString.toLowerCase().contains("<p>") && !newString.toLowerCase().contains("<ul>") && !newString.toLowerCase().contains("</blockquote>")) {
					newString = newString.replace("\n", "<br>");
				}
				descriptionTextView.setText(Html.fromHtml("<font size='5'>" + newString + "</font>", null, new HTMLTagHandler()));
				
				descriptionTextView.setLinkTextColor(getBusiness().primaryColor);
				
				ViewGroup urlsView = (ViewGroup) view.findViewById(R.id.urlsView);
				// Clears link buttons left over from whichever service this recycled row showed
				// before.
				urlsView.removeAllViews();
				
				if (service.websiteLinks.size() > 0) {
					urlsView.setVisibility(View.VISIBLE);
					
					ReusedImageView previousButton = null;
					
					float d = getActivity().getResources().getDisplayMetrics().density;
					
					// Each link becomes an image button stacked under the previous one, with a
					// TextView label laid over it.
					for (int i=0;i<service.websiteLinks.size();i++) {
						final WebsiteItemLink websiteItemLink = service.websiteLinks.get(i);
											
						ReusedImageView button = new ReusedImageView(getActivity());
						// Gives ids that are unique within urlsView, so the next button's BELOW
						// rule can refer to this one: i=0 gives 1000000 and i=1 gives 1010000.
						button.setId((i + 100) * 10000);
						button.setImageResource(R.drawable.learn_more_btn);
						
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						
						if (previousButton != null) {
							Timber.d("THIS SHOULD BE BELOW: %s", previousButton.getId());
							layoutParams.addRule(RelativeLayout.BELOW, previousButton.getId());
						} else {
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						}
				        
				        // The 15dp gap is converted to pixels with the screen density; at density
				        // 2.0 this is 30px.
				        layoutParams.setMargins(0, 0, 0, (int) (15 * d));
						urlsView.addView(button, layoutParams);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Records the first visible row and its pixel offset from the
								// list's top padding, so that onResume can return to the same spot
								// after the browser.
								ListView lv = (ListView) ServicesFragment.this.getView().findViewById(R.id.servicesListView);
								lastIndex = lv.getFirstVisiblePosition();
								
							    View vw = lv.getChildAt(0);
								lastTop = (vw == null) ? 0 : (vw.getTop() - lv.getPaddingTop());
								UniversalMethods.openBrowser(getActivity(), websiteItemLink.url);
							}
						});
						
						TextView buttonTextView = new TextView(getActivity());
						
						UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[]{buttonTextView});
						
						buttonTextView.setTextColor(getBusiness().primaryColor);
						
						layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// The label covers exactly the button's bounds. The 10dp left and 40dp
						// right margins keep the text off the button's right part.
						layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, button.getId());
						layoutParams.addRule(RelativeLayout.ALIGN_LEFT, button.getId());
						layoutParams.addRule(RelativeLayout.ALIGN_TOP, button.getId());
						layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, button.getId());
				        layoutParams.setMargins((int) (10 * d), 0, (int) (40 * d), 0);
						

				        buttonTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						buttonTextView.setLines(2);
						buttonTextView.setText(websiteItemLink.name);
						buttonTextView.setTextSize(20);
						
						urlsView.addView(buttonTextView, layoutParams);
						previousButton = button;
					}
				} else {
					urlsView.setVisibility(View.GONE);
				}
				
				if (service.documentArray != null && service.documentArray.size() > 0) {
					final TextView documentsWordTextView = (TextView) view.findViewById(R.id.documentsWordTextView);
					view.findViewById(R.id.documentsHolder).setVisibility(View.VISIBLE);
					// With exactly one document, the first business document whose id is listed
					// supplies the label and the click action. If the file already exists, its id
					// is also dropped from downloadingMap.
					if (service.documentArray.size() == 1) {
						for (final Document checkDocument : getBusiness().documentArray) {
							if (service.documentArray.contains(checkDocument.theId)) {
								File file = new File(Environment.getExternalStorageDirectory(), checkDocument.file);
								if (file.exists()) {
									documentsWordTextView.setText(checkDocument.title);
									downloadingMap.remove(checkDocument.theId);
								} else if (downloadingMap.get(checkDocument.theId) != null) {
									documentsWordTextView.setText("Downloading...");
								} else {
									documentsWordTextView.setText(checkDocument.title);
								}
								view.findViewById(R.id.documentsHolder).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// The last argument tells downloadFile whether this
										// document was already started from this screen. The id is
										// recorded only when the call started a download.
										if (UniversalMethods.downloadFile(getActivity(), ServicesFragment.this, checkDocument.file, (downloadingMap.get(checkDocument.theId) != null)) == true) {
											documentsWordTextView.setText("Downloading...");
											downloadingMap.put(checkDocument.theId, "yes");
										}
									}
								});
								
								break;
							}
						}
					} else {
						// With several documents, the row opens a DocumentsFragment for this
						// service instead of downloading.
						documentsWordTextView.setText("Documents");
						view.findViewById(R.id.documentsHolder).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								UniversalMethods.pushToFragment(getActivity(), DocumentsFragment.newInstance(currentSection, false, null, null, null, null, service));
							}
						});
					}
				} else {
					view.findViewById(R.id.documentsHolder).setVisibility(View.GONE);
				}			
				
				// Opens a scrolling container holding one PhotosFragment per photo category, all
				// sharing a custom section built from those categories.
				if (service.photoCategoriesArray != null && service.photoCategoriesArray.size() > 0) {
					final TextView photosWordTextView = (TextView) view.findViewById(R.id.photosWordTextView);
					view.findViewById(R.id.photosHolder).setVisibility(View.VISIBLE);
					photosWordTextView.setText(service.photosCategoryButtonText);
					view.findViewById(R.id.photosHolder).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ArrayList<CustomFragment> fragmentList = new ArrayList<CustomFragment>();
							Section customPhotosSection = Section.createCustomSection(service.photosCategoryButtonText, service.photoCategoriesArray);
							
							for (SectionCategory currCategory : service.photoCategoriesArray) {
								fragmentList.add(PhotosFragment.newInstance(customPhotosSection, true, currCategory));
							}

							ScrollingCategoryFragment scrollFragment = ScrollingCategoryFragment.newInstance(customPhotosSection, true, service.photosCategoryButtonText, null, new ArrayList<CustomFragment>(fragmentList));
							UniversalMethods.pushToFragment(getActivity(), scrollFragment);
						}
					});
				} else {
					view.findViewById(R.id.photosHolder).setVisibility(View.GONE);
				}
			}
			
			// returns the view for the current row
			return view;
		}
	}	
}
