/*
 * First wizard screen. It shows the selected device model's name, its image and the instructions
 * for its setup mode. The done button opens the progress screen for the LAN modes and the
 * countdown screen for every other mode, passing the same model along under the shared extra key.
 * The screen stays on while this activity is in the foreground.
 */
package com.zentaro.ipcviewer.common.userinterface.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.model.SetupMode;
import com.zentaro.ipcviewer.common.userinterface.BaseActivity;

public class WizardOneActivity extends BaseActivity
{
	//================================================================================================================
	
	public final static String EXTRA_SELECTED_DEVICE_MODEL = "selectedDeviceModel";
	
	//================================================================================================================
	
	private DeviceModel _selectedDeviceModel;
	
	//================================================================================================================

	private TextView _uiLiteralTitle;
	private ImageView _uiImageDevice;
	private ListView _uiListInstructions;
	private TextView _uiLiteralInstructions;
	private Button _uiButtonDone;
	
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
		// Puts this screen's layout into the content_frame container of the layout already in
		// place.
		getLayoutInflater().inflate(R.layout.activity_wizard_one, parent);

		// Hides the drawer indicator in the toolbar while the wizard runs.
		_uiToggle.setDrawerIndicatorEnabled(false);
		
		_uiImageDevice = (ImageView) findViewById(R.id.uiImageDevice);
		_uiLiteralTitle = (TextView) findViewById(R.id.uiLiteralTitle);
		// The instruction text lives in the view with id uiLiteralProgress.
		_uiLiteralInstructions = (TextView) findViewById(R.id.uiLiteralProgress);
		
		_uiButtonDone = (Button) findViewById(R.id.uiButtonDone);
		
		_uiButtonDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goNext();
			}
		});
		
		//
		
		_selectedDeviceModel = (DeviceModel) getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL);
		
		//
		
		TextView toolbar_subtitle = (TextView) findViewById(R.id.toolbar_subtitle);
		
		// The starting intent must hold a DeviceModel under EXTRA_SELECTED_DEVICE_MODEL; it is
		// used here without a null check.
		toolbar_subtitle.setText(_selectedDeviceModel.getName());
		
		toolbar_subtitle.setVisibility(View.VISIBLE);
		
			// A mode other than the four checked here leaves the instruction text as the layout
			// sets it.
			if (_selectedDeviceModel.getMode() == SetupMode.LAN) {
			
				_uiLiteralInstructions.setText(getText(R.string.WizardOne_InfoTextLan));
			}
			else if (_selectedDeviceModel.getMode() == SetupMode.LAN_WITH_PASSWORD) {
				
				_uiLiteralInstructions.setText(getText(R.string.WizardOne_InfoTextLanWithPassword));
			}
			else if (_selectedDeviceModel.getMode() == SetupMode.WLAN) {
			
				_uiLiteralInstructions.setText(getText(R.string.WizardOne_InfoTextWlan));
			}
			else if (_selectedDeviceModel.getMode() == SetupMode.WLAN_WITH_PASSWORD) {

				// Two models, matched by exact name, get their own WLAN instructions. getString
				// returns plain text without style spans, while the other branches use getText,
				// which keeps them.
				if (_selectedDeviceModel.getName().equals("Rollei SafetyCam-100") ||
					_selectedDeviceModel.getName().equals("Rollei SafetyCam-200")) {
					
					_uiLiteralInstructions.setText(getString(R.string.WizardOne_InfoTextWlanWithPasswordRollei100200));
				}
				else {
					
					_uiLiteralInstructions.setText(getText(R.string.WizardOne_InfoTextWlanWithPassword));
				}
			}
		
		// The device image is looked up from the model's resource filename, without the prefix the
		// final screen uses.
		_uiImageDevice.setImageDrawable(ImageTools.getDeviceDrawable(this, _selectedDeviceModel.getResourceFilename()));
		
		// Bildschirm anlassen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	//================================================================================================================
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Paired with clearFlags in onPause, so the screen is kept on only while this activity is
		// visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	//================================================================================================================
	
	@Override
	protected void onPause()
	{
		super.onPause();

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	//================================================================================================================
	
	private void goNext()
	{		
		Intent intent;
		
		
		// Only LAN and LAN_WITH_PASSWORD go to the progress screen; WLAN, WLAN_WITH_PASSWORD and
		// any other mode go to the countdown.
		if (_selectedDeviceModel.getMode() == SetupMode.LAN || _selectedDeviceModel.getMode() == SetupMode.LAN_WITH_PASSWORD) {
			
			intent = new Intent(this, WizardOneProgressActivity.class);
		}
		else {
			
			intent = new Intent(this, WizardOneCountdownActivity.class);
		}
		
		// Forwards the extra read from this activity's own intent under the same key that both
		// next screens read.
		intent.putExtra(EXTRA_SELECTED_DEVICE_MODEL, getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL));
		// This activity is not finished, so pressing back on the next screen returns here.
		startActivity(intent);
	}
	
	//================================================================================================================

	private View.OnClickListener goWifiSettings = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Opens the system Wi-Fi settings screen.
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	};
}
