package com.zentaro.ipcviewer.common.userinterface.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.delegates.UpdateManagerDelegate;
import com.zentaro.ipcviewer.common.miscellaneous.UpdateManager;
import com.zentaro.ipcviewer.common.model.CameraUser;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.model.SetupMode;
import com.zentaro.ipcviewer.common.model.UserPermission;
import com.zentaro.ipcviewer.common.userinterface.BaseActivity;
import com.zentaro.ipcviewer.common.userinterface.CircleAnimationView;
import com.zentaro.ipcviewer.common.userinterface.MainActivity;
import com.zentaro.ipcviewer.common.userinterface.adapters.WizardOneArrayAdapter;
import com.zentaro.megracloud.DiscoveryDeviceItem;
import com.zentaro.megracloud.DiscoveryLoginCompletion;
import com.zentaro.megracloud.DiscoveryLookupCompletion;
import com.zentaro.megracloud.DiscoveryModuleEnableCompletion;
import com.zentaro.megracloud.DiscoveryNameGetCompletion;
import com.zentaro.megracloud.DiscoverySearchCompletion;
import com.zentaro.megracloud.DiscoveryWifiItem;
import com.zentaro.megracloud.DiscoveryWifiScanCompletion;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class WizardOneProgressActivity extends BaseActivity {

    /* Public static constants */

    /**
     * Extra name for the selected device model
     */
    public static final String EXTRA_SELECTED_DEVICE_MODEL = "selectedDeviceModel";

    /**
     * Extra name for the home wifi
     */
    public static final String EXTRA_HOME_WIFI = "homeWiFi";

    /* Private constants */

    private static int UPDATE_TYPE_SYSTEM = 0;
    private static int UPDATE_TYPE_INTERFACE = 1;

    //  (?= - positive lookahead, starting at start of the string
    //  .* - applies matching to the rest of the string
    //  [A-Z] - must contain at least one UPPERCASE character, (?=.*[a-z]), (?=.*[0-9]) analog
    //  .{n,} - must contain at least n characters
    private final String _REGEX_PASSWORD = "(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{10,}"; // with: A + a + 0 + special character
    /**
     * The lookahead "^[a-zA-Z0-9._+-]*$" limits the whole username to letters, digits and ._+-.
     * The other lookaheads require one uppercase letter, one lowercase letter and one digit, and
     * ".{8,}" sets the minimum length.
     */
    private final String _REGEX_USERNAME = "(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*^[a-zA-Z0-9._+-]*$).{8,}"; // with: A + a + 0, only letters, digits and ._+-

    /**
     * Maximum loop counter.
     * If we loop more than MAX_ATTEMPTS we start to handle it as error.
     */
    private static final int MAX_ATTEMPTS = 6;

    /* Layout */

    private ConstraintLayout _setupLayout;
    private ConstraintLayout _setLoginLayout;
    private ConstraintLayout _autoLoginLayout;
    private ConstraintLayout _loginLayout;

    private ScrollView _scrollViewContainer;

    private ImageView _uiImageDevice;
    private TextView _uiLiteralTitle;

    private ImageView _uiCheckProgress1;
    private TextView _uiLiteralProgress1;
    private ImageView _uiCheckProgress2;
    private TextView _uiLiteralProgress2;
    private ImageView _uiCheckProgress3;

    private CircleAnimationView _viewCircleAnimation1;
    private CircleAnimationView _viewCircleAnimation2;
    private CircleAnimationView _viewCircleAnimation3;

    /* Layout setCameraLogin */
    private EditText _uiTextSetCameraLogin_Username;
    private EditText _uiTextSetCameraLogin_Password;
    private EditText _uiTextSetCameraLogin_PasswordConfirmation;
    private Button _uiBtnSetCameraLogin_Ok;

    /* Layout login */
    private EditText _uiTextLoginUsername;
    private EditText _uiTextLoginPassword;
    private Button _uiButtonLoginNext;
    private Button _uiButtonLoginCancel;

    /* Layout auto login */
    private TextView _uiLiteralAutoLoginUsername;
    private TextView _uiLiteralAutoLoginPassword;
    private Button _uiButtonAutoLoginNext;

    /* Data recieved */

    private DeviceModel _selectedDeviceModel;

    /**
     * Base context used for several function which don't have a build-in "parent" context reference
     */
    private AppCompatActivity _context;

    /**
     * Handler passed to the discovery calls
     */
    private Handler _hdl;

    /**
     * Additional handler, cleared when the activity stops
     */
    private Handler _mHandler;

    /**
     * Discovery device of the selected/ single device found
     */
    private DiscoveryDeviceItem _discoveryDevice;

    private int _lookupIndex;

    private String _username;
    private String _password;

    private int _progressStatus;

    private int _attempt;

    /**
     * Device name gets
     */
    private int _deviceNameGetCounter;
    private HashMap<String, String> _deviceNameList;
    private ArrayList<DiscoveryDeviceItem> _devices;

    private UpdateManager _updateManager;

    private ArrayList<DiscoveryWifiItem> _wifiList;

    private CameraUser _cameraUser;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Layout ******************************************************************************** */

        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_wizard_one_progress, contentFrame);

        // no menu
        _uiToggle.setDrawerIndicatorEnabled(false);

        // Get references to elements of the layout to fill them with data
        _uiImageDevice = (ImageView) findViewById(R.id.uiImageDevice);

        _uiLiteralTitle = (TextView) findViewById(R.id.uiLiteralTitle);
        _uiCheckProgress1 = (ImageView) findViewById(R.id.checkProgress1);
        _uiLiteralProgress1 = (TextView) findViewById(R.id.uiLiteralProgress);
        _uiCheckProgress2 = (ImageView) findViewById(R.id.checkProgress2);
        _uiLiteralProgress2 = (TextView) findViewById(R.id.uiLiteralProgress2);
        _uiCheckProgress3 = (ImageView) findViewById(R.id.checkProgress3);

        _viewCircleAnimation1 = (CircleAnimationView) findViewById(R.id.circle_animation_view1);
        _viewCircleAnimation2 = (CircleAnimationView) findViewById(R.id.circle_animation_view2);
        _viewCircleAnimation3 = (CircleAnimationView) findViewById(R.id.circle_animation_view3);

        // layouts of the individual setup steps
        _setupLayout = (ConstraintLayout) findViewById(R.id.setupLayout);
        _setLoginLayout = (ConstraintLayout) findViewById(R.id.setLoginLayout);
        _loginLayout = (ConstraintLayout) findViewById(R.id.loginLayout);
        _autoLoginLayout = (ConstraintLayout) findViewById(R.id.autoLoginDataLayout);

        _uiButtonAutoLoginNext = (Button) findViewById(R.id.autoLoginBtnNext);
        _scrollViewContainer= (ScrollView) findViewById(R.id.scrollViewContainer);

        _uiButtonAutoLoginNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        _uiLiteralAutoLoginUsername = (TextView) findViewById(R.id.autoLoginUsername);
        _uiLiteralAutoLoginPassword = (TextView) findViewById(R.id.autoLoginPassword);


        // login
        _uiTextLoginUsername = (EditText) findViewById(R.id.wizard_login_username);
        _uiTextLoginPassword = (EditText) findViewById(R.id.wizard_login_password);
        _uiButtonLoginNext = (Button) findViewById(R.id.wizard_login_button);
        _uiButtonLoginCancel = (Button) findViewById(R.id.wizard_cancel_button);

        _uiTextLoginUsername.addTextChangedListener(textLoginChanged);
        _uiTextLoginPassword.addTextChangedListener(textLoginChanged);
        _uiButtonLoginNext.setEnabled(false);

        _uiButtonLoginNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginToDevice(_uiTextLoginUsername.getText().toString(), _uiTextLoginPassword.getText().toString());
            }
        });

        _uiButtonLoginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setCameraLogin
        _uiTextSetCameraLogin_Username = (EditText) findViewById(R.id.textUsername);
        _uiTextSetCameraLogin_Password = (EditText) findViewById(R.id.textPassword);
        _uiTextSetCameraLogin_PasswordConfirmation = (EditText) findViewById(R.id.textPasswordConfirm);

        _uiBtnSetCameraLogin_Ok = (Button) findViewById(R.id.buttonNext);
        _uiBtnSetCameraLogin_Ok.setEnabled(false);

        _uiBtnSetCameraLogin_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewUser();
            }
        });

        _uiTextSetCameraLogin_Username.addTextChangedListener(textChanged);
        _uiTextSetCameraLogin_Password.addTextChangedListener(textChanged);
        _uiTextSetCameraLogin_PasswordConfirmation.addTextChangedListener(textChanged);

        // Create the handler for the discovery calls
        _hdl = new Handler();

        // Create the additional handler
        _mHandler = new Handler();

        // The three circle animations start 250, 1000 and 1750 ms after creation, 750 ms apart, so
        // they run staggered. Each one runs for 3000 ms.
        _hdl.postDelayed(new Runnable() {
            public void run() {
                _viewCircleAnimation1.startAnimation(3000);
            }
        }, 250);
        _hdl.postDelayed(new Runnable() {
            public void run() {
                _viewCircleAnimation2.startAnimation(3000);
            }
        }, 1000);
        _hdl.postDelayed(new Runnable() {
            public void run() {
                _viewCircleAnimation3.startAnimation(3000);
            }
        }, 1750);

        /* Data ********************************************************************************** */

        // Obtain from given intent the selected device model
        Intent intent = getIntent();

        // The activity requires this extra. Without it, the calls that follow fail with a null
        // reference.
        _selectedDeviceModel = (DeviceModel) intent.getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL);

        _uiImageDevice.setImageDrawable(ImageTools.getDeviceDrawable(this, _selectedDeviceModel.getResourceFilename()));

        // Set toolbar subtitle to the name of the selected device
        TextView tvSubTitle = (TextView) findViewById(R.id.toolbar_subtitle);
        tvSubTitle.setText(_selectedDeviceModel.getName());
        tvSubTitle.setVisibility(View.VISIBLE);

        /* Events ******************************************************************************** */

        // Set memory field to remember reference to current activity for later use by
        // several functions without any parent context reference.
        _context = this;

        // The screen stays on during discovery and setup, which can take several retries.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // show setup layout
        _setupLayout.setVisibility(View.VISIBLE);
        _setLoginLayout.setVisibility(View.GONE);
        _loginLayout.setVisibility(View.GONE);
        _autoLoginLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The retry counter and progress are reset each time the activity resumes, so every search
        // run gets the full number of attempts.
        _attempt = 0;
        _progressStatus = 0;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Search for devices
        updateData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hide all wait indicators which are currently displayed
        hideWaitIndicator();

        // The screen is kept on only while the activity is in the foreground. The flag is added
        // again in onResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pending animation posts and any other queued callbacks are dropped before finishing.
        // Stopping this activity always ends it, so the search does not resume later.
        _hdl.removeCallbacksAndMessages(null);
        _mHandler.removeCallbacksAndMessages(null);

        finish();
    }

    @Override
    public void onBackPressed () {
        // Complete the execution of super.onBackPressed() properly and drop to main activity
        super.onBackPressed();
        // Queued callbacks are removed so that no discovery result acts on the activity after the
        // user has gone back.
        _hdl.removeCallbacksAndMessages(null);
        _mHandler.removeCallbacksAndMessages(null);

        dropToMainActivity();
    }

    /**
     * Enables the discovery modules and searches for devices,
     * retrying up to MAX_ATTEMPTS times if none is found
     */
    private void updateData() {

        _uiCheckProgress1.setImageDrawable(getResources().getDrawable(R.drawable.check));

        // Discovery modules 1, 2 and 3 are enabled before every search. Their completion results
        // are ignored.
        ApplicationEx.getApplication().getMcDiscovery().moduleEnable(1, _hdl, new DiscoveryModuleEnableCompletion() {
            @Override
            public void onModuleEnableCompletion(String error) {

            }
        });

        ApplicationEx.getApplication().getMcDiscovery().moduleEnable(2, _hdl, new DiscoveryModuleEnableCompletion() {
            @Override
            public void onModuleEnableCompletion(String error) {

            }
        });

        ApplicationEx.getApplication().getMcDiscovery().moduleEnable(3, _hdl, new DiscoveryModuleEnableCompletion() {
            @Override
            public void onModuleEnableCompletion(String error) {

            }
        });

        ApplicationEx.getApplication().getMcDiscovery().search(_hdl, new DiscoverySearchCompletion() {
            @Override
            public void onSearchCompletion(String error, ArrayList<DiscoveryDeviceItem> devices) {

                // Clean up
                if (!isVisible()) return;

                if ((error != null) && (error.length() > 0)) {
                    ErrorHelper.reportErrorAndClose(
                            WizardOneProgressActivity.this,
                            R.string.WizardOne_Title,
                            R.string.WizardOne_Error,
                            error);
                } else {
                    // An empty result triggers a new search, up to MAX_ATTEMPTS times. _attempt
                    // starts at 0 in onResume, so there are at most 7 searches in total (0 through
                    // 6) before the not-found error closes the activity.
                    if (devices.size() <= 0) {
                        // The error fires only when the count equals MAX_ATTEMPTS exactly.
                        // _attempt is only ever increased by 1 from 0, so it cannot skip past that
                        // value.
                        if (_attempt == MAX_ATTEMPTS) {
                            ErrorHelper.reportErrorAndClose(
                                    WizardOneProgressActivity.this,
                                    R.string.WizardOne_Title,
                                    R.string.WizardOneProgress_NotFound,
                                    null);
                        } else if (_attempt < MAX_ATTEMPTS) {
                            _attempt++;
                            updateData();
                        }
                    } else if (devices.size() == 1) {
                        _discoveryDevice = devices.get(0);
                        connectToDevice();
                    } else {
                        // Determine names of all devices connected to the home network
                        getDeviceNames(devices);
                    }
                }
            }
        });
    }

    /**
     * Determine names of all devices connected to the home network
     *
     * @param deviceItems discovered devices
     */
    private void getDeviceNames(final ArrayList<DiscoveryDeviceItem> deviceItems) {

        // Only devices whose getClass_() returns 1 go into the selection list. Names are still
        // requested for every discovered device, though.
        _devices = new ArrayList<>();
        for (DiscoveryDeviceItem discoveryDeviceItem : deviceItems) {
            if (discoveryDeviceItem.getClass_() == 1) {
                _devices.add(discoveryDeviceItem);
            }
        }

        // Initialize helpers
        _deviceNameGetCounter = 0;
        _deviceNameList = new HashMap<String, String>();

        // Read all names
        for (int i = 0; i < deviceItems.size(); i++) {
            final DiscoveryDeviceItem discoveryDeviceItem = deviceItems.get(i);

            ApplicationEx.getApplication().getMcDiscovery().nameGet(deviceItems.get(i).getIndex(), _hdl, new DiscoveryNameGetCompletion() {
                @Override
                public void onNameGetCompletion(String error, String name) {

                    // The counter goes up for every name reply, including replies for devices that
                    // are not in _devices. It is compared against the number of requests, so the
                    // dialog opens once, when all replies have arrived.
                    _deviceNameGetCounter++;

                    // Make sure, there is no error
                    if ((error != null) && (error.length() > 0)) {
                        // A failed name lookup still records an entry, with an empty name, so the
                        // device is counted and appears in the list without a name.
                        name = "";
                    }

                    // Remember name
                    _deviceNameList.put(Integer.toString(discoveryDeviceItem.getIndex()), name);

                    // Make sure, all names have been loaded
                    if (_deviceNameGetCounter == deviceItems.size()) {
                        WizardOneProgressActivity.this.runOnUiThread(new Runnable() {
                            public void run() {

                                // Clean up
                                if (!isVisible()) return;

                                // Show a device selection dialog containing mapping list
                                selectDeviceFromList();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shows a device selection dialog containing mapping list of given devices
     */
    private void selectDeviceFromList() {

        // Prepare (empty) alert dialog on context
        AlertDialog.Builder alt_dlg = new AlertDialog.Builder(this);
        alt_dlg.setIcon(R.drawable.ic_launcher);
        alt_dlg.setTitle(Branding.getString(R.string.DeviceSelectionAction_Title));

        // Sort the devices by their identifier
        Collections.sort(_devices, new Comparator<DiscoveryDeviceItem>() {
            public int compare(DiscoveryDeviceItem arg0, DiscoveryDeviceItem arg1) {
                return arg0.getIdentifier().compareTo(arg1.getIdentifier());
            }
        });

        // Create the device list adapter
        final WizardOneArrayAdapter _adpDevice = new WizardOneArrayAdapter(
                this,
                _devices,
                _deviceNameList);

        // Connect adapter to dialog
        alt_dlg.setAdapter(_adpDevice,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // Obtain selected device and save the decition
                        _discoveryDevice = _adpDevice.getItem(item);

                        connectToDevice();
                    }
                }
        );

        // Dismissing the selection dialog without choosing a device ends the wizard step.
        alt_dlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog){
                finish();
            }
        });

        // Display built dialog
        alt_dlg.show();
    }

    /**
     * Connect to selected _discoveryDevice
     */
    private void connectToDevice() {

        // Connect to lookup index
        ApplicationEx.getApplication().getMcDiscovery().lookup(_discoveryDevice.getIdentifier(), _hdl, new DiscoveryLookupCompletion() {
            @Override
            public void onLookupCompletion(String error, int index) {

                // Clean up
                if (!handleSaveError(error)) return;

                // This index identifies the device for the login, wifi scan and update calls that
                // follow.
                _lookupIndex = index;

                // The first login attempt always uses the fixed user "admin" with an empty
                // password. If that fails, the wifi scan fails too, and the login form is shown
                // for manual credentials.
                loginToDevice("admin", "");
            }
        });
    }

    /**
     * Logs in to the looked up device and starts the wifi scan on success
     *
     * @param userName
     * @param passWord
     */
    private void loginToDevice(final String userName, final String passWord)
    {
        // The credentials are stored before the login call is made. checkForUpdatesAndGoNext logs
        // in again with them, checkUserThenGoNext compares the username with "admin", and goNext
        // passes them on to the next activity.
        _username = userName;
        _password = passWord;

        showWaitIndicator();

        // Login to the discovered device
        ApplicationEx.getApplication().getMcDiscovery().login(_lookupIndex, userName, passWord, _hdl, new DiscoveryLoginCompletion() {
            @Override
            public void onLoginCompletion(String error) {

                // A login error reports the problem and closes the activity, through
                // handleSaveError, before any further step runs.
                if (!handleSaveError(error)) return;

                hideWaitIndicator();

                goWifiScan();
            }
        });
    }

    private void goWifiScan() {
        _uiCheckProgress2.setImageDrawable(getResources().getDrawable(R.drawable.check));

        ApplicationEx.getApplication().getMcDiscovery().wifiScan(_lookupIndex, _hdl, new DiscoveryWifiScanCompletion() {
            @Override
            public void onWifiScanCompletion(String error, ArrayList<DiscoveryWifiItem> wifiItems) {
                // Clean up
                if(!isVisible()) return;

                hideWaitIndicator();

                // A failed wifi scan is taken as a sign that the current credentials were not
                // accepted, so the manual login layout is shown instead of an error.
                if (error != null && error.length() > 0) {
                    // Wifi scan failed, ask for login credentials
                    openLoginDialog();
                } else {
                    _wifiList = new ArrayList<>();
                    for(DiscoveryWifiItem discoveryWifiItem : wifiItems) {
                        _wifiList.add(discoveryWifiItem);
                    }

                    checkForUpdatesAndGoNext();
                }
            }
        });
    }

    private void openLoginDialog() {
        // open login layout
        _setupLayout.setVisibility(View.GONE);
        _setLoginLayout.setVisibility(View.GONE);
        _loginLayout.setVisibility(View.VISIBLE);
        _scrollViewContainer.invalidate();
        _scrollViewContainer.requestLayout();
    }

    private void checkForUpdatesAndGoNext() {
        _uiCheckProgress3.setImageDrawable(getResources().getDrawable(R.drawable.check));

        // Update checks run only for the LAN setup modes. All other modes go straight to
        // checkUserThenGoNext.
        if (_selectedDeviceModel.getMode() == SetupMode.LAN || _selectedDeviceModel.getMode() == SetupMode.LAN_WITH_PASSWORD) {
            /* Make sure, that we are logged in to the camera */
            ApplicationEx.getApplication().getMcDiscovery().login(_lookupIndex, _username, _password, _hdl, new DiscoveryLoginCompletion() {
                @Override
                public void onLoginCompletion(String error) {
                    if (!handleSaveError(error)) return;

                    // The UpdateManager is created once and then reused, so returning to this step
                    // keeps the same instance.
                    if (_updateManager == null) {
                        _updateManager = new UpdateManager(
                                ApplicationEx.getApplication().getMcDiscovery(),
                                _lookupIndex,
                                _selectedDeviceModel);
                    }

                    _updateManager.checkSystemUpdate(new UpdateManagerDelegate() {
                        @Override
                        public void onUpdateComplete(String error) {}

                        @Override
                        public void onUpdateAvailable(String changeLog, long version) {

                            hideWaitIndicator();

                            long currentSystemVersion = _updateManager.getCurrentSystemVersion();
                            // A system update prompt is shown only if the offered version is newer
                            // and the update is flagged important. Otherwise the interface check
                            // runs next.
                            if (currentSystemVersion < version) {
                                // An system update is available
                                if (_updateManager.isImportantSystemUpdateAvailable()) {
                                    // Ask user, if he/she wants to install the system update
                                    showUpdateInstallDialog(UPDATE_TYPE_SYSTEM);
                                    // Returning here skips the interface check. The user's choice
                                    // in the dialog decides what happens next.
                                    return;
                                }
                            }

                            // Check on interface update
                            _updateManager.checkUserInterfaceUpdate(new UpdateManagerDelegate() {
                                @Override
                                public void onUpdateComplete(String error) {}

                                @Override
                                public void onUpdateAvailable(String changeLog, long version) {

                                    hideWaitIndicator();

                                    long currentInterfaceVersion = _updateManager.getCurrentInterfaceVersion();
                                    // The interface update prompt follows the same rule as the
                                    // system one: newer and important. Otherwise the wizard
                                    // continues with the user check.
                                    if (currentInterfaceVersion < version) {
                                        // An interface update is available
                                        if (_updateManager.isImportantInterfaceUpdateAvailable()) {
                                            // Ask user, if he/she wants to install the interface update
                                            showUpdateInstallDialog(UPDATE_TYPE_INTERFACE);
                                            return;
                                        }
                                    }

                                    checkUserThenGoNext();
                                }
                            });
                        }
                    });
                }
            });
        } else {
            checkUserThenGoNext();
        }

    }

    /**
     * Asks the user whether to install the given type of update
     *
     * @param updateType
     */
    private void showUpdateInstallDialog(final int updateType) {

        // The update callbacks may arrive off the UI thread, so the dialog is built on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
                alertDialogBuilder.setTitle(R.string.WizardOneProgress_Title);

                if (updateType == UPDATE_TYPE_SYSTEM) {
                    alertDialogBuilder.setMessage(getString(R.string.WizardOneProgress_AvailableSystem));
                } else {
                    alertDialogBuilder.setMessage(getString(R.string.WizardOneProgress_AvailableUserInterface));
                }

                alertDialogBuilder.setPositiveButton(Branding.getString(R.string.Common_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog,int which){
                        // User pressed ok button - start the update
                        if (updateType == UPDATE_TYPE_SYSTEM) {
                            _updateManager.updateSystem(new UpdateManagerDelegate() {
                                @Override
                                public void onUpdateAvailable(String anonymousChangeLog, long anonymousVersion) {
                                }

                                @Override
                                public void onUpdateComplete(String error) {
                                    // Clean up
                                    if (!isVisible()) return;

                                    hideWaitIndicator();

                                    if (!handleSaveError(error)) return;

                                    ErrorHelper.reportError(
                                        _context,
                                        R.string.WizardOneProgress_Title,
                                        R.string.WizardOneProgress_InstalledSystem,
                                        null,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                // After a successful update the wizard does not
                                                // continue; confirming the message returns to the
                                                // main activity.
                                                dropToMainActivity();
                                            }
                                        }
                                    );
                                }
                            });
                        } else if (updateType == UPDATE_TYPE_INTERFACE) {
                            // Start interface update process (asynchronously)
                            _updateManager.updateInterface(new UpdateManagerDelegate() {
                                @Override
                                public void onUpdateAvailable(String anonymousChangeLog, long anonymousVersion) {
                                }

                                @Override
                                public void onUpdateComplete(String error) {

                                    hideWaitIndicator();

                                    if (!handleSaveError(error)) return;

                                    ErrorHelper.reportError(
                                            _context,
                                            R.string.WizardOneProgress_Title,
                                            R.string.WizardOneProgress_InstalledUserInterface,
                                            null,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int item) {
                                                    dropToMainActivity();
                                                }
                                            }
                                    );
                                }
                            });
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton(Branding.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dropToMainActivity();
                    }
                });

                // The dialog is shown only while the activity is still visible, because the
                // callback can arrive after the user has left.
                if (isVisible()) {
                    alertDialogBuilder.show();
                }
            }
        });
    }

    private void dropToMainActivity() {
        // CLEAR_TOP brings back the existing main activity and removes the wizard screens above
        // it.
        Intent intent = new Intent(_context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Make sure, this activity is closed
        finish();
    }

    /**
     * check if we have to set up a specific camera user
     */
    private void checkUserThenGoNext() {
        // The default "admin" login leads to creating a dedicated camera user. Credentials the
        // user typed in are passed on unchanged.
        if (_username.equals("admin")) {
            // set up the cameras login
            setCameraLoginData();
        } else {
            goNext();
        }
    }

    /**
     * hide the layouts we don't need
     * show setLogin layout, if we change the credentials
     * auto generate and set credentials for device and inform the customer about them
     */
    private void setCameraLoginData() {
        // getSetupAccess selects the flow: 0 asks the user for credentials, 1 generates them
        // silently, and 2 generates them and shows them to the user. Any other value does nothing,
        // and the wizard stays on the current screen.
        switch(_selectedDeviceModel.getSetupAccess()) {
            case 0:
                // open credentials layout
                _setupLayout.setVisibility(View.GONE);
                _setLoginLayout.setVisibility(View.VISIBLE);
                _loginLayout.setVisibility(View.GONE);
                _scrollViewContainer.invalidate();
                _scrollViewContainer.requestLayout();
                break;
            case 1:
                // create credentials
                setNewUserAuto();
                break;
            case 2:
                // create credentials and inform the user
                setNewUserAutoInform();
                break;
            default:
                break;
        }


    }

    /**
     * validation for setting user data for the device
     */
    private void updateValidation() {
        // The checks are joined with the non-short-circuit "&", so all three are always evaluated.
        // The button becomes enabled only if the username and password match their patterns and
        // the confirmation equals the password exactly.
        boolean check =
                _uiTextSetCameraLogin_Username.getText().toString().matches(_REGEX_USERNAME)
                & _uiTextSetCameraLogin_Password.getText().toString().matches(_REGEX_PASSWORD)
                & _uiTextSetCameraLogin_PasswordConfirmation.getText().toString().equals(_uiTextSetCameraLogin_Password.getText().toString());
        _uiBtnSetCameraLogin_Ok.setEnabled(check);
    }

    /**
     * enable the login button only if username and password are given
     */
    private void updateLoginValidation() {
        // Both login fields must be non-empty. The content is not checked any further, because
        // this form is for credentials the camera already has.
        boolean check =
                _uiTextLoginUsername.getText().toString().length() > 0
                & _uiTextLoginPassword.getText().toString().length() > 0;
        _uiButtonLoginNext.setEnabled(check);
    }

    /**
     * set user data from user input
     */
    private void setNewUser() {
        String username = _uiTextSetCameraLogin_Username.getText().toString();
        String password = _uiTextSetCameraLogin_Password.getText().toString();
        // The entered credentials become an administrator user, which the next step receives as
        // "camerauser".
        _cameraUser = new CameraUser(username, password, UserPermission.ADMINISTRATOR);
        goNext();
    }

    /**
     * set user data auto generated
     */
    private void setNewUserAuto() {
        String username = randomUsername();
        String password = randomPassword();
        _cameraUser = new CameraUser(username, password, UserPermission.ADMINISTRATOR);
        goNext();
    }

    /**
     * set user data auto generated
     * inform user about his credentials
     */
    private void setNewUserAutoInform() {
        String username = randomUsername();
        String password = randomPassword();

        _cameraUser = new CameraUser(username, password, UserPermission.ADMINISTRATOR);

        // show the user his username and password
        _uiLiteralAutoLoginUsername.setText(username.toString());
        _uiLiteralAutoLoginPassword.setText(password.toString());

        // hide other layouts, showing only user info and next button
        _loginLayout.setVisibility(View.GONE);
        _setupLayout.setVisibility(View.GONE);
        _setLoginLayout.setVisibility(View.GONE);
        _autoLoginLayout.setVisibility(View.VISIBLE);
        _scrollViewContainer.invalidate();
        _scrollViewContainer.requestLayout();
    }

    /**
     * create a secure password for setting the login credentials
     * @return String password
     */
    private String randomPassword() {
        char[] caps        = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        char[] small       = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        char[] numbers     = "0123456789".toCharArray();
        char[] specials    = "#,;.:-_%$§&/()=?".toCharArray();

        StringBuilder sb = new StringBuilder();
        Random random    = new SecureRandom();

        int i;
        // The password is always 12 characters long: 3 capitals, 3 lowercase letters, 3 digits and
        // 3 characters from the specials set. That meets every lookahead of _REGEX_PASSWORD, which
        // needs one of each class and at least 10 characters.
        for (i = 0; i < 3; i++) {
            sb.append(caps[random.nextInt(caps.length)]);
        }
        for (i = 0; i < 3; i++) {
            sb.append(small[random.nextInt(small.length)]);
        }
        for (i = 0; i < 3; i++) {
            sb.append(numbers[random.nextInt(numbers.length)]);
        }
        for (i = 0; i < 3; i++) {
            sb.append(specials[random.nextInt(specials.length)]);
        }

        // The string is built in class order, for example "ABCdef123#,;". Shuffling it removes
        // that fixed pattern, so no character class always sits at the same position.
        String pw = sb.toString();
        return shuffle(pw);
    }

    /**
     * create a secure username for setting the login credentials
     * @return String username
     */
    private String randomUsername() {
        char[] caps        = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        char[] small       = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        char[] numbers     = "0123456789".toCharArray();

        StringBuilder sb = new StringBuilder();
        Random random    = new SecureRandom();

        int i;
        // The username is always 9 characters long: 3 capitals, 3 lowercase letters and 3 digits,
        // all alphanumeric. That meets _REGEX_USERNAME, which needs at least 8 characters and one
        // of each of these classes.
        for (i = 0; i < 3; i++) {
            sb.append(caps[random.nextInt(caps.length)]);
        }
        for (i = 0; i < 3; i++) {
            sb.append(small[random.nextInt(small.length)]);
        }
        for (i = 0; i < 3; i++) {
            sb.append(numbers[random.nextInt(numbers.length)]);
        }

        String un = sb.toString();
        return shuffle(un);
    }

    /**
     * shuffle the characters of the given string randomly
     * @param input
     * @return String
     */
    public String shuffle(String input){
        // Builds a new string holding exactly the characters of the input, each used once, in an
        // order picked with SecureRandom. An empty input gives an empty string.
        List<Character> characters = new ArrayList<Character>();
        for(char c:input.toCharArray()){
            characters.add(c);
        }
        Random random = new SecureRandom();
        StringBuilder output = new StringBuilder(input.length());
        // Each pass takes one character at a random position from the remaining list and removes
        // it. For "Ab1" the first pick is out of 3 characters, then 2, then 1, so every
        // permutation can come out.
        while(characters.size()!=0){
            int randPicker = random.nextInt(characters.size());
            output.append(characters.remove(randPicker));
        }
        return output.toString();
    }

    /**
     * Hands all collected setup data to the next wizard step and closes this one.
     */
    private void goNext() {
        // Setup the next activity for wizard two
        Intent intent = new Intent(this, WizardTwoCameranameActivity.class);
        intent.putExtra(EXTRA_SELECTED_DEVICE_MODEL, _selectedDeviceModel);
        intent.putExtra("discoveryDevice", _discoveryDevice);
        intent.putExtra("wifis", _wifiList);
        intent.putExtra("username", _username);
        intent.putExtra("password", _password);
        // The home wifi extra received by this activity is passed straight through to the next
        // step.
        intent.putExtra(EXTRA_HOME_WIFI, getIntent().getSerializableExtra(EXTRA_HOME_WIFI));
        // The camera name is filled in only when names were fetched, which happens only when there
        // were several devices. With a single device an empty string is passed.
        intent.putExtra("cameraname", _deviceNameList != null && _deviceNameList.size() > 0 ? _deviceNameList.get(Integer.toString(_discoveryDevice.getIndex())) : "");
        intent.putExtra("camerauser", _cameraUser);

        startActivity(intent);

        // close the current activity
        finish();

    }

    /**
     * Checks for an occoured save error and prints error message if found.
     *
     * @param error Error message to check
     *
     * @return Flag, if there is no error = true, if there is an error = false
     */
    private boolean handleSaveError(String error) {
        // Clean up
        if(!isVisible()) return false;

        // Handle error
        if((error != null) && (error.length() > 0)) {
            ErrorHelper.reportErrorAndClose(
                    WizardOneProgressActivity.this,
                    R.string.WizardOne_Title,
                    R.string.WizardOne_Error,
                    error);

            return false;
        }

        return true;
    }

    /**
     * Text field watcher
     */
    private TextWatcher textChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateValidation();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Text field watcher
     */
    private TextWatcher textLoginChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginValidation();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


}
