/*
 * Stand-in for the support library's NotificationCompat: its Builder is the framework
 * Notification.Builder with a channel.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder _builder;

		public Builder(Context context, String channelId) {
			// Needs Android 8.0 (API 26), where the framework constructor with a channel first
			// exists; the support library's Builder also runs on earlier versions.
			_builder = new Notification.Builder(context, channelId);
		}

		public Builder setSmallIcon(int icon) {
			_builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			_builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			_builder.setContentText(text);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			_builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			_builder.setContentIntent(intent);
			return this;
		}

		public Builder setSound(Uri sound) {
			_builder.setSound(sound);
			return this;
		}

		public Builder setVibrate(long[] pattern) {
			_builder.setVibrate(pattern);
			return this;
		}

		public Notification build() {
			return _builder.build();
		}
	}
}
