package com.zentaro.ipcviewer.common.codec;

/**
 * Represents a delegate for receiving asf stream notifications.
 */
public interface AsfReceiverDelegate {
	/**
	 * Called for data available event.
	 * @param buffer content buffer
	 * @param index start
	 * @param count length
	 * @throws Exception data could not be processed
	 */
	void onData(byte[] buffer, int index, int count) throws Exception;
	
	/**
	 * Called for closed event.
	 */
	void onClosed();
	
	/**
	 * Called for error event.
	 * @param message error message
	 */
	void onError(String message);
}
