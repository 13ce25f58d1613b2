/*
 * Holds one notification audience parsed from a Gson object; checked is true only when "checked"
 * equals "yes" ignoring case, so "Yes" gives true and "1" gives false.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class NotificationAudience implements Serializable
{
    public String theId;
    public String name;
    public boolean checked;

    public NotificationAudience(JsonObject notificationAudience)
    {
        theId = UniversalMethods.getJsonElementString(notificationAudience, "id");
        name = UniversalMethods.getJsonElementString(notificationAudience, "name");
        checked = UniversalMethods.getJsonElementString(notificationAudience, "checked").equalsIgnoreCase("yes");
    }
}
