package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * A named switch of a section (for example "LikeDislike" or "PunchCardTextImage") with up to four
 * string settings; absent settings are empty strings.
 */
public class SectionCustomization implements Serializable
{
	private static final long serialVersionUID = -2716403850472286103L;
	public String customization;
	public String custom1;
	public String custom2;
	public String custom3;
	public String custom4;
	
	public SectionCustomization(JsonObject sectionCustomization)
	{
		// Names the switch. What custom1 to custom4 mean depends on this name; here they are plain
		// strings.
		customization = UniversalMethods.getJsonElementString(sectionCustomization, "customization");
		custom1 = UniversalMethods.getJsonElementString(sectionCustomization, "custom1");
		custom2 = UniversalMethods.getJsonElementString(sectionCustomization, "custom2");
		custom3 = UniversalMethods.getJsonElementString(sectionCustomization, "custom3");
		custom4 = UniversalMethods.getJsonElementString(sectionCustomization, "custom4");
	}
}
