/*
 * Stand-in for Crashlytics: nothing is sent anywhere. A logged exception goes to the Android log,
 * tag "Crashlytics", as an error entry carrying the Throwable; without Fabric.with it is refused with
 * an error entry of its own (no Throwable).
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	private static final String TAG = "Crashlytics";

	public static Crashlytics getInstance() {
		return Fabric.getKit(Crashlytics.class);
	}

	public static void logException(Throwable throwable) {
		if (!Fabric.isInitialized()) {
			Log.e(TAG, "Exception not logged: Fabric.with has not been called");
			return;
		}
		Log.e(TAG, "Logged exception", throwable);
	}

	public void crash() {
		throw new RuntimeException("Crash forced through Crashlytics");
	}
}
