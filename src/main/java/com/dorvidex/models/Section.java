package com.dorvidex.models;

import static com.dorvidex.customclass.UniversalMethods.getJsonElementInt;
import static com.dorvidex.customclass.UniversalMethods.getJsonElementString;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A screen section parsed from server JSON; most flags are kept as the raw strings "yes"/"no" and
 * are compared as strings by the callers.
 */
public class Section implements Serializable
{
	private static final long serialVersionUID = 3021827450641329471L;
	public String theId;
	public String showsOnDock;
	public String showsOnSide;
	public String showIcon;
	public String privacy;
	public String name;
	public String template_id;
	public int dockPosition;
	public int sidePosition;
	public String website;
	public String showAllCategory;
	public String privacyAllCategory;
	public String allCategoryHeaderText;
	public String allCategoryName;
	public int allCategoryPosition;
	public String initialCategoryId;
	public ImagePack imagePack;
	public ArrayList<SectionCategory> sectionCategoryArray;
	public String version;
	public String customizations;
	public String customizationMessage;
	public ArrayList<SectionCustomization> sectionCustomizationArray;
	public boolean showSlider;
	public boolean orderByPosition;
	public ArrayList<String> multiSectionLinks;
	
	/**
	 * Only the two customization lists get initialised here, so that the lookup methods can
	 * iterate them; every other field stays null until it is set.
	 */
	public Section()
	{
		sectionCustomizationArray = new ArrayList<SectionCustomization>();
		multiSectionLinks = new ArrayList<String>();
	}
	
	/**
	 * Builds a local section that appears nowhere in the app (not on the dock, not on the side,
	 * private), with id "-1" and the given categories. showSlider keeps its default of false.
	 */
	public static Section createCustomSection(String key, ArrayList<SectionCategory> theSectionCategoryArray)
	{
		Section aSection = new Section();
		aSection.theId = "-1";
		aSection.showsOnDock = "no";
		aSection.showsOnSide = "no";
		aSection.showIcon = "no";
		aSection.dockPosition = -1;
		aSection.sidePosition = -1;
		aSection.privacy = "private";
		aSection.showAllCategory = "no";
		aSection.privacyAllCategory = "private";
		aSection.name = key;
		aSection.template_id = "";
		aSection.website = "";
		aSection.allCategoryPosition = -1;
		aSection.initialCategoryId = "";
		aSection.sectionCategoryArray = theSectionCategoryArray;
		aSection.imagePack = null;
		aSection.version = "";
		aSection.customizations = "";
		aSection.customizationMessage = "";
		aSection.allCategoryHeaderText = "";
		aSection.allCategoryName = "All";
		aSection.orderByPosition = false;
		return aSection;
	}
	
	/**
	 * Each optional array is parsed in its own try block, so a field that is missing or malformed
	 * leaves that list empty without stopping the rest of the parse. imagePack stays null when it
	 * is absent.
	 */
	public Section(JsonObject section)
	{
		theId = getJsonElementString(section,"id");
		showsOnDock = getJsonElementString(section, "showsOnDock");
		showsOnSide= getJsonElementString(section, "showsOnSide");
		showIcon = getJsonElementString(section, "showIcon");
		privacy = getJsonElementString(section,"privacy");
		name = getJsonElementString(section,"name");
		template_id = getJsonElementString(section,"template_id");
		dockPosition = getJsonElementInt(section, "dockPosition");
		sidePosition = getJsonElementInt(section, "sidePosition");
		showAllCategory = getJsonElementString(section, "showAllCategory");
		privacyAllCategory = getJsonElementString(section, "privacyAllCategory");
		website = getJsonElementString(section, "website");
		allCategoryHeaderText = getJsonElementString(section, "allCategoryHeaderText");
		allCategoryName = getJsonElementString(section, "allCategoryName");
		// An empty name falls back to "All", which is also the name createCustomSection uses.
		if (allCategoryName.length() == 0)
			allCategoryName = "All";
		try {
			// The position arrives as a string. A missing or non-numeric value gives 0, and 0 puts
			// the "All" category first in getCategoryArray.
			allCategoryPosition = Integer.parseInt(getJsonElementString(section, "allCategoryPosition"));
		} catch (Exception e) {
			allCategoryPosition = 0;
		}
		initialCategoryId = getJsonElementString(section, "initialCategoryId");
		try
		{
			JsonObject imagePackJson = section.get("imagePack").getAsJsonObject();
			imagePack = new ImagePack(imagePackJson);
		}
		catch(Exception e)
		{
			
		}
		try
		{
			// The list is created before the lookup, so it is empty rather than null when
			// "category" is missing. Categories parsed before a bad element are kept.
			sectionCategoryArray = new ArrayList<SectionCategory>();
			JsonArray categoryResponses = section.get("category").getAsJsonArray();
			for (int i=0;i<categoryResponses.size();i++)
			{
				SectionCategory theSectionCategory = new SectionCategory(categoryResponses.get(i).getAsJsonObject());
				sectionCategoryArray.add(theSectionCategory);
			}
		}
		catch(Exception e)
		{
			
		}
		version = getJsonElementString(section, "version");
		customizations = getJsonElementString(section, "customizations");
		customizationMessage = getJsonElementString(section, "customizationMessage");
		// A missing value counts as true here, because only an explicit "no" turns the slider off.
		// orderByPosition is the opposite: only "yes" turns it on.
		showSlider = !getJsonElementString(section, "showSlider").equalsIgnoreCase("no");
		orderByPosition = getJsonElementString(section, "orderByPosition").equalsIgnoreCase("yes");
		try
		{
			sectionCustomizationArray = new ArrayList<SectionCustomization>();
			JsonArray sectionCustomizationResponses = section.get("sectionCustomizations").getAsJsonArray();
			for (int i=0;i<sectionCustomizationResponses.size();i++)
			{
				SectionCustomization theSectionCustomization = new SectionCustomization(sectionCustomizationResponses.get(i).getAsJsonObject());
				sectionCustomizationArray.add(theSectionCustomization);
			}
		}
		catch(Exception e)
		{
			
		}
		try
		{
			multiSectionLinks = new ArrayList<String>();
			JsonArray multiSectionLinksArray = section.get("multiSectionLinks").getAsJsonArray();
			for (int i=0;i<multiSectionLinksArray.size();i++)
			{
				multiSectionLinks.add(multiSectionLinksArray.get(i).getAsString());
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Copies this section under a new id, but with an empty category list. The customization list
	 * is shared by reference, not copied, and multiSectionLinks and imagePack are not carried
	 * over.
	 */
	public Section createNewSectionBasedOnSectionSetId(String sectionSetID)
	{
		Section aSection = new Section();
		aSection.theId = sectionSetID;
		aSection.showsOnDock = showsOnDock;
		aSection.showsOnSide = showsOnSide;
		aSection.showIcon = showIcon;
		aSection.privacy = privacy;
		aSection.name = name;
		aSection.template_id = template_id;
		aSection.dockPosition = dockPosition;
		aSection.sidePosition = sidePosition;
		aSection.showAllCategory = showAllCategory;
		aSection.privacyAllCategory = privacyAllCategory;
		aSection.website = website;
		aSection.allCategoryHeaderText = allCategoryHeaderText;
		aSection.allCategoryName = allCategoryName;
		aSection.allCategoryPosition = allCategoryPosition;
		aSection.initialCategoryId = initialCategoryId;
		aSection.sectionCategoryArray = new ArrayList<SectionCategory>();
		aSection.version = version;
		aSection.customizations = customizations;
		aSection.customizationMessage = customizationMessage;
		aSection.showSlider = showSlider;
		aSection.orderByPosition = orderByPosition;
		aSection.sectionCustomizationArray = sectionCustomizationArray;
		return aSection;
	}
	
	public boolean isGlobalMenu()
	{
		return cusomtizationsContain("GlobalBeerMenu");
	}
	
	public boolean isBeerMenu()
	{
		return cusomtizationsContain("BeerMenu");
	}
	
	/**
	 * If system does not have a device id, then like/dislikes functionality will
	 * not work! This method will return null in that case!
	 */
	public SectionCustomization getMenuLikeDislikeSettings(Activity context)
	{
		if (UniversalMethods.getDeviceId(context).length() > 0)
		{
			for (SectionCustomization curr : sectionCustomizationArray)
			{
				if (curr.customization.equalsIgnoreCase("LikeDislike"))
				{
					return curr;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first match by case-insensitive name, or null. The context is not used.
	 */
	public SectionCustomization getSectionCustomization(Activity context, String key)
	{
		SectionCustomization retVal = null;
		for (SectionCustomization curr : sectionCustomizationArray)
		{
			if (curr.customization.equalsIgnoreCase(key))
			{
				retVal = curr;
				break;
			}
		}
		return retVal;
	}
	
	public boolean usesExpandableHeaders()
	{
		return cusomtizationsContain("ExpandableHeader");
	}
	
	/**
	 * True if any customization's name equals the given string, ignoring case.
	 */
	public boolean cusomtizationsContain(String string)
	{
		boolean retVal = false;
		for (SectionCustomization currCustomization : sectionCustomizationArray)
		{
			if (currCustomization.customization.equalsIgnoreCase(string))
			{
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * The "All" category is shown only when showAllCategory is exactly "yes" and either a
	 * non-empty loginID is stored with loginVisible set, or privacyAllCategory is "public".
	 */
	public boolean shouldShowAllSection(Activity context)
	{
		return showAllCategory.equals("yes") &&
				(((UniversalMethods.getStoredStringForKey(context, "loginID") != null && UniversalMethods.getStoredStringForKey(context, "loginID").length() > 0) &&
						UniversalMethods.getStoredBoolForKey(context, "loginVisible")) ||
						privacyAllCategory.equals("public"));
	}
	
	public ArrayList<SectionCategory> getCategoryArray(Activity context)
	{
		ArrayList<SectionCategory> actualCategoryArray = new ArrayList<SectionCategory>();
		if (sectionCategoryArray != null)
		{
			// A logged-in, visible user sees every category; anyone else sees only the categories
			// whose privacy is exactly "public".
			if ((UniversalMethods.getStoredStringForKey(context, "loginID") != null && UniversalMethods.getStoredStringForKey(context, "loginID").length() > 0) &&
					UniversalMethods.getStoredBoolForKey(context, "loginVisible"))
			{
				actualCategoryArray.addAll(sectionCategoryArray);
			}
			else
			{
				for (SectionCategory currCategory : sectionCategoryArray)
				{
					if (currCategory.privacy.equals("public"))
					{
						actualCategoryArray.add(currCategory);
					}
				}
			}
		}
		if (shouldShowAllSection(context))
		{
			// A synthetic category with id "-1" and an empty object list, built so it can be
			// placed among the real ones.
			SectionCategory allSection = new SectionCategory();
			allSection.name = allCategoryName;
			allSection.theId = "-1";
			allSection.position = -1;
			allSection.privacy = "public";
			allSection.objectArray = new ArrayList<String>();
			// The "All" category goes before the first category whose position is not below
			// allCategoryPosition. For example, with allCategoryPosition 3 and positions 1, 2, 5,
			// it is inserted at index 2. If every position is lower, it goes last.
			if (allCategoryPosition > 0)
			{
				try
				{
					int theIndex = 0;
					for (int i=0;i<actualCategoryArray.size();i++)
					{
						SectionCategory currCategory = actualCategoryArray.get(i);
						if (allCategoryPosition > currCategory.position)
						{
							theIndex = i + 1;
						}
						else
						{
							if (currCategory.position >= currCategory.position)
							{
								theIndex = i;
								break;
							}
						}
					}
					actualCategoryArray.add(theIndex, allSection);
				}
				catch(Exception e)
				{
					actualCategoryArray.add(0, allSection);
				}
			}
			else
			{
				actualCategoryArray.add(0, allSection);
			}
		}
		return actualCategoryArray;
	}
}
