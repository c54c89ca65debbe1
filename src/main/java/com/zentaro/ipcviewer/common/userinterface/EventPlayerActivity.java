/*
 * Plays one recorded event from a URL passed in the intent extras. Cloud URLs use a timeline
 * player and other URLs a plain GStreamer player. A player is built in onResume and disposed in
 * onPause, so each return to the screen starts playback anew. Player state reports go through
 * updateListener onto the UI thread, where they drive the loading bar, the play/stop button icon
 * and the restart flag that the button reads.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.codec.PlayerBase;
import com.zentaro.ipcviewer.common.codec.PlayerFactory;
import com.zentaro.ipcviewer.common.codec.PlayerGStreamer;
import com.zentaro.ipcviewer.common.codec.TimelineGStreamer;
import com.zentaro.ipcviewer.common.delegates.OnStreamUpdate;

public class EventPlayerActivity extends BaseActivity {
	private ImageButton _eventButton;
	private ProgressBar _loadingIndicator;

	private RelativeLayout _uiPlayerView;

	private PlayerBase _player;
	private String _url;
	private boolean _isCloudUrl;
	private String _viewTitle;
	private Handler _hdl;
	/**
	 * Mirrors the last state reported to updateListener and is also set true as soon as a player
	 * is built; the button click reads it to choose between pause and play.
	 */
	private boolean _isPlaying;
	/**
	 * Set on end of stream; the next button press rebuilds the player instead of resuming it.
	 */
	private boolean _restart;

	/**
	 * Intent extra keys a caller uses to pass the event URL, whether it is a cloud URL (default
	 * false), and the header title.
	 */
	public static final String EXTRA_URL = "eventURL";
	public static final String EXTRA_IS_CLOUD_URL = "isCloudUrl";
	public static final String EXTRA_HEADER_TEXT = "eventHeaderText";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);

		// The screen's layout is inflated into the content frame found above rather than set with
		// setContentView, so the surrounding frame stays in place.
		getLayoutInflater().inflate(R.layout.activity_event_player_view, frameLayout);

		this._uiPlayerView = (RelativeLayout) findViewById(R.id.eventPlayerContainer);
		this._loadingIndicator = (ProgressBar) findViewById(R.id.timelineLoadingBar);
		// The bar stays visible until the first state report arrives from a player.
		startLoadingBar(true);

		this._eventButton = (ImageButton) findViewById(R.id.eventButton);
		this._eventButton.setOnClickListener(eventButtonClicked);

		Bundle extras = getIntent().getExtras();
		this._url = extras.getString(EXTRA_URL);

		this._isCloudUrl = getIntent().getBooleanExtra(EXTRA_IS_CLOUD_URL, false);
		this._viewTitle = extras.getString(EXTRA_HEADER_TEXT);

		// Created on the main thread and handed to each player built in startPlayer.
		this._hdl = new Handler();
		this._isPlaying = false;
	}

	public void onResume() {
		super.onResume();
		// On devices where the GStreamer player can't run, an error is shown and the activity
		// closes instead of building a player.
		if (PlayerFactory.isGstreamerNotCompatible()) {
			ErrorHelper.reportErrorAndClose(this, R.string.Stream_Error_Title, R.string.Stream_NotSupported_Device, "");
		} else {
			startPlayer();
		}
		setTitle(_viewTitle);
	}

	public void onPause() {
		super.onPause();

		// The player is released on every pause and rebuilt by onResume; clearing the field also
		// keeps the restart path from disposing it a second time.
		if ( _player != null ) {
			_player.dispose();
			_player = null;
		}
	}

	OnStreamUpdate updateListener = new OnStreamUpdate() {
		public void onUpdatePlayingState(final int state) {
			// View updates are posted to the UI thread; any state report, whatever its value,
			// hides the loading bar.
			runOnUiThread(new Runnable() {
				public void run() {
					startLoadingBar(false);
					if (state == PlayerBase.STATE_PAUSED) {
						EventPlayerActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								_isPlaying = false;
								_eventButton.setImageResource(R.drawable.timeplaybutton);
							}
						});
					} else if (state == PlayerBase.STATE_PLAYING) {
						EventPlayerActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								_isPlaying = true;
								_eventButton.setImageResource(R.drawable.timestopbutton);
							}
						});
					} else if (state == PlayerBase.STATE_EOS) {
						// End of stream changes neither the icon nor _isPlaying; it only flags
						// that the next press must rebuild the player.
						Log.i("EventPlayer", "EOS");
						_restart = true;
					}
				}
			});
		}

		// Position updates are ignored; this screen shows no progress.
		public void onUpdateMillis(int millisPos, int millisDuration) {
		}
	};

	private View.OnClickListener eventButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// after end of stream the player is recreated from scratch
			if (_restart) {
				_restart = false;
				if (_player != null) { 
				_player.dispose();
					_player = null;
				}
				startPlayer();
				return;
			}
			if (_isPlaying) {
				// The new state is reported right after the call, so the icon and _isPlaying
				// switch at once without waiting for the player's own report.
				_player.pause();
				updateListener.onUpdatePlayingState(PlayerBase.STATE_PAUSED);
			} else {
				_player.play();
				updateListener.onUpdatePlayingState(PlayerBase.STATE_PLAYING);
			}
		}
	};

	private void startLoadingBar(boolean on) {
		_loadingIndicator.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
	}

	private void startPlayer() {
		try {
			// Both player kinds draw into _uiPlayerView and post through the same handler.
			if (this._isCloudUrl) {
				_player = new TimelineGStreamer(this, this._hdl, this._uiPlayerView, this._url);
			} else {
				_player = new PlayerGStreamer(this, this._hdl, this._uiPlayerView, this._url);
			}
			_player.setUpdateListener(updateListener);
			// Playback is taken to be running once the player is constructed, so the first press
			// pauses.
			_isPlaying = true;
		} catch (Exception e) {
			// Any failure while building the player shows a stream error and closes the screen.
			ErrorHelper.reportErrorAndClose(this, R.string.Stream_Error_Title, R.string.Stream_Error, "");
		}
	}
}
