/*
 * Plays seekable media through native GStreamer code on a GStreamerSurfaceView, with the URI
 * chosen after the native side is ready. Construction initialises GStreamer, makes the surface
 * view the container's only child and calls nativeInit with no URI. When native code calls
 * onGStreamerInitialized, _isInitialized becomes true and any start URL is set and played;
 * startUrl does the same later. Native callbacks report position and duration, pipeline state
 * names and media size. The first two go to the OnStreamUpdate listener, and the last resizes the
 * view through the handler.
 */
package com.zentaro.ipcviewer.common.codec;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentaro.ipcviewer.common.delegates.OnStreamUpdate;
import com.zentaro.ipcviewer.common.userinterface.GStreamerSurfaceView;

import org.freedesktop.gstreamer.GStreamer;

public class TimelineGStreamer extends PlayerBase implements SurfaceHolder.Callback {
	private GStreamerSurfaceView _mainView; 
	private RelativeLayout _viewContainer;
	/**
	 * The handler whose thread runs the layout requests that runOnUiThread posts.
	 */
	private Handler _uiHandler;
	private String mediaUri;
	private OnStreamUpdate _updateDelegate;
	private Context _context;
	private String _urlAtStart;
	private boolean _isInitialized;
	
	/**
	 * The last values received by setCurrentPosition, in the units passed on to onUpdateMillis.
	 */
	private int _duration;
	private int _position;
	private int _desiredPosition;
	
	static {
		System.loadLibrary("gstreamer_android");
		System.loadLibrary("tutorial-5");
		nativeClassInit();
	}
	
	private native static boolean nativeClassInit();
	private native void nativeInit();
	private native void nativeFinalize();
	private native void nativePlay();
	private native void nativePause();
	private native void nativeSurfaceInit(Object surface); // init surface
	private native void nativeSurfaceFinalize(); // destroy surface
	private native void nativeSetUri(String uri);
	private native void nativeSetPosition(int milliseconds);
	private native void nativeOverlayExpose();
	
	private long native_custom_data;      // Native code will use this to keep private data
	
	private boolean is_playing_desired;   // Whether the user asked to go to PLAYING
	
	public TimelineGStreamer(Context context, Handler handler, RelativeLayout viewContainer) throws Exception {
		if(context == null
		|| handler == null
		|| viewContainer == null
		) throw null;
		// With no start URL, playback begins only when startUrl is called.
		sharedInit(context, handler, viewContainer, null);
	}
	
	public TimelineGStreamer(Context context, Handler handler, RelativeLayout viewContainer, String urlAtStart) throws Exception {
		if(context == null
		|| handler == null
		|| viewContainer == null
		|| urlAtStart == null
		) throw null;
		
		sharedInit(context, handler, viewContainer, urlAtStart);
	}
	
	private void sharedInit(Context context, Handler handler, RelativeLayout viewContainer, String urlAtStart) throws Exception {
		GStreamer.init(context);
		
		// save handler 
		_uiHandler = handler;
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
		// Cleared before nativeInit, so it becomes true only through the native
		// onGStreamerInitialized callback.
		_isInitialized = false;
		initialize();
		_urlAtStart = urlAtStart;
	}
	
	@Override
	public void setUpdateListener(OnStreamUpdate listener) {
		if(listener == null) throw null;
		_updateDelegate = listener;
	}
	
	private void initialize() {
		// Initialize our native code
		nativeInit(); 
	}
	protected void onDestroy() {
		dispose();
	}
	
 	// Called from native code
	private void setCurrentPosition(final int position, final int duration) {
		// Runs on whatever thread native code calls from; unlike onMediaSizeChanged, nothing is
		// posted to the handler, so the listener is also called on that thread.
		_position = position;
		_duration = duration;
		
		if(_updateDelegate != null) 
			_updateDelegate.onUpdateMillis(position, duration);
	}
	
	@Override public void play() { 
		nativePlay(); 
	}
	
	@Override public void pause() {
		 nativePause(); 
	}

	private void setMessage(final String message) { }

	// Called from native code once the pipeline is ready; starts the initial URL if one was given.
	private void onGStreamerInitialized() {
		_isInitialized = true;
		
		Log.i ("TimelineGStreamer", "GStreamer initialized!!");
		
		// A null or empty start URL leaves the pipeline idle until startUrl is called.
		if(_urlAtStart != null && _urlAtStart.length() > 0) {
			nativeSetUri(_urlAtStart);
			play();
		}
	}
	
	@Override public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if(holder == null) return;
		Log.d("GStreamer", "Surface changed to format " + format + " width "
				+ width + " height " + height);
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

	/**
	 * Audio cannot be switched in this player, so calls have no effect.
	 */
	@Override
	public void doAudio(boolean enable) {
	}
	
	// Called from native code. This method may be called from any thread, so we
	// have to jump to main thread here.
	private void onMediaSizeChanged(int width, int height) {
		Log.i("GStreamer", "Media size changed to " + width + "x" + height);
		// The media size is stored at once on the calling thread, and only requestLayout is
		// posted, so it runs on the handler's thread.
		final GStreamerSurfaceView gsv = this._mainView;
		gsv.media_width = width;
		gsv.media_height = height;
		runOnUiThread(new Runnable() {
			public void run() {
				gsv.requestLayout();
			}
		});
	}
	
	private void runOnUiThread(Runnable r) {
		// The runnable runs on the handler's thread, which is the UI thread only if the caller
		// passed a handler for the main looper.
		_uiHandler.post(r);
	}
	
	@Override
	public void dispose() {
		// There is no explicit nativeSurfaceFinalize here; the surface is released only through
		// surfaceDestroyed.
		nativePause();
		_viewContainer.removeAllViews();
		nativeFinalize();
	}
	
	public void reRenderVideoOutput() {
		nativeOverlayExpose();
	}
	
	public boolean isInitialized() {
		return _isInitialized;
	}
	
	public void startUrl(String url) {
		// Null or empty URLs are ignored. isInitialized is not checked here, so callers can test
		// it first.
		if(url != null && url.length() > 0) {
			nativeSetUri(url);
			play();
		}
		
	}
	
	// Called from native code with the new pipeline state name.
	private void stateChanged(String newState) {
		// Unlike PlayerGStreamer there is no try/catch, so a null state name or a listener
		// exception propagates to the native caller.
		if(_updateDelegate != null) {
			if(newState.contains("PAUSED")) _updateDelegate.onUpdatePlayingState(STATE_PAUSED);
			else if(newState.contains("PLAYING")) _updateDelegate.onUpdatePlayingState(STATE_PLAYING);
			else if(newState.contains("EOS")) _updateDelegate.onUpdatePlayingState(STATE_EOS);
		}
	}
}
