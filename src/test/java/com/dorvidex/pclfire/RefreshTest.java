/*
 * Checks the business-data cache and its refresh. Most tests start from a cached copy edited by
 * renameNews, so the dock shows Bulletins until server data brings News back. dock() reads the
 * dock's text, and cache() reads the cache file businessData1001 as UTF-8. The tests cover a
 * refresh from the home top-left button, accented cached names, a refresh on resume once the
 * stored last-refresh time is old enough, and a failed refresh that keeps the cached data.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

public class RefreshTest extends AppTest {

	/**
	 * Renames every section with template_id 4 to Bulletins, while the server still sends News, so
	 * the dock shows whether the data came from the cache or the server.
	 */
	static void renameNews(JsonObject data) {
		for (JsonElement section : data.getAsJsonArray("section"))
			if (section.getAsJsonObject().get("template_id").getAsString().equals("4"))
				section.getAsJsonObject().addProperty("name", "Bulletins");
	}

	private String dock() {
		return text(activity.findViewById(R.id.dockItemHolder));
	}

	private String cache() throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "businessData1001").toPath()), "UTF-8");
	}

	@Test
	public void startShowsTheCacheAndRefreshOnHomeReplacesAndCachesTheServerData() throws Exception {
		startCached(RefreshTest::renameNews);
		assertTrue(dock().contains("Bulletins"));

		activity.findViewById(R.id.topLeftButton).performClick();
		waitFor(() -> dock().contains("News"));
		assertFalse(dock().contains("Bulletins"));
		assertFalse(cache().contains("Bulletins"));
		// The refreshed server data was written back to the cache file.
		assertTrue(cache().contains("\"Demo Expo\""));
		assertEquals(View.GONE, activity.findViewById(R.id.refreshingView).getVisibility());
	}

	@Test
	public void cachedAccentedNamesShowAsWritten() throws Exception {
		startCached(data -> data.getAsJsonArray("section").get(1).getAsJsonObject().addProperty("name", "Actualités"));
		assertTrue(dock().contains("Actualités"));
	}

	@Test
	public void resumeRefreshesOnlyOnceTheRefreshPeriodHasPassed() throws Exception {
		startCached(RefreshTest::renameNews);
		// A resume right after start keeps the cached data, because the refresh period has not
		// passed.
		controller.pause().resume();
		idle();
		assertTrue(dock().contains("Bulletins"));

		// Sets the last refresh, stored in seconds under a key per business, to 3601 seconds ago,
		// so the next resume refreshes.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("LastBusinessDataRefresh:1001", "" + (System.currentTimeMillis() / 1000 - 3601)).commit();
		controller.pause().resume();
		waitFor(() -> dock().contains("News"));
	}

	@Test
	public void failedRefreshKeepsTheDataShownAndCached() throws Exception {
		startCached(RefreshTest::renameNews);
		BackendServer.stop();
		activity.findViewById(R.id.topLeftButton).performClick();
		// The refreshing overlay shows as soon as the refresh starts and hides once it has failed.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshingView).getVisibility());
		waitFor(() -> activity.findViewById(R.id.refreshingView).getVisibility() == View.GONE);
		assertTrue(dock().contains("Bulletins"));
		assertTrue(cache().contains("Bulletins"));
		assertEquals("Home", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
	}
}
