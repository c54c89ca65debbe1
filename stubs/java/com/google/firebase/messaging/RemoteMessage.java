/*
 * Stand-in for Firebase's RemoteMessage, made from the message's Bundle as FCM delivers it: "from"
 * is the sender; "gcm.notification.title" and "gcm.notification.body" make the notification part
 * (none without any "gcm.notification." key); every other String entry is data, except the reserved
 * keys ("collapse_key", "message_type", "google.*", "gcm.*").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

	private final Bundle _bundle;

	public RemoteMessage(Bundle bundle) {
		_bundle = bundle;
	}

	public String getFrom() {
		return _bundle.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : _bundle.keySet()) {
			Object value = _bundle.get(key);
			if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
					&& !key.equals("message_type") && !key.startsWith("google.") && !key.startsWith("gcm."))
				data.put(key, (String) value);
		}
		return data;
	}

	public Notification getNotification() {
		for (String key : _bundle.keySet()) {
			if (key.startsWith("gcm.notification."))
				return new Notification(_bundle);
		}
		return null;
	}

	public static class Notification {

		private final Bundle _bundle;

		Notification(Bundle bundle) {
			_bundle = bundle;
		}

		public String getTitle() {
			return _bundle.getString("gcm.notification.title");
		}

		public String getBody() {
			return _bundle.getString("gcm.notification.body");
		}
	}
}
