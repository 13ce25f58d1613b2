/*
 * Drives the notification settings screen. It ticks the "VIP" audience box, enters a ZIP code and
 * saves, then checks that a refresh brings both values back. It also checks that with no active
 * network neither the tick nor the save goes through.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;

public class SettingsTest extends AppTest {

	/**
	 * Scans the settings list's rows for a view with this id. When a name is given, only a row
	 * whose text contains that name counts, so checkbox("VIP") skips the other audience rows. When
	 * nothing matches it throws instead of returning null.
	 */
	private View inRows(int id, String name) {
		ViewGroup list = (ViewGroup) current().getView().findViewById(R.id.settingsListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View found = list.getChildAt(i).findViewById(id);
			if (found != null && (name == null || text(list.getChildAt(i)).contains(name)))
				return found;
		}
		throw new AssertionError("no row " + name);
	}

	private ImageView checkbox(String audience) {
		return (ImageView) inRows(R.id.checkboxButton, audience);
	}

	private EditText zip() {
		return (EditText) inRows(R.id.editText, null);
	}

	private View save() {
		return inRows(R.id.button, null);
	}

	/**
	 * Compares the drawable resource that Robolectric's shadow records for the image, not its
	 * pixels.
	 */
	private static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void savedSettingsReachTheServerAndComeBackOnRefresh() {
		start();
		open("26");
		assertEquals(R.drawable.checkbox_off, image(checkbox("VIP")));
		checkbox("VIP").performClick();
		assertEquals(R.drawable.checkbox_on, image(checkbox("VIP")));
		zip().setText("62704");
		save().performClick();
		waitFor(() -> alert().equals("Settings have been successfully saved."));
		assertTrue(save().isEnabled());

		// Leaves for another section and presses its top-left button. The wait ends only once the
		// business carries the saved ZIP and the refreshing view is gone, so the reopened settings
		// show the refreshed data.
		open("3");
		activity.findViewById(R.id.topLeftButton).performClick();
		waitFor(() -> "62704".equals(activity.business.notificationZip) && activity.findViewById(R.id.refreshingView).getVisibility() == View.GONE);
		open("26");
		assertEquals("62704", zip().getText().toString());
		assertEquals(R.drawable.checkbox_on, image(checkbox("VIP")));
	}

	@Test
	public void offlineSaveAndTickAreRefused() {
		start();
		open("26");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the app sees no connection: the box stays off and saving only
		// shows the offline alert.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		checkbox("VIP").performClick();
		assertEquals(R.drawable.checkbox_off, image(checkbox("VIP")));
		save().performClick();
		assertEquals("You must have an internet connection to save settings", alert());
		assertTrue(save().isEnabled());
	}
}
