/*
 * Guides the user, in the first wizard step, onto the device's setup Wi‑Fi and then opens
 * WizardOneProgressActivity. On Android O and later, onCreate first checks location settings
 * through Play services and then asks for the two location permissions, which set
 * _permissionsGranted; earlier versions treat them as granted at once. The network button opens
 * system Wi‑Fi settings and sets _uiButtonNetworkClicked, so each later onResume reads the
 * connected SSID and starts a chain of timer polls. The chain moves on once the SSID contains
 * "camsetup" or shows an alert after 15 tries. onPause stops any pending poll.
 */
package com.zentaro.ipcviewer.common.userinterface.wizard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.userinterface.BaseActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WizardOneNetworkActivity extends BaseActivity {

    /**
     * Intent key also used by goNext, which forwards the model extra under the same name.
     */
    public final static String EXTRA_SELECTED_DEVICE_MODEL = "selectedDeviceModel";

    private AppCompatActivity _context;
    private TextView _uiLiteralInstructions;
    private TextView _uiLiteralTitle;
    private ImageView _uiImageDevice;
    private DeviceModel _selectedDeviceModel;
    private Button _uiButtonNetwork;
    /**
     * Set only by the network button and never cleared, so every resume after the first press runs
     * the SSID check again.
     */
    private Boolean _uiButtonNetworkClicked;
    /**
     * Last non-null lowercased SSID read; checkCurrentSsid needs it non-null, and goNext passes it
     * on as "homeWiFi".
     */
    private String _homeWifi;
    private ProgressDialog _mDialog;
    /**
     * True once both location permissions are granted, or at once before Android O; while false no
     * SSID is read and _homeWifi keeps its value.
     */
    private boolean _permissionsGranted;
    /**
     * Poll count of the current chain; reset in checkHomeWifi and capped at 15 in
     * checkCurrentSsid.
     */
    private Integer _countSsidChecks;
    /**
     * Timer of the pending poll; volatile because the timer thread compares it while onPause
     * clears it on the UI thread, and a task whose timer no longer matches ends the chain.
     */
    private volatile Timer _ssidTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_wizard_one_network, container);

        _uiToggle.setDrawerIndicatorEnabled(false);

        _uiImageDevice = findViewById(R.id.uiImageDevice);
        _uiLiteralTitle = findViewById(R.id.uiLiteralTitle);
        _uiLiteralInstructions = findViewById(R.id.uiLiteralProgress);
        // Callers must supply this extra: the model's name and image are read just below, and a
        // missing model makes the getName call throw.
        _selectedDeviceModel = (DeviceModel)getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL);

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(Branding.getString(R.string.WizardOneNetwork_ActivityTitle));

        TextView uiToolbarSubtitle = findViewById(R.id.toolbar_subtitle);
        uiToolbarSubtitle.setText(_selectedDeviceModel.getName());
        uiToolbarSubtitle.setVisibility(View.VISIBLE);

        _uiImageDevice.setImageDrawable(ImageTools.getDeviceDrawable(this, _selectedDeviceModel.getResourceFilename()));

        _uiButtonNetwork = findViewById(R.id.uiButtonNetwork);
        _uiButtonNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doOpenNetworkSettings();
            }
        });

        _uiButtonNetworkClicked = false;
        _mDialog = new ProgressDialog(getApplicationContext());

        _countSsidChecks = 0;
        _context = this;

        // Kept on while the wizard waits; onPause clears the flag and checkHomeWifi adds it again
        // on each resume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From Android O the location settings check and permission request run first; the SSID
        // reads in getHomeWifi happen only once _permissionsGranted is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkSystemPermissions();
        }
        else {
            _permissionsGranted = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the system Wi‑Fi settings opened by the
        // network button.
        checkHomeWifi();
    }

    private void checkHomeWifi() {
        // Before the button is pressed nothing is checked and only the screen flag is set.
        if(_uiButtonNetworkClicked) {
            if (_permissionsGranted) {
                _homeWifi = getHomeWifi();
            }
            // Null means Wi‑Fi is not connected, the SSID is empty, or no SSID was read because
            // permissions are missing; the user gets an error and no poll starts.
            if (_homeWifi == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ErrorHelper.reportError(WizardOneNetworkActivity.this, R.string.WizardThree_Error, R.string.MainCheckWifi_Text, null);
                    }
                });
            } else {
                showWaitIndicator();
                // Each resume starts a fresh budget of 15 polls.
                _countSsidChecks = 0;
                checkCurrentSsid();
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_ssidTimer != null) {
            _ssidTimer.cancel();
            _ssidTimer = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void checkCurrentSsid() {
        // The first call comes from checkHomeWifi on the UI thread with the counter at 0, so it
        // becomes 1.
        _countSsidChecks ++;

        // _homeWifi is read again on each poll, so a network change made during the wait is seen.
        // A null reading keeps the previous value.
        if (_permissionsGranted) {
            String currentSsid = getHomeWifi();
            if (currentSsid != null) {
                _homeWifi = currentSsid;
            }
        }
        // Substring match on the lowercased SSID, so a network named "CamSetup_01", read as
        // "camsetup_01", matches; a match ends the chain with no further timer.
        if (_homeWifi.contains("camsetup")) {
            // OK
            hideWaitIndicator();
            goNext();
        }
        else {
            // Call Timer every 2 sec
            if(_countSsidChecks < 15) {
                // A new Timer is created per check and is cancelled by its task or in onPause.
                // Later checks run on the timer thread rather than the UI thread.
                final Timer timer = new Timer();
                _ssidTimer = timer;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling from inside its own task lets this run finish and then ends
                        // the timer's thread, so each Timer serves one poll.
                        timer.cancel();
                        // If onPause cleared _ssidTimer or another chain replaced it since
                        // scheduling, this task stops instead of polling.
                        if (_ssidTimer == timer) {
                            checkCurrentSsid();
                        }
                    }
                };
                // Calls with counts 1 to 14 each schedule the next one 2000 ms later, so the 15th
                // call comes about 28 s after the first and shows the alert instead.
                timer.schedule(task, 2000);
            }
            else {
                // Cancel after 30sec --> no success
                hideWaitIndicator();
                // After this alert no more polls run until the next resume starts a new chain.
                showWifiAlert();
            }
        }
    }

    private void showWifiAlert() {
        ErrorHelper.reportError(this,R.string.WizardOneNetwork_Title, R.string.WizardOne_NotFoundWlan, null);
    }

    private void doOpenNetworkSettings() {
        // Set before leaving so that onResume, on return from system settings, starts the SSID
        // check.
        _uiButtonNetworkClicked = true;
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Returns the lowercased SSID of a connected Wi‑Fi network, or null when Wi‑Fi is not
     * connected or the SSID is empty; lowercasing makes the "camsetup" match in checkCurrentSsid
     * case-insensitive.
     */
    private String getHomeWifi() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                return connectionInfo.getSSID().toLowerCase();
            }
        }

        return null;
    }

    protected void checkSystemPermissions() {
        // The request only describes the needed settings to the check below; no location updates
        // are requested from it.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
        // Both listeners are scoped to this activity, so they are removed if it stops before the
        // task completes.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Settings already satisfy the request, so the flow goes straight to the runtime
                // permission request.
                checkAppPermissions();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Every failure, resolvable or not, goes to the explanatory dialog.
                showSystemPermissionsInfoDialog(e);
            }
        });
    }

    /**
     * Not cancelable, so the only ways out are the button, which may start the system resolution,
     * and the back key, which closes the activity.
     */
    private void showSystemPermissionsInfoDialog(final Exception e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.AppPermissions_LocationPermission_Title);
        builder.setMessage(R.string.AppPermissions_LocationPermission_Message);

        builder.setPositiveButton(R.string.AppPermissions_PositiveButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        // A resolvable failure opens the system dialog and its answer returns to
                        // onActivityResult with REQUEST_CHECK_SETTINGS; any other failure just
                        // closes this dialog, no permission request follows and
                        // _permissionsGranted stays false.
                        if (e instanceof ResolvableApiException) {
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                resolvableApiException.startResolutionForResult(WizardOneNetworkActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e1) {
                            }
                        }
                    }
                });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on key release, so one back press finishes once; returning false
                // leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    finish();
                }

                return false;
            }
        });

        builder.show();
    }

    /**
     * Request code matched in onActivityResult for the location settings resolution.
     */
    private int REQUEST_CHECK_SETTINGS = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A declined settings resolution closes the wizard; any other result, including the 101
        // request from openAppSettings, moves on to the permission request.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode != Activity.RESULT_OK) {
            finish();
        }
        else {
            checkAppPermissions();
        }
    }

    private void checkAppPermissions() {
        // Dexter asks for both location permissions; onSameThread delivers the callbacks on the
        // calling thread.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // all permissions checked
                        if (report.areAllPermissionsGranted()) {
                            // Only a full grant enables SSID reads; a partial grant leaves the
                            // flag false.
                            _permissionsGranted = true;
                        }

                        // Permanently denied permissions can no longer be requested, so a dialog
                        // sends the user to the app's settings page instead.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showAppPermissionsInfoDialog();
                        } else {
                            int permissionCheckFineLocation = ContextCompat.checkSelfPermission(
                                    getApplicationContext(),
                                    Manifest.permission.ACCESS_FINE_LOCATION);

                            int permissionCheckCoarsLocation = ContextCompat.checkSelfPermission(
                                    getApplicationContext(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION);

                            // Otherwise either permission still missing after the request closes
                            // the activity, so the wizard continues only with both granted.
                            if (permissionCheckFineLocation != android.content.pm.PackageManager.PERMISSION_GRANTED
                                    || permissionCheckCoarsLocation != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissionRequests,
                            PermissionToken token
                    ) {
                        // Continues the request without a rationale of its own, so the system
                        // prompt is shown again.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // Any Dexter error ends the wizard.
                        finish();
                    }
                })
                .onSameThread()
                .check();
    }

    private void showAppPermissionsInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.AppPermissions_NeedPermissions_Title);
        builder.setMessage(R.string.AppPermissions_General_Message);

        builder.setPositiveButton(R.string.AppPermissions_PositiveButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Both buttons finish the activity; this one first opens this app's system
                        // settings page so the permissions can be granted there.
                        dialogInterface.cancel();
                        openAppSettings();
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.AppPermissions_NegativeButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        finish();
                    }
                });
        builder.show();
    }

    private void openAppSettings() {
        // Points at this app's details page through a package URI built from getPackageName().
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    private void goNext() {
        // Forwards the model extra exactly as received, plus the last SSID read, which at this
        // point contains "camsetup", under "homeWiFi".
        Intent myIntent = new Intent(this, WizardOneProgressActivity.class);

        myIntent.putExtra(EXTRA_SELECTED_DEVICE_MODEL, getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL));
        myIntent.putExtra("homeWiFi", _homeWifi);

        startActivity(myIntent);
    }
}
