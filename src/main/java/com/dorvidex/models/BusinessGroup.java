/*
 * Builds a business group's settings from one JSON object. loadWithJSON reads scalar keys into
 * fields, turns "yes"/"no" strings into booleans, parses an optional text color, and builds three
 * lists: preview businesses (each with its own event items), linked accounts and tutorials. The
 * refresh period and the images URL are not stored on this object; they go to static setters on
 * UniversalMethods. Each list section catches its own exceptions, so a malformed list leaves that
 * list short or empty without stopping the rest of the load.
 */
package com.dorvidex.models;

import android.app.Activity;
import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;

import timber.log.Timber;

public class BusinessGroup implements Serializable 
{
	private static final long serialVersionUID = -194631600799024134L;
	 
	public String theId;
	public String name;
	public boolean requireAppLogin;
	public boolean showEventYear;
	public String backButtonText;
	public boolean skipBusinessPreview;
	
	public boolean shouldShowCityState;
	public boolean allowSignUp;
	public int defaultSplashTime;
	public int appStyle;
	public String picture;
	public int businessTextColor;
	public boolean shouldOverrideBusinessColors;
	
	
	public ArrayList<Business> previewBusinessesArray;
	public ArrayList<People> globalLinkedAccountsArray;
	public ArrayList<Tutorial> tutorials;
	
	
	@SuppressWarnings("unused")
	public BusinessGroup(Activity activity,JsonObject businessGroup) 
	{
		tutorials = new ArrayList<Tutorial>();
	    loadWithJSON(activity,businessGroup);
	}
	
	/**
	 * This can be called again to reload. Every field and list is reassigned, so earlier list
	 * contents are replaced rather than appended to.
	 */
	public void loadWithJSON(Activity activity,JsonObject businessGroup)
	{
		theId = UniversalMethods.getJsonElementString(businessGroup, "id");
		// Only a non-empty value is applied. For "300", setRefreshPeriod receives 300L. A
		// non-numeric value such as "5m" makes Long.parseLong throw; that exception is swallowed
		// and the earlier period stays in place.
		if (UniversalMethods.getJsonElementString(businessGroup, "refreshPeriod").length() > 0)
		{
			try
			{
				UniversalMethods.setRefreshPeriod(Long.parseLong(UniversalMethods.getJsonElementString(businessGroup, "refreshPeriod")));
			}
			catch (Exception ex)
			{
				
			}
		}
		Timber.d("GET REFRESH PERIOD 1: " + UniversalMethods.getRefreshPeriod());
		
		if (UniversalMethods.getJsonElementString(businessGroup, "imagesURL").length() > 0)
		{
			try
			{
				UniversalMethods.setImagesURL(UniversalMethods.getJsonElementString(businessGroup, "imagesURL"));
			}
			catch (Exception ex)
			{
				
			}
		}
		Timber.d("GET IMAGES URL 1: " + UniversalMethods.getImagesURL());
		
		
		
		name = UniversalMethods.getJsonElementString(businessGroup, "name");
		// Unlike the other flags, this one defaults to true: only "no" in any case turns it off,
		// so an empty value still requires login.
		requireAppLogin = (!UniversalMethods.getJsonElementString(businessGroup, "requireAppLogin").equalsIgnoreCase("no"));
		// These flags are true only for "yes" in any case; anything else, including "true", gives
		// false.
		showEventYear = UniversalMethods.getJsonElementString(businessGroup, "showEventYear").equalsIgnoreCase("yes");
		backButtonText = UniversalMethods.getJsonElementString(businessGroup, "backButtonText");
		skipBusinessPreview = UniversalMethods.getJsonElementString(businessGroup, "skipBusinessPreview").equalsIgnoreCase("yes"); 
		allowSignUp = UniversalMethods.getJsonElementString(businessGroup, "allowSignUp").equalsIgnoreCase("yes");
		shouldShowCityState = UniversalMethods.getJsonElementString(businessGroup, "shouldShowCityState").equalsIgnoreCase("yes"); 
		defaultSplashTime = UniversalMethods.getJsonElementInt(businessGroup, "defaultSplashTime");
		appStyle = UniversalMethods.getJsonElementInt(businessGroup, "appStyle");
		picture = UniversalMethods.getJsonElementString(businessGroup, "picture");
		
		// A non-empty color turns on the override. Color.parseColor accepts forms such as
		// "#RRGGBB" and throws IllegalArgumentException on anything it cannot parse, which is not
		// caught here. With no color, the text falls back to Color.GRAY.
		if (!UniversalMethods.getJsonElementString(businessGroup, "businessTextColor").equals(""))
		{
			shouldOverrideBusinessColors = true;
			businessTextColor = Color.parseColor(UniversalMethods.getJsonElementString(businessGroup, "businessTextColor"));
		}
		else
		{
			shouldOverrideBusinessColors = false;
			businessTextColor = Color.GRAY;
		}
		
		
		
		
		// Businesses are gathered in a local list that is assigned after the loop. A failure part
		// way keeps the businesses already added, and the field is never left null.
		ArrayList<Business> tempPreviewBusinessesArray = new ArrayList<Business>();
		try 
		{ 
			JsonArray objectResponses = businessGroup.get("businessListPreviewData").getAsJsonArray();
		 	for (int i = 0; i < objectResponses.size(); i++) 
			{
		 		JsonObject previewBusinessJSON = objectResponses.get(i).getAsJsonObject();
		 		Business previewBusiness = new Business();
		 		previewBusiness.setPropertiesForJSON(activity,previewBusinessJSON);
		 		ArrayList<EventItem> eventItems = new ArrayList<EventItem>();
		 		// Event items are parsed per business. A missing or bad "eventItem" array leaves
		 		// that business with the items read so far and does not affect the other
		 		// businesses.
		 		try 
				{ 
					JsonArray eventItemResponses = previewBusinessJSON.get("eventItem").getAsJsonArray();
				 	for (int j = 0; j < eventItemResponses.size(); j++) 
					{
				 		EventItem eventItem = new EventItem(eventItemResponses.get(j).getAsJsonObject());
				 		eventItems.add(eventItem);
					}				  
				} 
				catch (Exception ex) 
				{ 
					
				}
		 		previewBusiness.eventItems = eventItems; 
		 		tempPreviewBusinessesArray.add(previewBusiness);
			}				  
		}
		catch (Exception exception)
		{
			Timber.d(exception, "business link from business group error");
		}
		previewBusinessesArray = tempPreviewBusinessesArray;
		
		try
		{
			globalLinkedAccountsArray = new ArrayList<People>();
			// An absent key leaves an empty, non-null list. A bad entry stops the loop and keeps
			// the accounts added before it.
			if (businessGroup.has("linkedAccounts"))
			{
				try 
				{   
			        JsonArray objectResponses = businessGroup.get("linkedAccounts").getAsJsonArray();
				 	for (int i = 0; i < objectResponses.size(); i++) 
					{   
				 		JsonObject linkedAccountObject = objectResponses.get(i).getAsJsonObject();
				 		People currPerson = new People(linkedAccountObject);
				 		globalLinkedAccountsArray.add(currPerson);
					}		
			 	}
			 	catch (Exception ex) 
				{ 
					Timber.d(ex, "linked accounts");
				}
		 	}
		}
		catch (Exception exception)
		{
			
		}
		
		
		// This follows the same pattern: a missing "tutorials" key makes Gson's get return null,
		// the resulting exception is swallowed, and tutorials ends up empty.
		ArrayList<Tutorial> tutorialsArray = new ArrayList<Tutorial>();
		try 
		{
		 	JsonArray tutorialResponses = businessGroup.get("tutorials").getAsJsonArray();
		 	for (int i = 0; i < tutorialResponses.size(); i++) 
			{
		 		Tutorial newTutorial = new Tutorial(tutorialResponses.get(i).getAsJsonObject());
		 		tutorialsArray.add(newTutorial);
			}
		} 
		catch (Exception ex)
		     
		{       
		}
		tutorials = tutorialsArray;
	}
	
	
}
