package com.zentaro.ipcviewer.common.codec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the camera's audio, 8 kHz mono unsigned 8-bit samples as play_sound.cgi uses them, through
 * an AudioTrack. It starts muted; samples that arrive while muted are dropped.
 */
public class SoundPlayer {

	private static final int SAMPLERATE = 8000;

	private AudioTrack _track;
	/**
	 * True while sound is on; addSamples drops everything while it is false.
	 */
	private boolean _status;

	public SoundPlayer() {
		// At least one second of audio (8000 one-byte samples), even when the platform minimum is
		// smaller.
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT), SAMPLERATE);
		_track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STREAM);
		_status = false;
	}

	/**
	 * Queues the samples without blocking the stream; what does not fit into the buffer is dropped.
	 */
	public synchronized void addSamples(byte[] data, int offset, int length) {
		if(!_status || _track == null)
			return;
		// Returns at once; samples beyond the free buffer space are not written. This write mode
		// needs API 23.
		_track.write(data, offset, length, AudioTrack.WRITE_NON_BLOCKING);
	}

	/**
	 * Switches the sound on or off.
	 */
	public synchronized void setStatus(boolean enabled) {
		_status = enabled;
		if(_track == null)
			return;
		if(enabled) {
			_track.play();
		} else {
			// Pausing before flush matters, because flush only discards data while the track is
			// paused or stopped. Old samples are then not heard when sound is turned on again.
			_track.pause();
			_track.flush();
		}
	}

	public synchronized void close() {
		_status = false;
		if(_track != null) {
			_track.release();
			// After release the track is null, so later calls do nothing.
			_track = null;
		}
	}
}
