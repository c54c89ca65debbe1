// Stand-in for the IP camera's ASF stream encoder (videostream.asf, recorded files): writes a
// broadcast ASF stream of JPEG frames (video stream 1) and 8 kHz mono unsigned 8-bit PCM (audio
// stream 2) in the fixed layout that codec/AsfParser reads.
package com.zentaro.ipcviewer.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes the header, file properties, one or two stream properties and data objects once, then
 * one packet of fixed size per media object fragment, the last fragment filled up with padding.
 */
class AsfWriter {
	static final int PACKET_SIZE = 4096;
	static final int STREAM_VIDEO = 1;
	static final int STREAM_AUDIO = 2;

	private static final String GUID_HEADER = "75b22630-668e-11cf-a6d9-00aa0062ce6c";
	private static final String GUID_FILE_PROPERTIES = "8cabdca1-a947-11cf-8ee4-00c00c205365";
	private static final String GUID_STREAM_PROPERTIES = "b7dc0791-a9b7-11cf-8ee6-00c00c205365";
	private static final String GUID_DATA = "75b22636-668e-11cf-a6d9-00aa0062ce6c";
	private static final String GUID_VIDEO_MEDIA = "bc19efc0-5b4d-11cf-a8fd-00805f5c442b";
	private static final String GUID_AUDIO_MEDIA = "f8699e40-5b4d-11cf-a8fd-00805f5c442b";
	private static final String GUID_NO_ERROR_CORRECTION = "20fb5700-5b55-11cf-a8fd-00805f5c442b";
	private static final String GUID_FILE_ID = "5ca1ab1e-0000-4000-8000-0000000000a5";
	// wire byte i holds text byte ORDER[i]: the first three GUID fields are little-endian
	private static final int[] ORDER = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};

	private final OutputStream _out;
	private final byte[] _packet = new byte[PACKET_SIZE];
	private final int[] _objectNumbers = new int[3];

	AsfWriter(OutputStream out) {
		_out = out;
	}

	void writeHeader(int width, int height, boolean withAudio) throws IOException {
		// file properties: broadcast flag set, min = max packet size
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		guid(file, GUID_FILE_ID);
		qword(file, 0);
		qword(file, (System.currentTimeMillis() + 11644473600000L) * 10000L);
		qword(file, 0);
		qword(file, 0);
		qword(file, 0);
		qword(file, 0);
		dword(file, 1);
		dword(file, PACKET_SIZE);
		dword(file, PACKET_SIZE);
		dword(file, 2000000);

		// video: encoded image size, then a BITMAPINFOHEADER for MJPG
		ByteArrayOutputStream video = new ByteArrayOutputStream();
		dword(video, width);
		dword(video, height);
		video.write(2);
		word(video, 40);
		dword(video, 40);
		dword(video, width);
		dword(video, height);
		word(video, 1);
		word(video, 24);
		video.write('M');
		video.write('J');
		video.write('P');
		video.write('G');
		dword(video, width * height * 3);
		qword(video, 0);
		qword(video, 0);

		// audio: WAVEFORMATEX, PCM mono 8000 Hz 8 bit
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		word(audio, 1);
		word(audio, 1);
		dword(audio, 8000);
		dword(audio, 8000);
		word(audio, 1);
		word(audio, 8);
		word(audio, 0);

		ByteArrayOutputStream children = new ByteArrayOutputStream();
		children.write(object(GUID_FILE_PROPERTIES, file.toByteArray()));
		children.write(object(GUID_STREAM_PROPERTIES, streamProperties(GUID_VIDEO_MEDIA, STREAM_VIDEO, video.toByteArray())));
		if(withAudio) {
			children.write(object(GUID_STREAM_PROPERTIES, streamProperties(GUID_AUDIO_MEDIA, STREAM_AUDIO, audio.toByteArray())));
		}

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		guid(header, GUID_HEADER);
		qword(header, 30 + children.size());
		dword(header, withAudio ? 3 : 2);
		header.write(1);
		header.write(2);
		children.writeTo(header);

		// data object of exactly 50 bytes with an unknown (0) packet count
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		guid(data, GUID_FILE_ID);
		qword(data, 0);
		word(data, 0x0101);
		header.write(object(GUID_DATA, data.toByteArray()));

		header.writeTo(_out);
	}

	/**
	 * Writes one media object (a JPEG frame or a block of audio samples) as as many packets as it
	 * needs.
	 */
	void writeObject(int stream, byte[] data, int timeMs) throws IOException {
		final int room = PACKET_SIZE - 13 - 18;
		final int number = _objectNumbers[stream]++;
		for(int offset = 0; offset < data.length; offset += room) {
			int length = Math.min(room, data.length - offset);
			int padding = room - length;
			int p = 0;

			// packet header: ECC present (2 bytes), single payload, WORD padding length
			_packet[p++] = (byte)0x82;
			_packet[p++] = 0;
			_packet[p++] = 0;
			_packet[p++] = 0x10;
			_packet[p++] = 0x7d;
			p = put(_packet, p, padding, 2);
			p = put(_packet, p, timeMs, 4);
			p = put(_packet, p, 0, 2);

			// payload header: stream (key frame bit for video), object number, offset, 8 bytes of
			// replicated data holding object size and presentation time
			_packet[p++] = (byte)((stream == STREAM_VIDEO) ? (0x80 | stream) : stream);
			p = put(_packet, p, number, 4);
			p = put(_packet, p, offset, 4);
			_packet[p++] = 8;
			p = put(_packet, p, data.length, 4);
			p = put(_packet, p, timeMs, 4);

			System.arraycopy(data, offset, _packet, p, length);
			Arrays.fill(_packet, p + length, p + length + padding, (byte)0);
			_out.write(_packet);
		}
	}

	private static byte[] streamProperties(String type, int stream, byte[] typeSpecific) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		guid(b, type);
		guid(b, GUID_NO_ERROR_CORRECTION);
		qword(b, 0);
		dword(b, typeSpecific.length);
		dword(b, 0);
		word(b, stream);
		dword(b, 0);
		b.write(typeSpecific);
		return b.toByteArray();
	}

	private static byte[] object(String guid, byte[] body) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		guid(b, guid);
		qword(b, 24 + body.length);
		b.write(body);
		return b.toByteArray();
	}

	private static int put(byte[] target, int position, long value, int count) {
		for(int i = 0; i < count; i++) {
			target[position++] = (byte)(value >> (8 * i));
		}
		return position;
	}

	private static void guid(ByteArrayOutputStream b, String guid) {
		String hex = guid.replace("-", "");
		for(int i = 0; i < 16; i++) {
			b.write(Integer.parseInt(hex.substring(ORDER[i] * 2, ORDER[i] * 2 + 2), 16));
		}
	}

	private static void word(ByteArrayOutputStream b, long value) {
		byte[] t = new byte[2];
		put(t, 0, value, 2);
		b.write(t, 0, 2);
	}

	private static void dword(ByteArrayOutputStream b, long value) {
		byte[] t = new byte[4];
		put(t, 0, value, 4);
		b.write(t, 0, 4);
	}

	private static void qword(ByteArrayOutputStream b, long value) {
		byte[] t = new byte[8];
		put(t, 0, value, 8);
		b.write(t, 0, 8);
	}
}
