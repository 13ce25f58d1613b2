package com.dorvidex.models;

import static com.dorvidex.customclass.UniversalMethods.getJsonElementInt;
import static com.dorvidex.customclass.UniversalMethods.getJsonElementString;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class SurveyQuestion implements Serializable
{
	private static final long serialVersionUID = -6897900027206933783L;
	public String theId;
	public int position;
	public String question;
	public String surveyItem_id;
	public String type;
	
	public SurveyQuestion(JsonObject surveyQuestion)
	{
		theId = getJsonElementString(surveyQuestion,"id");
		position = getJsonElementInt(surveyQuestion,"position");
		question = getJsonElementString(surveyQuestion,"question");
		surveyItem_id = getJsonElementString(surveyQuestion,"surveyItem_id");
		// A missing "type" field gives an empty string.
		if(surveyQuestion.get("type")==null){
			type = "";
		}else{
			type = getJsonElementString(surveyQuestion,"type");
		}
	}
}
