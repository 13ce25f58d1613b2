/*
 * Builds a serializable person record from a Gson JSON object by copying string fields and three
 * optional arrays: document links, ids allowed to edit, and Relationship objects. isValidToShow
 * decides visibility from the business's app type, the event group being viewed, the person's
 * conference type, preConference attendee lists and the login id stored for the activity. The
 * display helpers choose a name line and a subtitle line, with company as the fallback.
 * hasValidName is the base check behind every visibility path.
 */
package com.dorvidex.models;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;

public class People implements Serializable
{
	private static final long serialVersionUID = -6987437583684425770L;
	public String theId;
	public String business_id;
	public String email;
	public String firstName;
	public String lastName;
	public String jobTitle;
	public String company;
	public String workPhone;
	public String bio;
	public String photo;
	public String mobilePhone;
	public boolean visible;
	public String personalTwitter;
	public String personalFacebook;
	public String personalGooglePlus;
	public String personalLinkedIn;
	public String businessFacebook;
	public String businessLinkedIn;
	public String website;
	public String password;
	public String location_id;
	public String isActive;
	public String section_id;
	public String address_line1;
	public String address_line2;
	public String city;
	public String state;
	public String zip;
	public String country;
	public String conference_type;
	public String isPaidFor;
	public ArrayList<String> documentArray;
	public ArrayList<String> canEditArray;
	public ArrayList<Relationship> relationshipArray;

	public People(JsonObject peopleJO)
	{
		theId = UniversalMethods.getJsonElementString(peopleJO, "id");
		business_id = UniversalMethods.getJsonElementString(peopleJO, "business_id");
		email = UniversalMethods.getJsonElementString(peopleJO, "email");
		firstName = UniversalMethods.getJsonElementString(peopleJO, "firstName");
		lastName = UniversalMethods.getJsonElementString(peopleJO, "lastName");
		jobTitle = UniversalMethods.getJsonElementString(peopleJO, "jobTitle");
		company = UniversalMethods.getJsonElementString(peopleJO, "company");
		workPhone = UniversalMethods.getJsonElementString(peopleJO, "workPhone");
		bio = UniversalMethods.getJsonElementString(peopleJO, "bio");
		photo = UniversalMethods.getJsonElementString(peopleJO, "photo");
		mobilePhone = UniversalMethods.getJsonElementString(peopleJO, "mobilePhone");
		// Visible unless the value is "no" in any letter case, so any other value, including an
		// empty one, counts as visible.
		visible = !UniversalMethods.getJsonElementString(peopleJO, "visible").equalsIgnoreCase("no");
		personalTwitter = UniversalMethods.getJsonElementString(peopleJO, "personalTwitter");
		personalFacebook = UniversalMethods.getJsonElementString(peopleJO, "personalFacebook");
		personalGooglePlus = UniversalMethods.getJsonElementString(peopleJO, "personalGooglePlus");
		personalLinkedIn = UniversalMethods.getJsonElementString(peopleJO, "personalLinkedIn");
		businessFacebook = UniversalMethods.getJsonElementString(peopleJO, "businessFacebook");
		businessLinkedIn = UniversalMethods.getJsonElementString(peopleJO, "businessLinkedIn");
		website = UniversalMethods.getJsonElementString(peopleJO, "website");
		password = UniversalMethods.getJsonElementString(peopleJO, "password");
		location_id = UniversalMethods.getJsonElementString(peopleJO, "location_id");
		isActive = UniversalMethods.getJsonElementString(peopleJO, "isActive");
		section_id = UniversalMethods.getJsonElementString(peopleJO, "section_id");
		address_line1 = UniversalMethods.getJsonElementString(peopleJO, "address_line1");
		address_line2 = UniversalMethods.getJsonElementString(peopleJO, "address_line2");
		city = UniversalMethods.getJsonElementString(peopleJO, "city");
		state = UniversalMethods.getJsonElementString(peopleJO, "state");
		zip = UniversalMethods.getJsonElementString(peopleJO, "zip");
		country = UniversalMethods.getJsonElementString(peopleJO, "country");
		conference_type = UniversalMethods.getJsonElementString(peopleJO, "conference_type");
		isPaidFor = UniversalMethods.getJsonElementString(peopleJO, "isPaidFor");

		documentArray = new ArrayList<String>();
		// Each array has its own try block, so a missing or malformed "documentLink" does not stop
		// "canEditList" or "relationship" from being read. Items added before a failure are kept.
		try
		{
			JsonArray tempArray = peopleJO.get("documentLink").getAsJsonArray();
			for (int i = 0; i < tempArray.size(); i++)
			{
				documentArray.add(tempArray.get(i).getAsString());
			}
		}
		catch (Exception e)
		{
		}

		canEditArray = new ArrayList<String>();
		try
		{
			JsonArray tempArray = peopleJO.get("canEditList").getAsJsonArray();
			for (int i = 0; i < tempArray.size(); i++)
			{
				canEditArray.add(tempArray.get(i).getAsString());
			}
		}
		catch (Exception e)
		{
		}

		relationshipArray = new ArrayList<Relationship>();
		try
		{
			JsonArray tempArray = peopleJO.get("relationship").getAsJsonArray();
			for (int i = 0; i < tempArray.size(); i++)
			{
				Relationship relationship = new Relationship(tempArray.get(i).getAsJsonObject());
				relationshipArray.add(relationship);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Only app type "4" applies conference rules. For any other app type, a person is shown
	 * whenever hasValidName passes.
	 */
	public boolean isValidToShow(String eventGroupType, Activity activity, Business currBus)
	{
		boolean personValid = false;
		if(currBus.appType_id.equals("4"))
		{
			// In the preConferenceOnly view, preConferenceOnly people pass on their name alone.
			// Other people must appear in the attendee list of some "preConference" event group.
			if(eventGroupType.equals("preConferenceOnly"))
			{
				if(conference_type.equals("preConferenceOnly"))
				{
					personValid = hasValidName();
				}
				else
				{
					for(EventGroup eg : currBus.eventGroupArray)
					{
						if(eg.type.equals("preConference") && eg.attendeesArray.contains(theId))
						{
							personValid = hasValidName();
							break;
						}
					}
				}
			}
			else
			{
				// In any other view, preConferenceOnly people are shown only when the stored
				// loginID is non-empty and listed as an attendee of a "preConference" group.
				// Without a login they are hidden.
				if(conference_type.equals("preConferenceOnly"))
				{
					if(UniversalMethods.getStoredStringForKey(activity, "loginID") != null && UniversalMethods.getStoredStringForKey(activity, "loginID").length() > 0)
					{
						for(EventGroup eg : currBus.eventGroupArray)
						{
							if(eg.type.equals("preConference") && eg.attendeesArray.contains(UniversalMethods.getStoredStringForKey(activity, "loginID")))
							{
								personValid = hasValidName();
								break;
							}
						}
					}
				}
				else
				{
					personValid = hasValidName();
				}
			}
		}
		else
		{
			personValid = hasValidName();
		}
		
		return personValid;
	}
	
	/**
	 * True when at least one of first name, last name or company is non-null and non-empty.
	 */
	public boolean hasValidName()
	{
		return (firstName != null && firstName.length() > 0) || (lastName != null && lastName.length() > 0) || (company != null && company.length() > 0);
	}
	
	public String getDisplayString()
	{
		return getDisplayString(true);
	}
	
	/**
	 * Example: first "Ana", last "Lee" gives "Lee, Ana", or "Ana Lee" when lastNameFirstName is
	 * false. Only "Ana" gives "Ana". With no names the company is returned, which may itself be
	 * empty or null.
	 */
	public String getDisplayString(boolean lastNameFirstName)
	{
		String displayString = company;
		if(firstName != null && firstName.length() > 0)
		{
			if(lastName != null && lastName.length() > 0)
			{
				if(lastNameFirstName)
				{
					displayString = lastName + ", " + firstName;
				}
				else
				{
					displayString = firstName + " " + lastName;
				}
			}
			else
				displayString = firstName;
		}
		else if(lastName != null && lastName.length() > 0)
		{
			displayString = lastName;
		}
		
		return displayString;
	}
	
	/**
	 * Returns the company only when a name is present. Otherwise getDisplayString already shows
	 * the company, and repeating it here would duplicate it.
	 */
	public String getSubstring()
	{
		String substring = "";
		if((firstName != null && firstName.length() > 0) || (lastName != null && lastName.length() > 0))
			substring = company;
		
		return substring;
	}
	
	/**
	 * With a name and company: "Acme | Manager", or just "Acme" without a job title. Without both,
	 * the job title alone or an empty string is returned.
	 */
	public String getSubstringProfile()
	{
		String substring = "";
		if(((firstName != null && firstName.length() > 0) || (lastName != null && lastName.length() > 0)) && company != null && company.length() > 0)
		{
			if(jobTitle != null && jobTitle.length() > 0)
				substring = company + " | " + jobTitle;
			else
				substring = company;
		}
		else if(jobTitle != null && jobTitle.length() > 0)
			substring = jobTitle;
		
		return substring;
	}
}
