/*
 * Checks finder section 23: a location fix or a typed zip code becomes a list of nearby places
 * with distances, a place opens its details and beers, and a beer filter narrows the places.
 * Location is simulated through Robolectric's LocationManager shadow. locationOn grants the coarse
 * permission and enables the network provider, fix also feeds a location, and at does both before
 * the app starts. Order matters: at gives a fix before start, while the fix-before-search test
 * starts first and delivers the fix while the page is open. One test swaps in a geocoder shadow
 * that resolves only 94043 and records which thread called it.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FinderTest extends AppTest {

	@Test
	public void theCurrentLocationFindsNearbyPlacesAndTheirBeers() {
		at(37.4230, -122.0850);
		open("23");
		current().getView().findViewById(R.id.locateButton).performClick();
		idle();
		// Places are listed with their distance under the name, Pub One at 0.1 before Pub Two at
		// 3.4.
		assertTrue(screen().contains("Pub One\n0.1\nPub Two\n3.4\n"));
		tap("Pub One");
		assertTrue(current() instanceof FinderDetailsFragment);
		assertTrue(screen().startsWith("Pub One\n(555) 222-3333\n10 Oak St\nMountain View, CA 94043\n"));
		assertTrue(screen().contains("2 Beers Offered\n"));
		tap("Pale Ale");
		assertTrue(current() instanceof FinderObjectDetailsFragment);
		assertTrue(screen().contains("Pale Ale\n"));
		assertTrue(screen().contains("Hoppy.\n"));
	}

	@Test
	public void aChosenBeerKeepsOnlyThePlacesOfferingIt() {
		at(37.4230, -122.0850);
		open("23");
		current().getView().findViewById(R.id.locateButton).performClick();
		idle();
		// Opens the beer filter list; tapping Stout then keeps only the places offering it.
		current().getView().findViewById(R.id.beerFilterButtonLayout).performClick();
		idle();
		tap("Stout");
		assertEquals(1, ((ListView) current().getView().findViewById(R.id.locationsListView)).getAdapter().getCount());
		assertTrue(screen().contains("Pub One\n0.1\n"));
	}

	@Test
	public void nothingWithinAHundredMilesIsSaid() {
		// A fix far from every listed place, so the search finds nothing within the 100-mile
		// range.
		at(41.88, -87.63);
		open("23");
		current().getView().findViewById(R.id.locateButton).performClick();
		idle();
		assertEquals("We were unable to find any results within 100 miles of the search.", alert());
	}

	@Test
	public void beersAtTheSamePositionKeepTheirListedOrder() throws Exception {
		fix(37.4230, -122.0850);
		// Gives the second finder menu object filterPosition 1 so two beers can share a position;
		// Pale Ale, the earlier listed one, is expected in the beer label.
		startCached(data -> data.getAsJsonArray("finderLocationMenuObjects").get(1).getAsJsonObject().addProperty("filterPosition", "1"));
		open("23");
		locate();
		tap("Pub One");
		assertEquals("Pale Ale", ((TextView) current().getView().findViewById(R.id.beerLabel)).getText().toString());
	}

	@Test
	public void aFixComingBeforeAnySearchIsKeptForTheLocateButton() {
		// The device has been on for a while when the page asks for a fix.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		locationOn();
		start();
		open("23");
		// The fix arrives while the page is open and before any locate click.
		fix(37.4230, -122.0850);
		idle();
		// An empty alert means the early fix raised no message, and no results show until the
		// button is pressed.
		assertEquals("", alert());
		assertFalse(screen().contains("Pub One"));
		// The locate click uses the fix already received, so the same two places appear without a
		// new fix.
		locate();
		assertTrue(screen().contains("Pub One\n0.1\nPub Two\n3.4\n"));
	}

	@Test
	public void aCurrentLocationSearchWithNoFixEndsWhenTheRequestExpires() {
		locationOn();
		start();
		open("23");
		// With the provider on but no fix ever simulated, the search waits with the progress bar
		// shown.
		locate();
		assertEquals(View.VISIBLE, current().getView().findViewById(R.id.progressBar1).getVisibility());
		// Advances the main looper 11 seconds so delayed work posted by the location request runs
		// and ends the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.GONE, current().getView().findViewById(R.id.progressBar1).getVisibility());
		assertEquals("We were unable to find your current location. Check that location is turned on and try again.", alert());
	}

	@Test
	@Config(shadows = FinderTest.GeocoderKnowing94043.class)
	public void anAddressTypedOnTheKeyboardIsLookedUpOffTheMainThread() {
		start();
		open("23");
		EditText field = current().getView().findViewById(R.id.searchEditText);
		// Each key is sent as a down event and then an up event; ENTER comes last to start the
		// search.
		for (int key : new int[]{KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER}) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("94043", field.getText().toString());
		// Waiting for the results also ensures the geocoder was called before its flag is read
		// below.
		waitFor(() -> screen().contains("Pub One\n0.1\nPub Two\n3.4\n"));
		assertFalse(GeocoderKnowing94043.onMainThread);
	}

	/** The device's geocoder, which knows one zip code and notes the thread that asked it. */
	@Implements(Geocoder.class)
	public static class GeocoderKnowing94043 {
		/**
		 * Static so the test can read it through the class after the lookup; it is set on every
		 * lookup.
		 */
		static boolean onMainThread;

		/**
		 * Records whether the call runs on the main looper, then returns one address at fixed
		 * coordinates for exactly "94043" and an empty list for any other name; maxResults is not
		 * used.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			Address address = new Address(Locale.US);
			address.setLatitude(37.4230);
			address.setLongitude(-122.0850);
			return name.equals("94043") ? Collections.singletonList(address) : Collections.emptyList();
		}
	}

	/**
	 * Clicks locate and lets the main looper run the work the click posts.
	 */
	private void locate() {
		current().getView().findViewById(R.id.locateButton).performClick();
		idle();
	}

	/** Location permission granted and the network provider on, with no fix yet. */
	private static void locationOn() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** The device gets a fix here. */
	private static void fix(double latitude, double longitude) {
		locationOn();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(here);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device is here, location permission granted, then the app starts. */
	private void at(double latitude, double longitude) {
		fix(latitude, longitude);
		start();
	}
}
