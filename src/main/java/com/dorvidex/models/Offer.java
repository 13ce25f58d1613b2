/*
 * Builds a serializable offer from a Gson JSON object and decides, from its display rules and the
 * device clock in epoch seconds, whether it shows as active, as a preview or not at all. The
 * constructor copies fields and parses the "displayRules" array. getDisplayRuleType and
 * getActiveStartDate read those rules against the current time. The static helpers filter a
 * business's offerArray into birthday, today's and one-time lists, and then order them with
 * sortOffers, which calls getDisplayRuleType on each offer.
 */
package com.dorvidex.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.DisplayRule.DisplayRuleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Offer implements Serializable
{
	private static final long serialVersionUID = 8666071417988846247L;

	public enum BirthdayStatus
	{
		None,
		Inactive,
		Active
	}
	
	public BirthdayStatus birthdayStatus = BirthdayStatus.None;
	public String theId;
	public String title;
	public String itemDescription;
	public String expirationDate;
	public String picture;
	public String isOneTimeOffer;
	public String punchCode;
	public String redeemOptions;
	public boolean isBirthdayOffer;
	public String daysUntilBirthday;
	public String section_id;
	public ArrayList<DisplayRule> displayRuleArray;

	public Offer(JsonObject offerJO)
	{
		theId = UniversalMethods.getJsonElementString(offerJO, "id");
		title = UniversalMethods.getJsonElementString(offerJO, "title");
		itemDescription = UniversalMethods.getJsonElementString(offerJO, "description");
		expirationDate = UniversalMethods.getJsonElementString(offerJO, "expirationDate");
		picture = UniversalMethods.getJsonElementString(offerJO, "picture");
		isOneTimeOffer = UniversalMethods.getJsonElementString(offerJO, "isOneTimeOffer");
		punchCode = UniversalMethods.getJsonElementString(offerJO, "punchCode");
		redeemOptions = UniversalMethods.getJsonElementString(offerJO, "redeemOptions");
		
		// The flag is true only for "yes" in any letter case. Birthday status and
		// daysUntilBirthday are read only for such offers, so on other offers daysUntilBirthday
		// stays null and birthdayStatus stays None.
		isBirthdayOffer = UniversalMethods.getJsonElementString(offerJO, "isBirthdayOffer").equalsIgnoreCase("yes");
		if(isBirthdayOffer)
		{
			String birthdayStatusString = UniversalMethods.getJsonElementString(offerJO, "birthdayStatus");
			daysUntilBirthday = UniversalMethods.getJsonElementString(offerJO, "daysUntilBirthday");
			// Status strings are matched case-sensitively. Any other value leaves the None default
			// in place.
			if(birthdayStatusString.equals("none"))
				birthdayStatus = BirthdayStatus.None;
			else if(birthdayStatusString.equals("active"))
				birthdayStatus = BirthdayStatus.Active;
			else if(birthdayStatusString.equals("inactive"))
				birthdayStatus = BirthdayStatus.Inactive;
		}
		
		// An empty section id is stored as "-1", so a later comparison always has a non-empty
		// value to work with.
		if(UniversalMethods.getJsonElementString(offerJO, "section_id").length() > 0)
			section_id = UniversalMethods.getJsonElementString(offerJO, "section_id");
		else
			section_id = "-1";
		
		displayRuleArray = new ArrayList<DisplayRule>();
		// A missing "displayRules" key makes Gson's get return null, and the chained call then
		// throws. The empty catch turns that into an empty list. A bad element stops the loop, but
		// the rules already added are kept.
		try
		{
			JsonArray tempArray = offerJO.get("displayRules").getAsJsonArray();
			for (int i = 0; i < tempArray.size(); i++)
			{
				DisplayRule dr = new DisplayRule(tempArray.get(i).getAsJsonObject());
				displayRuleArray.add(dr);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public DisplayRuleType getDisplayRuleType()
	{
		long timeSinceEpoch = System.currentTimeMillis();
		long timeSinceEpochInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeSinceEpoch);
		// Starts from Active, so an offer with no timed rules is shown. Later rules overwrite
		// earlier ones, so their order matters. Example: with preview 100 and active 200, at time
		// 150 the result is Preview (the active rule is in the future and the state is not
		// Active); at time 250 the active rule sets Active and stops the loop.
		DisplayRuleType allowedToShow = DisplayRuleType.Active;
		for(DisplayRule dr : displayRuleArray)
		{
			if(dr.ruleType.equals("preview"))
			{
				// A rule value that is not numeric makes Long.parseLong throw
				// NumberFormatException, and this method does not catch it.
				if(Long.parseLong(dr.value) <= timeSinceEpochInSeconds)
					allowedToShow = DisplayRuleType.Preview;
				else
					allowedToShow = DisplayRuleType.None;
			}
			else if(dr.ruleType.equals("active"))
			{
				if(Long.parseLong(dr.value) <= timeSinceEpochInSeconds)
				{
					allowedToShow = DisplayRuleType.Active;
					break;
				}
				else if(allowedToShow == DisplayRuleType.Active)
					allowedToShow = DisplayRuleType.None;
			}
		}
		
		boolean dayAvailableFound = false;
		boolean dayMatchFound = false;
		// The current weekday name (pattern EEEE) is compared without regard to case against each
		// dayAvailable value.
		String currentDay = UniversalMethods.getDateStringWithMillisecondsString(timeSinceEpochInSeconds + "", "EEEE");
		for(DisplayRule dr : displayRuleArray)
		{
			if(dr.ruleType.equals("dayAvailable"))
			{
				dayAvailableFound = true;
				if(dr.value.equalsIgnoreCase(currentDay))
				{
					dayMatchFound = true;;
					break;
				}
			}
		}
		// A one-time offer that has weekday rules, none of them for today, is shown as a preview
		// even when it is otherwise active.
		if(dayAvailableFound && !dayMatchFound && allowedToShow == DisplayRuleType.Active && isOneTimeOffer.equalsIgnoreCase("yes"))
			allowedToShow = DisplayRuleType.Preview;

		return allowedToShow;
	}

	public String getActiveStartDate()
	{
		DisplayRule activeRule = null;
		// Returned unchanged when there is no future active rule and no listed weekday falls
		// within the next seven days.
		String startDate = "To be determined.";
		long timeSinceEpoch = System.currentTimeMillis();
		long timeSinceEpochInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeSinceEpoch);
		for(DisplayRule dr : displayRuleArray)
		{
			if(dr.ruleType.equals("active"))
			{
				activeRule = dr;
				break;
			}
		}
		
		// Only the first "active" rule counts. If its time is still ahead, that time is formatted
		// as M/d/yy in the rule's own time zone.
		if(activeRule != null && Long.parseLong(activeRule.value) > timeSinceEpochInSeconds)
		{
				startDate = UniversalMethods.getDateStringWithMillisecondsString(activeRule.value, "M/d/yy", activeRule.timeZone);
		}
		else
		{
			// No future active date: look for the next available weekday within a week
			ArrayList<String> daysAvailable = new ArrayList<String>();
			for(DisplayRule dr : displayRuleArray)
			{
				if(dr.ruleType.equals("dayAvailable"))
					daysAvailable.add(dr.value.toLowerCase());
			}
			
			// The time moves forward one day before each check, so today is never chosen. Example:
			// on a Monday with only "monday" available, the match comes seven days later. With
			// "wednesday", Tuesday misses and Wednesday matches on the second pass.
			for(int i=0; i<7; i++)
			{
				timeSinceEpochInSeconds += 86400;
				String currentDay = UniversalMethods.getDateStringWithMillisecondsString("" + timeSinceEpochInSeconds, "EEEE");
				if(daysAvailable.contains(currentDay.toLowerCase()))
				{
					if(activeRule != null)
						startDate = UniversalMethods.getDateStringWithMillisecondsString(timeSinceEpochInSeconds + "", "M/d/yy", activeRule.timeZone);
					else
						startDate = UniversalMethods.getDateStringWithMillisecondsString(timeSinceEpochInSeconds + "", "M/d/yy");
					break;
				}
			}
		}
		
		return startDate;
	}
	
	/**
	 * Returns the first birthday offer in the business's list, or null when there is none.
	 */
	public static Offer getBirthdayOffer(Business currBus)
	{
		for(Offer offer : currBus.offerArray)
		{
			if(offer.isBirthdayOffer)
				return offer;
		}
		
		return null;
	}
	
	/**
	 * Splits offers into three buckets and keeps input order within each: one-time offers; other
	 * offers that have a dayAvailable rule for today and are Active; and everything else.
	 * putOneTimeOffersLast decides whether the one-time bucket comes last or first.
	 */
	public static ArrayList<Offer> sortOffers(ArrayList<Offer> unsortedOfferArray, boolean putOneTimeOffersLast)
	{
		ArrayList<Offer> returnArray = new ArrayList<Offer>();
		
		ArrayList<Offer> oneTimeOfferArray = new ArrayList<Offer>();
		ArrayList<Offer> everyDayCurrDayOfferArray = new ArrayList<Offer>();
		ArrayList<Offer> everyDayOtherDayArray = new ArrayList<Offer>();
		
		long timeSinceEpoch = System.currentTimeMillis();
		long timeSinceEpochInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeSinceEpoch);
		String currentDay = UniversalMethods.getDateStringWithMillisecondsString(timeSinceEpochInSeconds + "", "EEEE");
		
		for (Offer offer : unsortedOfferArray)
		{
			if(offer.isOneTimeOffer.equalsIgnoreCase("yes"))
				oneTimeOfferArray.add(offer);
			else
			{
				boolean offerPlaced = false;
				for(DisplayRule dr : offer.displayRuleArray)
				{
					// Only the first dayAvailable rule matching today is checked. If that offer is
					// not Active, it drops into the other-day bucket.
					if(dr.ruleType.equals("dayAvailable") && dr.value.equalsIgnoreCase(currentDay))
					{
						DisplayRuleType drt = offer.getDisplayRuleType();
						if(drt == DisplayRuleType.Active)
						{
							offerPlaced = true;
							everyDayCurrDayOfferArray.add(offer);
						}
						break;
					}
				}
				
				if(!offerPlaced)
					everyDayOtherDayArray.add(offer);
			}
		}
		
		if(putOneTimeOffersLast)
		{
			returnArray.addAll(everyDayCurrDayOfferArray);
			returnArray.addAll(everyDayOtherDayArray);
			returnArray.addAll(oneTimeOfferArray);
		}
		else
		{
			returnArray.addAll(oneTimeOfferArray);
			returnArray.addAll(everyDayCurrDayOfferArray);
			returnArray.addAll(everyDayOtherDayArray);
		}
		
		return returnArray;
	}
	
	/**
	 * Keeps non-birthday offers that have a weekday rule for today and are Active, then orders
	 * them with any one-time offers last.
	 */
	public static ArrayList<Offer> getTodaysOffers(Business currBus)
	{
		ArrayList<Offer> everyDayCurrDayOfferArray = new ArrayList<Offer>();
		
		long timeSinceEpoch = System.currentTimeMillis();
		long timeSinceEpochInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeSinceEpoch);
		String currentDay = UniversalMethods.getDateStringWithMillisecondsString(timeSinceEpochInSeconds + "", "EEEE");
		
		for (Offer offer : currBus.offerArray)
		{
			if(!offer.isBirthdayOffer)
			{
				for(DisplayRule dr : offer.displayRuleArray)
				{
					if(dr.ruleType.equals("dayAvailable") && dr.value.equalsIgnoreCase(currentDay))
					{
						DisplayRuleType drt = offer.getDisplayRuleType();
						if(drt == DisplayRuleType.Active)
						{
							everyDayCurrDayOfferArray.add(offer);
						}
						break;
					}
				}
			}
		}
		
		return sortOffers(everyDayCurrDayOfferArray, true);
	}
	
	/**
	 * Keeps only one-time offers that are Active and not birthday offers. Because every kept offer
	 * lands in sortOffers' one-time bucket, the result keeps offerArray's order.
	 */
	public static ArrayList<Offer> getEveryDayOffers(Business currBus)
	{
		ArrayList<Offer> everyDayOfferArray = new ArrayList<Offer>();
		
		for(Offer offer : currBus.offerArray)
		{
			if(offer.isOneTimeOffer.equalsIgnoreCase("yes"))
			{
				DisplayRuleType drt = offer.getDisplayRuleType();
				if(drt == DisplayRuleType.Active && !offer.isBirthdayOffer)
					everyDayOfferArray.add(offer);
			}
		}
		
		return sortOffers(everyDayOfferArray, false);
	}
}
