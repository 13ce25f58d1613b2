/*
 * Checks the right-hand side menu. The menu button and the hardware menu key toggle it, and a row
 * opens its section and closes the menu. The rows the adapter builds follow each section's side
 * position, privacy and side visibility, and the login state. The about button in the menu header
 * opens the about screen, whose e-mail line starts a browser view.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SideMenuTest extends AppTest {

	/**
	 * Builds a fresh row view from the adapter rather than reading a child of the list, so every
	 * row counts whether or not the list has laid it out.
	 */
	private View row(int position) {
		ListView list = (ListView) activity.rightMenu.findViewById(R.id.rightSideListView);
		return activity.rightSideMenuListAdapter.getView(position, null, list);
	}

	/**
	 * Gives the titles of all adapter rows in adapter order, read from each row's titleTextView.
	 */
	private List<String> rows() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < activity.rightSideMenuListAdapter.getCount(); i++)
			titles.add(((TextView) row(i).findViewById(R.id.titleTextView)).getText().toString());
		return titles;
	}

	@Test
	public void menuButtonOpensTheMenuAndARowOpensItsSection() {
		start();
		assertFalse(activity.rightMenu.isMenuShowing());
		activity.findViewById(R.id.topRightMenuButton).performClick();
		assertTrue(activity.rightMenu.isMenuShowing());
		// This is the bundled business's section order; adding or reordering a section changes
		// this list.
		assertEquals(Arrays.asList("Home", "News", "Photos", "Agenda", "Surveys", "Services", "Venues", "Connect", "Web",
				"People", "Videos", "Upload", "Favorites", "Login", "Docs", "Menu", "Offers", "Reviews", "Punch Cards",
				"Finder", "More", "My Likes", "Settings", "Widgets"), rows());

		row(rows().indexOf("Reviews")).performClick();
		idle();
		assertTrue(current() instanceof TestimonialsFragment);
		assertEquals("Reviews", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
		assertFalse(activity.rightMenu.isMenuShowing());

		// Two menu-key presses in a row show and then hide the menu, so onKeyDown toggles it.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(activity.rightMenu.isMenuShowing());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(activity.rightMenu.isMenuShowing());
	}

	@Test
	public void rowsFollowSidePositionPrivacyAndLogin() throws Exception {
		// Edits the business data before the start: Settings gets side position 0 and moves to the
		// top, Reviews becomes private, and Photos is hidden from the side.
		startCached(data -> {
			for (JsonElement e : data.getAsJsonArray("section")) {
				JsonObject section = e.getAsJsonObject();
				if (section.get("name").getAsString().equals("Settings"))
					section.addProperty("sidePosition", 0);
				if (section.get("name").getAsString().equals("Reviews"))
					section.addProperty("privacy", "private");
				if (section.get("name").getAsString().equals("Photos"))
					section.addProperty("showsOnSide", "no");
			}
		});
		List<String> rows = rows();
		assertEquals("Settings", rows.get(0));
		assertEquals("Home", rows.get(1));
		assertFalse(rows.contains("Reviews"));
		assertFalse(rows.contains("Photos"));
		// Before any login, Login is a row, Logout is not, and the private Reviews row is left
		// out.
		assertTrue(rows.contains("Login"));
		assertFalse(rows.contains("Logout"));

		// After a login and a menu rebuild, the private Reviews row appears and Logout is the last
		// row.
		loggedInAs("pp1");
		activity.updateRightMenu();
		rows = rows();
		assertTrue(rows.contains("Reviews"));
		assertTrue(rows.contains("Login"));
		assertEquals("Logout", rows.get(rows.size() - 1));

		// With loginVisible false in the activity preferences, the rebuilt menu drops Login and,
		// as asserted, Reviews too, while Logout stays last.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("loginVisible", false).commit();
		activity.updateRightMenu();
		rows = rows();
		assertFalse(rows.contains("Reviews"));
		assertFalse(rows.contains("Login"));
		assertEquals("Logout", rows.get(rows.size() - 1));

		// Tapping the last row, Logout, clears loginID, returns to the home screen and removes
		// Logout from the menu.
		row(rows.size() - 1).performClick();
		idle();
		assertEquals("", activity.getPreferences(Context.MODE_PRIVATE).getString("loginID", ""));
		assertTrue(current() instanceof HomeFragment);
		assertFalse(rows().contains("Logout"));
	}

	@Test
	public void aboutButtonInTheMenuOpensTheAboutScreen() {
		start();
		activity.findViewById(R.id.topRightMenuButton).performClick();
		activity.headerView.findViewById(R.id.aboutOOTBButton).performClick();
		idle();
		assertTrue(current() instanceof AboutAnchor5Fragment);
		assertFalse(activity.rightMenu.isMenuShowing());
		assertEquals("About Harbor Crest", ((TextView) activity.findViewById(R.id.topText)).getText().toString());

		current().getView().findViewById(R.id.emailTextView).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.harborcrest.example", browser.getDataString());
	}
}
