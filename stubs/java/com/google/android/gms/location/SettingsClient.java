/*
 * Stand-in for Play services' SettingsClient: the location settings check answers that the settings
 * satisfy the request.
 */
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;

public class SettingsClient {

	SettingsClient() {
	}

	/**
	 * The request is not read; Play services can fail the task, with a ResolvableApiException when
	 * the user can fix the settings.
	 */
	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
		return new Task<LocationSettingsResponse>(new LocationSettingsResponse());
	}
}
