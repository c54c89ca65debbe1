/*
 * Stand-in for Firebase's FirebaseInstanceId: the token is a random UUID made on this machine, the
 * same for the life of the process; getInstanceId answers with it at once.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

	private static FirebaseInstanceId _instance;

	private final String _token = UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (_instance == null)
			_instance = new FirebaseInstanceId();
		return _instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<InstanceIdResult>(new InstanceIdResult() {
			@Override
			public String getToken() {
				return _token;
			}
		});
	}
}
