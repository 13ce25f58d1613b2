package com.dorvidex.models;

import static com.dorvidex.customclass.UniversalMethods.getJsonElementInt;
import static com.dorvidex.customclass.UniversalMethods.getJsonElementString;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A subcategory; the no-argument constructor leaves every field unset, including objectArray.
 */
public class SubCategory implements Serializable
{
	private static final long serialVersionUID = 6156998138906310712L;
	public String theId;
	public String name;
	public int position;
	public String headerText;
	public ArrayList<String> objectArray;

	public SubCategory()
	{
		
	}
	
	/**
	 * A missing or malformed objectLink leaves objectArray empty, and the ids parsed before a bad
	 * element are kept.
	 */
	public SubCategory(JsonObject object)
	{
		theId = getJsonElementString(object,"id");
		name = getJsonElementString(object,"name");
		position = getJsonElementInt(object,"position");
		headerText = getJsonElementString(object, "headerText");
		objectArray = new ArrayList<String>();
		try
		{
			JsonArray objArray = object.get("objectLink").getAsJsonArray();
			for (int i=0;i<objArray.size();i++)
			{
				objectArray.add(objArray.get(i).getAsString());
			}
		}
		catch(Exception e)
		{
			
		}
	}
}
