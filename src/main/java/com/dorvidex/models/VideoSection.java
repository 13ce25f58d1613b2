/*
 * Holds a video section's id and name, either filled from a JSON object or left unset.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class VideoSection implements Serializable {

	private static final long serialVersionUID = 7467681486450272138L;
	public String theId, name;

	/**
	 * Leaves both fields null, as Java defaults them, for callers that assign them later.
	 */
	public VideoSection() {

	}

	public VideoSection(JsonObject videoSection) {
		theId = UniversalMethods.getJsonElementString(videoSection, "id");
		name = UniversalMethods.getJsonElementString(videoSection, "name");
	}
}
