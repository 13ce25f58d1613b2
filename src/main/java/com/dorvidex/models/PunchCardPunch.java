package com.dorvidex.models;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * One punch slot of a punch card, with the code a server enters for it and whether it is punched.
 */
public class PunchCardPunch implements Serializable
{
	private static final long serialVersionUID = 7390258641185320947L;
	public String theId;
	public String punchCode;
	public boolean punched;
	public String people_id;
	
	public PunchCardPunch(JsonObject punch)
	{
		theId = UniversalMethods.getJsonElementString(punch, "id");
		punchCode = UniversalMethods.getJsonElementString(punch, "punchCode");
		// Only "yes", in any case, counts as punched. Any other value, including empty, leaves it
		// unpunched.
		punched = UniversalMethods.getJsonElementString(punch, "punched").equalsIgnoreCase("yes");
		people_id = UniversalMethods.getJsonElementString(punch, "people_id");
	}
	
	/**
	 * A punch counts only for the person it was given to: its people_id must be the stored login id.
	 */
	public boolean isValidPunch(Activity activity)
	{
		String loginId = UniversalMethods.getStoredStringForKey(activity, "loginID");
		// With no stored login id, no punch is valid. The comparison ignores case.
		return loginId.length() > 0 && people_id.equalsIgnoreCase(loginId);
	}
}
