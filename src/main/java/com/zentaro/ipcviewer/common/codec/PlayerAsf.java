/*
 * Shows a camera's ASF stream as a series of still images in an ImageView and plays its audio. The
 * constructor puts the view in the container and fixes the stream URL. play() creates a parser, a
 * SoundPlayer and an AsfReceiverConnection, whose bytes reach the parser through receiverEvent.
 * Completed AsfEvents come back through parserEvent, which decodes video frames into bitmaps and
 * queues audio samples. A closed connection is reopened after 50 ms, but pause() and dispose()
 * null the connection, so no reopening follows.
 */
package com.zentaro.ipcviewer.common.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.delegates.OnStreamUpdate;

import java.util.Hashtable;

public class PlayerAsf extends PlayerBase {
	private ImageView _mainView;
	private SoundPlayer _ply;
	private byte[] _lastBlob;
	private Bitmap _lastImage;
	private String _url;
	private AsfReceiverConnection _conStream;
	private AsfParser _parser;
	private Handler _hdl;
	
	public PlayerAsf(final Context context, Handler handler, final RelativeLayout viewContainer, Connection con, final int resolution) throws Exception {
		
		// Any null argument or a negative resolution ends here, since throwing null raises a
		// NullPointerException.
		if(context == null
		|| handler == null
		|| viewContainer == null
		|| con == null
		|| resolution < 0
		) throw null;
		
		_mainView = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		_mainView.setLayoutParams(layoutParams);
		_mainView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		if(viewContainer.getChildCount() > 0) viewContainer.removeAllViews();
		viewContainer.addView(_mainView);
		
		Hashtable<String, String> options = new Hashtable<String, String>(){
			private static final long serialVersionUID = 1L;
		{
			put("resolution", Integer.toString(resolution));
			put("poutsup", "1");
		}};
		
		// The URL is built once, and every play() and reconnect reuses it.
		_url = con.buildRequest("videostream.asf", options, null, null).getUrl();
		_hdl = handler;
	}
	
	/**
	 * The old connection is cancelled before the new one starts, because both would deliver into
	 * the shared _parser field.
	 */
	private void updateData() {
		// dispose old objects
		if(_conStream != null) _conStream.cancel();
		
		// create new objects
		_parser = new AsfParser(parserEvent);
		_ply = new SoundPlayer();
		_conStream = new AsfReceiverConnection(_url, _hdl, receiverEvent);
	}

	@Override
	public void play() {
		updateData();
	}

	@Override
	public void pause() {
		dispose();
	}
	
	@Override
	public void doAudio(boolean enable) {
		if(_ply != null)
			_ply.setStatus(enable);
	}

	@Override
	public void dispose() {
		if(_ply != null) {
			_ply.close(); // dispose
			_ply = null;
		}
		if(_conStream != null) {
			_conStream.cancel();
			_conStream = null;
		}
	}

	/****************************************
	 * DELEGATES
	 */
	
	private AsfReceiverDelegate receiverEvent = new AsfReceiverDelegate() {
		@Override
		public void onData(byte[] dt, int offset, int len) throws Exception {
			_parser.insert(dt, offset, len);
			_parser.process();
		}
		
		@Override
		public void onClosed() {
			// A null connection means dispose() has run, so a stream that closes after pause is
			// not reopened.
			if(_conStream == null) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			_conStream.cancel();
			// Reopens the same URL with this delegate, and resets the parser so leftover bytes
			// from the old stream are not joined to the new one.
			_conStream = new AsfReceiverConnection(_url, _hdl, this);
			_parser.reset();
		}

		@Override
		public void onError(String exMessage) {
			if(_conStream == null) return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			_conStream.cancel();
			_parser.reset();
			Log.v("ASFPlayer", "Exception 42 occured. Closing stream");
		}	
	};
	
	private CompletionDelegate parserEvent = new CompletionDelegate() {
		@Override
		public void onCompleted(Object objEvent) {
			AsfEvent ev = (AsfEvent)objEvent;
			if(ev.getVideoFrameData() != null && ev.getVideoFrameLength() > 0) {
				_lastBlob = ev.getVideoFrameData().clone();
				try {
					// Any decoding exception is swallowed, which leaves the previous image on
					// screen.
					_lastImage = BitmapFactory.decodeByteArray(_lastBlob, 0, _lastBlob.length);
					_mainView.setImageBitmap(_lastImage);
				} catch (Exception e) {
				}
			}
			if(ev.getAudioFrameData() != null && ev.getAudioFrameLength() > 0) {
				// Audio is queued only between play() and dispose(); outside that span _ply is
				// null and the samples are dropped.
				if(_ply != null)
					_ply.addSamples(ev.getAudioFrameData(), 0, ev.getAudioFrameLength());
			}
		}
	};

	@Override
	public void setUpdateListener(OnStreamUpdate listener) {}
}
