/*
 * Streams microphone audio to a camera. startStreaming sets _status and starts a thread that
 * records 8 kHz mono 16-bit PCM. Every two seconds it reads up to 16000 samples, converts them to
 * 8-bit bytes and sends each chunk through a connection from the application's connection factory,
 * and a successful send extends the factory's cache for the camera. doAudio(false) or dispose
 * clears _status, which ends the loop, and releases the recorder; both fields are shared between
 * the caller's thread and the streaming thread.
 */
package com.zentaro.ipcviewer.common.miscellaneous;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.delegates.Disposable;
import com.zentaro.ipcviewer.common.model.Camera;

public class MicrophoneControl implements Disposable{

    //fixed SAMPLERATE used
    private int SAMPLERATE = 8000;
    //fixed channel configuration used
    private static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    //fixed audio format used
    private static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Assigned by the streaming thread so that dispose, called from another thread, can release
     * the active recorder.
     */
    private AudioRecord _recorder;
    /**
     * Loop condition for the streaming thread: set true by startStreaming and false by dispose.
     */
    private boolean _status;
    private Handler _hdl;
    /**
     * Starts as the platform minimum buffer size, then holds the number of samples returned by the
     * last read once streaming runs.
     */
    private int _minBufSize;
    private Camera _camera;

    /**
     * The camera is required because every audio chunk is addressed to it.
     */
    public MicrophoneControl(final Camera camera){
        if(camera==null)
            throw new NullPointerException();
        _camera = camera;
        _hdl = new Handler();
        // Uses the same rate, channel and format constants the recorder is created with.
        _minBufSize = AudioRecord.getMinBufferSize(SAMPLERATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        _status = false;
    }

    /**
     * on status change
     * @param status
     */
    public void doAudio(boolean status)
    {
        // Each true call starts another streaming thread; false stops streaming and releases the
        // recorder.
        if(status)
            startStreaming();
        else
            dispose();
    }

    /**
     * startStreaming starts a background thread which reads microphone data with an AudioRecord instance
     * until _status is false, converts it with prepareRecordBuffer() to a byte[]
     * and sends it to the decoder as play sound request
     */
    public void startStreaming() {
        _status = true;

        Thread streamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord recorder = null;
                try{
                    // The buffer of SAMPLERATE * 2 * 2 = 32000 bytes holds two seconds of 16-bit
                    // mono audio at 8000 Hz, matching the two-second read cycle.
                    recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                            SAMPLERATE, CHANNEL_CONFIG, AUDIO_FORMAT,
                            SAMPLERATE * 2 * 2);
                    _recorder = recorder;
                    _recorder.startRecording();
                    // 16000 shorts equal two seconds of samples at 8000 Hz.
                    int recordBufferSize = SAMPLERATE * 2;
                    final short buffer[] = new short[recordBufferSize];
                    //Loop until _status is false
                    while (_status){
                        // Sleeping before each read lets about two seconds of audio collect in the
                        // recorder's buffer.
                        Thread.sleep(2000);
                        // read returns the number of shorts read, or a negative error code, which
                        // the check below skips.
                        _minBufSize = _recorder.read(buffer, 0, recordBufferSize);
                        // Only positive counts are converted and sent, and only that many samples
                        // of the buffer are used.
                        if(_minBufSize > 0){
                            //preparing microphone buffer for transport
                            final byte bufferSend[] = prepareRecordBuffer(buffer, _minBufSize);
                            //streaming out
                            ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion(){
                                @Override
                                public void onCompleted(String errorDescription, final Connection connection){
                                    // A connection error drops this chunk; the loop continues with
                                    // the next one.
                                    if( errorDescription != null && errorDescription.length() > 0 ) {
                                        return;
                                    }
                                    // The converted bytes are sent as a play-sound request to the
                                    // camera.
                                    connection.queryPlaySound(_hdl, bufferSend, new CompletionDelegate() {
                                        @Override
                                        public void onCompleted(Object any) {
                                            // Only a SUCCESSFUL response extends the connection
                                            // cache for the camera.
                                            if(((ConnectionBaseResponse) any).getStatus() == ConnectionStatus.SUCCESSFUL)
                                                ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
                                        }
                                    });
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a failed recorder creation or read, ends this
                    // streaming thread after printing its stack trace.
                    e.printStackTrace();
                } finally {
                    // The local reference is released here as well, so the recorder is freed when
                    // the thread exits for any reason.
                    if(recorder != null){
                        recorder.release();
                    }
                }
            }
        });
        // Runs the capture loop off the calling thread; the thread ends once _status is false.
        streamThread.start();
    }

    /**
     * prepareRecordBuffer
     * convert 16 bit samples to 8 bit values offset by 127
     * @param input recordBuffer
     * @param bufferSize number of samples
     * @return converted samples
     */
    private byte[] prepareRecordBuffer(short[] input, int bufferSize) {
        // One output byte per input sample, so a 16000-sample read becomes 16000 bytes.
        byte[] out = new byte[bufferSize];
        for (int i = 0; i < bufferSize; i++) {
            // Integer division truncates toward zero: a sample of 1000 gives 1000 / 256 = 3, plus
            // 127 = 130, and -1000 gives -3 + 127 = 124.
            out[i] = (byte) ( (input[i])/256 + 127 );
        }
        return out;
    }

    /**
     * release recorder and set status to false
     */
    @Override
    public void dispose(){
        // Clearing the flag first ends the streaming loop at its next check.
        _status = false;
        if(_recorder!=null){
            // Releases whichever recorder the streaming thread last stored.
            _recorder.release();
        }
    }
}
