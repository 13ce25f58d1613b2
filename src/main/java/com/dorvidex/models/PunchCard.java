/*
 * Builds a serializable punch card from a Gson JSON object. It copies text and photo fields, reads
 * two integer counts, and parses the "punchesArray" list into PunchCardPunch objects.
 */
package com.dorvidex.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;

public class PunchCard implements Serializable
{
	private static final long serialVersionUID = -6985484210488373123L;
	public String theId;
	public String title;
	public String punchDescription;
	public int requiredPunches;
	public int punchCardRedemptions;
	public String photo;
	public String punchPhoto;
	public String expirationDate;
	public ArrayList<PunchCardPunch> punchCardPunches;
	
	public PunchCard(JsonObject punchesJO)
	{
		theId = UniversalMethods.getJsonElementString(punchesJO, "id");
		title = UniversalMethods.getJsonElementString(punchesJO, "title");
		punchDescription = UniversalMethods.getJsonElementString(punchesJO, "description");
		// The JSON key "punches" holds the number of punches the card requires, not the list of
		// punches made.
		requiredPunches = UniversalMethods.getJsonElementInt(punchesJO, "punches");
		punchCardRedemptions = UniversalMethods.getJsonElementInt(punchesJO, "punchCardRedemptions");
		photo = UniversalMethods.getJsonElementString(punchesJO, "photo");
		punchPhoto = UniversalMethods.getJsonElementString(punchesJO, "punchPhoto");
		expirationDate = UniversalMethods.getJsonElementString(punchesJO, "expirationDate");
		
		punchCardPunches = new ArrayList<PunchCardPunch>();
		// A missing or non-array "punchesArray" leaves the list empty instead of failing
		// construction. A bad element ends the loop but keeps the punches read so far.
		try
		{
			JsonArray tempArray = punchesJO.get("punchesArray").getAsJsonArray();
			for (int i = 0; i < tempArray.size(); i++)
			{
				PunchCardPunch punch = new PunchCardPunch(tempArray.get(i).getAsJsonObject());
				punchCardPunches.add(punch);
			}
		}
		catch (Exception e)
		{
		}
	}
}
