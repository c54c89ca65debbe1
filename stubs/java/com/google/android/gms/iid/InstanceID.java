/*
 * Stand-in for Play services' InstanceID: the token is a random UUID made on this machine, the same
 * for the life of the process.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static InstanceID _instance;

	private final String _token = UUID.randomUUID().toString();

	private InstanceID() {
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (_instance == null)
			_instance = new InstanceID();
		return _instance;
	}

	/**
	 * The arguments are ignored; Play services issues a separate token per authorized entity and
	 * scope.
	 */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		return _token;
	}
}
