/*
 * Builds one serializable location record from a single Gson JsonObject. Scalar values are copied
 * by key into public string fields, and "yes"-style values become booleans. Five lists of id
 * strings and one list of WebsiteItemLink objects are collected, each in its own guarded block, so
 * a missing or malformed array leaves that list empty or partly filled instead of making the
 * constructor fail. MenuItem.getMenuItemLocation scans menuArray on these objects to tie a menu
 * section to a location.
 */
package com.dorvidex.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;
import java.util.ArrayList;

public class Location implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds; changing it
     * makes previously serialized locations fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7839221348533632328L;

    public String theId;
    public String name;
    public String state;
    public String city;
    public String address1;
    public String address2;
    public String zipCode;
    public String mondayHours;
    public String tuesdayHours;
    public String wednesdayHours;
    public String thursdayHours;
    public String fridayHours;
    public String saturdayHours;
    public String sundayHours;
    public String beermenu;
    public String opentable;
    public String phone;
    public String email;
    public String saleText;
    public String website;
    public String info;
    public String logo;
    public String latitude;
    public String longitude;
    /**
     * True only when the "customLatLong" value equals "yes" ignoring case, so "YES" gives true and
     * "true" or "1" gives false.
     */
    public boolean customLatLong;
    /**
     * These lists hold id strings read from the matching "...Link" arrays; menuArray holds section
     * ids that MenuItem compares against its section_id.
     */
    public ArrayList<String> documentArray;
    public ArrayList<String> eventArray;
    public ArrayList<String> menuArray;
    public ArrayList<String> serviceArray;
    public ArrayList<String> offerArray;
    public ArrayList<WebsiteItemLink> websiteLinks;
    public String section_id;
    /**
     * Read through getJsonElementInt, unlike the string fields around it.
     */
    public int position;
    public String boothNumberName;
    public String boothNumber;
    public String mapOfGrounds;
    public boolean isFeatured;
    public boolean shouldGoToSite;
    public String websiteOverride;
    public String facebookId;
    public String twitterUserName;

    public Location(JsonObject location)
    {
        theId = UniversalMethods.getJsonElementString(location, "id");
        name = UniversalMethods.getJsonElementString(location, "name");
        state = UniversalMethods.getJsonElementString(location, "state");
        city = UniversalMethods.getJsonElementString(location, "city");
        address1 = UniversalMethods.getJsonElementString(location, "address1");
        address2 = UniversalMethods.getJsonElementString(location, "address2");
        zipCode = UniversalMethods.getJsonElementString(location, "zipCode");
        mondayHours = UniversalMethods.getJsonElementString(location, "mondayHours");
        tuesdayHours = UniversalMethods.getJsonElementString(location, "tuesdayHours");
        wednesdayHours = UniversalMethods.getJsonElementString(location, "wednesdayHours");
        thursdayHours = UniversalMethods.getJsonElementString(location, "thursdayHours");
        fridayHours = UniversalMethods.getJsonElementString(location, "fridayHours");
        saturdayHours = UniversalMethods.getJsonElementString(location, "saturdayHours");
        sundayHours = UniversalMethods.getJsonElementString(location, "sundayHours");
        beermenu = UniversalMethods.getJsonElementString(location, "beermenu");
        opentable = UniversalMethods.getJsonElementString(location, "opentable");
        phone = UniversalMethods.getJsonElementString(location, "phone");
        email = UniversalMethods.getJsonElementString(location, "email");
        saleText = UniversalMethods.getJsonElementString(location, "saleText");
        website = UniversalMethods.getJsonElementString(location, "website");
        info = UniversalMethods.getJsonElementString(location, "info");
        logo = UniversalMethods.getJsonElementString(location, "logo");
        latitude = UniversalMethods.getJsonElementString(location, "latitude");
        longitude = UniversalMethods.getJsonElementString(location, "longitude");
        customLatLong = UniversalMethods.getJsonElementString(location, "customLatLong").equalsIgnoreCase("yes");

        try
        {
            // The list is created before the lookup, so it is never left null. For an absent key,
            // Gson's get returns null, getAsJsonArray then throws, the empty catch swallows it,
            // and the list stays empty.
            documentArray = new ArrayList<String>();
            JsonArray array = location.get("documentLink").getAsJsonArray();

            // If element i cannot be read as a string, getAsString throws and the loop ends with
            // elements 0 to i-1 kept. For example, ["a", {...}, "c"] yields ["a"].
            for (int i = 0; i < array.size(); i++)
                documentArray.add(array.get(i).getAsString());
        }
        catch (Exception e) {}

        try
        {
            eventArray = new ArrayList<String>();
            JsonArray array = location.get("eventLink").getAsJsonArray();

            for (int i = 0; i < array.size(); i++)
                eventArray.add(array.get(i).getAsString());
        }
        catch (Exception e) {}

        try
        {
            // menuArray follows the same pattern as documentArray; its ids are what
            // MenuItem.getMenuItemLocation matches a section id against.
            menuArray = new ArrayList<String>();
            JsonArray array = location.get("menuLink").getAsJsonArray();

            for (int i = 0; i < array.size(); i++)
                menuArray.add(array.get(i).getAsString());
        }
        catch (Exception e) {}

        try
        {
            serviceArray = new ArrayList<String>();
            JsonArray array = location.get("serviceLink").getAsJsonArray();

            for (int i = 0; i < array.size(); i++)
                serviceArray.add(array.get(i).getAsString());
        }
        catch (Exception e) {}

        try
        {
            offerArray = new ArrayList<String>();
            JsonArray array = location.get("offerLink").getAsJsonArray();

            for (int i = 0; i < array.size(); i++)
                offerArray.add(array.get(i).getAsString());
        }
        catch (Exception e) {}

        // Created outside the try but with the same effect: an absent "websiteLinks" key leaves an
        // empty list, and a WebsiteItemLink constructor that throws stops the loop with the
        // earlier links kept.
        websiteLinks = new ArrayList<WebsiteItemLink>();

        try
        {
            JsonArray array = location.get("websiteLinks").getAsJsonArray();

            for (int i = 0; i < array.size(); i++)
                websiteLinks.add(new WebsiteItemLink(array.get(i).getAsJsonObject()));
        }
        catch (Exception e) {}

        section_id = UniversalMethods.getJsonElementString(location, "section_id");
        position = UniversalMethods.getJsonElementInt(location, "position");
        boothNumberName = UniversalMethods.getJsonElementString(location, "boothNumberName");
        boothNumber = UniversalMethods.getJsonElementString(location, "boothNumber");
        mapOfGrounds = UniversalMethods.getJsonElementString(location, "mapOfGrounds");
        // isFeatured and shouldGoToSite use the same case-insensitive "yes" test as customLatLong.
        isFeatured = UniversalMethods.getJsonElementString(location, "isFeatured").equalsIgnoreCase("yes");
        shouldGoToSite = UniversalMethods.getJsonElementString(location, "shouldGoToSite").equalsIgnoreCase("yes");
        websiteOverride = UniversalMethods.getJsonElementString(location, "websiteOverride");
        facebookId = UniversalMethods.getJsonElementString(location, "facebookId");
        twitterUserName = UniversalMethods.getJsonElementString(location, "twitterUserName");
    }
}
