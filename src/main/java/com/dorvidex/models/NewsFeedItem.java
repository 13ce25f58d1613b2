package com.dorvidex.models;

import java.io.Serializable;

/**
 * Common base of the home and news feed entries; each subclass fills title, description and
 * creationDate (epoch seconds as a string, the feed's sort key) from its own JSON.
 */
public class NewsFeedItem implements Serializable
{
	private static final long serialVersionUID = 6248135092317716420L;
	/**
	 * Empty rather than null, so a subclass that leaves a field unset still yields text.
	 */
	public String title = "";
	public String description = "";
	public String creationDate = "";
}
