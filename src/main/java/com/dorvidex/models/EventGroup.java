/*
 * Reads one event group from JSON: string and integer fields by key, plus the attendee ids as
 * strings. EventItem.shouldShowEvent matches an event's eventGroup_id against theId here and
 * checks whether attendeesArray contains the logged-in user.
 */
package com.dorvidex.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.util.ArrayList;

public class EventGroup
{
	
	
	public String theId;
	public String type; 
	public String isPaid;
	public String name;
	public int maxPeople;
	public int cost;
	public int attendConferenceDiscount;
	public ArrayList<String> attendeesArray;
	

	public EventGroup(JsonObject eventGroup)
	{        
		theId = UniversalMethods.getJsonElementString(eventGroup, "id");
		type = UniversalMethods.getJsonElementString(eventGroup, "type");
		isPaid = UniversalMethods.getJsonElementString(eventGroup, "isPaid");
		name = UniversalMethods.getJsonElementString(eventGroup, "name");
		maxPeople = UniversalMethods.getJsonElementInt(eventGroup, "maxPeople");
		cost = UniversalMethods.getJsonElementInt(eventGroup, "cost");
		attendConferenceDiscount = UniversalMethods.getJsonElementInt(eventGroup, "attendConferenceDiscount");

		attendeesArray = new ArrayList<String>();
		// A missing or non-array "attendees" key leaves the list empty. An entry that is not a
		// primitive makes getAsString throw, keeping only the earlier ids.
		try 
		{
	        JsonArray objectResponses = eventGroup.get("attendees").getAsJsonArray();             
		 	for (int i = 0; i < objectResponses.size(); i++) 
		 	{
		 		String objectId = objectResponses.get(i).getAsString(); 
		 		attendeesArray.add(objectId);
		 	}
	     } 
		catch (Exception ex) 
		{ 
			
		}     
	}
	
}
