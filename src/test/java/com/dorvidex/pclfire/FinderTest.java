package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FinderTest extends AppTest {

	@Test
	public void theCurrentLocationFindsNearbyPlacesAndTheirBeers() {
		at(37.4230, -122.0850);
		open("23");
		current().getView().findViewById(R.id.locateButton).performClick();
		idle();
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
		current().getView().findViewById(R.id.beerFilterButtonLayout).performClick();
		idle();
		tap("Stout");
		assertEquals(1, ((ListView) current().getView().findViewById(R.id.locationsListView)).getAdapter().getCount());
		assertTrue(screen().contains("Pub One\n0.1\n"));
	}

	@Test
	public void nothingWithinAHundredMilesIsSaid() {
		at(41.88, -87.63);
		open("23");
		current().getView().findViewById(R.id.locateButton).performClick();
		idle();
		assertEquals("We were unable to find any results within 100 miles of the search.", alert());
	}

	/** The device is here, location permission granted, then the app starts. */
	private void at(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(here);
		start();
	}
}
