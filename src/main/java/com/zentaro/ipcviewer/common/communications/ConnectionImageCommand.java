/*
 * Named int codes for image settings; no constant has the value 4, and the private constructor
 * prevents instantiation.
 */
package com.zentaro.ipcviewer.common.communications;

public class ConnectionImageCommand {
	public static final int SET_RESOLUTION = 0;
	public static final int SET_BRIGHTNESS = 1;
	public static final int SET_CONTRAST = 2;
	public static final int SET_FREQUENCY = 3;
	public static final int SET_FLIP = 5;
	
	private ConnectionImageCommand()
	{
	}
}
