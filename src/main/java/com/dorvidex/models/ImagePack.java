/*
 * Copies two strings, "id" and "dockImage", from one JSON object into public fields, with no
 * parsing, checks or defaults.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class ImagePack implements Serializable 
{
	private static final long serialVersionUID = -1406097486482960585L;
	
	public String theId;
	public String dockImage;
	
	
	public ImagePack(JsonObject imagePack) 
	{         
		theId = UniversalMethods.getJsonElementString(imagePack, "id");
		dockImage = UniversalMethods.getJsonElementString(imagePack, "dockImage");
	}
	
	
}
