/*
 * Builds a news-feed entry for a tweet from a JSON object, copying five string properties into
 * public fields, three of which (title, description, creationDate) are inherited from
 * NewsFeedItem.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class TwitterItem extends NewsFeedItem implements Serializable {

    /**
     * Fixed version number: serialized instances load back only while this value stays the same.
     */
    private static final long serialVersionUID = -137348204342600260L;
    public String tweetId,twitterURL;

	public TwitterItem(JsonObject twitterItem)
	{
		tweetId = UniversalMethods.getJsonElementString(twitterItem, "tweetId");
		twitterURL = UniversalMethods.getJsonElementString(twitterItem, "twitterURL");
		title = UniversalMethods.getJsonElementString(twitterItem, "title");
		description = UniversalMethods.getJsonElementString(twitterItem, "description");
		creationDate = UniversalMethods.getJsonElementString(twitterItem, "creationDate");

	}
}
