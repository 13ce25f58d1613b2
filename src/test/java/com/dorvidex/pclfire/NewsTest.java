/*
 * Drives the news screen opened with "4", whose list mixes news items, tweets and posts, newest
 * first. rows() reads each row's description by asking the adapter for a fresh view at every
 * position, so rows scrolled off screen are counted too. browsed() clicks a button and reports the
 * action and data of the activity it started. The first test opens one row of each kind, popping
 * back to the list in between. The second adds version flags to the cached section, which hide
 * tweets and posts until a refresh.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NewsTest extends AppTest {

	private List<String> rows() {
		ListView list = current().getView().findViewById(R.id.newsListView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.descriptionNewsFeedItemTextView)).getText().toString());
		return rows;
	}

	private String browsed(int button) {
		activity.findViewById(button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void feedShowsNewsTweetsAndPostsNewestFirstAndOpensEach() {
		start();
		open("4");
		assertEquals(List.of("Doors open at 9.", "See you there!", "Lot B is open.", "Photos are up.", "Speakers announced.", "Tickets are live."), rows());

		tap("Welcome");
		assertTrue(current() instanceof NewsItemFragment);
		assertTrue(screen().contains("Doors open at 9."));

		// Pops back to the list and lets the back-stack change finish before the next tap looks
		// for a row.
		UniversalMethods.popBackStack(activity);
		idle();
		tap("See you there!");
		assertTrue(current() instanceof TwitterItemFragment);
		assertEquals(Intent.ACTION_VIEW + " https://example.org/tw/1", browsed(R.id.viewOnTwitterButton));

		UniversalMethods.popBackStack(activity);
		idle();
		((ListView) current().getView().findViewById(R.id.newsListView)).setSelection(3);
		idle();
		tap("Photos are up.");
		assertTrue(current() instanceof FacebookItemFragment);
		assertEquals(View.GONE, current().getView().findViewById(R.id.descriptionTextView).getVisibility());
		assertTrue(screen().contains("Photos are up."));
		assertEquals(Intent.ACTION_VIEW + " https://example.org/fb/1", browsed(R.id.viewOnFacebookTextView));
	}

	@Test
	public void sectionVersionHidesTweetsAndPostsUntilARefreshClearsIt() throws Exception {
		startCached(data -> {
			for (JsonElement section : data.getAsJsonArray("section"))
				if (section.getAsJsonObject().get("template_id").getAsString().equals("4"))
					section.getAsJsonObject().addProperty("version", "hideTwitter,hideFacebook");
		});
		open("4");
		// With hideTwitter and hideFacebook in the version, only the two news rows of the six
		// remain.
		assertEquals(List.of("Doors open at 9.", "Lot B is open."), rows());

		// The top-left button refreshes the data. All six rows coming back shows that the
		// refreshed section no longer carries the flags.
		activity.findViewById(R.id.topLeftButton).performClick();
		waitFor(() -> rows().size() == 6);
	}
}
