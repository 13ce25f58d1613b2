/*
 * Tests the advertisement banner on the started app. They check that it is shown, that tapping a
 * location ad opens a category screen, and that tapping a url ad starts a browser view intent.
 * They also check that the ad rotation's pending messages go away when the activity is destroyed,
 * and that data without advertisements hides the banner.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class AdvertisementTest extends AppTest {

	@Test
	public void bannerShowsTheAdAndALocationAdOpensTheLocation() {
		start();
		View banner = activity.findViewById(R.id.advertisementHolder);
		assertEquals(View.VISIBLE, banner.getVisibility());

		banner.performClick();
		idle();
		assertTrue(current() instanceof ScrollingCategoryFragment);
		assertTrue(screen().contains("Main hall."));
	}

	@Test
	public void urlAdOpensTheBrowser() throws Exception {
		startCached(data -> {
			// Turns the first advertisement in the cached data into a url ad before the app reads
			// it.
			JsonObject ad = data.getAsJsonArray("advertisement").get(0).getAsJsonObject();
			ad.addProperty("type", "url");
			ad.addProperty("data", "https://example.org/ad");
		});
		activity.findViewById(R.id.advertisementHolder).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/ad", browser.getDataString());
	}

	@Test
	public void aDestroyedScreenStopsTheAdRotation() {
		start();
		// Ad rotation is running: the handler has a message of what 0 waiting.
		assertTrue(activity.adHandler.hasMessages(0));
		controller.pause().stop().destroy();
		// Cleared so the teardown does not destroy the activity a second time.
		controller = null;
		assertFalse(activity.adHandler.hasMessages(0));
	}

	@Test
	public void noAdvertisementHidesTheBanner() throws Exception {
		startCached(data -> data.remove("advertisement"));
		assertEquals(View.GONE, activity.findViewById(R.id.advertisementHolder).getVisibility());
	}

	/**
	 * The same banner check on a low-density screen, so that density's resources have to load as
	 * well.
	 */
	@Test
	@Config(qualifiers = "ldpi")
	public void bannerShowsOnALowDensityScreen() {
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.advertisementHolder).getVisibility());
	}
}
