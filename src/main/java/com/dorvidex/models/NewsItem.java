/*
 * Builds a serializable news entry from a Gson object: id and photo go into its own fields, while
 * title, description and creationDate fill fields declared on NewsFeedItem.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class NewsItem extends NewsFeedItem implements Serializable
{
    private static final long serialVersionUID = 3822392943968722637L;

    public String theId;
    public String photo;

    public NewsItem(JsonObject newsItem)
    {
        theId = UniversalMethods.getJsonElementString(newsItem, "id");
        title = UniversalMethods.getJsonElementString(newsItem, "title");
        description = UniversalMethods.getJsonElementString(newsItem, "description");
        creationDate = UniversalMethods.getJsonElementString(newsItem, "creationDate");
        photo = UniversalMethods.getJsonElementString(newsItem, "photo");
    }
}
