package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * One row of a survey's results; item_id is the location or menu item it ranks, by survey type.
 */
public class SurveyResult implements Serializable
{
	private static final long serialVersionUID = 8127735032604458291L;
	public String place;
	public String name;
	/**
	 * place and percent stay strings as sent, so comparing them compares text: "10" sorts before
	 * "9".
	 */
	public String percent;
	public String item_id;
	
	public SurveyResult(JsonObject result)
	{
		place = UniversalMethods.getJsonElementString(result, "place");
		name = UniversalMethods.getJsonElementString(result, "name");
		percent = UniversalMethods.getJsonElementString(result, "percent");
		item_id = UniversalMethods.getJsonElementString(result, "item_id");
	}
}
