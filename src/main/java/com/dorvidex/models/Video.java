/*
 * Maps one video record from a JSON object onto public string fields, one field per JSON key, so
 * the object can be serialized and passed between screens.
 */
package com.dorvidex.models;

import com.google.gson.JsonObject;
import com.dorvidex.customclass.UniversalMethods;

import java.io.Serializable;

public class Video implements Serializable {

	/**
	 * Explicit version number, so stored or passed instances stay readable only while it is
	 * unchanged.
	 */
	private static final long serialVersionUID = -7378550282881678047L;
	public String theId, section_id, location_id, uploader_id, trainer_id;
	public String video_url, picture_url, title, date;

	public Video(JsonObject video) {
		// The JSON key "id" lands in theId; every other field reads the key spelled exactly like
		// the field.
		theId = UniversalMethods.getJsonElementString(video, "id");
		section_id = UniversalMethods.getJsonElementString(video,
				"section_id");
		location_id = UniversalMethods.getJsonElementString(video,
				"location_id");
		uploader_id = UniversalMethods.getJsonElementString(video,
				"uploader_id");
		trainer_id = UniversalMethods.getJsonElementString(video,
				"trainer_id");
		video_url = UniversalMethods.getJsonElementString(video, "video_url");
		picture_url = UniversalMethods.getJsonElementString(video,
				"picture_url");
		title = UniversalMethods.getJsonElementString(video, "title");
		date = UniversalMethods.getJsonElementString(video, "date");
	}
}
