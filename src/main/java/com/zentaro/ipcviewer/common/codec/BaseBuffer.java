package com.zentaro.ipcviewer.common.codec;

/**
 * Represents a buffer for raw data access.
 */
public class BaseBuffer {
	// default size
	private static final int DEFAULT_SIZE = 64 * 1024;

	// data
	private byte[] _buffer;

	// indications
	private int _size;
	/**
	 * A ring buffer: reads and writes wrap modulo the capacity, and _size counts the unread bytes,
	 * from 0 up to the capacity.
	 */
	private int _posWrite;
	private int _posRead;


	/**
	 * Constructor
	 */
	public BaseBuffer() {
		_buffer = new byte[DEFAULT_SIZE];
		_size = 0;
		_posWrite = 0;
		_posRead = 0;
	}

	/**
	 * Constructor
	 * @param capacity buffer capacity
	 */
	public BaseBuffer(int capacity) {
		// capacity check
		if (capacity <= 0) {
			throw new IllegalArgumentException("capacity out of range");
		}
		
		_buffer = new byte[capacity];
		_size = 0;
		_posWrite = 0;
		_posRead = 0;
	}

	/**
	 * Writes the specified value into the buffer.
	 * @param data value
	 * @throws IllegalStateException buffer full
	 */
	public void put(byte data) {
		// get current position
		int size = _size;
		byte[] buffer = _buffer;
		
		// check size
		if (size == buffer.length) {
			throw new IllegalStateException("buffer full");
		}

		// insert at write position
		int posWrite = _posWrite;
		buffer[posWrite] = data;
		_size = ++size;
		// The write position wraps to 0 after the last slot.
		_posWrite = (posWrite + 1) % buffer.length;
	}
	
	/**
	 * Writes the specified number of values into the buffer.
	 * @param data data
	 * @param index start
	 * @param count number of bytes
	 * @throws IllegalArgumentException data null - or - index and/or count out of range
	 * @throws IllegalStateException buffer full
	 */
	public void put(byte[] data, int index, int count) {
		// check arguments
		if (data == null) {
			throw new IllegalArgumentException("data is null");
		}
		if ((index < 0) || (count < 0)) {
			// parameter out of range
			throw new IllegalArgumentException("parameter out of range");
		}
		if ((index + count) > data.length) {
			// parameter out of range
			throw new IllegalArgumentException("parameter out of range");
		}

		// check size
		if ((_size + count) > _buffer.length) {
			// buffer full
			throw new IllegalStateException("fuffer full");
		}
		
		// copy all data into the buffer
		byte[] buffer = _buffer;
		for (int i = 0; i < count; i++) {
			// write from data to buffer
			int posWrite = _posWrite;
			buffer[posWrite] = data[index + i];
			_size++;
			_posWrite = (posWrite + 1) % buffer.length;
		}
	}

	/**
	 * Reads the next value from the buffer.
	 * @return data
	 * @throws IllegalStateException buffer empty
	 */
	public byte get() {
		// get current position
		int size = _size;
		byte[] buffer = _buffer;
		
		// check size
		if (size == 0) {
			throw new IllegalStateException("buffer empty");
		}

		// retrieve from read position
		int posRead = _posRead;
		byte data = buffer[posRead];
		_size = --size;
		_posRead = (posRead + 1) % buffer.length;
		
		return data;
	}
	
	/**
	 * Reads the specified number of values from the buffer.
	 * @param data data
	 * @param index start
	 * @param count number of bytes
	 * @throws IllegalArgumentException data null - or - index and/or count out of range
	 * @throws IllegalStateException buffer empty
	 */
	public void get(byte[] data, int index, int count) {
		// check arguments
		if (data == null) {
			throw new IllegalArgumentException("data is null");
		}
		if ((index < 0) || (count < 0)) {
			// parameter out of range
			throw new IllegalArgumentException("parameter out of range");
		}
		if ((index + count) > data.length) {
			// parameter out of range
			throw new IllegalArgumentException("parameter out of range");
		}
		
		// check size
		if (count > _size) {
			// buffer empty
			throw new IllegalStateException("buffer empty");
		}
		
		// copy all data from the buffer
		byte[] buffer = _buffer;
		for (int i = 0; i < count; i++) {
			// read from buffer to data
			int posRead = _posRead;
			data[index + i] = buffer[posRead];
			_size--;
			_posRead = (posRead + 1) % buffer.length;
		}
	}

	/**
	 * Skips the specified number of bytes.
	 * @param count number of bytes
	 * @throws IllegalArgumentException count out of range
	 */
	public void skip(int count) {
		if (count < 0) {
			throw new IllegalArgumentException("count out of range");
		}
		if (count > _size) {
			throw new IllegalArgumentException("count out of range");
		}
		 
		_size = _size - count;
		// Only the read position moves; skipped bytes are left in the array until they are
		// overwritten.
		_posRead = (_posRead + count) % _buffer.length;
	}
	
	/**
	 * Copies the specified number of values into a new buffer without removing them.
	 * @param count number of bytes
	 * @return buffer holding the copied values
	 * @throws IllegalArgumentException count out of range
	 */
	public BaseBuffer peek(int count) {
		if (count <= 0 || count > _size) {
			throw new IllegalArgumentException("count out of range");
		}

		BaseBuffer copy = new BaseBuffer(count);
		for (int i = 0; i < count; i++) {
			copy.put(_buffer[(_posRead + i) % _buffer.length]);
		}
		return copy;
	}

	/**
	 * Gets the capacity of the buffer.
	 * @return capacity
	 */
	public int getCapacity() {
		return _buffer.length;
	}
	
	/**
	 * Gets the current size.
	 * @return current size
	 */
	public int getSize() {
		return _size;
	}
}
