/*
 * Checks that the dock lists sections in dock-position order, opens a section when its icon is
 * clicked, and hides private sections until someone is logged in. Both helpers read the dock's
 * child views when they are called, so each assertion sees the dock as it is built at that moment.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DockTest extends AppTest {

	/**
	 * Collects each dock child's title in child order; an empty dock gives an empty list.
	 */
	private List<String> icons() {
		ViewGroup dock = (ViewGroup) activity.findViewById(R.id.dockItemHolder);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < dock.getChildCount(); i++)
			titles.add(((TextView) dock.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
		return titles;
	}

	private View icon(String title) {
		ViewGroup dock = (ViewGroup) activity.findViewById(R.id.dockItemHolder);
		// Relies on icons() listing titles in the same order as the children; an unknown title
		// gives index -1, and getChildAt returns null for it.
		return dock.getChildAt(icons().indexOf(title));
	}

	@Test
	public void dockShowsTheDockSectionsByDockPositionAndOpensThem() throws Exception {
		startCached(data -> {
			for (JsonElement e : data.getAsJsonArray("section")) {
				JsonObject section = e.getAsJsonObject();
				// Inverts each dock position as 10 minus the value, so 1 becomes 9 and 5 stays 5;
				// sections without a dockPosition are left as they are, and the expected order
				// below is the usual one reversed.
				if (section.has("dockPosition"))
					section.addProperty("dockPosition", 10 - section.get("dockPosition").getAsInt());
			}
		});
		assertEquals(Arrays.asList("More", "Venues", "Agenda", "News", "Home"), icons());

		icon("Venues").performClick();
		idle();
		assertTrue(current() instanceof LocationsFragment);
		assertEquals("Venues", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
		assertTrue(screen().contains("North Hall"));
	}

	@Test
	public void privateDockSectionsShowOnlyForAVisibleLogin() throws Exception {
		startCached(data -> {
			for (JsonElement e : data.getAsJsonArray("section"))
				if (e.getAsJsonObject().get("name").getAsString().equals("Venues"))
					e.getAsJsonObject().addProperty("privacy", "private");
		});
		assertEquals(Arrays.asList("Home", "News", "Agenda", "More"), icons());

		loggedInAs("pp1");
		// Rebuilds the dock after the login so the private Venues section can take its usual place
		// between Agenda and More.
		activity.setUpDockScrollView();
		assertEquals(Arrays.asList("Home", "News", "Agenda", "Venues", "More"), icons());
	}
}
