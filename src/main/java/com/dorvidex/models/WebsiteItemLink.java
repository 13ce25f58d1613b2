/*
 * Holds a named link read from a JSON object: the "id" key goes into theId, while name and url
 * read keys of their own names.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class WebsiteItemLink implements Serializable {
    private static final long serialVersionUID = -8193154746475024197L;
    public String theId, name, url;
    public WebsiteItemLink(JsonObject item) {
        theId = UniversalMethods.getJsonElementString(item, "id");
        name = UniversalMethods.getJsonElementString(item, "name");
        url = UniversalMethods.getJsonElementString(item, "url");
    }
}
