package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * Badges the menu items of a category (matched by its id or template category id) with an image.
 */
public class CustomClassification implements Serializable
{
	private static final long serialVersionUID = 1482956307718843620L;
	public String category_id;
	public String classificationImage;
	
	public CustomClassification(JsonObject customClassification)
	{
		// Compared with both a category's own id and its template category id.
		category_id = UniversalMethods.getJsonElementString(customClassification, "category_id");
		// Kept as sent; one image serves every item of the category.
		classificationImage = UniversalMethods.getJsonElementString(customClassification, "classificationImage");
	}
}
