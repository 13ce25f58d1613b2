package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * One extra picture of a menu item, shown in its detail slider.
 */
public class ItemImage implements Serializable
{
	private static final long serialVersionUID = 2093517764380915235L;
	public String theId;
	public String photo;
	
	public ItemImage(JsonObject itemImage)
	{
		// Read from the JSON key "id", not "theId".
		theId = UniversalMethods.getJsonElementString(itemImage, "id");
		photo = UniversalMethods.getJsonElementString(itemImage, "photo");
	}
}
