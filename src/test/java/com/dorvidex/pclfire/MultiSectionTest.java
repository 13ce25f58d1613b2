/*
 * Checks that the screen opened with "24" lists its linked sections by name, one per line, and
 * that tapping one opens it. The second test edits the cached data before start, then changes the
 * stored login id and login-visibility flag through UniversalMethods.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

public class MultiSectionTest extends AppTest {

	@Test
	public void theLinkedSectionsAreListedAndOneOpens() {
		start();
		open("24");
		assertEquals("News\nPhotos\nReviews\n", screen());
		tap("Reviews");
		assertTrue(current() instanceof TestimonialsFragment);
	}

	@Test
	public void privateSectionsNeedAVisibleLoginAndAHiddenLoginHidesLogin() throws Exception {
		// Marks section 121 private and adds 116 to the multiSectionLinks of section 124, in the
		// cached data, before the app reads it.
		startCached(data -> {
			for (JsonElement section : data.getAsJsonArray("section")) {
				JsonObject s = section.getAsJsonObject();
				if (s.get("id").getAsString().equals("121"))
					s.addProperty("privacy", "private");
				if (s.get("id").getAsString().equals("124"))
					s.getAsJsonArray("multiSectionLinks").add("116");
			}
		});
		open("24");
		assertEquals("News\nPhotos\nLogin\n", screen());
		UniversalMethods.storeStringForKey(activity, "pp1", "loginID");
		UniversalMethods.storeBoolForKey(activity, true, "loginVisible");
		// The screen is reopened after each stored change, because each assertion reads the list
		// as it was built when the screen opened.
		open("24");
		assertEquals("News\nPhotos\nReviews\nLogin\n", screen());
		UniversalMethods.storeBoolForKey(activity, false, "loginVisible");
		open("24");
		assertEquals("News\nPhotos\n", screen());
	}
}
