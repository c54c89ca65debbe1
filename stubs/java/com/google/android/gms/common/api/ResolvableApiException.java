/*
 * Stand-in for Play services' ResolvableApiException: a failure the user can resolve through the
 * activity its PendingIntent starts. The location settings stand-in always answers satisfied, so
 * nothing throws it here.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Extends Exception here, not ApiException as in Play services, so there is no status code.
 */
public class ResolvableApiException extends Exception {

	private final PendingIntent _resolution;

	public ResolvableApiException(PendingIntent resolution) {
		_resolution = resolution;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startIntentSenderForResult(_resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
