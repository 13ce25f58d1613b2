package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * An extra link of the connect screen: a title, an optional icon image and the URL it opens.
 */
public class CustomSocialMedia implements Serializable
{
	private static final long serialVersionUID = 3346091827765102934L;
	public String theId;
	public String title;
	public String icon;
	public String url;
	
	public CustomSocialMedia(JsonObject customSocialMedia)
	{
		// Read from the JSON key "id", not "theId".
		theId = UniversalMethods.getJsonElementString(customSocialMedia, "id");
		title = UniversalMethods.getJsonElementString(customSocialMedia, "title");
		// Optional. The link still has its title and url without it.
		icon = UniversalMethods.getJsonElementString(customSocialMedia, "icon");
		url = UniversalMethods.getJsonElementString(customSocialMedia, "url");
	}
}
