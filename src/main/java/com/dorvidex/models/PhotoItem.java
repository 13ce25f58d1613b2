/*
 * Photo entry for a news feed; it fills the inherited title, description and creationDate fields
 * along with its own id and image name.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class PhotoItem extends NewsFeedItem implements Serializable
{
	private static final long serialVersionUID = 1902483559953728324L;
	public String theId;
	public String imageName;
	
	/**
	 * The no-argument form sets every field to an empty string rather than leaving it null.
	 */
	public PhotoItem()
	{
		theId = "";
		title = "";
		description = "";
		creationDate = "";
		imageName = "";
	}
	
	public PhotoItem(JsonObject photoJO)
	{
		theId = UniversalMethods.getJsonElementString(photoJO, "id");
		title = UniversalMethods.getJsonElementString(photoJO, "title");
		description = UniversalMethods.getJsonElementString(photoJO, "description");
		creationDate = UniversalMethods.getJsonElementString(photoJO, "creationDate");
		imageName = UniversalMethods.getJsonElementString(photoJO, "imageName");
	}
}
