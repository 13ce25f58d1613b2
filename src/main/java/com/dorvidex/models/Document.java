/*
 * Reads a document's fields and its list of category ids from JSON, and uses userHasPermission to
 * decide whether the logged-in user may see it. Permission comes from matching those category ids
 * against the categories in the business's sections and their member lists.
 */
package com.dorvidex.models;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Document implements Serializable 
{

    private static final long serialVersionUID = -8288775563182380864L;
    
	public String theId;
	public String title;
	public String file;
	/**
	 * This is kept as a string; userHasPermission treats only the exact, case-sensitive "yes" as
	 * restricted.
	 */
	public String isRestricted;     
	
	public ArrayList<String> peopleCategoryRestrictionArray;
	public boolean hideFromMainSection;
	
	
	
	public Document(JsonObject document) 
	{
		theId = UniversalMethods.getJsonElementString(document, "id");
		title = UniversalMethods.getJsonElementString(document, "title");
		file = UniversalMethods.getJsonElementString(document, "file");
		isRestricted = UniversalMethods.getJsonElementString(document, "isRestricted");
		hideFromMainSection = UniversalMethods.getJsonElementString(document, "hideFromMainSection").equalsIgnoreCase("yes");
	    peopleCategoryRestrictionArray = new ArrayList<String>();
		// A missing or non-array key leaves the list empty. A non-string entry stops the loop and
		// keeps the earlier ids.
		try 
		{
	        JsonArray objectResponses = document.get("peopleCategoryRestriction").getAsJsonArray();
		 	for (int i = 0; i < objectResponses.size(); i++) 
		 	{
		 		String peopleCategoryRestrictionId = objectResponses.get(i).getAsString();
		 		peopleCategoryRestrictionArray.add(peopleCategoryRestrictionId);
		 	}
	     } 
		catch (Exception ex) 
		{ 
			
		}                                   
	}
	
	/**
	 * A restricted document needs a stored, non-empty "loginID" and a matching category. That
	 * category must sit in a section with template_id "12", have an id in the restriction list,
	 * and hold the login in its objectArray. For example, restriction ["7"] plus category "7"
	 * listing "42" and login "42" gives true, while no login gives false.
	 */
	public boolean userHasPermission(Activity activity,Business currBusiness)
	{
		boolean hasPermission = false;
		if (isRestricted.equals("yes"))
		{
			if ((UniversalMethods.getStoredStringForKey(activity, "loginID") != null) &&
				(UniversalMethods.getStoredStringForKey(activity, "loginID").length() > 0))
			{
				for (Section checkSection : currBusiness.sectionArray)
	        	{
					if (checkSection.template_id.equals("12"))
					{
						for (SectionCategory checkCategory : checkSection.sectionCategoryArray)
			        	{
							if ((peopleCategoryRestrictionArray.contains(checkCategory.theId)) &&
								(checkCategory.objectArray.contains(UniversalMethods.getStoredStringForKey(activity, "loginID"))))
			        		{
			        			hasPermission = true;
			        			break;
			        		}
			        	}
			        	if (hasPermission)
			        	{
			        		break;
			        	}
					}
	        	}
			}	
		}
		else
		{
			hasPermission = true;
		}
		return hasPermission;
	}
	
	
	
}
