/*
 * Stand-in for Play services' LocationRequest: the request's interval and priority.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long _interval;
	private long _fastestInterval;
	private int _priority;

	/**
	 * Negative values are kept, where the real setter throws.
	 */
	public LocationRequest setInterval(long millis) {
		_interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		_fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		_priority = priority;
		return this;
	}
}
