package com.zentaro.ipcviewer.common.codec;

/**
 * Represents an asf stream configuration.
 */
public class AsfStream {
	private static final int INITIAL_SIZE = 512;

	private int _streamId;
	private int _objectSize;
	private byte[] _objectData;
	private int _objectPosition;
	
	/**
	 * Constructor
	 */
	public AsfStream() {
		_streamId = 0;
		_objectSize = 0;
		_objectData = new byte[INITIAL_SIZE];
		_objectPosition = 0;
	}

	/**
	 * Transfers bytes from the specified buffer to the stream object buffer.
	 * @param buffer buffer
	 * @param count number of bytes
	 */
	public void transfer(BaseBuffer buffer, int count) {
		// parameter check
		if (buffer == null) {
			throw new IllegalArgumentException();
		}
		if (count < 0 || count > buffer.getSize()) {
			throw new IllegalArgumentException();
		}
		
		// ensure object buffer size
		int required = _objectPosition + count;
		// A sum that wraps negative means the int overflowed.
		if (required < 0) {
			throw new IllegalStateException("object size out of range");
		}
		if (required > _objectData.length) {
			// buffer must be expanded
			int length = _objectData.length;
			while (length < required) {
				// The length doubles until required fits and jumps straight to required once
				// doubling would overflow; for example 512 growing to 1500 gives 1024, then 2048.
				length = length > Integer.MAX_VALUE / 2 ? required : length * 2;
			}
			byte[] temp = new byte[length];
			// Only the bytes already written are copied into the larger array.
			System.arraycopy(_objectData, 0, temp, 0, _objectPosition);
			_objectData = temp;
		}
		
		// transfer bytes
		buffer.get(_objectData, _objectPosition, count);
		_objectPosition += count;
	}

	/**
	 * Checks if the object buffer filled up to it's size.
	 * @return true if complete - false otherwise
	 */
	public boolean checkComplete() {
		// More bytes than the object size also counts as complete, so padding inside the payload
		// is kept in the buffer.
		return _objectPosition >= _objectSize;
	}
	
	/**
	 * Resets indications to free state but keeps the buffer.
	 */
	public void setFree() {
		// reset object state
		_objectSize = 0;
		_objectPosition = 0;
	}
	
	/**
	 * Resets indications including the stream id but keeps the buffer.
	 */
	public void reset() {
		_streamId = 0;
		_objectSize = 0;
		_objectPosition = 0;
	}
	
	/**
	 * Sets the current object size.
	 * @param size object size
	 */
	public void setObjectSize(int size) {
		_objectSize = size;
	}

	/**
	 * Sets the stream id.
	 * @param id stream id
	 */
	public void setStreamId(int id) {
		_streamId = id;
	}

	/**
	 * Gets the stream id.
	 * @return stream id
	 */
	public int getStreamId() {
		return _streamId;
	}

	/**
	 * Gets the current object size.
	 * @return object size
	 */
	public int getObjectSize() {
		return _objectSize;
	}

	/**
	 * Gets the buffered object data.
	 * @return data
	 */
	public byte[] getObjectData() {
		return _objectData;
	}
}
