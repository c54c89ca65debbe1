/*
 * Last wizard screen. It shows the success image of the selected device model and keeps the screen
 * on, then fills a 60-step progress bar at one step per second. When the bar is full it returns to
 * MainActivity, clearing the activities above it. Each onResume restarts the progress at zero,
 * while onPause and the back button drop the pending steps from the shared handler. onCreate also
 * stores the model's missing-control-head flag in the application model for MainActivity.
 */
package com.zentaro.ipcviewer.common.userinterface.wizard;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.miscellaneous.WizardProgressBar;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.userinterface.BaseActivity;
import com.zentaro.ipcviewer.common.userinterface.MainActivity;

public class WizardFourActivity extends BaseActivity
{
	/**
	 * The starting intent must hold a DeviceModel under this key; onCreate uses it without a null
	 * check.
	 */
	public static final String EXTRA_SELECTED_DEVICE_MODEL = "selectedDeviceModel";

	private DeviceModel _selectedDeviceModel;

	/**
	 * Current progress step, from 0 up to 60; reset by starteWaitProgress.
	 */
	int _actProgressBarValue;

	// ###########################################################################################
	// #
	// # private UI
	// #
	// ###########################################################################################
	private Handler _hdl;

	private TextView _uiLiteralWizardFour_1;
	private TextView _uiLiteralWizardFour_2;

	private ImageView _uiImageDevice;

	private TextView _uiLiteralWizardHeaderStepOne;
	private TextView _uiLiteralWizardHeaderStepTwo;
	private TextView _uiLiteralWizardHeaderStepThree;
	private TextView _uiLiteralWizardHeaderStepFour;

	private WizardProgressBar _uiProgressBar;

	// ###########################################################################################
	// #
	// # overrides
	// #
	// ###########################################################################################
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//
		// So is it right
		//

		FrameLayout parent = (FrameLayout) findViewById(R.id.content_frame);
		// Puts this screen's layout into the content_frame container of the layout already in
		// place.
		getLayoutInflater().inflate(R.layout.activity_wizard_four, parent);

		// Hides the drawer indicator in the toolbar while the wizard runs.
		_uiToggle.setDrawerIndicatorEnabled(false);

		_uiImageDevice = (ImageView) findViewById(R.id.uiImageDevice);

		_uiProgressBar = (WizardProgressBar) findViewById(R.id.progressBar);

		// init values
		// ===========

		_selectedDeviceModel = (DeviceModel) getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL);

		TextView uiInfoTextProgress = (TextView) findViewById(R.id.uiLiteralProgress);

		uiInfoTextProgress.setText(Branding.getString(R.string.WizardFour_InfoText));

		_hdl = new Handler();

		// Must equal the limit of 60 in updateWaitProgress, so the bar is full exactly when the
		// screen moves on.
		_uiProgressBar.setMax(60);

		{
			Paint p = new Paint();

			p.setColor(ImageTools.getColor(this, R.color.branding_color_focus));

			_uiProgressBar.setForegroundPaint(p);
		}

		{
			Paint p = new Paint();

			p.setColor(ImageTools.getColor(this, R.color.branding_color_background));

			_uiProgressBar.setBackgroundPaint(p);
		}

		// The drawable name is built from the "cloud_success_" prefix plus the model's resource
		// filename.
		_uiImageDevice.setImageDrawable(ImageTools.getDeviceDrawable(this, "cloud_success_" + _selectedDeviceModel.getResourceFilename()));

		// Bildschirm anlassen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Store setup mode ctrl header for mainactivity ui setup
		ApplicationEx.getApplication().getModel().setLastSelectedDeviceModelHideControlHead(_selectedDeviceModel.getMissingControlHead());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Restarts from zero on every resume, including the first one after onCreate.
		starteWaitProgress();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// stop the running progress; onResume starts a new one
		_hdl.removeCallbacksAndMessages(null);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onBackPressed()
	{
		// Drops the pending step so that a tick cannot start MainActivity again after this screen
		// is left.
		_hdl.removeCallbacksAndMessages(null);

		Intent intent = new Intent(this, MainActivity.class);

		// CLEAR_TOP returns to the MainActivity already on the stack and removes the wizard
		// screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

		finish();
	}

	private void starteWaitProgress()
	{
		_actProgressBarValue = 0;

		updateWaitProgress();
	}

	private void updateWaitProgress()
	{
		// Pre-increment means the first call shows 1. Value 60 is reached after 59 one-second
		// delays, about 59 seconds after resume, and the screen then moves on right away.
		_uiProgressBar.setProgressValue(++_actProgressBarValue);

		if (_actProgressBarValue < 60) {

			_hdl.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					updateWaitProgress();
				}
			}, 1000);
		}
		else {

			Intent intent = new Intent(this, MainActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);

			finish();
		}
	}
}
