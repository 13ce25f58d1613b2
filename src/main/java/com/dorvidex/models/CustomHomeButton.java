/*
 * Copies three string values, "id", "title" and "section_id", from one JSON object into public
 * fields, with no parsing, checks or defaults.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class CustomHomeButton implements Serializable
{
	public String theId;
	public String title;
	public String section_id;
	
	public CustomHomeButton(JsonObject customHomeButton) 
	{         
		theId = UniversalMethods.getJsonElementString(customHomeButton, "id");
		title = UniversalMethods.getJsonElementString(customHomeButton, "title");
		section_id = UniversalMethods.getJsonElementString(customHomeButton, "section_id");
	}
	
}
