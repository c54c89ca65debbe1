/*
 * Wizard step for the WLAN modes. It shows the device image and instructions, then counts down 30
 * seconds with the remaining seconds on screen. When the countdown ends it opens
 * WizardOneNetworkActivity with the same model and closes itself. The timer starts in onCreate and
 * is cancelled on back and on destroy. onPause only clears the keep-screen-on flag, so the
 * countdown keeps running while the screen is in the background.
 */
package com.zentaro.ipcviewer.common.userinterface.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.userinterface.BaseActivity;

public class WizardOneCountdownActivity extends BaseActivity
{
	//================================================================================================================
	
	public final static String EXTRA_SELECTED_DEVICE_MODEL = "selectedDeviceModel";
	
	//================================================================================================================
	
	private DeviceModel _selectedDeviceModel;
	
	/**
	 * Countdown length in seconds; startCountdown multiplies it by 1000 for the timer.
	 */
	private int _countdown = 30;
	
	//================================================================================================================
	
	private TextView _uiLiteralTitle;
	private ImageView _uiImageDevice;
	private TextView _uiLiteralInstructions;
	
	private TextView _uiLiteralCountdown;
	
	//================================================================================================================
	//
	// onCreate()
	//

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//
		// So is it right
		//
		
		FrameLayout parent = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_wizard_one_countdown, parent);

		// Hides the drawer indicator in the toolbar while the wizard runs.
		_uiToggle.setDrawerIndicatorEnabled(false);
		
		_uiImageDevice = (ImageView) findViewById(R.id.uiImageDevice);
		_uiLiteralTitle = (TextView) findViewById(R.id.uiLiteralTitle);
		_uiLiteralInstructions = (TextView) findViewById(R.id.uiLiteralProgress);
		_uiLiteralCountdown = (TextView) findViewById(R.id.uiLiteralCountdown);
		
		//
		
		_selectedDeviceModel = (DeviceModel) getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL);
		
		//
		
		TextView toolbar_subtitle = (TextView) findViewById(R.id.toolbar_subtitle);
		
		// The starting intent must hold a DeviceModel under EXTRA_SELECTED_DEVICE_MODEL; it is
		// used here without a null check.
		toolbar_subtitle.setText(_selectedDeviceModel.getName());
		
		toolbar_subtitle.setVisibility(View.VISIBLE);
		
		//
		
		_uiImageDevice.setImageDrawable(ImageTools.getDeviceDrawable(this, _selectedDeviceModel.getResourceFilename()));
		
		_uiLiteralTitle.setText(getText(R.string.WizardOneCountdown_Info));
		_uiLiteralInstructions.setText(getText(R.string.WizardOneCountdown_Text));

		// Bildschirm anlassen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//
		
		startCountdown();
	}
	
	//================================================================================================================
	
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed finishes the activity, and the cancel below keeps onFinish from
		// opening the next screen later.
		super.onBackPressed();
		
		//
		
		_countdownTimer.cancel();
	}
	
	//================================================================================================================
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	//================================================================================================================
	
	@Override
	protected void onPause()
	{
		super.onPause();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancelled before super.onDestroy so that the timer's callbacks stop once the activity is
		// gone.
		_countdownTimer.cancel();
		
		super.onDestroy();
	}
	
	//================================================================================================================
	
	private CountDownTimer _countdownTimer;
	
	private void startCountdown()
	{		
		// With 30 seconds the timer runs for 30,000 ms and ticks every 1,000 ms, and onFinish
		// fires at the end.
		_countdownTimer = new CountDownTimer(_countdown * 1000, 1000)
		{
		     @Override
		     public void onTick(long millisUntilFinished)
		     {
		         // Integer division cuts off the rest, so 29,500 ms left shows "29". Concatenating
		         // with "" turns the long into text.
		         _uiLiteralCountdown.setText("" + millisUntilFinished / 1000);
		     }

		     @Override
		     public void onFinish()
		     {
		         goNext();
		     }
		}.start();
	}
	
	//================================================================================================================
	
	private void goNext()
	{
		Intent intent = new Intent(this, WizardOneNetworkActivity.class);
		
		intent.putExtra(EXTRA_SELECTED_DEVICE_MODEL, getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL));
		
		startActivity(intent);
		
		// Finishing removes the countdown from the back stack, so going back from the network
		// screen skips it.
		finish();
	}
}
