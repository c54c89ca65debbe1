package com.zentaro.ipcviewer.common.codec;

/**
 * Provides helper methods for parsing asf headers.
 */
public class AsfHelpers {

	/**
	 * Digit 0-15 to its lower-case hex character, used for the high and low nibble of each byte.
	 */
	private static final char CHARACTERS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	/**
	 * Byte i of the GUID goes to text slot INDICES[i]; the first three fields are little-endian,
	 * so bytes 0-3, 4-5 and 6-7 are reversed and bytes 8-15 stay in order.
	 */
	private static final int INDICES[] = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};
	
	private AsfHelpers() {
	}
	
	/**
	 * Parse the next 16 bytes from the specified buffer as guid.
	 * @param buffer buffer
	 * @return guid value - or - empty string if buffer is null or too small
	 */
	public static String readGuid(BaseBuffer buffer) {
		// parameter check
		if (buffer == null) {
			return "";
		}
		
		// check buffer size
		if (buffer.getSize() < 16) {
			return "";
		}
		
		// temp buffer
		String[] parts = new String[16];
		
		// read bytes
		for (int i = 0; i < 16; i++) {
			// next byte
			int b = buffer.get();
			
			// build value
			parts[INDICES[i]] = "" + CHARACTERS[(b & 0xf0) >> 4] + CHARACTERS[(b & 0x0f) >> 0];
		}
		
		// join all parts
		StringBuilder builder = new StringBuilder();
		// Dashes after slots 3, 5, 7 and 9 give the 8-4-4-4-12 digit layout compared against in
		// AsfParser.
		for (int i = 0; i < 16; i++) {
			builder.append(parts[i]);
			if ((i == 3) || (i == 5) || (i == 7) || (i == 9)) {
				builder.append("-");
			}
		}
		
		return builder.toString();
	}

	/**
	 * Parses the next 4 bytes from the specified buffer as unsigned int value.
	 * @param buffer buffer
	 * @return unsigned int value - or - 0 if buffer is null or too small
	 */
	public static long readUnsignedInt(BaseBuffer buffer) {
		// parameter check
		if (buffer == null) {
			return 0;
		}
		
		// check buffer size
		if (buffer.getSize() < 4) {
			return 0;
		}

		long v = 0;

		int b = buffer.get();
		// get() returns a signed byte, so each shifted value is masked to drop sign extension.
		v |= b << 0 & 0x000000ff;

		b = buffer.get();
		v |= b << 8 & 0x0000ff00;

		b = buffer.get();
		v |= b << 16 & 0x00ff0000;

		b = buffer.get();
		// The L mask keeps bit 31 positive in the long; for example, bytes 01 00 00 80 give
		// 0x80000001, not a negative value.
		v |= b << 24 & 0xff000000L;
		
		return v;
	}

	/**
	 * Parses the next 2 bytes from the specified buffer as unsigned short value.
	 * @param buffer buffer
	 * @return unsigned short value - or - 0 if buffer is null or too small
	 */
	public static int readUnsignedShort(BaseBuffer buffer) {
		// parameter check
		if (buffer == null) {
			return 0;
		}
		
		// check buffer size
		if (buffer.getSize() < 2) {
			return 0;
		}

		int v = 0;

		int b = buffer.get();
		// Little-endian: the first byte is the low one, so bytes 34 12 give 0x1234.
		v |= b << 0 & 0x000000ff;

		b = buffer.get();
		v |= b << 8 & 0x0000ff00;
		
		return v;
	}
}
