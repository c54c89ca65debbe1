package com.zentaro.ipcviewer.common.codec;

/**
 * Represents an ASF event.
 */
public class AsfEvent {
	// video frame
	private byte[] _videoFrameData;
	private int _videoFrameLength;

	// audio frame
	private byte[] _audioFrameData;
	/**
	 * The length counts the valid bytes, which can be fewer than the array size.
	 */
	private int _audioFrameLength;
	
	/**
	 * Constructor
	 */
	public AsfEvent() {
		// Video and audio are left empty; only the four-argument constructor fills them.
		_videoFrameData = null;
		_videoFrameLength = 0;

		_audioFrameData = null;
		_audioFrameLength = 0;
	}
	
	/**
	 * Constructor
	 * @param videoFrameData video frame data
	 * @param videoFrameLength video frame length
	 * @param audioFrameData audio frame data
	 * @param audioFrameLength audio frame length
	 */
	public AsfEvent(byte[] videoFrameData, int videoFrameLength, byte[] audioFrameData, int audioFrameLength) {
		// The arrays are stored as given, not copied, so a caller that reuses the buffer changes
		// this event.
		_videoFrameData = videoFrameData;
		_videoFrameLength = videoFrameLength;

		_audioFrameData = audioFrameData;
		_audioFrameLength = audioFrameLength;
	}

	/**
	 * Gets the current video frame data.
	 * @return current video frame data
	 */
	public byte[] getVideoFrameData() {
		return _videoFrameData;
	}

	/**
	 * Gets the current video frame length.
	 * @return current video frame length
	 */
	public int getVideoFrameLength() {
		return _videoFrameLength;
	}

	/**
	 * Gets the current audio frame data.
	 * @return current audio frame data
	 */
	public byte[] getAudioFrameData() {
		return _audioFrameData;
	}

	/**
	 * Gets the current audio frame length.
	 * @return current audio frame length
	 */
	public int getAudioFrameLength() {
		return _audioFrameLength;
	}
}
