/*
 * Copies one favorite record's four string values, "id", "people_id", "object_id" and "tableName",
 * from JSON into public fields, unparsed and without defaults.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class Favorite implements Serializable 
{ 
	/**
	 * Fixed stream id; changing it breaks deserializing instances written earlier.
	 */
	private static final long serialVersionUID = 4954875286973650895L;
	
	public String theId;
	public String people_id;
	public String object_id;
	public String tableName;
 
	
	public Favorite(JsonObject favorite) 
	{         
		theId = UniversalMethods.getJsonElementString(favorite, "id");
		people_id = UniversalMethods.getJsonElementString(favorite, "people_id");
		object_id = UniversalMethods.getJsonElementString(favorite, "object_id");
		tableName = UniversalMethods.getJsonElementString(favorite, "tableName");
	}
	
}
