/*
 * Builds a serializable named relationship from a Gson JSON object; it holds an id, a name and a
 * list of linked people read from "linkedPeople".
 */
package com.dorvidex.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;

public class Relationship implements Serializable
{
	private static final long serialVersionUID = -2953867285683160415L;
	public String theId;
	public String name;
	public ArrayList<String> linkedPeopleArray;
	
	/**
	 * Leaves every field null, including linkedPeopleArray, so callers must fill it before use.
	 */
	public Relationship() {}
	
	public Relationship(JsonObject relationshipJO)
	{
		theId = UniversalMethods.getJsonElementString(relationshipJO, "id");
		name = UniversalMethods.getJsonElementString(relationshipJO, "name");
		
		linkedPeopleArray = new ArrayList<String>();
		// Parse errors are swallowed, leaving whatever ids were added before the failure.
		try
		{
			JsonArray tempArray = relationshipJO.get("linkedPeople").getAsJsonArray();
			for (int i = 0; i < tempArray.size(); i++)
			{
				linkedPeopleArray.add(tempArray.get(i).getAsString());
			}
		}
		catch (Exception e)
		{
		}	
	}
}
