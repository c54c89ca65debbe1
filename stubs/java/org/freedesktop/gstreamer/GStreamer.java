/*
 * Stand-in for GStreamer's Android entry point. The native stand-in libraries (stubs/native) need no
 * process-wide set-up, so init has nothing to do.
 */
package org.freedesktop.gstreamer;

import android.content.Context;

public final class GStreamer {

	private GStreamer() {
	}

	/**
	 * Never throws, unlike GStreamer, which runs native set-up.
	 */
	public static void init(Context context) throws Exception {
	}
}
