/*
 * Checks that a website section and a widgets section hand their address to a browser view intent
 * and leave the home screen in place. It also checks that a section with no address of its own
 * opens the business website.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonElement;

import org.junit.Test;

public class WebsiteTest extends AppTest {

	/**
	 * Fails unless the next started activity is an ACTION_VIEW intent, and returns its address.
	 */
	private String browsed() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void websiteAndWidgetSectionsOpenTheBrowser() {
		start();
		open("11");
		assertEquals("https://example.org/page", browsed());
		assertTrue(current() instanceof HomeFragment);
		open("28");
		assertEquals("https://app-widgets.example/widgetsPlain.php?section=128&business_id=1001", browsed());
	}

	@Test
	public void websiteSectionWithoutItsOwnAddressOpensTheBusinessWebsite() throws Exception {
		startCached(data -> {
			for (JsonElement e : data.getAsJsonArray("section"))
				e.getAsJsonObject().remove("website");
		});
		open("11");
		assertEquals("https://example.org", browsed());
	}
}
