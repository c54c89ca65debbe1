/*
 * Plays a stream through native GStreamer code that draws onto a GStreamerSurfaceView.
 * Construction builds or takes the URL, initialises GStreamer, and makes the surface view the
 * container's only child, with this object as its holder callback. It then passes the URL to
 * nativeInit. Native code later calls onGStreamerInitialized, which applies the starting mute
 * state once and plays, and calls stateChanged, which turns state names into STATE_ values for the
 * listener. dispose() pauses and releases the native side before it empties the container.
 */
package com.zentaro.ipcviewer.common.codec;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.delegates.OnStreamUpdate;
import com.zentaro.ipcviewer.common.userinterface.GStreamerSurfaceView;

import java.util.Hashtable;

import org.freedesktop.gstreamer.GStreamer;

public class PlayerGStreamer extends PlayerBase implements SurfaceHolder.Callback {
	private GStreamerSurfaceView _mainView; 
	private RelativeLayout _viewContainer;
	private String _url;
	private OnStreamUpdate _updateDelegate;
	private int _resolution;
	private boolean _muteOnStart;
	
	private boolean _firstTimeInit = true;
	
	static {
		System.loadLibrary("gstreamer_android");
		System.loadLibrary("tutorial-3");
		nativeClassInit();
	}
	
	private native static boolean nativeClassInit();
	private native void nativeInit(String uri);
	private native void nativeFinalize();
	private native void nativePlay();
	private native void nativePause();
	private native void nativeSurfaceInit(Object surface); // init surface
	private native void nativeSurfaceFinalize(); // destroy surface
	private native void nativeMute();
	private native void nativeUnmute();
	
	private long native_custom_data;      // Native code will use this to keep private data
	
	private boolean is_playing_desired;   // Whether the user asked to go to PLAYING
	
	public PlayerGStreamer(Context context, Handler handler, RelativeLayout viewContainer, Connection con, int resolution) throws Exception {
		if(context == null
		|| handler == null
		|| viewContainer == null
		|| con == null
		|| resolution < 0
		) throw null;
		
		// Camera streams start muted, while the URL constructor below starts with sound.
		_muteOnStart = true;
		_resolution = resolution;
		
		Hashtable<String, String> options = new Hashtable<String, String>(){
			private static final long serialVersionUID = 1L;
		{
			put("resolution", Integer.toString(_resolution));
			put("poutsup", "1");
		}};
		
		// Unlike the ASF player, this requests the FLV stream, with the same resolution option.
		_url = con.buildRequest("videostream.flv", options, null, null).getUrl();
		sharedInit(context, handler, viewContainer);
	}
	
	public PlayerGStreamer(Context context, Handler handler, RelativeLayout viewContainer, String url) throws Exception {
		if(context == null
		|| handler == null
		|| viewContainer == null
		|| url == null
		) throw null;
		_muteOnStart = false;
		_url = url;
		sharedInit(context, handler, viewContainer);
	}
	
	/**
	 * GStreamer.init runs first, and nativeInit is called last, after the surface view and its
	 * callback are in place.
	 */
	private void sharedInit(Context context, Handler handler, RelativeLayout viewContainer) throws Exception {
		
		GStreamer.init(context);
		
		// save container view 
		_viewContainer = viewContainer;
		
		// create new surface view 
		_mainView = new GStreamerSurfaceView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		_mainView.setLayoutParams(layoutParams);
		_mainView.getHolder().addCallback(this);
		
		// added new view to parent 
		if(_viewContainer.getChildCount() > 0) _viewContainer.removeAllViews();
		_viewContainer.addView(_mainView);
		initialize();
	}
	
	protected void onDestroy() {
		dispose();
	}
	
	private void initialize() {
		// Initialize our native code
		nativeInit(_url); 
	}

	@Override public void play() {
		nativePlay();
	}
	@Override public void pause() {
		nativePause();
	}
	
	private void setMessage(final String message) {}

	// Called from native code once the pipeline is ready; applies the initial mute state and starts playback.
	private void onGStreamerInitialized() {
		// The starting mute state is applied only on the first initialisation, so a later one
		// keeps whatever doAudio has set.
		if(_firstTimeInit) {
			if(_muteOnStart) nativeMute();
			else nativeUnmute();
			_firstTimeInit = false;
		}
		this.play();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(holder == null) return;
		Log.d("GStreamer", "Surface changed to format " + format + " width "
				+ width + " height " + height);
		// The surface is passed on every change so native code draws into the current surface and
		// size; surfaceCreated only logs, because Android follows it with at least one
		// surfaceChanged.
		nativeSurfaceInit(holder.getSurface());
	}
	
	@Override public void surfaceCreated(SurfaceHolder holder) {
		if(holder == null) return;
		Log.d("GStreamer", "Surface created: " + holder.getSurface());
	}

	@Override public void surfaceDestroyed(SurfaceHolder holder) {
		if(holder == null) return;
		Log.d("GStreamer", "Surface destroyed");
		nativeSurfaceFinalize();
	}

	@Override
	public void doAudio(boolean enable) {
		if(enable) nativeUnmute();
		else nativeMute();
	}
	
	// Called from native code with the new pipeline state name.
	private void stateChanged(String newState) {
		// contains() also matches state names inside longer strings, and PAUSED is tested before
		// PLAYING and EOS. Other states are ignored, and any exception, including one from the
		// listener, is swallowed so it does not reach the native caller.
		try {
			if(_updateDelegate != null) {
				if(newState.contains("PAUSED")) _updateDelegate.onUpdatePlayingState(STATE_PAUSED);
				else if(newState.contains("PLAYING")) _updateDelegate.onUpdatePlayingState(STATE_PLAYING);
				else if(newState.contains("EOS")) _updateDelegate.onUpdatePlayingState(STATE_EOS);
			}
		} catch(Exception e) {
			// nothing
		}
	}
	
	@Override
	public void dispose() {
		// Native playback and the surface are released before the view is removed from the
		// container.
		nativePause();
		nativeSurfaceFinalize();
		nativeFinalize();
		_viewContainer.removeAllViews();
	}

	@Override
	public void setUpdateListener(OnStreamUpdate listener) {
		// Throwing null raises a NullPointerException; until a listener is set, state changes are
		// dropped.
		if(listener == null) throw null;
		_updateDelegate = listener;
	}
	
}
