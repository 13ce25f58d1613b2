/*
 * Builds one event from JSON and decides whether it is shown. The constructor fills its own fields
 * plus the title, description and creationDate inherited from NewsFeedItem. It also supplies
 * default agenda button labels and collects id lists for documents, attendees, surveys and
 * speakers, plus website link objects. shouldShowEvent filters by whether the stored login belongs
 * to the event's group, and getDateLocationString builds the one-line date and place text.
 */
package com.dorvidex.models;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

public class EventItem extends NewsFeedItem implements Serializable 
{  
	private static final long serialVersionUID = 8241728334051911904L;
	
	public String theId;
	public String location;
	public String startDate;
	public String endDate;
	public String allDay;
	public String photo;
	public String location_id;
	public String timeZone;
	public String eventGroup_id;
	public String attendingText;
	public String unattendingText;
	public String isPaid;
	public int maxPeople;
	public int cost;
	
	public ArrayList<String> documentArray;
	public ArrayList<String> attendeesArray;
	public ArrayList<String> surveysArray;
	public ArrayList<String> speakersArray;
	public ArrayList<WebsiteItemLink> websiteLinks;
	 

	public EventItem(JsonObject eventItem) 
	{        
		theId = UniversalMethods.getJsonElementString(eventItem, "id");
		title = UniversalMethods.getJsonElementString(eventItem, "title");
		description = UniversalMethods.getJsonElementString(eventItem, "description");
		creationDate = UniversalMethods.getJsonElementString(eventItem, "creationDate");
		location = UniversalMethods.getJsonElementString(eventItem, "location");
		startDate = UniversalMethods.getJsonElementString(eventItem, "startDate");
		endDate = UniversalMethods.getJsonElementString(eventItem, "endDate");
		allDay = UniversalMethods.getJsonElementString(eventItem, "allDay");
		photo = UniversalMethods.getJsonElementString(eventItem, "photo");
		location_id = UniversalMethods.getJsonElementString(eventItem, "location_id");
		Timber.d("THE LOCATION: %s ID: %s", title, location_id);
		timeZone = UniversalMethods.getJsonElementString(eventItem, "timeZone");
		eventGroup_id = UniversalMethods.getJsonElementString(eventItem, "eventGroup_id");
		attendingText = UniversalMethods.getJsonElementString(eventItem, "attendingText");
		unattendingText = UniversalMethods.getJsonElementString(eventItem, "unattendingText");
		
		// Empty labels get fixed English defaults, so callers can show attendingText and
		// unattendingText without checking for empty strings.
		if (attendingText.length() == 0)
		{
			attendingText = "Add to My Agenda";
		}
		if (unattendingText.length() == 0)
		{
			unattendingText = "Remove from My Agenda";
		}
		
		isPaid = UniversalMethods.getJsonElementString(eventItem, "isPaid");
		maxPeople = UniversalMethods.getJsonElementInt(eventItem, "maxPeople");
		cost = UniversalMethods.getJsonElementInt(eventItem, "cost");
		
		// Each id list is created before any step that can throw, so it is non-null even when its
		// key is missing. A non-string entry ends that loop and keeps only the earlier ids.
		documentArray = new ArrayList<String>();
		try 
		{ 
	        JsonArray objectResponses = eventItem.get("documentLink").getAsJsonArray();             
		 	for (int i = 0; i < objectResponses.size(); i++) 
		 	{
		 		String documentLinkId = objectResponses.get(i).getAsString(); 
		 		documentArray.add(documentLinkId);
		 	}
	     } 
		catch (Exception ex) 
		{ 
			
		}      
		 
		try 
		{
			attendeesArray = new ArrayList<String>();
	        JsonArray objectResponses = eventItem.get("attendeeLink").getAsJsonArray();
		 	for (int i = 0; i < objectResponses.size(); i++) 
		 	{
		 		String attendeeLinkId = objectResponses.get(i).getAsString();
		 		attendeesArray.add(attendeeLinkId);
		 	}
	     } 
		catch (Exception ex) 
		{ 
			
		}                         
		
	    try 
		{
	    	surveysArray = new ArrayList<String>();
	        JsonArray objectResponses = eventItem.get("surveyLink").getAsJsonArray();
		 	for (int i = 0; i < objectResponses.size(); i++)
		 	{
		 		String surveyId = objectResponses.get(i).getAsString();
		 		surveysArray.add(surveyId);
		 	}
	     }     
		catch (Exception ex) 
		{ 
			
		}                                                

		// Website links are full objects, not ids. A failing WebsiteItemLink constructor stops
		// this loop in the same way.
		websiteLinks = new ArrayList<WebsiteItemLink>();
		try
	    {
	        JsonArray objectResponses = eventItem.get("websiteLinks").getAsJsonArray();              
		 	for (int i = 0; i < objectResponses.size(); i++) 
		 	{
		 		JsonObject websiteItemLinkJSON = objectResponses.get(i).getAsJsonObject();
		 		WebsiteItemLink websiteItemLink = new WebsiteItemLink(websiteItemLinkJSON);
		 		websiteLinks.add(websiteItemLink);  
		 	} 
	    } 
		catch (Exception ex) 
		{ 
		}                                                   
		 
		 
		try 
		{
			speakersArray = new ArrayList<String>();
	        JsonArray objectResponses = eventItem.get("speakerLink").getAsJsonArray();
		 	for (int i = 0; i < objectResponses.size(); i++)
		 	{
		 		String speakerId = objectResponses.get(i).getAsString();
		 		speakersArray.add(speakerId);
		 	}
	     }
		catch (Exception ex) 
		{
			
		}                                      

	}
	 
	 
	/**
	 * With a location, the formatted start date and the location are joined by " | ", e.g. "<date>
	 * | Hall B". With a null or empty location, only the date is returned.
	 */
	public String getDateLocationString()   
	{
		String returnString = "";
		if ((location == null) || (location.length() == 0))
		{
			returnString = UniversalMethods.getSpecializedDateFormatFromMillisecondsString(startDate, "yes", timeZone);
		}
		else
		{
			returnString = UniversalMethods.getSpecializedDateFormatFromMillisecondsString(startDate, "yes", timeZone) + " | " + location;
		}
		return returnString;
	}
	
	/**
	 * Returns true if the event should be shown in the app, false otherwise
	 * @param conferenceType "preConferenceOnly" restricts the check to pre-conference event groups
	 * @param activity The current activity, used to retrieve the login ID
	 * @param currentBusiness The business this event item belongs to
	 * @return A boolean flag to let the caller know if the EventItem should be displayed
	 */
	public boolean shouldShowEvent(String conferenceType, Activity activity, Business currentBusiness)
	{
		boolean returnBool = true;
		// Filtering applies only when the business's appType_id is "4" and a non-empty "loginID"
		// is stored; otherwise every event is shown.
		if ((currentBusiness.appType_id.equals("4")) && 
			(UniversalMethods.getStoredStringForKey(activity, "loginID") != null) &&
			(UniversalMethods.getStoredStringForKey(activity, "loginID").length() > 0))
		{
			// Pre-conference mode shows an event only when it has a group whose id matches, whose
			// type is "preConference" and whose attendees include the login. Events with no group
			// are hidden.
			if (conferenceType.equals("preConferenceOnly"))
			{
				if (hasEventGroup())
				{
					returnBool = false;
					// If no entry in eventGroupArray has this event's group id, returnBool stays
					// false and the event is hidden.
					for (EventGroup checkEventGroup : currentBusiness.eventGroupArray)
					{
						if ((checkEventGroup.theId.equals(eventGroup_id)) && (checkEventGroup.type.equals("preConference")) &&
							(checkEventGroup.attendeesArray.contains(UniversalMethods.getStoredStringForKey(activity, "loginID"))))
						{
							returnBool = true;
							break;
						}
					}
				}
				else
				{
					returnBool = false;
				}
			}
			else
			{
				// Any other mode shows events with no group, and shows grouped events only when
				// the matching group lists the login. For example, eventGroup_id "5" with group
				// "5" holding "42" and login "42" is shown, while group "5" without "42" is
				// hidden.
				if (hasEventGroup())
				{
					returnBool = false;
					for (EventGroup checkEventGroup : currentBusiness.eventGroupArray)
					{
						if ((checkEventGroup.theId.equals(eventGroup_id)) && (checkEventGroup.attendeesArray.contains(UniversalMethods.getStoredStringForKey(activity, "loginID"))))
						{
							returnBool = true;
							break;
						}
					}
				}
			}
		}
		return returnBool;
	}
	
	/**
	 * True when eventGroup_id is a group id above 0. An empty or non-numeric id, as an event
	 * without a group has, counts as no group.
	 */
	private boolean hasEventGroup()
	{
		try
		{
			// Integer.parseInt also throws NumberFormatException for null, so a null id counts as
			// no group. A value like "-3" parses but fails the > 0 test.
			return Integer.parseInt(eventGroup_id) > 0;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	
}
