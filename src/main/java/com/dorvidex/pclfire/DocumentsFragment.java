/*
 * Lists the business's documents for one related location, event, person or service, or for the
 * main section filtered by category, and opens a document when its row is tapped. newInstance
 * packs the section, category and related objects into arguments. onCreateView reads the related
 * objects back, fills activeArray, attaches the adapter and sets the page title. onResume
 * reapplies any category filter over that list. A tap goes through openFile to
 * UniversalMethods.downloadFile, and databaseResponse later gets the file name, starts a viewer
 * and refreshes the rows, whose size text depends on the file on external storage and on
 * downloadingMap.
 */
package com.dorvidex.pclfire;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.CategoryFragment;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.Document;
import com.dorvidex.models.EventItem;
import com.dorvidex.models.Location;
import com.dorvidex.models.People;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.models.Service;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class DocumentsFragment extends CategoryFragment implements DatabaseConnector.NetworkOperator
{
	private static final long serialVersionUID = 9126979607360285588L;
	
	/**
	 * Rows shown by the adapter. fillOriginalArray replaces the list, while categoryButtonSelected
	 * clears and refills it in place, so that method needs fillOriginalArray to have run first.
	 */
	private ArrayList<Document> activeArray;
	private ListViewAdapter listViewAdapter;
	/**
	 * Keyed by document id; any non-null value means a download was started for that id. getView
	 * removes the entry once the file is found on disk.
	 */
	private HashMap<String, String> downloadingMap;
	
	private Location locationObject;
	private EventItem eventObject;
	private People peopleObject;
	private Service serviceObject;
	
	public DocumentsFragment()
	{
		downloadingMap = new HashMap<String, String>();
	}
	
	/*** creates the fragment with its section and optional related objects ***/
	public static DocumentsFragment newInstance(Section theSection, boolean ignorePageUpdates, SectionCategory theCategoryObject, Location theLocationObject, EventItem theEventObject, People thePeopleObject, Service theServiceObject) 
	{
		DocumentsFragment documentsFragment = new DocumentsFragment();
		// The four related-object keys must match the ones onCreateView reads back.
		Bundle args = new Bundle();
		args.putSerializable("section", theSection);
		args.putBoolean("ignorePageUpdates", ignorePageUpdates);
		args.putSerializable("categoryObject", theCategoryObject);
		args.putSerializable("locationObject", theLocationObject);
		args.putSerializable("eventObject", theEventObject);
		args.putSerializable("peopleObject", thePeopleObject);
		args.putSerializable("serviceObject", theServiceObject);
		documentsFragment.setArguments(args);
		return documentsFragment;
	}
	
 	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
 		Bundle args = getArguments();
 		if (args != null) 
		{
 			// One exception ends the block, so a failed cast leaves that field and every later one
 			// unset, while fields set before it keep their values.
 			try 
 			{
				Serializable theLocation = args.getSerializable("locationObject");
				if (theLocation != null)
				{
					this.locationObject = (Location)theLocation;
				}
				
				Serializable theEvent = args.getSerializable("eventObject");
				if (theEvent != null)
				{
					this.eventObject = (EventItem)theEvent;
				}
				
				Serializable thePeopleObject = args.getSerializable("peopleObject");
				if (thePeopleObject != null)
				{
					this.peopleObject = (People)thePeopleObject;
				}
				
				Serializable theServiceObject = args.getSerializable("serviceObject");
				if (theServiceObject != null)
				{
					this.serviceObject = (Service)theServiceObject;
					this.serviceObject = (Service)theServiceObject;
				}
			} catch (Exception e) {}
        } 
 		
 		// Runs after the related objects are read, because it filters by whichever one is set.
 		fillOriginalArray();
 		
        View view = inflater.inflate(R.layout.documents_fragment, container, false);
        
        ListView documentsListView = (ListView)view.findViewById(R.id.documentsListView);
        documentsListView.setCacheColorHint(getBusiness().primaryColor);
        listViewAdapter = new ListViewAdapter();
        documentsListView.setAdapter(listViewAdapter);
        
        // Title choice checks location, then event, then person, then service, and uses the first
        // one set; the category and plain branches pass the same section name and id.
        if (currentSection != null && isUsingScrollingTitle == false)
		{
        	if (this.locationObject != null)
        	{
        		setupPage(this.locationObject.name + " Documents", null, true, true, true, false, "", "");
        	}
        	else if (this.eventObject != null)
        	{
        		setupPage(this.eventObject.title + " Documents", null, true, true, true, false, "", "");
        	}
        	else if (this.peopleObject != null)
        	{
        		setupPage(this.peopleObject.firstName + " Documents", null, true, true, true, false, "", "");
        	}
        	else if (this.serviceObject != null)
        	{
        		setupPage(this.serviceObject.title + " Documents", null, true, true, true, false, "", "");
        	}
        	else if (this.categoryObject != null)
        	{
        		setupPage(currentSection.name, currentSection.theId, false, true, true, false, "", "");
        	}
        	else
        	{
        		setupPage(currentSection.name, currentSection.theId, false, true, true, false, "", "");
        	}
		}

        return view;
    }
 	
 	@Override
 	public void onResume()
 	{
 		super.onResume();
 		
 		// A category replaces the contents of activeArray with its own filter, so the
 		// related-object or main-section list from fillOriginalArray is not what shows.
 		if (this.categoryObject != null)
 		{
 			categoryButtonSelected(this.categoryObject);
 		}
 		
 		listViewAdapter.notifyDataSetChanged();
 	}
 	
	/**
	 * Only the first non-null object in the order location, event, service, person decides the
	 * filter; note that person comes before service in the title order. Business order is kept,
	 * and each document must also pass userHasPermission. For example, location ids "4" and "9"
	 * against business documents 4, 7 and 9 give 4 and 9 if both are permitted. With no related
	 * object, documents with hideFromMainSection set are left out.
	 */
	public void fillOriginalArray()
	{
		if (this.locationObject != null)
		{
			activeArray = new ArrayList<Document>();
			
			for (Document checkDocument: getBusiness().documentArray)
			{
				if (this.locationObject.documentArray.contains(checkDocument.theId))
				{
					if (checkDocument.userHasPermission(getActivity(), getBusiness()) == true)
					{
						activeArray.add(checkDocument);
					}
				}
			}
		}
		else if (this.eventObject != null)
		{
			activeArray = new ArrayList<Document>();
			
			for (Document checkDocument: getBusiness().documentArray)
			{
				if (this.eventObject.documentArray.contains(checkDocument.theId))
				{
					if (checkDocument.userHasPermission(getActivity(), getBusiness()) == true)
					{
						activeArray.add(checkDocument);
					}
				}
			}
		}
		else if (this.serviceObject != null)
		{
			activeArray = new ArrayList<Document>();
			
			for (Document checkDocument: getBusiness().documentArray)
			{
				if (this.serviceObject.documentArray.contains(checkDocument.theId))
				{
					if (checkDocument.userHasPermission(getActivity(), getBusiness()) == true)
					{
						activeArray.add(checkDocument);
					}
				}
			}
		}
		else if (this.peopleObject != null)
		{
			activeArray = new ArrayList<Document>();
			
			for (Document checkDocument: getBusiness().documentArray)
			{
				if (this.peopleObject.documentArray.contains(checkDocument.theId))
				{
					if (checkDocument.userHasPermission(getActivity(), getBusiness()) == true)
					{
						activeArray.add(checkDocument);
					}
				}
			}
		}
		else
		{
			activeArray = new ArrayList<Document>();
			
			for (Document checkDocument: getBusiness().documentArray)
			{
				if (checkDocument.hideFromMainSection == false)
				{
					if (checkDocument.userHasPermission(getActivity(), getBusiness()) == true)
					{
						activeArray.add(checkDocument);
					}
				}
			}
		}
	}
	
	public void openFile(final String documentFile, final String theId)
	{			
		// A repeat tap on a marked id passes true to downloadFile; a first tap passes false.
		if (downloadingMap.get(theId) != null)
		{
			UniversalMethods.downloadFile(getActivity(), this, documentFile, true);
		}
		else
		{
			// Marked only when the call started a download, so the check above sees only
			// requests under way for this id.
			if (UniversalMethods.downloadFile(getActivity(), this, documentFile, false))
				downloadingMap.put(theId, "yes");
		}
	}
	
    @Override
    public void categoryButtonSelected(SectionCategory thisObject)
    {
    	categoryButtonSelected(thisObject, getView());
    }
    
    @Override
    public void databaseResponse(String theMethod, String downloadedFileName)
    {
    	try
		{
			File file = new File(Environment.getExternalStorageDirectory(), downloadedFileName);
			
			if (file.exists())
			{
				Timber.d("doc does exist");
			}
			else
			{
				Timber.d("doc does not exist %s", file.getAbsolutePath());
			}
			
	        MimeTypeMap map = MimeTypeMap.getSingleton();
	        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
	        String type = map.getMimeTypeFromExtension(ext);

	        if (type == null)
			{
				type = "*/*";
			}

	        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	        Uri data = Uri.fromFile(file);

	        intent.setDataAndType(data, type);

	        startActivity(intent);
		}
		catch (Exception e)
		{
			// Any failure here, including startActivity finding no app for the intent, ends in
			// this alert.
			UniversalMethods.showAlert(getActivity(), "This document was unable to be opened.");
		}
    	
    	// Runs on success and failure alike, so rows recheck the disk and may replace
    	// "Downloading..." with a size.
    	listViewAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void categoryButtonSelected(SectionCategory thisObject, View theView)
    {
    	// An id of "-1" matches every document. Any other id needs the document in objectArray, so
    	// a null objectArray gives an empty list; hidden and unpermitted documents are still
    	// excluded.
    	activeArray.clear();
    	
		for (Document checkObject: getBusiness().documentArray)
		{
			if ((thisObject.objectArray != null && thisObject.objectArray.contains(checkObject.theId)) || thisObject.theId.equals("-1"))
			{
				if (checkObject.hideFromMainSection == false)
				{
					if (checkObject.userHasPermission(getActivity(), getBusiness()) == true)
					{
						activeArray.add(checkObject);
					}
				}
			}
		}
    	
        listViewAdapter.notifyDataSetChanged();
    }
	
    public class ListViewAdapter extends BaseAdapter implements Serializable 
    {
		private static final long serialVersionUID = -2396701847519154699L;
		
		@Override
		public int getCount() 
		{
			// Returns 0 before activeArray is first filled.
			return (activeArray == null?0:activeArray.size());
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int itemIndex, View convertView, ViewGroup parent) 
		{
			View vi = convertView;
			
			// Font and colours are set only when a row is inflated; recycled rows keep them.
			if (vi == null)
			{
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				vi = inflater.inflate(R.layout.document_item, parent, false);
				
				TextView documentTextView = (TextView)vi.findViewById(R.id.documentTextView);
				TextView fileSizeTextView = (TextView)vi.findViewById(R.id.fileSizeTextView);
				UniversalMethods.setCustomFontTrebuchet(getActivity(), new TextView[] {documentTextView, fileSizeTextView});
				
				documentTextView.setTextColor(getBusiness().primaryColor);
				vi.findViewById(R.id.dividerLine).setBackgroundColor(getBusiness().dividerColor);
			}
			
			TextView documentTextView = (TextView)vi.findViewById(R.id.documentTextView);
			final TextView fileSizeTextView = (TextView)vi.findViewById(R.id.fileSizeTextView);
			
			final Document document = activeArray.get(itemIndex);
			
			documentTextView.setText(document.title);
			
			File file = new File(Environment.getExternalStorageDirectory(), document.file);
			if (file.exists())
			{
				// Bytes become megabytes and are rounded to two significant digits: 1,572,864
				// bytes gives 1.5 MB, and 3,456,789 bytes gives 3.2966… and then 3.3 MB.
				float length = (file.length() / 1024f) / 1024f;
				
				BigDecimal bd = new BigDecimal(length);
				bd = bd.round(new MathContext(2));
				
				fileSizeTextView.setText(bd.floatValue() + " MB");
				
				// Finding the file clears the mark, so the next tap takes the first-request path
				// in openFile again.
				downloadingMap.remove(document.theId);
			}
			else if (downloadingMap.get(document.theId) != null)
			{
				fileSizeTextView.setText("Downloading...");
			}
			else
			{
				fileSizeTextView.setText("");
			}
			
			// Each rebind attaches a new listener holding this row's document.
			vi.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{	
					openFile(document.file, document.theId);
					
					// An empty size field means no file was found and no mark was set, so the
					// placeholder is shown at once without waiting for a rebind. A row that shows
					// a size or is already marked keeps its text.
					if (fileSizeTextView.length() == 0)
					{
						fileSizeTextView.setText("Downloading...");
					}
				}
			});
			
			return vi;
		}
    }
}
