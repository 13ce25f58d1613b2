package com.dorvidex.models;

import static com.dorvidex.customclass.UniversalMethods.getJsonElementInt;
import static com.dorvidex.customclass.UniversalMethods.getJsonElementString;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category of a section, parsed from JSON; objectArray holds linked object ids kept as
 * strings.
 */
public class SectionCategory implements Serializable
{
	private static final long serialVersionUID = 1083626378520622098L;
	public String theId;
	public String name;
	public String isActive;
	public String privacy;
	public String isDefault;
	public int position;
	public String headerText;
	public String templateCategory_id;
	public ArrayList<String> objectArray;
	public ArrayList<SubCategory> subCategoriesArray;
	
	/**
	 * Only subCategoriesArray is initialised; objectArray is left null, so callers such as
	 * Section.getCategoryArray set it themselves.
	 */
	public SectionCategory()
	{
		subCategoriesArray = new ArrayList<SubCategory>();
	}
	
	public SectionCategory(JsonObject sectionCategory)
	{
		theId = getJsonElementString(sectionCategory,"id");
		name = getJsonElementString(sectionCategory,"name");
		isActive = getJsonElementString(sectionCategory,"isActive");
		privacy = getJsonElementString(sectionCategory,"privacy");
		isDefault = getJsonElementString(sectionCategory,"isDefault");
		position = getJsonElementInt(sectionCategory,"position");
		headerText = getJsonElementString(sectionCategory,"headerText");
		templateCategory_id = getJsonElementString(sectionCategory,"templateCategory_id");
		
		objectArray = new ArrayList<String>();
		try
		{
			JsonArray objArray = sectionCategory.get("objectLink").getAsJsonArray();
			for (int i=0;i<objArray.size();i++)
			{
				objectArray.add(objArray.get(i).getAsString());
			}
		}
		catch(Exception e)
		{
			
		}
		subCategoriesArray = new ArrayList<SubCategory>();
		try
		{
			JsonArray subCatArray = sectionCategory.get("subCategories").getAsJsonArray();
			// When any subcategories exist, a synthetic "Show All" entry with id "-1" is put at
			// index 0 ahead of them. An empty array adds nothing.
			if (subCatArray.size() > 0)
			{
				SubCategory currSubCat = new SubCategory();
				currSubCat.theId = "-1";
				currSubCat.name = "Show All";
				currSubCat.position = -1;
				subCategoriesArray.add(currSubCat);
			}
			for (int i=0;i<subCatArray.size();i++)
			{
				SubCategory currSubCat = new SubCategory(subCatArray.get(i).getAsJsonObject());
				subCategoriesArray.add(currSubCat);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * True only for exactly "yes"; null counts as not default.
	 */
	public boolean checkIsDefault()
	{
		if(isDefault != null){
			return isDefault.equals("yes");	
		}else{
			return false;
		}
	}
}
