/*
 * Checks punch cards at a 1000dp screen height: the list opened with "22", each card's detail, and
 * the home page pager opened with "3". checkMarks counts rows in the detail list whose check mark
 * exists and is visible, which is how a card's punches are counted. The tests cover cards fetched
 * from the server after login, keeping another person's punches out of view, and the login prompt
 * shown when no one is logged in.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.BackendServer;

@Config(qualifiers = "h1000dp")
public class PunchCardsTest extends AppTest {

	/** The check marks that the shown card's detail shows. */
	private int checkMarks() {
		// Children without a check-mark view are skipped by the null check.
		ViewGroup punches = current().getView().findViewById(R.id.listView);
		int checked = 0;
		for (int i = 0; i < punches.getChildCount(); i++) {
			View mark = punches.getChildAt(i).findViewById(R.id.checkMarkImageView);
			if (mark != null && mark.getVisibility() == View.VISIBLE)
				checked++;
		}
		return checked;
	}

	@Test
	public void theServersCardsShowTheirProgressAndOneOpensItsPunches() throws Exception {
		// Empties the cached punchCard array, so any card shown must come from the server after
		// login.
		startCached(data -> data.add("punchCard", new JsonArray()));
		login("ann@example.org", "demo");
		open("22");
		waitFor(() -> screen().contains("Coffee card"));
		assertTrue(screen().contains("Collect punches!\n"));
		// Progress is the punched share with one decimal: 2 check marks of the 5 in "Buy 5" give
		// 40.0%. The redeem count uses "time" for 1 and "times" otherwise.
		assertTrue(screen().contains("Coffee card\n40.0% - Redeemed 0 times\n"));
		assertTrue(screen().contains("Beer card\n0.0% - Redeemed 1 time\n"));
		tap("Coffee card");
		assertTrue(current() instanceof PunchCardDetailsFragment);
		assertEquals("Coffee card\nBuy 5, get 1 free.\nServer Code\nC3\nTimes Redeemed:\n0\n1\n2\n3\n4\n5\n", screen());
		assertEquals(2, checkMarks());
	}

	@Test
	public void anotherPersonsPunchesShowNeitherOnTheHomePageNorInTheList() {
		start();
		login("ann@example.org", "demo");
		// the resume tells the server whose device this is, the next one's refresh brings Ann's punches
		controller.pause().resume();
		waitFor(() -> BackendServer.devices.values().stream().anyMatch(d -> d.has("loginId") && d.get("loginId").getAsString().equals("pp1")));
		controller.pause().resume();
		waitFor(() -> activity.business.punchCards.get(0).punchCardPunches.size() == 3);
		// The tea card's detail, expected both from the home pager and from the list, shows no
		// punch code and no check marks.
		String teaCard = "Tea card\nBuy 2, get 1 free.\nServer Code\nRefresh Your App To Get Your Punch Code\nTimes Redeemed:\n0\n1\n2\n";

		ViewPager home = open("3").getView().findViewById(R.id.punchCardPagerView);
		page(home).getView().performClick();
		idle();
		assertTrue(screen().contains("\nC3\n"));
		assertEquals(2, checkMarks());
		home = open("3").getView().findViewById(R.id.punchCardPagerView);
		// Index 2 is the tea card's page in the home pager.
		home.setCurrentItem(2);
		idle();
		page(home).getView().performClick();
		idle();
		assertEquals(teaCard, screen());
		assertEquals(0, checkMarks());

		open("22");
		assertTrue(screen().contains("Tea card\n0.0% - Redeemed 0 times\n"));
		tap("Tea card");
		assertEquals(teaCard, screen());
		assertEquals(0, checkMarks());
	}

	@Test
	public void withoutALoginPunchCardsAskToLogIn() {
		start();
		open("22");
		assertEquals("You must login or sign up in order to use punch cards.", alert());
	}
}
