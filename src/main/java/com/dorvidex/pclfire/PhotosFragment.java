/*
 * Shows the business's photos in a grid, filtered to the current category and, when that category
 * has sub-categories, to the one picked in a header spinner. reloadGridView rebuilds activeArray
 * from getBusiness().photoItems and notifies the adapter, which reads activeArray directly.
 * Spinner picks, category changes and resuming all rerun that filter. Tapping a tile saves the
 * first visible grid position into lastIndex before opening the gallery, and onResume restores it
 * once.
 */
package com.dorvidex.pclfire;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import com.dorvidex.customclass.CategoryFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.ScrollPassingGridView;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.models.Section;
import com.dorvidex.models.SectionCategory;
import com.dorvidex.models.SubCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotosFragment extends CategoryFragment {

    private static final long serialVersionUID = 3391865493498243826L;
    
    /**
     * Adds the category under "categoryObject" next to the section and flag.
     */
    public static PhotosFragment newInstance(Section section, boolean ignorePageUpdates, SectionCategory cat) {
		PhotosFragment newFragment = new PhotosFragment();
		Bundle args = new Bundle();
		args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("categoryObject", cat);
		newFragment.setArguments(args);
		return newFragment;
	}
    
	/**
	 * Photos currently in the grid, rebuilt only by reloadGridView; the adapter indexes it by
	 * position.
	 */
	private ArrayList<PhotoItem>   activeArray;
	private ListViewAdapter                 listViewAdapter;
	public ScrollPassingGridView             lv;
	/**
	 * Null until the spinner reports a pick; while null no sub-category filter applies.
	 */
	private SubCategory selectedSubCategory = null;
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activeArray = new ArrayList<PhotoItem>();
		
		View view = inflater.inflate(R.layout.photos_fragment, container, false);
		lv = (ScrollPassingGridView)view.findViewById(R.id.gridView1);
		listViewAdapter = new ListViewAdapter();
		lv.setAdapter(listViewAdapter);
		
		reloadGridView();
		
		View headerView = view.findViewById(R.id.headerLayout);
		// The header and spinner appear only for a category with at least one sub-category;
		// otherwise only the category filter applies.
		if (categoryObject != null)
		{
			if (categoryObject.subCategoriesArray.size() > 0)
			{
				headerView.setBackgroundColor(getBusiness().primaryColor);
				
				Spinner spinner = (Spinner)headerView.findViewById(R.id.spinner1);
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < categoryObject.subCategoriesArray.size(); i++)
					list.add(categoryObject.subCategoriesArray.get(i).name);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				spinner.setAdapter(dataAdapter);
				
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						selectedSubCategory = categoryObject.subCategoriesArray.get(pos);
						reloadGridView();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) { }
				});
			}
			else
				headerView.setVisibility(View.GONE);
		}
		else
			headerView.setVisibility(View.GONE);
		
		return view;
	}
	public void reloadGridView()
	{
		activeArray.clear();
		listViewAdapter.notifyDataSetChanged();
		// Skip photos outside the current category or sub-category; an id of "-1" means all
		for (PhotoItem checkObject: getBusiness().photoItems)
		{
		    // Example: category "5" holding [a, b] with photos a, b, c keeps a and b; adding
		    // sub-category "7" holding [b] leaves only b. A null category objectArray drops every
		    // photo unless the category id is "-1".
		    if (categoryObject != null && (categoryObject.objectArray == null || !categoryObject.objectArray.contains(checkObject.theId)) && !categoryObject.theId.equals("-1"));
		    else if (selectedSubCategory != null && !selectedSubCategory.theId.equalsIgnoreCase("-1") && !selectedSubCategory.objectArray.contains(checkObject.theId)); 
		    else
		        activeArray.add(checkObject);
		}
		listViewAdapter.notifyDataSetChanged();
	}
	@Override
    public void onResume() {
        super.onResume();
        
        // Reapplying the category rereads getBusiness().photoItems, so photos changed while away
        // appear.
        if (categoryObject != null)
            categoryButtonSelected(categoryObject);
        listViewAdapter.notifyDataSetChanged();
        // The saved position is applied once and both markers reset, so a later resume leaves the
        // grid where it is.
        if (lastIndex != -1 || lastTop != -1)
        {
            GridView lv = (GridView)getView().findViewById(R.id.gridView1);
            lv.setSelection(lastIndex);
            lastIndex = -1;
            lastTop = -1;
        }
        
    }
    @Override
    public void categoryButtonSelected(SectionCategory cat) {
        // The two-argument form ignores the view and only swaps the category and reloads.
        categoryButtonSelected(cat, getView());
    }
	@Override
	public void categoryButtonSelected(SectionCategory cat, View view) {
	    
	    categoryObject = cat;
	    reloadGridView();
	}
	
    public class ListViewAdapter extends BaseAdapter implements Serializable {
        
        private static final long serialVersionUID = -6847761075168728914L;

        public ListViewAdapter()
        {
            
        }
        
        @Override
        public int getCount() {
            // Zero until onCreateView creates the list.
            return activeArray == null ? 0 : activeArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are reused, so the image and click listener are rebound on every call for the
            // current position.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.photo_item, parent, false);
            }
            PhotoItem object = activeArray.get(position);
            ReusedImageView photoImageView = (ReusedImageView)view.findViewById(R.id.photoImageView);
            photoImageView.setImageWithName(object.imageName);
            
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // "-1" is sent unless a sub-category has been picked.
                    String tempId = "-1";
                    if (currentSection != null && categoryObject != null && selectedSubCategory != null)
                        tempId = selectedSubCategory.theId;
                    
                    GridView lv = (GridView)PhotosFragment.this.getView().findViewById(R.id.gridView1);
                	lastIndex = lv.getFirstVisiblePosition();
                    // The gallery gets the full unfiltered photo list plus the tapped item.
                    PhotoGalleryFragment.pushToPhotoGalleryFragment(getActivity(), getBusiness().photoItems, activeArray.get(position), currentSection, categoryObject, tempId);
                }
            });
            
            
            return view;
        }
    }
}
