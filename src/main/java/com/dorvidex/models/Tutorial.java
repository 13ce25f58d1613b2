package com.dorvidex.models;

import static com.dorvidex.customclass.UniversalMethods.getJsonElementString;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A one-time hint tied to a template id, shown at most once for each id through a stored
 * "TutorialDisplayed<id>" flag.
 */
public class Tutorial implements Serializable
{
	private static final long serialVersionUID = 6614895054337708224L;
	public String theId;
	public String template_id;
	public String extraCriteria;
	public String message;
	public String title;
	
	public Tutorial(JsonObject object)
	{
		theId = getJsonElementString(object, "id");
		template_id = getJsonElementString(object, "template_id");
		extraCriteria = getJsonElementString(object, "extraCriteria");
		message = getJsonElementString(object, "message");
		title = getJsonElementString(object, "title");
	}
	
	/**
	 * When a hamburger option is given, it takes precedence and aSection is ignored; in that case
	 * only tutorials with empty extraCriteria are shown. Any exception ends the whole pass
	 * silently, so later tutorials are skipped.
	 */
	public static void checkShowTutorials(Activity context, ArrayList<Tutorial> array, Section aSection, String hamburgerMenuSectionOption)
	{
		try
		{
			if (hamburgerMenuSectionOption != null && array != null)
			{
				for (int i=0;i<array.size();i++)
				{
					Tutorial aTutorial = array.get(i);
					if (aTutorial.template_id.equalsIgnoreCase(hamburgerMenuSectionOption))
					{
						if (!UniversalMethods.getStoredBoolForKey(context, "TutorialDisplayed" + aTutorial.theId))
						{
							if (aTutorial.extraCriteria.length() == 0)
							{
								UniversalMethods.showAlert(context, aTutorial.title + "\n" + aTutorial.message);
								UniversalMethods.storeBoolForKey(context, true, "TutorialDisplayed" + aTutorial.theId);
							}
						}
					}
				}
			}
			else if (aSection != null && array != null)
			{
				for (int i=0;i<array.size();i++)
				{
					Tutorial aTutorial = array.get(i);
					if (aTutorial.template_id.equalsIgnoreCase(aSection.template_id) &&
							!UniversalMethods.getStoredBoolForKey(context, "TutorialDisplayed" + aTutorial.theId))
					{
						boolean shouldShow = false;
						// For global menus, only tutorials whose extraCriteria contains
						// "globalMenu" are shown; for other sections, only those with empty
						// extraCriteria.
						if (aSection.isGlobalMenu())
						{
							// we check the extraCriteria, to make sure it matches
							if (aTutorial.extraCriteria.contains("globalMenu"))
							{
								shouldShow = true;
							}
						}
						else
						{
							if (aTutorial.extraCriteria.length() == 0)
							{
								shouldShow = true;
							}
						}
						if (shouldShow)
						{
							// Several matching tutorials can each raise an alert in the same pass,
							// since the loop does not stop after the first one.
							UniversalMethods.showAlert(context, aTutorial.title + "\n" + aTutorial.message);
							UniversalMethods.storeBoolForKey(context, true, "TutorialDisplayed" + aTutorial.theId);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}
}
