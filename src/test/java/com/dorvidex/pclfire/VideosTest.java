/*
 * Checks the video sections against the bundled videos Keynote, Panel and Q and A. Sections show
 * as buttons or as rows depending on how many there are. It also covers a video's profile with its
 * favourite star, the favourites list of the logged-in person, and the login profile screen, which
 * shows details only after a login.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.titleboxingspecific.LoginProfileFragment;
import com.dorvidex.titleboxingspecific.VideoProfileFragment;
import com.dorvidex.titleboxingspecific.VideosFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

public class VideosTest extends AppTest {

	@Test
	public void aSectionsVideoOpensItsProfileAndTheStarMakesItAFavourite() {
		start();
		open("13");
		tap("Panels");
		// Panel is matched as a whole line between newlines, so the section title Panels does not
		// count.
		assertTrue(screen().contains("\nPanel\n"));
		assertFalse(screen().contains("Keynote"));
		tap("Panel");
		assertTrue(current() instanceof VideoProfileFragment);
		assertTrue(screen().contains("Panels\n"));
		assertTrue(screen().contains("Bob Ray\n"));
		assertTrue(screen().contains("Ann Lee\n"));
		assertTrue(screen().contains("South Hall, IL"));
		current().getView().findViewById(R.id.favoriteImageView).performClick();
		idle();
		open("15");
		// After Panel is starred, the favourites section lists all three titles in screen order.
		assertEquals("\nKeynote\nPanel\nQ and A\n", titles());
	}

	@Test
	public void favouritesAreTheLoggedInPersonsAndTheStarTakesOneAway() {
		start();
		UniversalMethods.storeStringForKey(activity, "pp1", "loginID");
		open("15");
		// pp1's favourites are Panel and Q and A; unstarring Q and A leaves only Panel.
		assertEquals("\nPanel\nQ and A\n", titles());
		tap("Q and A");
		current().getView().findViewById(R.id.favoriteImageView).performClick();
		idle();
		open("15");
		assertEquals("\nPanel\n", titles());
	}

	@Test
	public void moreThanThreeSectionsAreListedAndOneOpensItsVideos() throws Exception {
		startCached(VideosTest::drillsAndSparring);
		open("13");
		// With five sections they show as rows, led by All Videos.
		assertEquals("All Videos\nTalks\nPanels\nDrills\nSparring\n", screen());
		tap("Talks");
		assertTrue(current() instanceof VideosFragment);
		assertEquals("\nKeynote\nQ and A\n", titles());
	}

	@Test
	public void theLoginProfileShowsOnlyALoginAndItsVideosStayItsOwnInASection() throws Exception {
		startCached(VideosTest::drillsAndSparring);
		// Pushes the login profile for the template 13 section directly; before a login it shows
		// nobody's details.
		UniversalMethods.pushToFragment(activity, LoginProfileFragment.newInstance(activity.findSectionFromTemplate("13"), false));
		idle();
		assertFalse(screen().contains("Bob Ray"));

		loggedInAs("pp2");
		// Pausing and resuming lets the screen pick up the login made by loggedInAs.
		controller.pause().resume();
		idle();
		assertTrue(screen().contains("Bob Ray"));
		// The uploader image leads to that person's videos; within Talks, only Keynote is theirs.
		current().getView().findViewById(R.id.uploaderImageView).performClick();
		idle();
		tap("Talks");
		assertEquals("\nKeynote\n", titles());
	}

	@Test
	public void threeSectionsAreButtonsWithoutAllVideos() throws Exception {
		startCached(data -> {
			JsonObject section = new JsonObject();
			section.addProperty("id", "vs3");
			section.addProperty("name", "Drills");
			data.getAsJsonArray("videoSection").add(section);
		});
		open("13");
		// With three sections they show as buttons at the top, with no All Videos, and the videos
		// are listed below them.
		assertTrue(screen().startsWith("Talks\nPanels\nDrills\n"));
		assertTrue(screen().contains("Keynote"));
	}

	/** Two more video sections, so that the sections are listed as rows. */
	private static void drillsAndSparring(JsonObject data) {
		for (String name : new String[] {"Drills", "Sparring"}) {
			JsonObject section = new JsonObject();
			// The name doubles as the id, so Drills and Sparring get distinct ids.
			section.addProperty("id", name);
			section.addProperty("name", name);
			data.getAsJsonArray("videoSection").add(section);
		}
	}

	/** The video titles the current list shows, each after a new line. */
	private String titles() {
		StringBuilder out = new StringBuilder("\n");
		// Keeps only the three known titles, in screen order. The leading newline lets the
		// expected strings put every title between newlines.
		for (String line : screen().split("\n"))
			if (line.equals("Keynote") || line.equals("Panel") || line.equals("Q and A"))
				out.append(line).append('\n');
		return out.toString();
	}
}
