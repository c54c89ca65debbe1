/*
 * Shows one camera's live stream and its control bar inside a tabbed parent activity. onCreate
 * reads the camera index from the parent's intent, binds the views and keeps the stream area,
 * control bar and error panel hidden. Each onResume resets fullscreen and arrow mode, then asks
 * the connection factory for a connection; the first connection runs a user query and then a
 * status query before the player starts. onPause disposes the player and microphone. Button
 * touches, double taps and arrow commands each get a fresh connection from the factory and report
 * back through completion delegates run on the shared handler.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.codec.PlayerBase;
import com.zentaro.ipcviewer.common.codec.PlayerFactory;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionSnapshotResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatusResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.ArrowControlDelegate;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.delegates.GestureTapDelegate;
import com.zentaro.ipcviewer.common.miscellaneous.GestureControl;
import com.zentaro.ipcviewer.common.miscellaneous.MicrophoneControl;
import com.zentaro.ipcviewer.common.miscellaneous.SnapshotSaver;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;

import java.io.File;
import java.util.Date;

/**
 * Central LiveView.
 */
public class LiveViewActivity extends BaseActivity implements ArrowControlDelegate
{
	/** Unique {@link Intent} extra identifier for camera index. */
	public static final String EXTRA_CAMERAIDX = "c";

	/**
	 * Index into the model's camera list, read from the parent activity's intent in onCreate.
	 */
	private int _cameraIdx;
	private Model _model;
	private Camera _camera;
	private AppCompatActivity _context;

	private ArrowControlView _arrowControlView;

	/**
	 * Handler created in onCreate; every connection request and the toast hide timer post through
	 * it.
	 */
	private Handler _hdl;
	/**
	 * Set once the first status query succeeds, so later resumes skip the user and status queries
	 * and start the player at once.
	 */
	private boolean _statusReceived;

	private RelativeLayout _errorContainer;
	private TextView _errorCameraName;
	private TextView _errorDetails;

	private ImageButton _buttonPhoto;
	private ImageButton _buttonSound;
	private ImageButton _buttonMic;
	private ImageButton _buttonArrowControl;
	/**
	 * Shown only when the camera status reports recording as available.
	 */
	private ImageButton _buttonRecord;
	private ImageButton _buttonFullscreen;
	private ImageButton _buttonFullscreenOff;

	private Animation _bottomUp;
	private Animation _bottomDown;
	private TextView _btnToast;
	private LinearLayout _controlMenu;
	/**
	 * True while the toast label is shown; it decides whether a new message starts the slide-up or
	 * only restarts the 2000 ms hide timer.
	 */
	private boolean _btnToastIsUp;
	/**
	 * Slides the toast label down and clears _btnToastIsUp; _bottomDown's end listener then sets
	 * it to GONE.
	 */
	private Runnable _animationRunnable;

	boolean _stateAudio;
	boolean _stateMic;
	boolean _stateArrowControl;
	/**
	 * Holds whether recording is available, not whether it is running; that is _onOff.
	 */
	boolean _stateRecord;
	/**
	 * Taken from the status response and passed to PlayerFactory, so a resume reuses the value
	 * from the first status.
	 */
	private boolean _isHD;
	boolean _controlMenuHidden;
	private boolean _permissionsGranted;
	/**
	 * Whether the camera is recording now; seeded from the status query and flipped only after a
	 * recording request succeeds.
	 */
	private boolean _onOff;

	private MicrophoneControl _microphoneControl;
	private MediaPlayer _mPlayer;

	private PlayerBase _player;

	private RelativeLayout _liveViewContainer;
	private GestureControl _gesturecontrol;

	/**
	 * Handles the reply to a recording request. On success it flips _onOff and shows the new
	 * record icon and toast; on any other status it reports a stream error. The callback does
	 * nothing once isVisible() is false.
	 */
	CompletionDelegate onRecordingCompleted = new CompletionDelegate()
	{
		public void onCompleted(Object response)
		{
			if ( ! isVisible() )
				return;

			if (((ConnectionBaseResponse)response).getStatus() == ConnectionStatus.SUCCESSFUL)
			{
                ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
				_onOff = !_onOff;
				changeRecordButtonState(_onOff);
			}
			else
			{
				ErrorHelper.reportError(LiveViewActivity.this, R.string.Stream_Error_Title, R.string.Stream_Error, "");
			}
		}
	};


	/**
	 * One touch listener shared by all seven control buttons, chosen by identity. Record and
	 * fullscreen return at once. The photo, sound, mic and arrow branches fall through to the
	 * toast animation on every touch event they get, except when the sound or mic tap finds no
	 * player or the arrow tap finds no arrow view. Returning true consumes each event.
	 */
	View.OnTouchListener doControlButton = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			if (v == _buttonPhoto) {
				// The icon switches on at press; the snapshot is requested and the icon reset only
				// at release.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					_buttonPhoto.setImageResource(R.drawable.symbol_photo_on);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					doPhoto();
					_btnToast.setText(Branding.getString(R.string.StreamLive_Toast_Snapshot));
					_buttonPhoto.setImageResource(R.drawable.symbol_photo_off);
				}
			} else if (v == _buttonSound) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (_player == null)
						return true;

					// Speaker and microphone exclude each other: turning audio on forces the mic
					// off. Both states are then pushed to the player and the microphone control,
					// so neither is left active alone.
					if (_stateAudio) {
						_stateAudio = false;
						_buttonSound.setImageResource(R.drawable.symbol_audio_off);
						_btnToast.setText(Branding.getString(R.string.StreamLive_Toast_AudioOff));
					} else {
						_stateAudio = true;
						_buttonSound.setImageResource(R.drawable.symbol_audio_on);
						_stateMic = false;
						_buttonMic.setImageResource(R.drawable.symbol_mic_off);
						_btnToast.setText(Branding.getString(R.string.StreamLive_Toast_AudioOn));
					}
					_player.doAudio(_stateAudio);
					_microphoneControl.doAudio(_stateMic);
				}
			} else if (v == _buttonMic) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (_player == null)
						return true;

					// Mirror of the sound branch: turning the mic on forces speaker audio off.
					if (_stateMic) {
						_stateMic = false;
						_buttonMic.setImageResource(R.drawable.symbol_mic_off);
						_btnToast.setText(Branding.getString(R.string.StreamLive_Toast_MicrophoneOff));
					} else {
						_stateMic = true;
						_buttonMic.setImageResource(R.drawable.symbol_mic_on);
						_stateAudio = false;
						_buttonSound.setImageResource(R.drawable.symbol_audio_off);
						_btnToast.setText(Branding.getString(R.string.StreamLive_Toast_MicrophoneOn));
					}
					_player.doAudio(_stateAudio);
					_microphoneControl.doAudio(_stateMic);
				}
			} else if (v == _buttonArrowControl) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (_arrowControlView == null)
						return true;

					// While the arrow pad is visible, gesture control is switched off, so swipes
					// on the stream and arrow presses don't both send commands.
					if (_stateArrowControl) {
						_gesturecontrol.setActive(true);
						_stateArrowControl = false;
						_btnToast.setText(Branding.getString(R.string.StreamLive_Toast_ControlHeadOff));
						_buttonArrowControl.setImageResource(R.drawable.symbol_control_off);
						_arrowControlView.setVisibility(View.INVISIBLE);
					} else {
						_gesturecontrol.setActive(false);
						_stateArrowControl = true;
						_btnToast.setText(Branding.getString(R.string.StreamLive_Toast_ControlHeadOn));
						_buttonArrowControl.setImageResource(R.drawable.symbol_control_on);
						_arrowControlView.setVisibility(View.VISIBLE);
						_arrowControlView.requestLayout();
					}
				}
			} else if (v == _buttonRecord) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Asks for the opposite of the known state (!_onOff); _onOff itself changes
                    // only in onRecordingCompleted when the camera confirms success.
                    ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {

						@Override
						public void onCompleted(String error, Connection connection) {
							if ( ! isVisible() )
								return;

							if (error != null && error.length() > 0) {
								ErrorHelper.reportError(LiveViewActivity.this, R.string.Stream_Error_Title, R.string.Status_Unknown, error);
								return;
							}
							connection.queryRecording(_hdl, onRecordingCompleted, ! _onOff);
						}
					});
				}
				return true;
			} else if (v == _buttonFullscreen || v == _buttonFullscreenOff) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					changeControlMenuVisibility();
				}
				return true;
			}

			// Shows the toast for 2000 ms after the last touch: if it is already up, the pending
			// hide is removed and posted again, so quick presses keep it visible.
			if (!_btnToastIsUp) {
				_btnToast.startAnimation(_bottomUp);
				_btnToastIsUp = true;
				_hdl.postDelayed(_animationRunnable, 2000);
			} else {
				_hdl.removeCallbacks(_animationRunnable);
				_hdl.postDelayed(_animationRunnable, 2000);
			}

			return true;
		}
	};

	/**
	 * On a successful snapshot reply, passes the blob to savePhoto; a failed reply is dropped with
	 * no message.
	 */
	CompletionDelegate snapshotReceived = new CompletionDelegate(){
		public void onCompleted(Object response)
		{
			if ( ! isVisible() )
				return;

			if (((ConnectionBaseResponse)response).getStatus() == ConnectionStatus.SUCCESSFUL)
			{
                ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
				ConnectionSnapshotResponse connectionResponse = (ConnectionSnapshotResponse)response;
				savePhoto(connectionResponse.getBlob());
			}
		}
	};

	CompletionDelegate blank = new CompletionDelegate()
	{
		@Override
		public void onCompleted(Object response) {

		}
	};

	/**
	 * Result handler for arrow commands; only a successful reply has an effect, the extendCache
	 * call for this camera.
	 */
	CompletionDelegate onCommandCompleted = new CompletionDelegate()
	{
		public void onCompleted(Object response)
		{
			if (((ConnectionBaseResponse)response).getStatus() == ConnectionStatus.SUCCESSFUL)
			{
                ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
			}
		}
	};

	/**
	 * Routes every touch on the stream area into the gesture detector and consumes it, so a double
	 * tap reaches gestureTap.
	 */
	View.OnTouchListener liveViewTouched = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			_gesturecontrol.getGestureDetector().onTouchEvent(motionEvent);
			return true;
		}
	};

	GestureTapDelegate gestureTap = new GestureTapDelegate()
	{
		public void doubleTap()
		{
			changeControlMenuVisibility();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_live_view);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The extras come from the parent's intent, not this activity's own; if the extra is
		// absent, getInt yields 0, the first camera.
		Bundle extras = getParent().getIntent().getExtras();
		_cameraIdx = extras.getInt(EXTRA_CAMERAIDX);

		_model = ApplicationEx.getApplication().getModel();
		
		_camera = _model.getCameras().get(_cameraIdx);
		_hdl = new Handler();
		_statusReceived = false;

		_context = this;

		_onOff = false;
		_arrowControlView = (ArrowControlView)findViewById(R.id.arrowControlView);
		// The arrow pad starts hidden; this activity is its listener, so pad presses arrive in
		// doCommand.
		_arrowControlView.setVisibility(View.INVISIBLE);
		_arrowControlView.setControlListener(this);

		_errorContainer = (RelativeLayout)findViewById(R.id.errorContainer);		
		_errorCameraName = (TextView)findViewById(R.id.errorCameraName);
		_errorDetails = (TextView)findViewById(R.id.errorDetails);
                
        _buttonPhoto = (ImageButton)findViewById(R.id.buttonPhoto);
        _buttonSound = (ImageButton)findViewById(R.id.buttonSound);
        _buttonMic = (ImageButton)findViewById(R.id.buttonMic);
        _buttonArrowControl = (ImageButton)findViewById(R.id.buttonArrowControl);
        _buttonRecord = (ImageButton)findViewById(R.id.buttonRecord);
        _buttonFullscreen = (ImageButton)findViewById(R.id.buttonFullscreen);
        _buttonFullscreenOff = (ImageButton)findViewById(R.id.buttonFullscreenOff);
        _controlMenu = (LinearLayout)findViewById(R.id.controlMenu);
        _btnToast = (TextView)findViewById(R.id.btnToast);
        _btnToastIsUp = false;

        _animationRunnable = new Runnable() {
        	public void run() {
        		_btnToast.startAnimation(_bottomDown);
        		_btnToastIsUp = false;
        	}
        };
		
        // The slide-up listener makes the label visible when the animation starts, and the
        // slide-down listener hides it with GONE when it ends.
        _bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        _bottomUp.setAnimationListener(
        	new Animation.AnimationListener()
        	{
        	    @Override
        	    public void onAnimationStart(Animation animation)
        	    {
        	    	_btnToast.setVisibility(View.VISIBLE);
        	    }
        	    @Override
        	    public void onAnimationRepeat(Animation animation)
        	    {
        	    }
        	    @Override
        	    public void onAnimationEnd(Animation animation)
        	    {
        	    }
        	}
        );
        _bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
        _bottomDown.setAnimationListener(
        	new Animation.AnimationListener()
        	{
        	    @Override
        	    public void onAnimationStart(Animation animation)
        	    {
        	    }
        	    @Override
        	    public void onAnimationRepeat(Animation animation)
        	    {
        	    }
        	    @Override
        	    public void onAnimationEnd(Animation animation)
        	    {
        	    	_btnToast.setVisibility(View.GONE);
        	    }
        	}
        );

		_buttonPhoto.setOnTouchListener(doControlButton);
	    _buttonSound.setOnTouchListener(doControlButton);
	    _buttonMic.setOnTouchListener(doControlButton);
	    _buttonArrowControl.setOnTouchListener(doControlButton);
		_buttonRecord.setOnTouchListener(doControlButton);
		_buttonFullscreen.setOnTouchListener(doControlButton);
		_buttonFullscreenOff.setOnTouchListener(doControlButton);

		_stateAudio = false;
	    _stateMic = false;
	    _stateArrowControl = false;
		_stateRecord = false;       
        _controlMenuHidden = false;

		_liveViewContainer = (RelativeLayout)findViewById(R.id.liveViewContainer);
		_liveViewContainer.setOnTouchListener(liveViewTouched);
		// Clears any views left in the stream container before a player adds its own.
		if (_liveViewContainer.getChildCount() > 0)
			_liveViewContainer.removeAllViews();

		_gesturecontrol = new GestureControl(_context, _camera, true, gestureTap);

		// RECORD_AUDIO is asked for at runtime only on API 23 and up; on older devices it is
		// granted at install.
		if (Build.VERSION.SDK_INT >= 23)
			checkAppPermissions();

	    _microphoneControl = new MicrophoneControl(_camera);
        _mPlayer = MediaPlayer.create(_liveViewContainer.getContext(), R.raw.camera_click);

		// A value of 1 for the missing control head hides the arrow-control button.
		_buttonArrowControl.setVisibility(_camera.getMissingControlHead() == 1 ? View.GONE: View.VISIBLE);
		// Stream, control bar and error panel all start hidden; startStreaming shows either the
		// stream and bar or the error panel.
		_liveViewContainer.setVisibility(View.GONE);
        _controlMenu.setVisibility(View.GONE);
        _errorContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Runs on every return to the screen: the menu and fullscreen are reset first, and then a new
	 * connection and player are set up.
	 */
	@Override
	public void onResume()
	{
	    super.onResume();

		resetControlMenuAndFullscreen();
		startStreaming();
	}	

	@Override
	public void onPause()
	{
	    super.onPause();
	    
		// The player is disposed and nulled so the sound and mic buttons ignore taps until a new
		// player exists.
		if (_player != null) {
			_player.dispose();
			_player = null;
		}
		_microphoneControl.dispose();
	}
	
	/**
	 * On denial, a permanent refusal shows the settings dialog only the first time, tracked by the
	 * permissionMicrophoneFirstTime preference; the disabled-microphone toast shows on every
	 * denial. The rationale callback continues the request without explaining, and any Dexter
	 * error closes the activity.
	 */
	private void checkAppPermissions()
	{
		Dexter
			.withActivity(this)
			.withPermission(Manifest.permission.RECORD_AUDIO)
			.withListener(new PermissionListener() {
				@Override
				public void onPermissionGranted(PermissionGrantedResponse response) {
				}

				@Override
				public void onPermissionDenied(PermissionDeniedResponse response) {
					if (response.isPermanentlyDenied()) {
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
						Boolean permissionMicrophoneFirstTime = preferences.getBoolean("permissionMicrophoneFirstTime", true);
						if (permissionMicrophoneFirstTime) {
							showAppPermissionsInfoDialog();
							preferences.edit().putBoolean("permissionMicrophoneFirstTime", false).apply();
						}
					}
					Toast.makeText(_context, getString(R.string.AppPermissions_Microphone_Disabled), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
					token.continuePermissionRequest();
				}
			})
			.withErrorListener(new PermissionRequestErrorListener() {
				@Override
				public void onError(DexterError error) {
					finish();
				}})
			.onSameThread()
			.check();
	}

	/**
	 * The positive button opens this app's settings page and closes the activity; the negative
	 * button only dismisses the dialog.
	 */
	private void showAppPermissionsInfoDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.AppPermissions_NeedPermissions_Title);
		alertDialog.setMessage(R.string.AppPermissions_General_Message);

		alertDialog.setPositiveButton(R.string.AppPermissions_PositiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				openAppSettings();
				finish();
			}
		});

		alertDialog.setNegativeButton(R.string.AppPermissions_NegativeButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 101);
	}

	/**
	 * The first success chain runs user query, then status query, then the player. Status sets
	 * _isHD and _onOff, record-button visibility and its icon without a toast. Any failed step
	 * shows the error panel instead of the stream.
	 */
	private void startStreaming()
	{
        ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {

			@Override
			public void onCompleted(String error, Connection connection) {
				if ( ! isVisible() )
					return;

				if (error == null || error.length() == 0)
				{
					_liveViewContainer.setVisibility(View.VISIBLE);
					_controlMenu.setVisibility(View.VISIBLE);
					final Connection conStream = connection;

					// After the first status, a resume starts the player straight away and keeps
					// the record button's earlier visibility.
					if (_statusReceived)
					{
						startPlayer(conStream);
					}
					else
					{
						conStream.queryUser(_hdl, new CompletionDelegate()
						{
							public void onCompleted(Object response)
							{
								if ( ! isVisible() )
									return;

								if (((ConnectionBaseResponse)response).getStatus() == ConnectionStatus.SUCCESSFUL)
								{
                                    ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
									conStream.queryStatus(_hdl, new CompletionDelegate()
									{
										public void onCompleted(Object response)
										{
											if ( ! isVisible() )
												return;

											if (((ConnectionBaseResponse)response).getStatus() == ConnectionStatus.SUCCESSFUL)
											{
                                                ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
												ConnectionStatusResponse statusResponse = (ConnectionStatusResponse)response;

												_isHD = statusResponse.isHD();
												_onOff = statusResponse.isRecordingNow();

												_statusReceived = true;

												startPlayer(conStream);
												setRecordButtonVisible(statusResponse.isRecordAvailable());
												changeRecordButtonStateInit(_onOff);
											} 
											else
											{
												showError(_camera.getName());
											}	
										}
									});
								} 
								else
								{
									showError(_camera.getName());
								}
							}
						});
					}			
				}
				else
				{
					showError(_camera.getName());	
				}
			}
		});
	}	
	
	/**
	 * Replaces the stream and bar with the error panel and brings it to the front; a null name
	 * throws NullPointerException before any view changes.
	 */
	private void showError(String camera_name)
	{
		if (camera_name == null) throw new NullPointerException();

		_liveViewContainer.setVisibility(View.GONE);
		_controlMenu.setVisibility(View.GONE);
		_errorCameraName.setText(camera_name);
		_errorDetails.setText(Branding.getString(R.string.Stream_Error));
		_errorContainer.setVisibility(View.VISIBLE);
		_errorContainer.bringToFront();
	}	

	/**
	 * Each call builds a new player, starts it, and resets the speaker and mic flags and icons to
	 * off. Any exception gives a generic error report, and _player may then be null or set to a
	 * player that did not start.
	 */
	private void startPlayer(Connection conStream)
	{
		try	{
			_player = PlayerFactory.createPlayer(_context, _hdl, _liveViewContainer, conStream, _camera, _isHD);
			_player.play();
			_stateAudio = false;
			_buttonSound.setImageResource(R.drawable.symbol_audio_off);
			_stateMic = false;
			_buttonMic.setImageResource(R.drawable.symbol_mic_off);
		} catch (Exception e) {
			ErrorHelper.reportError(LiveViewActivity.this, R.string.Stream_Error_Title, R.string.Status_Unknown, "");
		}
	}

	/**
	 * Stores availability in _stateRecord and uses GONE, not INVISIBLE, so the bar closes the gap.
	 */
	private void setRecordButtonVisible(boolean state)
	{
		_stateRecord = state;
		if (_stateRecord)
			_buttonRecord.setVisibility(View.VISIBLE);
		else
			_buttonRecord.setVisibility(View.GONE);
	}

	/**
	 * Used after a user toggle: sets the icon, shows the matching toast and runs the same 2000 ms
	 * toast timing as the control buttons.
	 */
	private void changeRecordButtonState(boolean state)
	{
		if (state)
		{
			_buttonRecord.setImageResource(R.drawable.symbol_record_on);
			_btnToast.setText(Branding.getString(R.string.StreamLive_Toast_RecordOn));
		} 
		else 
		{
			_buttonRecord.setImageResource(R.drawable.symbol_record_off);
			_btnToast.setText(Branding.getString(R.string.StreamLive_Toast_RecordOff));
		}

		if (!_btnToastIsUp) {
			_btnToast.startAnimation(_bottomUp);
			_btnToastIsUp = true;
			_hdl.postDelayed(_animationRunnable, 2000);
		} else {
			_hdl.removeCallbacks(_animationRunnable);
			_hdl.postDelayed(_animationRunnable, 2000);
		}
	}

	/**
	 * Sets only the icon, with no toast; used when the initial status arrives.
	 */
	private void changeRecordButtonStateInit(boolean state)
	{
		if (state) {
			_buttonRecord.setImageResource(R.drawable.symbol_record_on);
		} else {
			_buttonRecord.setImageResource(R.drawable.symbol_record_off);
		}
	}

	/**
	 * Connection errors are reported with their text; the snapshot reply goes to snapshotReceived.
	 */
	private void doPhoto()
	{
		ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
			@Override
			public void onCompleted(String error, Connection connection) {
				if ( ! isVisible() )
					return;

				if (error != null && error.length() > 0) {
					ErrorHelper.reportError(LiveViewActivity.this, R.string.Stream_Error_Title, R.string.Status_Unknown, error);
					return;
				}
				connection.querySnapshot(_hdl, snapshotReceived);
			}
		});
	}

	/**
	 * A null blob is ignored. The JPEG is saved under the camera name with the current time in
	 * milliseconds. The media scanner broadcast then indexes the file for the gallery, and the
	 * click sound plays only if saving returned a file name.
	 */
	private void savePhoto(byte[] jpgByteArray) {
		if (jpgByteArray == null) return;

		String fileName = SnapshotSaver.saveSnapshotToGallery(_context, jpgByteArray, new Date().getTime(), _camera.getName(), "jpg");
		if (fileName != null) {
			File file = new File(fileName);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
			_liveViewContainer.getContext().sendBroadcast(intent);

			if (_mPlayer != null)
				_mPlayer.start();
		}
	}

	/**
	 * Toggles between the normal and fullscreen layouts. On return, the arrow pad reappears only
	 * if arrow mode is still on. Hiding always sets it INVISIBLE without clearing
	 * _stateArrowControl.
	 */
	private void changeControlMenuVisibility() {
		if (_controlMenuHidden)
		{
	        _controlMenu.setVisibility(View.VISIBLE);

			if (_stateArrowControl)
				_arrowControlView.setVisibility(View.VISIBLE);

			_arrowControlView.requestLayout();
	        _controlMenuHidden = false;
	        setFullScreen(false);
		}
		else
		{
	        _controlMenu.setVisibility(View.GONE);
			_arrowControlView.setVisibility(View.INVISIBLE);
	        _controlMenuHidden = true;
	        setFullScreen(true);
		}
	}

	/**
	 * Arrow-pad callback: each press gets a connection and sends cmd through queryDecoder;
	 * connection errors are reported, and the command's own result goes to onCommandCompleted.
	 */
	@Override
	public void doCommand(final int cmd) {
        ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
			@Override
			public void onCompleted(String error, Connection connection) {
				if ( ! isVisible() )
					return;

				if (error != null && error.length() > 0) {
					ErrorHelper.reportError(LiveViewActivity.this, R.string.Stream_Error_Title, R.string.Status_Unknown, error);
					return;
				}
				connection.queryDecoder(_hdl, onCommandCompleted, cmd);
			}
		});
	}

	/**
	 * Casts getParent() to TabViewActivity, so the activity must be hosted in one; fullscreen
	 * hides the system bars and the parent's tab bar and shows the exit button.
	 */
	void setFullScreen(boolean full)
	{
		final View decorView = LiveViewActivity.this.getWindow().getDecorView();

		if (full)
		{
			_buttonFullscreenOff.setVisibility( View.VISIBLE );

			decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LOW_PROFILE);

			// hide the parent's tab bar as well
			((TabViewActivity)getParent()).toggleFullscreen(View.GONE);
		}
		else
		{
			_buttonFullscreenOff.setVisibility( View.GONE );
			// 0 clears all system UI flags, and 0 passed to the parent equals View.VISIBLE,
			// restoring the tab bar.
			decorView.setSystemUiVisibility(0);

			((TabViewActivity)getParent()).toggleFullscreen(0);
		}
		_liveViewContainer.requestLayout();
	}

	/**
	 * Puts the screen back in its default state, with fullscreen off, gesture control on and the
	 * arrow pad hidden and off, so a resume never starts in a half-hidden layout.
	 */
	void resetControlMenuAndFullscreen()
	{
		setFullScreen(false);

		_gesturecontrol.setActive(true);
		_stateArrowControl = false;
		_buttonArrowControl.setImageResource(R.drawable.symbol_control_off);
		_arrowControlView.setVisibility(View.INVISIBLE);

		_controlMenuHidden = false;
	}

}
