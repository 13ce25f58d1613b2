/*
 * Checks locations section 9: a location's detail with its address and description, links for
 * phone, email and website, the maps intent built from the address or from custom coordinates, the
 * Twitter share, the services row and the search field. tapLink clicks the first URL span of a
 * text view. tapAddressWithMaps registers a maps activity that accepts geo view intents, so the
 * address tap resolves. Both return the intent the activity started next.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvidex.customclass.ScrollingCategoryFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class LocationsTest extends AppTest {

	private Intent tapLink(int textViewId) {
		TextView view = current().getView().findViewById(textViewId);
		((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class)[0].onClick(view);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the shown address with a maps app installed; returns the address the app opened. */
	private String tapAddressWithMaps() {
		// Registers an activity with an intent filter for ACTION_VIEW, the default category and
		// the geo scheme, so a geo view intent resolves to it.
		ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Map");
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(maps);
		packages.addIntentFilterForActivity(maps, geo);
		current().getView().findViewById(R.id.addressHolderLayout).performClick();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void locationDetailCallsMailsMapsLinksAndShares() throws Exception {
		startCached(data -> data.getAsJsonArray("location").get(0).getAsJsonObject().addProperty("twitterUserName", "northhall"));
		open("9");
		tap("North Hall");
		assertTrue(current() instanceof ScrollingCategoryFragment);
		assertTrue(screen().contains("1 Main St\nSpringfield, IL \n"));
		assertTrue(screen().contains("Main hall."));

		Intent call = tapLink(R.id.phoneTextView);
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:5551234567", call.getDataString());
		assertEquals("mailto:north@example.org", tapLink(R.id.emailTextView).getDataString());
		assertEquals("https://example.org/north", tapLink(R.id.websiteTextView).getDataString());

		// Without custom coordinates the query is the address shown on screen at geo:0,0, its
		// lines joined by a semicolon and form-encoded: ';' becomes %3B, ',' becomes %2C and each
		// space becomes '+'.
		assertEquals("geo:0,0?q=1+Main+St%3B+Springfield%2C+IL+", tapAddressWithMaps());

		current().getView().findViewById(R.id.twitterButton).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		// The added twitterUserName follows '@' in the tweet text and is followed by an encoded
		// space, %20.
		assertEquals("https://twitter.com/intent/tweet?text=@northhall%20", share.getDataString());
	}

	@Test
	public void aLocationWithItsOwnCoordinatesOpensMapsAtThem() throws Exception {
		startCached(data -> {
			JsonObject hall = data.getAsJsonArray("location").get(0).getAsJsonObject();
			hall.addProperty("customLatLong", "yes");
			hall.addProperty("latitude", "39.78");
			hall.addProperty("longitude", "-89.65");
		});
		open("9");
		tap("North Hall");
		// With customLatLong set, the geo URI is centred on the stored latitude and longitude, and
		// the query repeats them with the name in parentheses, its space encoded as '+'.
		assertEquals("geo:39.78,-89.65?q=39.78,-89.65(North+Hall)", tapAddressWithMaps());
	}

	@Test
	public void aboutServicesRowListsThatSectionsServices() {
		start();
		open("9");
		tap("North Hall");
		tap("Services");
		assertEquals("Services", ((TextView) activity.findViewById(R.id.topText)).getText().toString());
		assertTrue(text(page(0)).contains("Shuttle\nEvery 15 minutes.\n"));
	}

	@Test
	public void searchKeepsOnlyMatchingLocations() {
		start();
		open("9");
		((EditText) current().getView().findViewById(R.id.searchEditText)).setText("SOUTH");
		idle();
		assertFalse(screen().contains("North Hall"));
		assertTrue(screen().contains("South Hall"));
	}
}
