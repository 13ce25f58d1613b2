package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

/**
 * One price line of a menu item, e.g. "$5" or "Pint $6".
 */
public class MenuItemPrice implements Serializable
{
	private static final long serialVersionUID = -4419870251367046528L;
	public String theId;
	public String text;
	
	public MenuItemPrice(JsonObject price)
	{
		theId = UniversalMethods.getJsonElementString(price, "id");
		// The whole display line, with currency and label; nothing is parsed as a number.
		text = UniversalMethods.getJsonElementString(price, "text");
	}
}
