/*
 * Copies six string values of a display rule from one JSON object into public fields, unparsed and
 * with no defaults.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class DisplayRule implements Serializable 
{
	
   
	private static final long serialVersionUID = -4324411682065911191L;

	/**
	 * The constructor keeps ruleType as the raw JSON string and never maps it to one of these
	 * three constants.
	 */
	public enum DisplayRuleType 
	{
		None, Active, Preview
	}
	
	public String theId;
	public String objectType; 
	public String object_id;
	public String value;
	public String ruleType; 
	public String timeZone;
	
	public DisplayRule(JsonObject displayRule) 
	{           
		theId = UniversalMethods.getJsonElementString(displayRule, "id");
		objectType = UniversalMethods.getJsonElementString(displayRule, "objectType");
		object_id = UniversalMethods.getJsonElementString(displayRule, "object_id");
		value = UniversalMethods.getJsonElementString(displayRule, "value");
		ruleType = UniversalMethods.getJsonElementString(displayRule, "ruleType");
		timeZone = UniversalMethods.getJsonElementString(displayRule, "timeZone");
	}
	
}
