/*
 * Stand-in for the support library's NotificationManagerCompat: posts through the framework
 * NotificationManager.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {

	private final NotificationManager _manager;

	private NotificationManagerCompat(Context context) {
		_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static NotificationManagerCompat from(Context context) {
		return new NotificationManagerCompat(context);
	}

	public void notify(int id, Notification notification) {
		_manager.notify(id, notification);
	}
}
