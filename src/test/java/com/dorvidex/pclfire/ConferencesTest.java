/*
 * Tests the multi-conference flow from the start screen. The list shows the conferences, and a row
 * opens its detail, from which back returns to the list. Continue switches to that conference's
 * business and shows Home. The last side-menu entry leads back to the list and clears the stored
 * business id.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvidex.customclass.DatabaseConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConferencesTest extends AppTest {

	/**
	 * Set before the base class starts the app, so the app starts on the conference list.
	 */
	@Before
	public void multiConference() {
		DatabaseConnector.isMultiConference = true;
	}

	@After
	public void singleConference() {
		// These statics outlive the test, so they are reset to the single business 1001 that the
		// other tests expect.
		DatabaseConnector.isMultiConference = false;
		DatabaseConnector.BusinessId = "1001";
	}

	/**
	 * Returns the row whose visible text contains the name; fails the test when no row shown on
	 * screen matches.
	 */
	private View conference(String name) {
		ViewGroup list = (ViewGroup) current().getView().findViewById(R.id.conferencesListView);
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i)).contains(name))
				return list.getChildAt(i);
		throw new AssertionError("no row " + name);
	}

	@Test
	public void listDetailChoosingAConferenceAndBackToTheList() {
		start();
		assertTrue(current() instanceof ConferencesFragment);
		assertTrue(screen().contains("Demo Expo"));
		assertTrue(screen().contains("Demo Summit"));

		conference("Demo Summit").performClick();
		idle();
		assertTrue(current() instanceof ConferenceDetailFragment);
		assertTrue(screen().contains("One day"));
		activity.findViewById(R.id.topBackButton).performClick();
		idle();
		assertTrue(current() instanceof ConferencesFragment);

		conference("Demo Summit").performClick();
		idle();
		activity.findViewById(R.id.continueButton).performClick();
		waitFor(() -> current() instanceof HomeFragment);
		// Choosing the conference loaded its business: 1002 in the stub data.
		assertEquals("1002", activity.business.theId);
		assertEquals("Home", ((TextView) activity.findViewById(R.id.topText)).getText().toString());

		ListView menu = (ListView) activity.rightMenu.findViewById(R.id.rightSideListView);
		// The side menu's last row is built directly from its adapter rather than found among the
		// shown rows.
		View back = activity.rightSideMenuListAdapter.getView(activity.rightSideMenuListAdapter.getCount() - 1, null, menu);
		assertEquals("Conferences", ((TextView) back.findViewById(R.id.titleTextView)).getText().toString());
		back.performClick();
		idle();
		assertTrue(current() instanceof ConferencesFragment);
		// Going back to the list leaves no stored business_id, so the app does not open a
		// conference by itself on a later start.
		assertEquals("", activity.getPreferences(Context.MODE_PRIVATE).getString("business_id", ""));
	}
}
