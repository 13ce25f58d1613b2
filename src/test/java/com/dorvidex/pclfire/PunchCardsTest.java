package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dorvidex.customclass.UniversalMethods;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1000dp")
public class PunchCardsTest extends AppTest {

	@Test
	public void theServersCardsShowTheirProgressAndOneOpensItsPunches() throws Exception {
		startCached(data -> data.add("punchCard", new JsonArray()));
		login("ann@example.org", "demo");
		open("22");
		waitFor(() -> screen().contains("Coffee card"));
		assertTrue(screen().contains("Collect punches!\n"));
		assertTrue(screen().contains("Coffee card\n40.0% - Redeemed 0 times\n"));
		assertTrue(screen().contains("Beer card\n0.0% - Redeemed 1 time\n"));
		tap("Coffee card");
		assertTrue(current() instanceof PunchCardDetailsFragment);
		assertEquals("Coffee card\nBuy 5, get 1 free.\nServer Code\nC3\nTimes Redeemed:\n0\n1\n2\n3\n4\n5\n", screen());
		ViewGroup punches = current().getView().findViewById(R.id.listView);
		int checked = 0;
		for (int i = 0; i < punches.getChildCount(); i++) {
			View mark = punches.getChildAt(i).findViewById(R.id.checkMarkImageView);
			if (mark != null && mark.getVisibility() == View.VISIBLE)
				checked++;
		}
		assertEquals(2, checked);
	}

	@Test
	public void anotherPersonsPunchesDoNotCount() {
		start();
		UniversalMethods.storeStringForKey(activity, "pp2", "loginID");
		open("22");
		assertTrue(screen().contains("Coffee card\n0.0% - Redeemed 0 times\n"));
		tap("Coffee card");
		assertTrue(screen().contains("Refresh Your App To Get Your Punch Code\n"));
	}

	@Test
	public void withoutALoginPunchCardsAskToLogIn() {
		start();
		open("22");
		assertEquals("You must login or sign up in order to use punch cards.", alert());
	}
}
