/*
 * Stand-in for Google Play services' LocationRequest: how many fixes are wanted and until when.
 * The expiration time is, as in Play services, on the SystemClock.elapsedRealtime() time base.
 */
package com.google.android.gms.location;

import android.os.SystemClock;

public class LocationRequest {

	private int numUpdates = Integer.MAX_VALUE;
	private long expirationTime = Long.MAX_VALUE;

	public LocationRequest setNumUpdates(int numUpdates) {
		if (numUpdates <= 0)
			throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
		this.numUpdates = numUpdates;
		return this;
	}

	public int getNumUpdates() {
		return numUpdates;
	}

	/** Expires this long from now. */
	public LocationRequest setExpirationDuration(long millis) {
		// Unclamped: a huge millis overflows, which Play services caps.
		expirationTime = SystemClock.elapsedRealtime() + millis;
		return this;
	}

	public long getExpirationTime() {
		return expirationTime;
	}
}
