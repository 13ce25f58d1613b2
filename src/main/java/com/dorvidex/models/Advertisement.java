package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * A banner ad. A "url" ad opens data in the browser, a "location" ad opens the location
 * location_id. displayTime is in seconds; displayed is not from JSON and marks the ads already
 * shown in the current rotation.
 */
public class Advertisement implements Serializable
{
	/**
	 * Kept fixed so ads serialized earlier still read back after compatible changes.
	 */
	private static final long serialVersionUID = -5573019286624837145L;
	public String theId;
	public String type;
	public String data;
	public String location_id;
	public String image;
	public int displayTime;
	public boolean displayed;
	
	public Advertisement(JsonObject advertisement)
	{
		theId = UniversalMethods.getJsonElementString(advertisement, "id");
		type = UniversalMethods.getJsonElementString(advertisement, "type");
		data = UniversalMethods.getJsonElementString(advertisement, "data");
		location_id = UniversalMethods.getJsonElementString(advertisement, "location_id");
		image = UniversalMethods.getJsonElementString(advertisement, "image");
		// Seconds, as sent by the server.
		displayTime = UniversalMethods.getJsonElementInt(advertisement, "displayTime");
		// Not in the JSON; a freshly parsed ad always counts as not yet shown.
		displayed = false;
	}
}
