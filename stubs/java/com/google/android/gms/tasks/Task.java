/*
 * Stand-in for Play services' Task: a task that has already completed with its result (the
 * stand-ins never fail). A success listener gets the result on the main thread, posted as with
 * activity-bound listeners, unless its activity has been destroyed by then; failure listeners are
 * never called.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

	private final TResult _result;

	public Task(TResult result) {
		_result = result;
	}

	public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Play services drops an activity-bound listener at the activity's onStop; here
				// only a destroyed activity skips it.
				if (!activity.isDestroyed())
					listener.onSuccess(_result);
			}
		});
		return this;
	}

	public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
		return this;
	}
}
