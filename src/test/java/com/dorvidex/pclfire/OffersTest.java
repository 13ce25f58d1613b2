/*
 * Exercises the offers screen opened with "19" at a 1000dp screen height. A one-time offer's
 * detail shows its redemption code and a redeem button. Redeeming is confirmed with ok(), the
 * outcome is reported in an alert, and the screen then returns to the category list. The tests
 * cover a successful redeem, one already recorded on the server, a redeem with no active network,
 * and offers that show no redemption header or no button.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;

import com.dorvidex.customclass.ScrollingCategoryFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1000dp")
public class OffersTest extends AppTest {

	@Test
	public void aOneTimeOfferIsRedeemedAndLeavesTheList() {
		start();
		open("19");
		assertTrue(text(page(0)).contains("Free drink"));
		tap("Free drink");
		assertTrue(current() instanceof OffersDetailFragment);
		assertTrue(screen().contains("Redemption Code: DRINK1"));
		current().getView().findViewById(R.id.redeemButton).performClick();
		// Confirms the redeem prompt; the server's answer only arrives later, hence the wait.
		ok();
		waitFor(() -> alert().equals("Your offer has been successfully redeemed!"));
		ok();
		waitFor(() -> current() instanceof ScrollingCategoryFragment);
		idle();
		// The redeemed one-time offer is gone from the first page, while the other offers stay.
		assertFalse(text(page(0)).contains("Free drink"));
		assertTrue(text(page(0)).contains("20% off"));
	}

	@Test
	public void anOfferRedeemedMeanwhileIsRefused() throws Exception {
		start();
		open("19");
		tap("Free drink");
		// Redeems DRINK1 directly on the server first, so the app's own redeem finds it already
		// used.
		server("redeemOneTimeOffers", "&offerCode=DRINK1");
		current().getView().findViewById(R.id.redeemButton).performClick();
		ok();
		waitFor(() -> alert().equals("Notice! This offer has already been redeemed!"));
		ok();
		assertTrue(current() instanceof ScrollingCategoryFragment);
	}

	@Test
	public void aRedeemThatCannotBeSentLeavesTheScreenUsable() {
		start();
		open("19");
		tap("Free drink");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the redeem cannot go out. The checks below require the window to
		// take touches again and the refreshing overlay to be hidden.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		current().getView().findViewById(R.id.redeemButton).performClick();
		ok();
		// Masking the window flags with FLAG_NOT_TOUCHABLE must give zero, meaning the flag is
		// cleared.
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		assertEquals(View.GONE, activity.findViewById(R.id.refreshingView).getVisibility());
	}

	@Test
	public void onlyOneTimeOffersShowARedemptionAndTheButtonOnlyWhenOffered() {
		start();
		open("19");
		tap("20% off");
		assertTrue(screen().contains("Redemption Code: SAVE20"));
		assertEquals(View.GONE, current().getView().findViewById(R.id.redeemButtonHolder).getVisibility());
		// Back returns to the list before the next offer is tapped.
		activity.onBackPressed();
		idle();
		tap("Free refill");
		assertTrue(screen().contains("Never"));
		assertEquals(View.GONE, current().getView().findViewById(R.id.redemptionHeader).getVisibility());
		assertEquals(View.GONE, current().getView().findViewById(R.id.redeemButtonHolder).getVisibility());
	}
}
