/*
 * Chooses a camera's player: GStreamer when the caller allows it and the CPU architecture is not
 * MIPS, otherwise the ASF player, both using the camera's resolution.
 */
package com.zentaro.ipcviewer.common.codec;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.model.Camera;

public class PlayerFactory {
	/**
	 * Static factory, not instantiable.
	 */
	private PlayerFactory() {}
	
	/**
	 * Whether Gstreamer potentially crashes on this platform.
	 * @return true on MIPS architectures
	 */
	public static boolean isGstreamerNotCompatible() {
		// Matches any architecture string that begins with mips, such as mips64.
		return System.getProperty("os.arch").startsWith("mips");
	}
	
	public static final PlayerBase createPlayer(Context context, Handler handler, RelativeLayout viewContainer, Connection con, Camera cam, boolean allowGstream) throws Exception {
		if(context == null
		|| viewContainer == null
		|| con == null 
		|| cam == null
		) throw null;
		
		// The handler is not checked here, but both player constructors throw NullPointerException
		// when it is null.
		if(allowGstream && !isGstreamerNotCompatible()) // Uses Gstreamer
			return new PlayerGStreamer(context, handler, viewContainer, con, cam.getResolution());
		else // Uses ASF
			return new PlayerAsf(context, handler, viewContainer, con, cam.getResolution());
	}
}
