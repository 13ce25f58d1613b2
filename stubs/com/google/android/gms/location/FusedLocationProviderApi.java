/*
 * Stand-in for Google Play services' fused location provider: it hands on to Android's own
 * LocationManager (the newest last-known fix over the enabled providers; updates from every
 * enabled provider, delivered on the main thread, until the request's count or time runs out).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play services, whose request and remove calls return a PendingResult, these return
 * nothing, and every enabled provider's raw fix is forwarded and counted toward the request's
 * number of updates rather than one fused fix.
 */
public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = locationManager(client);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	}

	public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
		final LocationManager lm = locationManager(client);
		removeLocationUpdates(client, listener);
		if (SystemClock.elapsedRealtime() >= request.getExpirationTime())
			return;
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			int delivered;

			public void onLocationChanged(Location location) {
				if (SystemClock.elapsedRealtime() >= request.getExpirationTime() || delivered >= request.getNumUpdates()) {
					stop();
					return;
				}
				if (++delivered >= request.getNumUpdates())
					stop();
				listener.onLocationChanged(location);
			}

			private void stop() {
				lm.removeUpdates(this);
				if (forwarders.get(listener) == this)
					forwarders.remove(listener);
			}
		};
		forwarders.put(listener, forwarder);
		for (String provider : lm.getProviders(true))
			lm.requestLocationUpdates(provider, 0, 0, forwarder, Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null)
			locationManager(client).removeUpdates(forwarder);
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
