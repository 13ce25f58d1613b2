package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * The like or dislike the server holds for a menu item: status is "like", "dislike" or empty.
 */
public class MenuItemLikeDislike implements Serializable
{
	private static final long serialVersionUID = 5861120473902518674L;
	public String menuItem_id;
	public String status;
	
	public MenuItemLikeDislike(JsonObject likeDislike)
	{
		menuItem_id = UniversalMethods.getJsonElementString(likeDislike, "menuItem_id");
		// Kept exactly as the server sends it; case is not normalised here.
		status = UniversalMethods.getJsonElementString(likeDislike, "status");
	}
}
