package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * A quote with the name and picture of who gave it, and an optional YouTube embed URL.
 */
public class Testimonial implements Serializable
{
	private static final long serialVersionUID = -1306785424915820693L;
	public String theId;
	public String name;
	public String itemDescription;
	public String picture;
	public String youtube;
	
	public Testimonial(JsonObject testimonial)
	{
		theId = UniversalMethods.getJsonElementString(testimonial, "id");
		name = UniversalMethods.getJsonElementString(testimonial, "name");
		// The JSON key "description" is stored as itemDescription.
		itemDescription = UniversalMethods.getJsonElementString(testimonial, "description");
		picture = UniversalMethods.getJsonElementString(testimonial, "picture");
		// Kept as the embed URL string sent by the server.
		youtube = UniversalMethods.getJsonElementString(testimonial, "youtube");
	}
}
