/*
 * Asks for the camera's name before the Wi-Fi page. onCreate reads the model, device, scanned
 * networks and credentials from the intent and prefills the name field; each edit reruns
 * updateValidation, which enables Next only for a non-empty name. goNext forwards every value,
 * plus the typed name and the home network, to WizardTwoActivity under that class's extra keys.
 */
package com.zentaro.ipcviewer.common.userinterface.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.CameraUser;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.userinterface.BaseActivity;
import com.zentaro.ipcviewer.common.userinterface.MainActivity;
import com.zentaro.megracloud.DiscoveryDeviceItem;
import com.zentaro.megracloud.DiscoveryWifiItem;

import java.util.ArrayList;

/**
 * Wizard page for entering the camera name
 */
public class WizardTwoCameranameActivity extends BaseActivity{

    /**
     * Keys this page reads; goNext writes under WizardTwoActivity's constants instead.
     */
    public static final String EXTRA_SELECTED_DEVICE_MODEL = "selectedDeviceModel";
    public static final String EXTRA_DISCOVERY_DEVICE = "discoveryDevice";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_CAMERAUSER = "camerauser";

    public static final String EXTRA_WIFIS = "wifis";
    public static final String EXTRA_CAMERANAME = "cameraname";
    /**
     * "homeWiFi" differs in case from WizardTwoActivity's "homeWifi"; goNext reads this key and
     * puts the value under the other.
     */
    public static final String EXTRA_HOME_WIFI = "homeWiFi";

    private EditText _uiTextDeviceName;

    private TextView _uiLiteralWizardTwo_1;
    private TextView _uiLiteralDeviceName;

    private DeviceModel _selectedDeviceModel;
    private DiscoveryDeviceItem _discoveryDevice;

    /**
     * Not used on this page; it is only forwarded in goNext.
     */
    private ArrayList<DiscoveryWifiItem> _wifiList;

    private Button _uiButtonNext;
    /**
     * Mirrors the Next button's enabled state and is set on every updateValidation run.
     */
    private boolean _isValid;

    private TextWatcher textChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateValidation();
        }
    };


    private String _username;
    private String _password;
    private CameraUser _cameraUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_wizard_two_cameraname, contentFrame);
        _uiToggle.setDrawerIndicatorEnabled(false);

        _uiTextDeviceName = (EditText) findViewById(R.id.textCameraName);

        _selectedDeviceModel = (DeviceModel) getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL);
        _discoveryDevice = (DiscoveryDeviceItem) getIntent().getSerializableExtra(EXTRA_DISCOVERY_DEVICE);

        _wifiList = (ArrayList<DiscoveryWifiItem>) getIntent().getSerializableExtra(EXTRA_WIFIS);

        _username = getIntent().getStringExtra(EXTRA_USERNAME);
        _password = getIntent().getStringExtra(EXTRA_PASSWORD);
        // Prefill for the name field, read from the camera-name extra.
        final String homeWifi = getIntent().getStringExtra(EXTRA_CAMERANAME);
        _cameraUser = (CameraUser) getIntent().getSerializableExtra(EXTRA_CAMERAUSER);

        _uiTextDeviceName.setText(homeWifi);
        // The listener is added after setText so that prefilling does not run updateValidation,
        // which would dereference _uiButtonNext before it is assigned below.
        _uiTextDeviceName.addTextChangedListener(textChanged);

        _uiButtonNext = (Button) findViewById(R.id.uiButtonNext);
        _uiButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked as well as the button's enabled state.
                if (_isValid)
                    goNext();
            }
        });

        TextView tvSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        tvSubtitle.setText(_selectedDeviceModel.getName());
        tvSubtitle.setVisibility(View.VISIBLE);

        // Keep screen fully on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // NEXT button greyed out by default
        _uiButtonNext.setEnabled(false);
        // Recomputes at once, so a prefilled name such as "Garage" (length 6) enables Next
        // immediately, while a missing prefill leaves the field empty and Next disabled.
        updateValidation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keep screen fully on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Let the screen be managed by Android again
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // Default back handling, then on to MainActivity.
        super.onBackPressed();
        dropToMainActivity();
    }

    /**
     * The only rule is a name of at least one character; whitespace counts, so a single space
     * passes.
     */
    private void updateValidation() {
        boolean valid = true;
        valid &= _uiTextDeviceName.getText().length() > 0;
        _isValid = valid;

        ActivityCompat.invalidateOptionsMenu(this);
        if(valid){
            _uiButtonNext.setEnabled(true);
        }
        else{
            _uiButtonNext.setEnabled(false);
        }
    }

    /**
     * Does not finish this page, so it stays in the back stack below WizardTwoActivity.
     */
    private void goNext()
    {
        Intent i = new Intent(this, WizardTwoActivity.class);

        i.putExtra(WizardTwoActivity.EXTRA_SELECTED_DEVICE_MODEL, _selectedDeviceModel);
        i.putExtra(WizardTwoActivity.EXTRA_DISCOVERY_DEVICE, _discoveryDevice);

        i.putExtra(WizardTwoActivity.EXTRA_WIFIS, _wifiList);

        i.putExtra(WizardTwoActivity.EXTRA_USERNAME, _username);
        i.putExtra(WizardTwoActivity.EXTRA_PASSWORD, _password);

        // Read with getSerializableExtra, so the stored value passes through unchanged; a missing
        // extra forwards null, which WizardTwoActivity treats as no home network, opening the
        // scanned list.
        i.putExtra(WizardTwoActivity.EXTRA_HOME_WIFI, getIntent().getSerializableExtra(EXTRA_HOME_WIFI));
        i.putExtra(WizardTwoActivity.EXTRA_CAMERANAME, _uiTextDeviceName.getText().toString());

        i.putExtra(WizardTwoActivity.EXTRA_CAMERAUSER, _cameraUser);

        startActivity(i);
    }

    /**
     * CLEAR_TOP closes any activities above an existing MainActivity in the task; this page is
     * finished either way.
     */
    private void dropToMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
