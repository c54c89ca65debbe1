/*
 * Stand-in for Play services' LocationSettingsRequest: the location requests whose settings are
 * checked.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {

	private final List<LocationRequest> _requests;

	private LocationSettingsRequest(List<LocationRequest> requests) {
		_requests = requests;
	}

	public static final class Builder {

		private final ArrayList<LocationRequest> _requests = new ArrayList<>();

		public Builder addLocationRequest(LocationRequest request) {
			_requests.add(request);
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(_requests);
		}
	}
}
