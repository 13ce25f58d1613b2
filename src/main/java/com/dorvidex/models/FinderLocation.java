/*
 * Reads one finder location from JSON, keeping address parts and coordinates as strings and the
 * menu item ids as a list. The static getFilterMenuItemForId resolves one of those ids against the
 * business's finderLocationMenuObjects.
 */
package com.dorvidex.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class FinderLocation implements Serializable
{
	private static final long serialVersionUID = 971263068608041925L;
	
	public String theId;
	public String name;         
	public String address;           
	public String city;     
	public String state;     
	public String zip;       
	public String phone;    
	/**
	 * Coordinates stay strings, so any numeric use must parse them first.
	 */
	public String latitude;           
	public String longitude;
	/**
	 * The constructor sets this to 0, and nothing in this class changes it.
	 */
	public double distanceTemp;
	
	public ArrayList<String> menuItemIds;
	
	public FinderLocation(JsonObject finderLocation) 
	{         
		theId = UniversalMethods.getJsonElementString(finderLocation, "id");
		name = UniversalMethods.getJsonElementString(finderLocation, "name");  
		address = UniversalMethods.getJsonElementString(finderLocation, "address");
		city = UniversalMethods.getJsonElementString(finderLocation, "city");
		state = UniversalMethods.getJsonElementString(finderLocation, "state");
		zip = UniversalMethods.getJsonElementString(finderLocation, "zip");
		phone = UniversalMethods.getJsonElementString(finderLocation, "phone");
		latitude = UniversalMethods.getJsonElementString(finderLocation, "latitude");
		longitude = UniversalMethods.getJsonElementString(finderLocation, "longitude"); 
		distanceTemp = 0;
		menuItemIds = new ArrayList<String>();
		// A missing or non-array key leaves menuItemIds empty. A non-string entry stops the loop
		// after the earlier ids.
		try  
		{
			JsonArray objectResponses = finderLocation.get("menuItemIds").getAsJsonArray();    
			for (int i = 0; i < objectResponses.size(); i++) 
			{ 
				String menuItemId = objectResponses.get(i).getAsString(); 
				menuItemIds.add(menuItemId);
			}   
		}
		catch (Exception ex)
		{
			
		}
	}  
	
	/**
	 * Runs a linear search with a case-insensitive id match and returns the first hit, or null
	 * when none matches. For example, "ab12" finds an item whose theId is "AB12".
	 */
	public static MenuItem getFilterMenuItemForId(Business currentBusiness, String menuItemId)
	{
		MenuItem returnItem = null;
		for (MenuItem checkItem : currentBusiness.finderLocationMenuObjects)
    	{
    		if (checkItem.theId.equalsIgnoreCase(menuItemId))
    		{
    			returnItem = checkItem;
    			break;
    		}
    	}
		return returnItem;
	}
	
	
}
