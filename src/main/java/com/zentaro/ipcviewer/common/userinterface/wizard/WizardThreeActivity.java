/*
 * Waits, in the third wizard step, until the phone is off any Wi‑Fi whose SSID contains "camsetup"
 * for WLAN modes, or lets the user continue at once for LAN modes, then opens
 * WizardThreeProgressActivity. onCreate reads the device model, credentials and camera user from
 * the intent and chooses the visible button from the model's setup mode. After the network button
 * opens system Wi‑Fi settings, each onResume starts a chain of timer polls that moves on once
 * isCamSetup is true or shows an alert after 15 tries. onPause cancels the pending poll, and back
 * returns to MainActivity.
 */
package com.zentaro.ipcviewer.common.userinterface.wizard;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.CameraUser;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.model.SetupMode;
import com.zentaro.ipcviewer.common.userinterface.BaseActivity;
import com.zentaro.ipcviewer.common.userinterface.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WizardThreeActivity extends BaseActivity{

    /**
     * Intent keys; goNext forwards under the same names, so the receiving activity must read
     * these.
     */
    public final static String EXTRA_SELECTED_DEVICE_MODEL = "selectedDeviceModel";
    public final static String EXTRA_DISCOVERY_DEVICE = "discoveryDevice";
    public final static String EXTRA_CAMERAUSER = "camerauser";
    public final static String EXTRA_USERNAME = "username";
    public final static String EXTRA_PASSWORD = "password";

    private Context _context;
    private TextView _uiLiteralProgress;
    private ListView _uiListWizardThreeInstructions;
    private TextView _uiLiteralWizardThree_1;
    private TextView _uiLiteralWizardThree_2;
    private TextView _uiLiteralWizardHeaderStepThree;
    private TextView _uiLiteralWizardHeaderStepFour;
    private TextView _uiLiteralWizardHeaderStepOne;
    private TextView _uiLiteralWizardHeaderStepTwo;
    private ImageView _uiImageDevice;
    private Button _uiButtonNext;
    private Button _uiButtonNetwork;
    private Button _uiButtonWifiSettings;
    private DeviceModel _selectedDeviceModel;
    /**
     * Set only by the network button and never cleared, so every later resume polls again.
     */
    private Boolean _uiButtonNetworkClicked;
    /**
     * Not reset on resume, so the 15-poll budget is shared by every chain started during this
     * activity's life.
     */
    private Integer _countSsidChecks;
    /**
     * Timer of the pending poll; volatile because the timer thread compares it while onPause
     * clears it on the UI thread.
     */
    private volatile Timer _ssidTimer;
    private CameraUser _cameraUser;
    private String _username;
    private String _password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FrameLayout container = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_wizard_three, container);

        _uiToggle.setDrawerIndicatorEnabled(false);

        // The string extras are null when absent; every extra read here is forwarded unchanged by
        // goNext.
        _selectedDeviceModel = (DeviceModel)getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL);
        _username = getIntent().getStringExtra(EXTRA_USERNAME);
        _password = getIntent().getStringExtra(EXTRA_PASSWORD);
        _cameraUser = (CameraUser)getIntent().getSerializableExtra(EXTRA_CAMERAUSER);
        _uiImageDevice = (ImageView)findViewById(R.id.uiImageDevice);
        _uiLiteralProgress = (TextView)findViewById(R.id.uiLiteralProgress);
        _uiButtonNetwork = (Button)findViewById(R.id.uiButtonNetwork);
        _uiButtonNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doOpenNetworkSettings();
            }
        });

        _uiButtonNext = (Button)findViewById(R.id.uiButtonNext);
        _uiButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        _uiButtonNetworkClicked = false;
        _countSsidChecks = 0;
        _context = this;

        final TextView uiToolbarSubtitle = (TextView)findViewById(R.id.toolbar_subtitle);
        // A missing model extra makes this call throw.
        uiToolbarSubtitle.setText(_selectedDeviceModel.getName());
        uiToolbarSubtitle.setVisibility(View.VISIBLE);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only LAN and WLAN modes, with or without password, set the text and buttons; any other
        // mode keeps the layout's defaults.
        if (_selectedDeviceModel.getMode() == SetupMode.LAN || _selectedDeviceModel.getMode() == SetupMode.LAN_WITH_PASSWORD) {
            _uiLiteralProgress.setText(Branding.getString(R.string.WizardThree_InfoTextLan));
            _uiButtonNetwork.setVisibility(View.GONE);
            _uiButtonNext.setVisibility(View.VISIBLE);
        } else if (_selectedDeviceModel.getMode() == SetupMode.WLAN || _selectedDeviceModel.getMode() == SetupMode.WLAN_WITH_PASSWORD) {
            _uiLiteralProgress.setText(Branding.getString(R.string.WizardThree_InfoTextWlan));
            _uiButtonNetwork.setVisibility(View.VISIBLE);
            _uiButtonNext.setVisibility(View.GONE);
        }

        // Uses the "cloud_"-prefixed variant of the model's image resource name.
        _uiImageDevice.setImageDrawable(ImageTools.getDeviceDrawable(this, "cloud_" + _selectedDeviceModel.getResourceFilename()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the network button is used, resuming does no polling.
        if (_uiButtonNetworkClicked) {
            showWaitIndicator();
            checkCurrentSsid();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void checkCurrentSsid() {

        _countSsidChecks ++;

        // A passing check ends the chain at once with no timer scheduled.
        if (isCamSetup()) {
            // OK
            hideWaitIndicator();
            goNext();
        }
        else {
            // Call Timer every 2 sec
            if(_countSsidChecks < 15) {
                // Cancelled by its task or in onPause, so only one chain of checks runs.
                final Timer timer = new Timer();
                _ssidTimer = timer;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside its own task lets this run finish and then ends the
                        // timer's thread, so each Timer serves one poll.
                        timer.cancel();
                        // Stops if onPause has cleared _ssidTimer or it was replaced since
                        // scheduling.
                        if (_ssidTimer == timer) {
                            checkCurrentSsid();
                        }
                    }
                };
                // Counts 1 to 14 each schedule the next poll 2000 ms later; with a fresh counter
                // the 15th poll comes about 28 s after the first and shows the alert.
                timer.schedule(task, 2000);
            }
            else {
                // Cancel after 30sec --> no success
                hideWaitIndicator();
                showWifiAlert();
            }
        }
    }


    /**
     * True when the phone is not on a Wi‑Fi network whose lowercased SSID contains "camsetup",
     * including when Wi‑Fi is disconnected, since ssid then stays empty; for example "CamSetup_7"
     * gives false and "homenet" gives true.
     */
    public Boolean isCamSetup() {

        String ssid = "";
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID().toLowerCase();
            }
        }

        return (ssid.contains("camsetup") == false);
    }

    private void showWifiAlert() {
        // Posted to the UI thread because it is reached from the timer thread after the last poll.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ErrorHelper.reportError(WizardThreeActivity.this,R.string.WizardThree_Title, R.string.WizardThree_NotFoundWlan, null);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_ssidTimer != null) {
            _ssidTimer.cancel();
            _ssidTimer = null;
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity first; the MainActivity start then clears
        // any activities above an existing MainActivity in the task.
        super.onBackPressed();
        dropToMainActivity();
    }

    private void doOpenNetworkSettings() {
        // Set before leaving so that onResume, on return from system settings, starts polling.
        _uiButtonNetworkClicked = true;
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void goNext() {
        // Passes on the model, credentials and camera user, and the discovery device taken
        // straight from the incoming intent.
        final Intent myIntent = new Intent(this, WizardThreeProgressActivity.class);

        myIntent.putExtra(EXTRA_SELECTED_DEVICE_MODEL, _selectedDeviceModel);
        myIntent.putExtra(EXTRA_DISCOVERY_DEVICE, getIntent().getSerializableExtra(EXTRA_DISCOVERY_DEVICE));
        myIntent.putExtra(EXTRA_USERNAME, _username);
        myIntent.putExtra(EXTRA_PASSWORD, _password);
        myIntent.putExtra(EXTRA_CAMERAUSER, _cameraUser);

        startActivity(myIntent);
    }

    private void dropToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private View.OnClickListener goWifiSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    };
}
