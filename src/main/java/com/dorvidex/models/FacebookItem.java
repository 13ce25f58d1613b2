/*
 * Copies a feed item from JSON into string fields, including the title, description and
 * creationDate inherited from NewsFeedItem, with no parsing or defaults. Its identifier is read
 * from "facebookId", not "id" as in the other models.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class FacebookItem extends NewsFeedItem implements Serializable 
{
	private static final long serialVersionUID = -8055505036211641724L;
	
	public String facebookId;
    public String facebookURL;
	public String postDescription;
	public String picture;
	public String link;
	public String source;
	public String name;
	public String postType;
	
	
	
	/**
	 * Values are stored exactly as received; link, picture and source are not validated or
	 * normalised here.
	 */
	public FacebookItem(JsonObject facebookItem) 
	{         
		facebookId = UniversalMethods.getJsonElementString(facebookItem, "facebookId");
		facebookURL = UniversalMethods.getJsonElementString(facebookItem, "facebookURL");
		title = UniversalMethods.getJsonElementString(facebookItem, "title");
		description = UniversalMethods.getJsonElementString(facebookItem, "description");
		creationDate = UniversalMethods.getJsonElementString(facebookItem, "creationDate");
		postDescription = UniversalMethods.getJsonElementString(facebookItem, "postDescription");
		picture = UniversalMethods.getJsonElementString(facebookItem, "picture");
		link = UniversalMethods.getJsonElementString(facebookItem, "link");
		source = UniversalMethods.getJsonElementString(facebookItem, "source");
		name = UniversalMethods.getJsonElementString(facebookItem, "name");
		postType = UniversalMethods.getJsonElementString(facebookItem, "postType");
		
		   
	}
	
	
}
