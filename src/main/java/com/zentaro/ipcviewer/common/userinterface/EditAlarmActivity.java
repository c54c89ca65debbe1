/*
 * Edits a camera's alarm settings. Switches, sensitivity spinners, level radio buttons and text
 * fields are filled from the camera's AlarmSettings, and saving copies the form back and sends it
 * to the camera. onCreate wires the views and fills them from the settings the camera already
 * holds. The first onResume then opens a connection, queries the user, reads fresh parameters and
 * refills the form. Every edit reruns checkValidation, whose verdict enables or dims the save menu
 * item, and firmware flags decide which controls are enabled and which values saveData forces off
 * or to zero.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionParamsResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.AlarmSettings;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.MotionSections;

public class EditAlarmActivity extends BaseActivity {

	/**
	 * Intent extra key for the camera's index in the model's camera list; the child screens are
	 * started with the same literal key "c".
	 */
	public static final String EXTRA_CAMERAIDX = "c";

	// Mode
	private int _activityResultCode;

	// Context
	private int _cameraIndex;
	private Camera _camera;
	private AppCompatActivity _context;
	/**
	 * Created in onCreate and passed to every connection factory and query call in this class.
	 */
	private Handler _hdl;
	/**
	 * Last result of checkInputFields; onPrepareOptionsMenu reads it to enable or dim the save
	 * item.
	 */
	private boolean _isValid;
	/**
	 * Unlike the 164 and 166 flags, which come from AlarmSettings, these come from the parameter
	 * reply. Both stay false until the first successful load, so the inhibition field and PIR
	 * switch start disabled.
	 */
	private boolean _fw167Supported;
	private boolean _fw168Supported;

	// Callbacks
	CompletionDelegate onCompletedSave = new CompletionDelegate() {
		// Handles the reply to querySetAlarm sent from goSave. A reply that arrives while
		// isVisible() is false is dropped without hiding the wait indicator. On success the
		// factory's cache entry is extended and the screen finishes. On failure the status is
		// resolved into an error message and finish is not called, so the edited form remains for
		// another save.
		public void onCompleted(Object responseObj) {

			if( !EditAlarmActivity.this.isVisible() ) {
				return;
			}

			ConnectionBaseResponse response = (ConnectionBaseResponse)responseObj;
			EditAlarmActivity.this.hideWaitIndicator();
			if( response.getStatus() == ConnectionStatus.SUCCESSFUL ) {
				
				// Update camera
				ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
	
				// Close
				EditAlarmActivity.this.finish();
			}
			else {
				ErrorHelper.reportError(_context, R.string.Common_Error, R.string.AlarmSettings_Error, ConnectionStatus.resolve(response.getStatus()));				
			}
		}
	};

	private Switch _uiEnableMotion;
	private Switch _uiEnableMotionCompensation;
	private Switch _uiEnablePir;
	private Switch _uiEnableLoginFailure;
	private Switch _uiEnableExtern;
	private Switch _uiEnableSignal;
	private Switch _uiEnableSendEmail;
	private Switch _uiEnableSendFtp;
	private Switch _uiEnableSendHttp;
	private Switch _uiEnablePush;
	private Switch _uiEnableRecorder;
	private Switch _uiEnableSound;
	private Switch _uiEnableSettingsSchedule;
	private Switch _uiEnableMotionSection;
	private Switch _uiExtendedConfigs;
	private LinearLayout _uiExtendedConfigsContainer;

	private TextView _uiMotionSensitivityLabel;
	private TextView _uiMotionSectionLabel;
	private TextView _uiSoundSensitivityLabel;
	private TextView _uiExternLabel;
	private TextView _uiSignalLabel;
	private TextView _uiSendFtpLabel;
	private TextView _uiSendHttpLabel;
	private TextView _uiRecorderLabel;
	private TextView _uiSettingsScheduleLabel;
	private TextView _uiSettingsInhibitionLabel;
	private TextView _uiNoticeEmail;

	private Spinner _uiExternLevelChooser;
	private Spinner _uiMotionSensitivityChooser;
	private Spinner _uiSoundSensitivityChooser;

	private EditText _uiSendFtpText;
	private EditText _uiSendHttpText;
	private EditText _uiRecorderText;
	private EditText _uiInhibitionText;
	
	private LinearLayout _uiMotionContainer;
	private RelativeLayout _uiMotionSectionContainer;
	private LinearLayout _uiSoundContainer;
	private LinearLayout _uiExternContainer;
	private LinearLayout _uiSignalContainer;
	private LinearLayout _uiSendFtpContainer;
	private LinearLayout _uiSendHttpContainer;
	private LinearLayout _uiRecorderContainer;
	private RelativeLayout _uiSettingsScheduleContainer;

	private RadioButton _uiRadioAlarmExternChooserLow;
	private RadioButton _uiRadioAlarmExternChooserHigh;
	private RadioButton _uiRadioAlarmSignalChooserLow;
	private RadioButton _uiRadioAlarmSignalChooserHigh;

	/**
	 * Shared by both level radio pairs. The listener also fires for the button being unchecked;
	 * that call returns early, so only the newly checked button triggers validation.
	 */
	private CompoundButton.OnCheckedChangeListener radioExternalChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			if( !isChecked ) return;
			checkValidation();
		}
	};
	
	// Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_edit_alarm, content);

		// Context
		_cameraIndex = getIntent().getExtras().getInt(EXTRA_CAMERAIDX);
		// getExtras() is null when the intent carries no extras, and a missing key reads as 0,
		// which selects the first camera; the index must lie within the model's camera list.
		_camera = ApplicationEx.getApplication().getModel().getCameras().get(_cameraIndex);
		_context = this;

	    // UI Elements
		_uiEnableMotion = (Switch)findViewById(R.id.alarmEnableMotion);
		_uiEnableMotionCompensation = (Switch)findViewById(R.id.alarmEnableMotionCompensation);
		_uiEnableMotionSection = (Switch)findViewById(R.id.alarmEnableMotionSection);
		_uiEnablePir = (Switch)findViewById(R.id.alarmEnablePir);
		_uiEnableSound = (Switch)findViewById(R.id.alarmEnableSound);
		_uiEnableLoginFailure = (Switch)findViewById(R.id.alarmEnableLoginFailure);
		_uiEnableExtern = (Switch)findViewById(R.id.alarmEnableExtern);
		_uiEnableSignal = (Switch)findViewById(R.id.alarmEnableSignal);
		_uiEnableSendEmail = (Switch)findViewById(R.id.alarmEnableSendEmail);
		// Shows the e-mail notice only while sending by mail is on. The listener is attached
		// before putDataInFields sets the switch, so a loaded "on" value reveals the notice.
		// CompoundButton skips the callback when the state does not change, so an "off" value on
		// an unchecked switch leaves the notice's layout visibility as it is.
		_uiEnableSendEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					_uiNoticeEmail.setVisibility(View.VISIBLE);
				else
					_uiNoticeEmail.setVisibility(View.GONE);				
			}
		});
		_uiEnableSendFtp = (Switch)findViewById(R.id.alarmEnableSendFtp);
		_uiEnableSendHttp = (Switch)findViewById(R.id.alarmEnableSendHttp);
		_uiEnablePush = (Switch)findViewById(R.id.alarmEnablePush);
		_uiEnableRecorder = (Switch)findViewById(R.id.alarmEnableRecorder);
		_uiEnableSettingsSchedule = (Switch)findViewById(R.id.alarmEnableSettingSchedule);
		_uiExtendedConfigs = (Switch) findViewById(R.id.extendedConfigs);
		_uiExtendedConfigsContainer = (LinearLayout) findViewById(R.id.extendedConfigsContainer);

		_uiMotionSensitivityLabel = (TextView)findViewById(R.id.alarmMotionSensitivityLabel);
		_uiMotionSectionLabel = (TextView)findViewById(R.id.alarmMotionSectionLabel);
		_uiSoundSensitivityLabel = (TextView)findViewById(R.id.alarmSoundSensitivityLabel);
		_uiExternLabel = (TextView)findViewById(R.id.alarmExternLabel);
		_uiSignalLabel = (TextView)findViewById(R.id.alarmSignalLabel);
		_uiSendFtpLabel = (TextView)findViewById(R.id.alarmSendFtpLabel);
		_uiSendHttpLabel = (TextView)findViewById(R.id.alarmSendHttpLabel);
		_uiRecorderLabel = (TextView)findViewById(R.id.alarmRecorderLabel);
		_uiSettingsScheduleLabel = (TextView)findViewById(R.id.alarmSettingsScheduleText);
		_uiSettingsInhibitionLabel = (TextView)findViewById(R.id.alarmSettingsInhibitionLabel);

		_uiSendFtpText = (EditText)findViewById(R.id.alarmSendFtpText);
		_uiSendHttpText = (EditText)findViewById(R.id.alarmSendHttpText);
		_uiRecorderText = (EditText)findViewById(R.id.alarmRecorderText);
		_uiInhibitionText = (EditText)findViewById(R.id.alarmSettingsInhibitionText);

		_uiMotionSensitivityChooser = (Spinner)findViewById(R.id.alarmMotionSensitivityChooser);
		_uiSoundSensitivityChooser = (Spinner)findViewById(R.id.alarmSoundSensitivityChooser);
		_uiNoticeEmail = (TextView)findViewById(R.id.noticeEmail);

		// Add Spinner data
		String[] sensitivity = new String[10];
		// Entries are the strings "0" through "9", so a position equals its displayed digit;
		// putDataInFields and saveData map between position and sensitivity as 9 minus the other.
		for(int cnt = 0; cnt < 10; cnt++) {
			sensitivity[cnt] = Integer.toString(cnt);
		}
		ArrayAdapter<String> adapterSensitivity = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sensitivity);
		adapterSensitivity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_uiMotionSensitivityChooser.setAdapter(adapterSensitivity);
		// One adapter backs both spinners because they show the same ten entries.
		_uiSoundSensitivityChooser.setAdapter(adapterSensitivity);

		// The array must hold at least two entries: index 0 labels the low radio buttons and index
		// 1 the high ones below.
		String[] level = getResources().getStringArray(R.array.AlarmSettings_Level);
		ArrayAdapter<String> adapterLevel = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, level);
		adapterLevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    // Containers
		_uiMotionContainer = (LinearLayout)findViewById(R.id.alarmMotionContainer);
		_uiMotionSectionContainer = (RelativeLayout)findViewById(R.id.alarmMotionSectionContainer);
		_uiSoundContainer = (LinearLayout)findViewById(R.id.alarmSoundContainer);
		_uiExternContainer = (LinearLayout)findViewById(R.id.alarmExternContainer);
		_uiSignalContainer = (LinearLayout)findViewById(R.id.alarmSignalContainer);
		_uiSendFtpContainer = (LinearLayout)findViewById(R.id.alarmSendFtpContainer);
		_uiSendHttpContainer = (LinearLayout)findViewById(R.id.alarmSendHttpContainer);
		_uiRecorderContainer = (LinearLayout)findViewById(R.id.alarmRecorderContainer);
		_uiSettingsScheduleContainer = (RelativeLayout)findViewById(R.id.alarmSettingsScheduleContainer);

		// Radiobuttons
		_uiRadioAlarmExternChooserLow = (RadioButton) findViewById(R.id.alarmExternChooserLow);
		_uiRadioAlarmExternChooserHigh = (RadioButton) findViewById(R.id.alarmExternChooserHigh);
		_uiRadioAlarmSignalChooserLow = (RadioButton) findViewById(R.id.alarmSignalChooserLow);
		_uiRadioAlarmSignalChooserHigh = (RadioButton) findViewById(R.id.alarmSignalChooserHigh);

		// This amount is added to each radio button's existing left padding, so running these
		// setPadding calls a second time would add it again.
		int paddingLeft = getResources().getDimensionPixelSize(R.dimen.rb_paddingLeft);

		_uiRadioAlarmExternChooserLow.setText(level[0]);
		_uiRadioAlarmExternChooserLow.setOnCheckedChangeListener(radioExternalChanged);
		_uiRadioAlarmExternChooserLow.setPadding(_uiRadioAlarmExternChooserLow.getPaddingLeft()+ paddingLeft,_uiRadioAlarmExternChooserLow.getPaddingTop(),_uiRadioAlarmExternChooserLow.getPaddingRight(),_uiRadioAlarmExternChooserLow.getPaddingBottom());
		_uiRadioAlarmExternChooserHigh.setText(level[1]);
		_uiRadioAlarmExternChooserHigh.setOnCheckedChangeListener(radioExternalChanged);
		_uiRadioAlarmExternChooserHigh.setPadding(_uiRadioAlarmExternChooserHigh.getPaddingLeft()+ paddingLeft,_uiRadioAlarmExternChooserHigh.getPaddingTop(),_uiRadioAlarmExternChooserHigh.getPaddingRight(),_uiRadioAlarmExternChooserHigh.getPaddingBottom());

		_uiRadioAlarmSignalChooserLow.setText(level[0]);
		_uiRadioAlarmSignalChooserLow.setOnCheckedChangeListener(radioExternalChanged);
		_uiRadioAlarmSignalChooserLow.setPadding(_uiRadioAlarmSignalChooserLow.getPaddingLeft()+ paddingLeft,_uiRadioAlarmSignalChooserLow.getPaddingTop(),_uiRadioAlarmSignalChooserLow.getPaddingRight(),_uiRadioAlarmSignalChooserLow.getPaddingBottom());
		_uiRadioAlarmSignalChooserHigh.setText(level[1]);
		_uiRadioAlarmSignalChooserHigh.setOnCheckedChangeListener(radioExternalChanged);
		_uiRadioAlarmSignalChooserHigh.setPadding(_uiRadioAlarmSignalChooserHigh.getPaddingLeft()+ paddingLeft,_uiRadioAlarmSignalChooserHigh.getPaddingTop(),_uiRadioAlarmSignalChooserHigh.getPaddingRight(),_uiRadioAlarmSignalChooserHigh.getPaddingBottom());

		// Events
		_uiMotionSectionContainer.setOnClickListener(onClickedMotionSection);
		_uiSettingsScheduleContainer.setOnClickListener(onClickedSchedule);
		_uiEnableMotion.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableMotionCompensation.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableMotionSection.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableSound.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableLoginFailure.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableExtern.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableSignal.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableSendFtp.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableSendHttp.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableRecorder.setOnCheckedChangeListener(onChangeSwitch);
		_uiEnableSettingsSchedule.setOnCheckedChangeListener(onChangeSwitch);
		
		// Only these three fields are watched; the inhibition field takes no part in validation
		// and is parsed only on save.
		_uiSendFtpText.addTextChangedListener(textChanged);
		_uiSendHttpText.addTextChangedListener(textChanged);
		_uiRecorderText.addTextChangedListener(textChanged);

		_uiMotionSensitivityChooser.setOnItemSelectedListener(onSpinnerChanged);
		_uiSoundSensitivityChooser.setOnItemSelectedListener(onSpinnerChanged);

		// Internal
		_hdl = new Handler();
		// 1 means the settings still need loading from the camera. onResume acts on it, a
		// successful load sets 0, and onActivityResult sets 2, so later resumes do not reload.
		_activityResultCode = 1;
		_fw167Supported = false;
		_fw168Supported = false;

		// The extended container opens and closes only through this listener, whether the user
		// flips the switch or updateState checks it.
		_uiExtendedConfigs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					_uiExtendedConfigsContainer.setVisibility(View.VISIBLE);
				else
					_uiExtendedConfigsContainer.setVisibility(View.GONE);
			}
		});

		// Listeners are already attached, so filling the fields runs updateState and validation as
		// values change; the final checkValidation covers the case where no switch changed.
		putDataInFields();
		checkValidation();
	}

	// Pseudo Events
	@Override
	public void onResume() {
		super.onResume();

		// Only the first resume after onCreate loads. Android calls onActivityResult before
		// onResume, so returning from a child screen has already set 2 and the user's edits are
		// not overwritten by a reload.
		if( _activityResultCode == 1 ) {
	
			// Show wait indicator
			showWaitIndicator();
	
			// Produce connection
			ApplicationEx app = ApplicationEx.getApplication();		
			// Load chain: produce a connection, then queryUser, then queryGetParams. Each step
			// runs only if the previous one succeeded, and a failing step reports through
			// reportErrorAndClose and skips the rest.
			app.getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
				@Override
				public void onCompleted(String status, final Connection conn) {
		
					if( !EditAlarmActivity.this.isVisible() ) {
						return;
					}
		
					// A non-empty status string is how produce signals failure; null or empty
					// means conn can be used.
					if( status != null && status.length() > 0 ) {
						EditAlarmActivity.this.hideWaitIndicator();				
						ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.AlarmSettings_Error, status);				
					}
					else {
	
						// Query user status
						conn.queryUser(_hdl, new CompletionDelegate() {
							@Override
							public void onCompleted(Object responseObj) {
	
								if( !EditAlarmActivity.this.isVisible() ) {
									return;
								}
	
								ConnectionBaseResponse response = (ConnectionBaseResponse)responseObj;
								if( response.getStatus() == ConnectionStatus.SUCCESSFUL ) {
									
									// Each successful reply in this chain extends the factory's
									// cache entry for this camera.
									ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
	
									// Get params
									conn.queryGetParams(_hdl, new CompletionDelegate() {
										@Override
										public void onCompleted(Object responseObj) {
				
											if( !EditAlarmActivity.this.isVisible() ) {
												return;
											}
				
											EditAlarmActivity.this.hideWaitIndicator();
				
											ConnectionBaseResponse response = (ConnectionBaseResponse)responseObj;
											if( response.getStatus() == ConnectionStatus.SUCCESSFUL ) {
												
												// Update camera
												ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
			
												// Put settings into ui
												ConnectionParamsResponse cpr = (ConnectionParamsResponse)responseObj;
												// The reply's alarm, FTP, mail, date and head
												// settings are handed to the camera, and
												// putDataInFields below reads its alarm settings
												// again.
												_camera.setSettings(cpr.getAlarmSetting(), cpr.getFtpSettings(), cpr.getMailSettings(),cpr.getDateSettings(),cpr.getHeadSettings());
												_fw167Supported = cpr.getFirmware167();
												_fw168Supported = cpr.getFirmware168();
												// 0 marks the form as loaded, so later resumes skip
												// this chain.
												_activityResultCode = 0;
												EditAlarmActivity.this.putDataInFields();
												EditAlarmActivity.this.checkValidation();
			
											}
											else {
												ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.AlarmSettings_Error, ConnectionStatus.resolve(response.getStatus()));				
											}
										}
									});
								}
								else {
									ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.AlarmSettings_Error, ConnectionStatus.resolve(response.getStatus()));				
								}
							}
						});
					}
				}		
			});
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Both child screens use request code 2, so either outcome stores 2; any value other than
		// 1 keeps onResume from reloading.
		if( resultCode != RESULT_OK ) {
			_activityResultCode = 2;
		}
		else {
			_activityResultCode = requestCode;
		}
	}

	// Helpers
	private void goSchedule() {

		// Starts the schedule editor for this camera with request code 2; the "s" extra is passed
		// as 0.
		Intent i = new Intent(this, EditScheduleActivity.class);
		i.putExtra("c", _cameraIndex);
		i.putExtra("s", 0);
		startActivityForResult(i, 2);
	}

	private void goMotionSection() {

		Intent i = new Intent(EditAlarmActivity.this, MotionSectionActivity.class);
		i.putExtra("c", _cameraIndex);
		startActivityForResult(i, 2);
	}

	// Callbacks
	View.OnClickListener onClickedSchedule = new View.OnClickListener() {
		public void onClick(View view) {
			goSchedule();
		}
	};
	View.OnClickListener onClickedMotionSection = new View.OnClickListener() {
		public void onClick(View view) {
			goMotionSection();
		}
	};

	private TextWatcher textChanged = new TextWatcher() {
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkValidation();
		}
	};

	AdapterView.OnItemSelectedListener onSpinnerChanged = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			checkValidation();
		}
		public void onNothingSelected(AdapterView<?> parent) { }
	};

	CompoundButton.OnCheckedChangeListener onChangeSwitch = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			updateState();
			checkValidation();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Runs after each invalidateOptionsMenu call from checkValidation. An invalid form
		// disables the item and draws its icon at alpha 128 of 255.
		menu.findItem(R.id.mnuSave).setEnabled(_isValid);		
		menu.findItem(R.id.mnuSave).getIcon().setAlpha(_isValid ? 255 : 128);	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if( id == R.id.mnuSave ) {
			goSave();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	// Helpers
	private void updateState() {

		// If any of these options is on, the extended switch is checked so its listener shows the
		// container. This code never unchecks it, so the section stays open once shown.
		// setChecked(true) on an already checked switch does not call the listener again.
		if(_uiEnablePir.isChecked() || _uiEnableLoginFailure.isChecked() || _uiEnableExtern.isChecked() || _uiEnableSignal.isChecked() ||
		   _uiEnableSendEmail.isChecked() || _uiEnableSendFtp.isChecked() || _uiEnableSendHttp.isChecked())
		{
			_uiExtendedConfigs.setChecked(true);
		}

		// Each detail container follows its own switch; push, PIR, login failure and e-mail have
		// no container here.
		_uiMotionContainer.setVisibility(_uiEnableMotion.isChecked() ? View.VISIBLE : View.GONE);
		_uiMotionSectionContainer.setVisibility(_uiEnableMotionSection.isChecked() ? View.VISIBLE : View.GONE);
		_uiSoundContainer.setVisibility(_uiEnableSound.isChecked() ? View.VISIBLE : View.GONE);
		_uiExternContainer.setVisibility(_uiEnableExtern.isChecked() ? View.VISIBLE : View.GONE);
		_uiSignalContainer.setVisibility(_uiEnableSignal.isChecked() ? View.VISIBLE : View.GONE);
		_uiSendFtpContainer.setVisibility(_uiEnableSendFtp.isChecked() ? View.VISIBLE : View.GONE);
		_uiSendHttpContainer.setVisibility(_uiEnableSendHttp.isChecked() ? View.VISIBLE : View.GONE);
		_uiRecorderContainer.setVisibility(_uiEnableRecorder.isChecked() ? View.VISIBLE : View.GONE);
		_uiSettingsScheduleContainer.setVisibility(_uiEnableSettingsSchedule.isChecked() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Copies AlarmSettings and the firmware flags into the views, then calls updateState so the
	 * containers match the switches. Setting switches here also fires their listeners, which rerun
	 * updateState and validation along the way.
	 */
	private void putDataInFields() {

		AlarmSettings as = _camera.getAlarmSettings();

		_uiEnableMotion.setChecked(as.getUseMotion());
		_uiEnableExtern.setChecked(as.getUseExternAlarm());
		_uiEnableSignal.setChecked(as.getUseSignalExternAlarm());
		_uiEnableSendEmail.setChecked(as.getUseSendingToMail());
		_uiEnableSendFtp.setChecked(as.getUseSendingToFtp());
		_uiEnableSendHttp.setChecked(as.getUseSendingToHttp());
		_uiEnableSettingsSchedule.setChecked(as.getUseSchedule());

		_uiEnableRecorder.setChecked(as.getUseRecorder());
		// Spinner position is the inverse of the sensitivity value
		_uiMotionSensitivityChooser.setSelection(9 - as.getMotionSensitivity());

		// True maps to the high radio button and false to the low one; saveData reads both levels
		// back from the high buttons.
		if(as.getExternLevel())
			_uiRadioAlarmExternChooserHigh.setChecked(true);
		else
			_uiRadioAlarmExternChooserLow.setChecked(true);

		if(as.getSignalExternLevel())
			_uiRadioAlarmSignalChooserHigh.setChecked(true);
		else
		_uiRadioAlarmSignalChooserLow.setChecked(true);

		// Numbers are shown as decimal text and parsed back in saveData.
		_uiSendFtpText.setText(Integer.toString(as.getSendingFtpInterval()));
		_uiSendHttpText.setText(as.getHttpUrl());
		_uiRecorderText.setText(Integer.toString(as.getRecorderDuration()));

		// Firmware 164 gates push, sound, sound sensitivity and motion sections. Without it they
		// are cleared, disabled and greyed, and the sound spinner shows position 0.
		if(as.getFw164Supported()) {
			_uiEnablePush.setChecked(as.getUsePush());
			_uiEnableSound.setChecked(as.getUseSound());
			// Sensitivity 2 selects position 7, showing "7", and saveData maps position 7 back to
			// 9 - 7 = 2; this relies on sensitivity lying in 0..9.
			_uiSoundSensitivityChooser.setSelection(9 - as.getSoundSensitivity());
			_uiEnablePush.setEnabled(true);
			_uiEnablePush.setTextColor(Color.BLACK);
			_uiEnableSound.setEnabled(true);
			_uiEnableSound.setTextColor(Color.BLACK);
			_uiSoundSensitivityChooser.setEnabled(true);
			_uiEnableMotionSection.setChecked(as.getUseMotionSection());
			_uiEnableMotionSection.setEnabled(true);
			_uiEnableMotionSection.setTextColor(Color.BLACK);
		}
		else {
			_uiEnablePush.setChecked(false);
			_uiEnableSound.setChecked(false);
			_uiSoundSensitivityChooser.setSelection(0);
			_uiEnablePush.setEnabled(false);
			_uiEnablePush.setTextColor(Color.LTGRAY);
			_uiEnableSound.setEnabled(false);
			_uiEnableSound.setTextColor(Color.LTGRAY);
			_uiSoundSensitivityChooser.setEnabled(false);
			_uiEnableMotionSection.setChecked(false);
			_uiEnableMotionSection.setEnabled(false);
			_uiEnableMotionSection.setTextColor(Color.LTGRAY);
		}

		// Firmware 166 gates motion compensation and login failure in the same way.
		if(as.getFw166Supported()) {
			_uiEnableMotionCompensation.setChecked(as.getUseMotionCompensation());
			_uiEnableLoginFailure.setChecked(as.getUseLoginFailure());
			_uiEnableMotionCompensation.setEnabled(true);
			_uiEnableMotionCompensation.setTextColor(Color.BLACK);
			_uiEnableLoginFailure.setEnabled(true);
			_uiEnableLoginFailure.setTextColor(Color.BLACK);
		}
		else {
			_uiEnableMotionCompensation.setChecked(false);
			_uiEnableLoginFailure.setChecked(false);
			_uiEnableMotionCompensation.setEnabled(false);
			_uiEnableMotionCompensation.setTextColor(Color.LTGRAY);
			_uiEnableLoginFailure.setEnabled(false);
			_uiEnableLoginFailure.setTextColor(Color.LTGRAY);
		}

		// Inhibition is editable only when the parameter reply flagged firmware 167; otherwise the
		// field shows "0", matching the 0 that saveData stores in that case.
		if(_fw167Supported) {
			_uiInhibitionText.setText("" + as.getInhibition());
			_uiInhibitionText.setEnabled(true);
			_uiInhibitionText.setTextColor(Color.BLACK);
		}
		else {
			_uiInhibitionText.setText("0");
			_uiInhibitionText.setEnabled(false);
			_uiInhibitionText.setTextColor(Color.LTGRAY);
		}

		// PIR follows the firmware 168 flag from the parameter reply.
		if(_fw168Supported) {
			_uiEnablePir.setChecked(as.getUsePir());
			_uiEnablePir.setEnabled(true);
			_uiEnablePir.setTextColor(Color.BLACK);
		}
		else {
			_uiEnablePir.setChecked(false);
			_uiEnablePir.setEnabled(false);
			_uiEnablePir.setTextColor(Color.LTGRAY);
		}

		updateState();
	}

	/**
	 * Stores the verdict and has the menu rebuilt, so onPrepareOptionsMenu applies the new state.
	 */
	private void checkValidation() {

		_isValid = checkInputFields();
		ActivityCompat.invalidateOptionsMenu(this);
	}
	
	/**
	 * Only options that are switched on are checked. For example, FTP off with the text "abc"
	 * passes, and saveData then stores 0 for the interval. HTTP only needs non-empty text; the
	 * URL's format is not checked.
	 */
	private boolean checkInputFields() {

		if(_uiEnableSendFtp.isChecked())
		{
			if(!isInRange(_uiSendFtpText.getText().toString())){
				return false;
			}
		}

		if(_uiEnableSendHttp.isChecked())
		{
			if(_uiSendHttpText.getText().toString().equals("")){
				return false;
			}
		}

		if(_uiEnableRecorder.isChecked())
		{
			if(!isInRange(_uiRecorderText.getText().toString()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts any text Integer.parseInt can read except Integer.MAX_VALUE. So "0" and "-5" pass,
	 * while "2147483647" and "12a" fail. Text such as " 5" passes the blank check but fails
	 * parseInt.
	 */
	private boolean isInRange(String str){
		if ( str == null || str.trim().isEmpty()) {
			return false;
		}

		int value = 0;
		try {
			value = Integer.parseInt(str);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return (value < Integer.MAX_VALUE) ? true : false;
	}

	/**
	 * Copies the form into the camera's AlarmSettings, opens a connection and sends those settings
	 * with querySetAlarm, and onCompletedSave handles the reply. If produce fails, the error goes
	 * through reportError and finish is not called.
	 */
	private void goSave() {

		// Copy ui values into settings
		saveData();

		// Save via factory
		showWaitIndicator();
		ApplicationEx app = ApplicationEx.getApplication();
		app.getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
			public void onCompleted(String status, final Connection conn) {

				if( !EditAlarmActivity.this.isVisible() ) {
					return;
				}

				if( status != null && status.length() > 0 ) {
					EditAlarmActivity.this.hideWaitIndicator();				
					ErrorHelper.reportError(_context, R.string.Common_Error, R.string.AlarmSettings_Error, status);				
				}
				else {
					conn.querySetAlarm(_hdl, onCompletedSave, _camera.getAlarmSettings());
				}
			}
		});
	}

	/**
	 * Writes every control back into AlarmSettings. Options that the firmware flags mark
	 * unsupported are forced off or to 0, whatever their disabled controls show.
	 */
	private void saveData() {

		AlarmSettings as = _camera.getAlarmSettings();

		as.setUseMotion(_uiEnableMotion.isChecked());
		as.setUseSchedule(_uiEnableSettingsSchedule.isChecked());
		as.setUseExternAlarm(_uiEnableExtern.isChecked());
		as.setUseSignalExternAlarm(_uiEnableSignal.isChecked());
		as.setUseSendingToMail(_uiEnableSendEmail.isChecked());
		as.setUseSendingToFtp(_uiEnableSendFtp.isChecked());
		as.setUseSendingHttp(_uiEnableSendHttp.isChecked());
		as.setUseRecorder(_uiEnableRecorder.isChecked());

		// For example, spinner position 3 stores motion sensitivity 9 - 3 = 6.
		as.setMotionSensitivity(9 - _uiMotionSensitivityChooser.getSelectedItemPosition());

		as.setExternLevel(_uiRadioAlarmExternChooserHigh.isChecked());
		as.setSignalExternLevel(_uiRadioAlarmSignalChooserHigh.isChecked());

		// Empty or unparseable text stores 0. This is reached even for options that are switched
		// off, since checkInputFields checks only enabled ones.
		int value;
		try {
			value = Integer.parseInt(_uiSendFtpText.getText().toString());
		}
		catch (Exception e) {
			value = 0;
			e.printStackTrace();
		}
		as.setSendingFtpInterval(value);
		as.setHttpUrl(_uiSendHttpText.getText().toString());
		
		try {
			value = Integer.parseInt(_uiRecorderText.getText().toString());
		}
		catch (Exception e) {
			value = 0;
			e.printStackTrace();
		}
		as.setRecorderDuration(value);

		if(as.getFw164Supported()) {
			as.setSoundSensitivity(9 - _uiSoundSensitivityChooser.getSelectedItemPosition());
			as.setUsePush(_uiEnablePush.isChecked());
			as.setUseSound(_uiEnableSound.isChecked());
			as.setUseMotionSection(_uiEnableMotionSection.isChecked());
		}
		else {
			// Without firmware 164, sound sensitivity is stored as 0 directly instead of through 9
			// minus the position, and the motion sections are replaced with a new MotionSections
			// object.
			as.setSoundSensitivity(0);
			as.setUsePush(false);
			as.setUseSound(false);
			as.setUseMotionSection(false);
			as.setMotionSections(new MotionSections());
		}

		if(as.getFw166Supported()) {
			as.setUseMotionCompensation(_uiEnableMotionCompensation.isChecked());
			as.setUseLoginFailure(_uiEnableLoginFailure.isChecked());

		}
		else {
			as.setUseMotionCompensation(false);
			as.setUseLoginFailure(false);
		}

		// Inhibition is parsed only with firmware 167 and non-empty text; every other case stores
		// 0. value still holds the recorder duration here, so each branch must assign it.
		if(_fw167Supported && !TextUtils.isEmpty(_uiInhibitionText.getText().toString()))
		{
			try {
				value = Integer.parseInt(_uiInhibitionText.getText().toString());
			}
			catch (Exception e) {
				value = 0;
				e.printStackTrace();
			}
		}
		else
		{
			value = 0;
		}
		as.setInhibition(value);

		// PIR is kept only when the parameter reply flagged firmware 168; otherwise it is stored
		// as off.
		if(_fw168Supported) {
			as.setUsePir(_uiEnablePir.isChecked());
		}
		else {
			as.setUsePir(false);
		}
	}
}
