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

	public LocationRequest setExpirationTime(long millis) {
		expirationTime = Math.max(0, millis);
		return this;
	}

	/** Expires this long from now, on the same time base. */
	public LocationRequest setExpirationDuration(long millis) {
		long now = SystemClock.elapsedRealtime();
		expirationTime = millis > Long.MAX_VALUE - now ? Long.MAX_VALUE : Math.max(0, now + millis);
		return this;
	}

	public long getExpirationTime() {
		return expirationTime;
	}
}
