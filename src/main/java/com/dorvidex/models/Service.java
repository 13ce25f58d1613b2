package com.dorvidex.models;

import static com.dorvidex.customclass.UniversalMethods.getJsonElementString;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A service item parsed from JSON; every list ends up empty rather than null when its field is
 * missing or malformed.
 */
public class Service implements Serializable
{
	private static final long serialVersionUID = 5474686072226321901L;
	public String theId;
	public String title;
	public String description;
	public String photo;
	public String section_id;
	public String photosCategoryButtonText;
	public ArrayList<String> documentArray;
	public ArrayList<WebsiteItemLink> websiteLinks;
	public ArrayList<SectionCategory> photoCategoriesArray;
	
	public Service(JsonObject service)
	{
		theId = getJsonElementString(service,"id");
		title = getJsonElementString(service,"title");
		description = getJsonElementString(service,"description");
		photo = getJsonElementString(service,"photo");
		photosCategoryButtonText = getJsonElementString(service, "photosCategoryButtonText");
		documentArray = new ArrayList<String>();
		try
		{
			JsonArray objArray = service.get("documentLink").getAsJsonArray();
			for (int i=0;i<objArray.size();i++)
			{
				documentArray.add(objArray.get(i).getAsString());
			}
		}
		catch(Exception e)
		{
			
		}
		websiteLinks = new ArrayList<WebsiteItemLink>();
		try
		{
			JsonArray websiteLinksArray = service.get("websiteLinks").getAsJsonArray();
			for (int i=0;i<websiteLinksArray.size();i++)
			{
				WebsiteItemLink aWebsiteItemLink = new WebsiteItemLink(websiteLinksArray.get(i).getAsJsonObject());
				websiteLinks.add(aWebsiteItemLink);
			}
		}
		catch(Exception e)
		{
			
		}
		photoCategoriesArray = new ArrayList<SectionCategory>();
		try
		{
			JsonArray photoCats = service.get("photosCategoryArray").getAsJsonArray();
			for (int i=0;i<photoCats.size();i++)
			{
				SectionCategory aPhotoCategory = new SectionCategory(photoCats.get(i).getAsJsonObject());
				photoCategoriesArray.add(aPhotoCategory);
			}
		}
		catch(Exception e)
		{
			
		}
		// An empty section_id becomes "-1", the id this package also uses for synthetic entries.
		if (getJsonElementString(service, "section_id").length() > 0)
		{
			section_id = getJsonElementString(service, "section_id");
		}
		else
		{
			section_id = "-1";
		}
	}
}
