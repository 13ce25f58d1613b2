/*
 * Checks the testimonials section. Each quote shows with its name. A testimonial with a video
 * address gets a JavaScript-enabled web view that loads the address, while the other rows hide the
 * player.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;

public class TestimonialsTest extends AppTest {

	@Test
	public void testimonialsShowTheirQuotesAndNames() {
		start();
		open("21");
		assertTrue(screen().contains("Great show!\nCara\n"));
		assertTrue(screen().contains("Loved the talks.\nDan\n"));
	}

	@Test
	public void aVideoTestimonialPlaysItsVideoAndAnEmptyNameIsHidden() throws Exception {
		// Replaces the first testimonial with one that has an empty name, so its row text is only
		// the description.
		startCached(data -> {
			JsonObject video = new JsonObject();
			video.addProperty("id", "tm3");
			video.addProperty("name", "");
			video.addProperty("description", "Watch this");
			video.addProperty("youtube", "https://example.org/embed/v1");
			data.getAsJsonArray("testimonial").set(0, video);
		});
		open("21");
		ViewGroup rows = current().getView().findViewById(R.id.listView);
		assertEquals("Watch this\n", text(rows.getChildAt(0)));
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.youtubeWebViewHolder).getVisibility());
		WebView player = rows.getChildAt(0).findViewById(R.id.youtubeWebView);
		assertTrue(player.getSettings().getJavaScriptEnabled());
		// The loaded data is URL-decoded before looking for the quoted src attribute that holds
		// the video address.
		assertTrue(Uri.decode(shadowOf(player).getLastLoadData().data).contains(" src='https://example.org/embed/v1' "));
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.youtubeWebViewHolder).getVisibility());
	}
}
