/*
 * Collects the Wi-Fi settings a discovered camera should join and writes them to the device
 * through the discovery service. onCreate reads the model, device, scanned network list and
 * credentials from the intent, then shows one of three panels: key entry for a chosen network, the
 * scanned list, or manual network entry, and click handlers switch between them. Text and spinner
 * listeners feed updateValidation, which gates setData. setData chains lookup, name set, Wi-Fi set
 * and, for the WLAN setup modes, a reboot, each step started from the previous completion, and
 * finally hands the model, device and credentials to WizardThreeActivity.
 */
package com.zentaro.ipcviewer.common.userinterface.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.ResizeHelper;
import com.zentaro.ipcviewer.common.model.CameraUser;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.model.SetupMode;
import com.zentaro.ipcviewer.common.userinterface.BaseActivity;
import com.zentaro.ipcviewer.common.userinterface.MainActivity;
import com.zentaro.ipcviewer.common.userinterface.adapters.KeyValueSpinnerAdapter;
import com.zentaro.ipcviewer.common.userinterface.adapters.WizardTwoArrayAdapter;
import com.zentaro.megracloud.DiscoveryActionRebootCompletion;
import com.zentaro.megracloud.DiscoveryDeviceItem;
import com.zentaro.megracloud.DiscoveryLookupCompletion;
import com.zentaro.megracloud.DiscoveryNameSetCompletion;
import com.zentaro.megracloud.DiscoveryWifiItem;
import com.zentaro.megracloud.DiscoveryWifiSetCompletion;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Page 2 of the wizard
 */
public class WizardTwoActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate, except EXTRA_CAMERANAME, which setData reads when it
     * names the device.
     */
    public static final String EXTRA_SELECTED_DEVICE_MODEL = "selectedDeviceModel";
    public static final String EXTRA_CAMERANAME = "cameraname";
    public static final String EXTRA_DISCOVERY_DEVICE = "discoveryDevice";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_CAMERAUSER = "camerauser";

    public static final String EXTRA_WIFIS = "wifis";
    /**
     * The key is "homeWifi"; the camera-name page reads its own incoming value under a differently
     * cased key and forwards it under this one.
     */
    public static final String EXTRA_HOME_WIFI = "homeWifi";

    /**
     * The model decides whether proceeding without Wi-Fi is offered and whether setData reboots
     * the device; the device supplies the identifier for the lookup.
     */
    private DeviceModel _selectedDeviceModel;
    private DiscoveryDeviceItem _discoveryDevice;

    /**
     * Scanned networks from the intent; may be null, in which case the list is neither sorted nor
     * attached to the ListView.
     */
    private ArrayList<DiscoveryWifiItem> _wifiList;

    private Button _uiButtonNext;
    private Button _uiButtonOwnWifiNext;
    private ListView _uiListViewWifis;
    private TextView _uiLiteralWlanName;
    private TextView _uiLiteralWifis;
    private TextView _uiButtonWrongWlan;
    private TextView _uiLiteralOtherWifi;
    private TextView _uiLiteralProceedWithoutWifi;
    private RelativeLayout _mainScrollView;

    private WizardTwoArrayAdapter _adpWifi;
    /**
     * Region and security adapters map spinner positions to the numeric keys that wifiSet
     * receives.
     */
    private KeyValueSpinnerAdapter<Integer, String> _adpRegion;
    private KeyValueSpinnerAdapter<Integer, String> _adpSecurity;

    private Spinner _uiSpinnerWifiSecurity;

    private EditText _uiTextWifiKey;
    private EditText _uiTextWifiNetwork;
    private Spinner _uiSpinnerWifiRegion;

    /**
     * The click handlers switch between these three panels: key entry for the chosen SSID, the
     * scanned list, and manual network entry.
     */
    private ConstraintLayout _layoutWifiList;
    private ConstraintLayout _layoutWifiKey;
    private RelativeLayout _layoutWifiSettings;

    /**
     * Created on the UI thread in onCreate and passed to every discovery call in setData.
     */
    private Handler _hdl;

    /**
     * Boxed and null until updateValidation first runs.
     */
    private Boolean _isValid;

    /**
     * Revalidates after every edit of the Wi-Fi key field; only afterTextChanged does work.
     */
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

    /**
     * Choosing a scanned network fills the key panel through goSelect and swaps the list for it.
     */
    private AdapterView.OnItemClickListener listClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            goSelect(position);
            _layoutWifiKey.setVisibility(View.VISIBLE);
            _layoutWifiList.setVisibility(View.GONE);
        }
    };

    /**
     * Shared by the region and security spinners, because changing security can make the key
     * optional (key 1) or required.
     */
    private AdapterView.OnItemSelectedListener itemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateValidation();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Carried through unchanged to WizardThreeActivity in goNext.
     */
    private String _username;
    private String _password;
    private CameraUser _cameraUser;
    /**
     * Sent to wifiSet; only the "proceed without Wi-Fi" option clears it.
     */
    private boolean _wifiEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // Inflates this page into the frame from the base layout; every findViewById below depends
        // on it.
        getLayoutInflater().inflate(R.layout.activity_wizard_two, contentFrame);
        _uiToggle.setDrawerIndicatorEnabled(false);
        _uiLiteralWifis = (TextView) findViewById(R.id.literalWifis);
        _mainScrollView = (RelativeLayout) findViewById(R.id.mainScrollView);

        _selectedDeviceModel = (DeviceModel) getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL);
        _discoveryDevice = (DiscoveryDeviceItem) getIntent().getSerializableExtra(EXTRA_DISCOVERY_DEVICE);

        // Unchecked cast of the serialized list; null when the extra is missing.
        _wifiList = (ArrayList<DiscoveryWifiItem>) getIntent().getSerializableExtra(EXTRA_WIFIS);

        _username = getIntent().getStringExtra(EXTRA_USERNAME);
        _password = getIntent().getStringExtra(EXTRA_PASSWORD);
        _cameraUser = (CameraUser) getIntent().getSerializableExtra(EXTRA_CAMERAUSER);

        _uiListViewWifis = (ListView) findViewById(R.id.listWifis);

        _uiTextWifiKey = (EditText) findViewById(R.id.uiTextWifiKey);
        _uiLiteralWlanName = (TextView) findViewById(R.id.uiLiteralWlanName);

        _uiButtonNext = (Button) findViewById(R.id.uiButtonNext);
        _uiButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validating here also guarantees _isValid is assigned before it is unboxed, even
                // if no listener has fired yet.
                updateValidation();
                if (_isValid)
                    setData();
            }
        });

        _uiTextWifiNetwork = (EditText) findViewById(R.id.textWifiNetwork);
        _uiButtonOwnWifiNext = (Button) findViewById(R.id.uiButtonOwnWifiNext);
        _uiButtonOwnWifiNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the typed name as the SSID; unlike goSelect it leaves region, security and
                // key as they were and does not revalidate.
                _uiLiteralWlanName.setText(_uiTextWifiNetwork.getText().toString());
                _layoutWifiSettings.setVisibility(View.GONE);
                _layoutWifiKey.setVisibility(View.VISIBLE);
                hideKeyBoard();
            }
        });

        _uiLiteralOtherWifi = (TextView) findViewById(R.id.literalOtherWifi);
        _uiLiteralOtherWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                _layoutWifiList.setVisibility(View.GONE);
                _layoutWifiSettings.setVisibility(View.VISIBLE);
            }
        });

        _uiLiteralProceedWithoutWifi = (TextView) findViewById(R.id.literalWithoutWifi);
        _uiLiteralProceedWithoutWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips validation: setData runs with _wifiEnabled false and whatever SSID,
                // region, security and key the fields currently hold.
                _wifiEnabled = false;
                setData();
            }
        });

        // For WLAN and WLAN_WITH_PASSWORD the skip option is hidden; these are also the modes in
        // which setData reboots the device.
        if (_selectedDeviceModel.getMode() == SetupMode.WLAN ||
                _selectedDeviceModel.getMode() == SetupMode.WLAN_WITH_PASSWORD) {
            _uiLiteralProceedWithoutWifi.setVisibility(View.GONE);
        }

        _uiSpinnerWifiRegion = (Spinner) findViewById(R.id.spinnerWifiRegion);
        _uiSpinnerWifiSecurity = (Spinner) findViewById(R.id.spinnerWifiSecurity);
        _layoutWifiKey = (ConstraintLayout) findViewById(R.id.layoutWifiKey);
        _layoutWifiList = (ConstraintLayout) findViewById(R.id.layoutWifiList);
        _layoutWifiSettings = (RelativeLayout) findViewById(R.id.layoutWifiSettings);
        // Starting state before the home-network check below decides otherwise.
        _layoutWifiKey.setVisibility(View.VISIBLE);
        _layoutWifiList.setVisibility(View.GONE);
        _layoutWifiSettings.setVisibility(View.GONE);

        ///////////for Wrong WLAN///////////
        _uiButtonWrongWlan = (TextView) findViewById(R.id.uiButtonWrong);
        _uiButtonWrongWlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                _layoutWifiKey.setVisibility(View.GONE);
                _layoutWifiList.setVisibility(View.VISIBLE);
            }
        });

        // Chooses the first panel: a home network whose name contains "camsetup" in any case, or
        // no home network at all, opens the scanned list; any other name is shown as the SSID on
        // the key panel. Example: "CAMSETUP_12" opens the list, while "HomeNet" shows "HomeNet".
        String homeWifi = "";
        if (getIntent().getStringExtra(EXTRA_HOME_WIFI) != null) {
            homeWifi = getIntent().getStringExtra(EXTRA_HOME_WIFI);
            if (homeWifi.toLowerCase().contains("camsetup")) {
                _layoutWifiKey.setVisibility(View.GONE);
                _layoutWifiList.setVisibility(View.VISIBLE);
            } else {
                _uiLiteralWlanName.setText(homeWifi);
            }
        } else {
            _layoutWifiKey.setVisibility(View.GONE);
            _layoutWifiList.setVisibility(View.VISIBLE);
        }

        // WIFI-LISTE
        _adpWifi = new WizardTwoArrayAdapter(this, _wifiList);
        if(_wifiList != null){
            SortAndShowWifis();
        }

        // REGION
        _adpRegion = new KeyValueSpinnerAdapter<Integer, String>(this, android.R.layout.simple_spinner_item);
        _adpRegion.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        _adpRegion.add(1, Branding.getString(R.string.WizardTwo_WifiRegion_Northamerica));
        _adpRegion.add(2, Branding.getString(R.string.WizardTwo_WifiRegion_Europe));
        _adpRegion.add(3, Branding.getString(R.string.WizardTwo_WifiRegion_Japan));

        // SECURITY
        _adpSecurity = new KeyValueSpinnerAdapter<Integer, String>(this, android.R.layout.simple_spinner_item);
        _adpSecurity.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        _adpSecurity.add(1, Branding.getString(R.string.WizardTwo_WifiSecurity_None));
        _adpSecurity.add(2, "WEP");
        _adpSecurity.add(3, "WPA PSK, TKIP");
        _adpSecurity.add(4, "WPA PSK, AES");
        _adpSecurity.add(5, "WPA2 PSK, AES");
        _adpSecurity.add(6, "WPA2 PSK, TKIP");

        _uiListViewWifis.setOnItemClickListener(listClicked);
        _uiSpinnerWifiRegion.setAdapter(_adpRegion);
        _uiSpinnerWifiRegion.setOnItemSelectedListener(itemSelected);
        _uiSpinnerWifiSecurity.setAdapter(_adpSecurity);
        _uiSpinnerWifiSecurity.setOnItemSelectedListener(itemSelected);
        _uiTextWifiKey.addTextChangedListener(textChanged);

        _hdl = new Handler();

        // Say to user with which WLAN he has been connected
        for(int i = 0; i < _adpWifi.getCount(); i++){
            if(!homeWifi.contains("CamSetup") && homeWifi.contains(_adpWifi.getItem(i).getSsid())){
                goSelect(i);
            }
        }
        // With no networks the heading is hidden but keeps its space, since INVISIBLE is used
        // rather than GONE.
        if(_adpWifi.getCount() == 0){
            _uiLiteralWifis.setVisibility(View.INVISIBLE);
        }
        TextView tvSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        tvSubtitle.setText(_selectedDeviceModel.getName());
        tvSubtitle.setVisibility(View.VISIBLE);

        // Keep screen fully on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // onCreate already set the flag, but onPause clears it, so each return to the foreground
        // must add it again.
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
        // After the default handling finishes this page, back always leads on to MainActivity.
        super.onBackPressed();
        dropToMainActivity();
    }
    /**
     * Hides the soft keyboard of whichever view has focus, and does nothing when no view is
     * focused.
     */
    private void hideKeyBoard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    /**
     * Valid when an SSID is shown, both spinners have a selection, and either security key 1 is
     * chosen or a key has been typed. Example: "HomeNet" with security key 5 and an empty key
     * field is invalid; switching security to key 1 makes it valid.
     */
    private void updateValidation() {
        boolean valid = true;
        valid &= _uiLiteralWlanName.getText().length() > 0;
        valid &= _uiSpinnerWifiRegion.getSelectedItem() != null;
        valid &= _uiSpinnerWifiSecurity.getSelectedItem() != null;
        valid &= (_adpSecurity.getKey(_uiSpinnerWifiSecurity.getSelectedItemPosition()) == 1)
                ||
                (_uiTextWifiKey.getText().length() > 0);
        _isValid = valid;

        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * All inputs are captured into finals first, so the values sent are those on screen at click
     * time, however the fields change while the calls are running.
     */
    private void setData()
    {
        final String _deviceName = getIntent().getStringExtra(EXTRA_CAMERANAME);
        final String _wifiSsid = _uiLiteralWlanName.getText().toString();
        final int _wifiRegion = _adpRegion.getKey(_uiSpinnerWifiRegion.getSelectedItemPosition());
        final int _wifiSecurity = _adpSecurity.getKey(_uiSpinnerWifiSecurity.getSelectedItemPosition());
        final String _wifiKey = _uiTextWifiKey.getText().toString();

        // Each step below starts only from the previous step's completion and stops when
        // handleSaveError returns false; the handle from the lookup is reused by every later call.
        showWaitIndicator();
        ApplicationEx.getApplication().getMcDiscovery().lookup(_discoveryDevice.getIdentifier(), _hdl, new DiscoveryLookupCompletion() {
            @Override
            public void onLookupCompletion(String error, int handle) {
                if (!handleSaveError(error))
                    return;
                final int _handle = handle;

                ApplicationEx.getApplication().getMcDiscovery().nameSet(handle, _deviceName, _hdl, new DiscoveryNameSetCompletion() {
                    @Override
                    public void onNameSetCompletion(String error) {
                        if (!handleSaveError(error))
                            return;

                        ApplicationEx.getApplication().getMcDiscovery().wifiSet(
                                _handle,
                                _wifiEnabled,
                                _wifiSsid,
                                _wifiRegion,
                                _wifiSecurity,
                                _wifiKey,
                                _hdl,
                                new DiscoveryWifiSetCompletion() {
                                    @Override
                                    public void onWifiSetCompletion(String error) {
                                        if (!handleSaveError(error))
                                            return;
                                        // Only the WLAN modes reboot the device before moving on;
                                        // in this branch the wait indicator is hidden in the
                                        // reboot completion.
                                        if (_selectedDeviceModel.getMode() == SetupMode.WLAN ||
                                                _selectedDeviceModel.getMode() == SetupMode.WLAN_WITH_PASSWORD) {
                                            ApplicationEx.getApplication().getMcDiscovery().actionReboot(_handle, _hdl, new DiscoveryActionRebootCompletion() {
                                                @Override
                                                public void onActionRebootCompletion(String error) {
                                                    // Hidden before the error check, so an error report
                                                    // does not leave the indicator showing.
                                                    hideWaitIndicator();
                                                    if (!handleSaveError(error))
                                                        return;

                                                    goNext();
                                                }
                                            });
                                        } else {
                                            goNext();
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Sorts with String.compareTo, which is case-sensitive, so "Zeta" comes before "alpha". The
     * ListView is then resized to the height of all its rows.
     */
    private void SortAndShowWifis()
    {
        // Sort the networks by SSID
        _adpWifi.sort(new Comparator<DiscoveryWifiItem>() {
            @Override
            public int compare(DiscoveryWifiItem o1, DiscoveryWifiItem o2) {
                return o1.getSsid().compareTo(o2.getSsid());
            }
        });

        _uiListViewWifis.setAdapter(_adpWifi);
        ResizeHelper.ResizeListViewHeightToChildren(_uiListViewWifis);
    }

    /**
     * Fills the key panel for the scanned network at position: the SSID, region key 2, the
     * security entry whose key matches the network's security value, and an empty, focused key
     * field; then revalidates. Example: a network reporting security 4 selects "WPA PSK, AES".
     */
    private void goSelect(int position)
    {
        DiscoveryWifiItem item = _adpWifi.getItem(position);
        _uiLiteralWlanName.setText(item.getSsid());
        _uiSpinnerWifiRegion.setSelection(_adpRegion.getPositionOfKey(2)); // Default region 2 (Europe)
        _uiSpinnerWifiSecurity.setSelection(_adpSecurity.getPositionOfKey(item.getSecurity()));
        _uiTextWifiKey.setText(null);
        _uiTextWifiKey.requestFocus();
        updateValidation();
    }

    /**
     * Passes the model, device and credentials under literal keys equal to this class's EXTRA_
     * values, then finishes this page so back does not return to it.
     */
    private void goNext()
    {
        Intent i = new Intent(this, WizardThreeActivity.class);

        i.putExtra("selectedDeviceModel", _selectedDeviceModel);
        i.putExtra("discoveryDevice", _discoveryDevice);

        i.putExtra("username", _username);
        i.putExtra("password", _password);
        i.putExtra("camerauser", _cameraUser);

        startActivity(i);
        finish();
    }

    /**
     * Returns true only when the step succeeded and the page is still visible. A null or empty
     * error counts as success; a non-empty error is reported through ErrorHelper and stops the
     * chain; a page that is no longer visible stops it silently.
     */
    private boolean handleSaveError(String lastError)
    {
        if (!isVisible())
            return false;

        if ((lastError != null) && (lastError.length() > 0)) {
            ErrorHelper.reportErrorAndClose(this, R.string.WizardTwo_Title, R.string.WizardTwo_Error, lastError);
            return false;
        }

        return true;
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
