package com.dorvidex.models;

import static com.dorvidex.customclass.UniversalMethods.getJsonElementInt;
import static com.dorvidex.customclass.UniversalMethods.getJsonElementString;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.pclfire.MainFragmentActivity;

import java.util.ArrayList;

/**
 * A survey feed item. Only theId, title, description and creationDate survive parcelling; the
 * lists and flags are lost.
 */
public class SurveyItem extends NewsFeedItem implements Parcelable
{
	private static final long serialVersionUID = 3071204509229078141L;
	public String theId;
	public boolean hideFromMainSection;
	public boolean isPrivate;
	public ArrayList<String> peopleArray;
	public ArrayList<SurveyQuestion> surveyQuestions;
	public String type;
	public boolean showResults;
	public int minimumUsersResults;
	public String category_idFilter;
	public ArrayList<SurveyResult> surveyResults;
	
	public static final Parcelable.Creator<SurveyItem> CREATOR = new Creator<SurveyItem>() {
		public SurveyItem createFromParcel(Parcel source) {
			return new SurveyItem(source);
		}
		
		public SurveyItem[] newArray(int size) {
			return new SurveyItem[size];
		}
	};
	
	public SurveyItem(JsonObject surveyItem)
	{
		theId = getJsonElementString(surveyItem,"id");
		title = getJsonElementString(surveyItem,"title");
		description = getJsonElementString(surveyItem,"description");
		creationDate = getJsonElementString(surveyItem,"creationDate");
		hideFromMainSection = getJsonElementString(surveyItem, "hideFromMainSection").equalsIgnoreCase("yes");
		isPrivate = getJsonElementString(surveyItem, "isPrivate").equalsIgnoreCase("yes");
		try
		{
			// peopleArray holds the login ids of users who have already answered the survey.
			peopleArray = new ArrayList<String>();
			JsonArray peopleResponses = surveyItem.get("peopleLink").getAsJsonArray();
			for (int i=0;i<peopleResponses.size();i++)
			{
				peopleArray.add(peopleResponses.get(i).getAsString());
			}
		}
		catch(Exception e)
		{
			
		}
		type = getJsonElementString(surveyItem,"type");
		showResults = getJsonElementString(surveyItem, "showResults").equalsIgnoreCase("yes");
		minimumUsersResults = getJsonElementInt(surveyItem,"minimumUsersResults");
		category_idFilter = getJsonElementString(surveyItem,"category_idFilter");
		try
		{
			surveyResults = new ArrayList<SurveyResult>();
			JsonArray surveyResponses = surveyItem.get("surveyResults").getAsJsonArray();
			for (int i=0;i<surveyResponses.size();i++)
			{
				SurveyResult aResult = new SurveyResult(surveyResponses.get(i).getAsJsonObject());
				surveyResults.add(aResult);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	public SurveyItem(Parcel source)
	{
		// The array length must equal the four strings written by writeToParcel, and those
		// fields are read back in the same order.
		String[] data = new String[4];
		source.readStringArray(data);
		theId = data[0];
		title = data[1];
		description = data[2];
		creationDate = data[3];
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeStringArray(new String[] {
				theId,
				title,
				description,
				creationDate
		});
	}

	/**
	 * Returns true when the survey should be treated as already taken. With checkResults set and
	 * showResults on, this always returns false so the results can be viewed.
	 */
	public boolean userHasTakenSurvey(Activity context, boolean checkResults)
	{
		boolean retVal = false;
		if (showResults && checkResults)// in this case we are viewing results, so we will allow the user to "see" the survey.
		{
		}
		else
		{
			// For a logged-in user, a survey counts as taken if the login id is in peopleArray, or
			// if this survey's id is among the stored survey keys (split on ",,") and maps through
			// "SurveyPeople:<key>" to that same login id.
			if (UniversalMethods.getStoredStringForKey(context, "loginID") != null && UniversalMethods.getStoredStringForKey(context, "loginID").length() != 0)
			{
				if (peopleArray.contains(UniversalMethods.getStoredStringForKey(context, "loginID")))
				{
					retVal = true;
				}
				else
				{
					SharedPreferences prefs = context.getPreferences(Context.MODE_PRIVATE);
					String theStoredSurveys = prefs.getString("Surveys", "");
					if (theStoredSurveys.length() > 0)
					{
						String[] theStoredSurveysArray = theStoredSurveys.split(",,",-1);
						for (String currString : theStoredSurveysArray)
						{
							if (currString.equalsIgnoreCase(theId) && prefs.getString("SurveyPeople:" + currString, "") != null && prefs.getString("SurveyPeople:" + currString, "").equals(UniversalMethods.getStoredStringForKey(context, "loginID")))
							{
								retVal = true;
								break;
							}
						}
					}
				}
			}
			else
			{
				// For a user who is not logged in, a survey counts as taken when it is private or
				// when its local "Survey<id>Taken" flag is set.
				if (isPrivate ||
						UniversalMethods.getStoredBoolForKey(context, "Survey" + theId + "Taken"))
				{
					retVal = true;
				}
				else
				{
					// a non-public section with template 7 counts as taken
					MainFragmentActivity mainActivity = (MainFragmentActivity)context;
					Section attendanceSection = mainActivity.findSectionFromTemplate("7");
					if (attendanceSection != null && !attendanceSection.privacy.equalsIgnoreCase("public"))
					{
						retVal = true;
					}
				}
			}
		}
		return retVal;
	}
}
