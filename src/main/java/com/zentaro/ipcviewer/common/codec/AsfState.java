/*
 * Integer states for the ASF parser's process loop: each step handles one state and sets the next,
 * and values outside these make the loop throw; header objects are read once, then packets repeat.
 */
package com.zentaro.ipcviewer.common.codec;

/**
 * Provides constants for asf parser states.
 */
public class AsfState {
	public static final int HEADER_OBJECT = 0;
	public static final int FILE_PROPERTIES_OBJECT = 1;
	public static final int FILE_PROPERTIES_DATA = 2;
	public static final int STREAM_PROPERTIES_OBJECT = 3;
	public static final int STREAM_PROPERTIES_DATA = 4;
	public static final int DIV_PROPERTIES_OBJECT = 5;
	public static final int DIV_PROPERTIES_DATA = 6;
	public static final int DATA_OBJECT = 7;
	/**
	 * Payload processing returns here, so states 8 to 10 cycle once per packet.
	 */
	public static final int PACKET_HEADER = 8;
	public static final int PACKET_ASSIGNMENT = 9;
	public static final int PACKET_PAYLOAD = 10;
	
	private AsfState() {
	}
}
