package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.communications.ConnectionStatusResponse;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;

/**
 * The activity implements adding and editing a camera that is reached without the cloud: by
 * host and port (mode 0) or by its dynamic DNS name (mode 1).
 *
 * This activity can receive the following extras via intent:
 *
 * 1. int containing the index of the camera in the model; without it a new camera is added
 * 2. boolean indicating that the settings rows of the camera are shown
 * 3. boolean indicating that the activity task should be dropped to main activity when
 *    the user has saved the camera.
 */

public class EditLegacyActivity extends BaseActivity {

    // to locate the camera
    public static final String EXTRA_CAMERAIDX = "c";

    // to which view the drop is done after saving
    public static final String EXTRA_DROPTOMAIN = "m";

    /**
     * Ignored for a new camera.
     */
    public static final String EXTRA_SHOWSETTINGS = "s";

    // layout
    private EditText _uiTextName;
    private RadioButton _uiRadioManual;
    private RadioButton _uiRadioDynamic;
    private View _uiManualContainer;
    private EditText _uiTextHost;
    private EditText _uiTextPort;
    private View _uiDynamicContainer;
    private EditText _uiTextDomain;
    private EditText _uiTextUsername;
    private EditText _uiTextPassword;

    /**
     * The callbacks need the activity, because inside them "this" is the callback.
     */
    private AppCompatActivity _context;

    // app data
    private Model _model;

    // state
    private int _cameraIndex;
    /**
     * Null while a new camera is being added, until store puts the checked camera here.
     */
    private Camera _camera;
    private boolean _dropToMain;
    private Handler _hdl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the UI layer.
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_edit_legacy, contentFrame);

        _uiTextName = (EditText) findViewById(R.id.editLegacyName);
        _uiRadioManual = (RadioButton) findViewById(R.id.editLegacyModeManual);
        _uiRadioDynamic = (RadioButton) findViewById(R.id.editLegacyModeDynamic);
        _uiManualContainer = findViewById(R.id.editLegacyManualContainer);
        _uiTextHost = (EditText) findViewById(R.id.editLegacyHost);
        _uiTextPort = (EditText) findViewById(R.id.editLegacyPort);
        _uiDynamicContainer = findViewById(R.id.editLegacyDynamicContainer);
        _uiTextDomain = (EditText) findViewById(R.id.editLegacyDomain);
        _uiTextUsername = (EditText) findViewById(R.id.editLegacyUsername);
        _uiTextPassword = (EditText) findViewById(R.id.editLegacyPassword);

        _uiRadioManual.setOnCheckedChangeListener(radioChanged);
        _uiRadioDynamic.setOnCheckedChangeListener(radioChanged);

        findViewById(R.id.editLegacyImage).setOnClickListener(onClickedSettings);
        findViewById(R.id.editLegacyAlarm).setOnClickListener(onClickedSettings);
        findViewById(R.id.editLegacyFtp).setOnClickListener(onClickedSettings);
        findViewById(R.id.editLegacyMail).setOnClickListener(onClickedSettings);
        findViewById(R.id.editLegacyDate).setOnClickListener(onClickedSettings);
        findViewById(R.id.editLegacyHead).setOnClickListener(onClickedSettings);
        findViewById(R.id.editLegacyUpdate).setOnClickListener(onClickedSettings);
        findViewById(R.id.editLegacyStorage).setOnClickListener(onClickedSettings);

        // install handler
        // this will bind the handler to the calling thread
        _hdl = new Handler();

        _context = this;

        // get access to application data
        _model = ApplicationEx.getApplication().getModel();

        // Without an index a new camera is added; it is created only when it is saved.
        _cameraIndex = getIntent().getIntExtra(EXTRA_CAMERAIDX, -1);
        // An index of -1 means a new camera.
        _camera = _cameraIndex > -1 ? _model.getCameras().get(_cameraIndex) : null;

        _dropToMain = getIntent().getBooleanExtra(EXTRA_DROPTOMAIN, false);

        // The settings rows work on the stored camera, so a new camera has none.
        boolean showSettings = getIntent().getBooleanExtra(EXTRA_SHOWSETTINGS, false) && _camera != null;
        findViewById(R.id.editLegacySettingsContainer).setVisibility(showSettings ? View.VISIBLE : View.GONE);
        if (showSettings && _camera.getMissingControlHead() == 1) {
            findViewById(R.id.editLegacyHead).setVisibility(View.GONE);
        }

        updateData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.mnuSave) {
            goSave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //
    // Internal
    //

    /**
     * A new camera shows the defaults of Camera (manual mode, port 80).
     */
    private void updateData() {

        // A fresh Camera only supplies the defaults shown in the form. It is not added to the
        // model.
        Camera camera = _camera != null ? _camera : new Camera();

        _uiTextName.setText(camera.getName());
        _uiTextHost.setText(camera.getManualHost());
        _uiTextPort.setText(Integer.toString(camera.getManualPort()));
        _uiTextDomain.setText(camera.getDynamicDomain());
        _uiTextUsername.setText(camera.getAuthUsername());
        _uiTextPassword.setText(camera.getAuthPassword());

        // Only mode 1 shows dynamic DNS; any other value shows manual mode.
        if (camera.getMode() == 1) {
            _uiRadioDynamic.setChecked(true);
        }
        else {
            _uiRadioManual.setChecked(true);
        }
        // Called directly because setChecked on a button that is already checked fires no change
        // listener.
        updateMode();
    }

    /**
     * Only the address fields of the chosen mode are shown.
     */
    private void updateMode() {

        boolean dynamic = _uiRadioDynamic.isChecked();
        _uiManualContainer.setVisibility(dynamic ? View.GONE : View.VISIBLE);
        _uiDynamicContainer.setVisibility(dynamic ? View.VISIBLE : View.GONE);
    }

    /**
     * The form is checked on a camera of its own, so neither the model nor the stored camera
     * changes before the camera has answered check_user with status 2. Only then the form goes
     * into the model and the model is saved.
     */
    private void goSave() {

        // The form is copied into a separate camera, so a failed check leaves the stored camera
        // untouched.
        final Camera camera = new Camera();
        camera.setName(_uiTextName.getText().toString());
        camera.setMode(_uiRadioDynamic.isChecked() ? 1 : 0);
        camera.setManualHost(_uiTextHost.getText().toString());
        // An empty port field means the default port of Camera.
        if (_uiTextPort.getText().length() > 0) {
            // An empty field keeps the port of a new Camera.
            camera.setManualPort(Integer.parseInt(_uiTextPort.getText().toString()));
        }
        camera.setDynamicDomain(_uiTextDomain.getText().toString());
        camera.setAuthUsername(_uiTextUsername.getText().toString());
        camera.setAuthPassword(_uiTextPassword.getText().toString());

        // The lists sort by name, so a camera needs one.
        if (camera.getName().length() == 0) {
            ErrorHelper.reportError(_context, R.string.EditMc_Title, R.string.EditMc_Error, getString(R.string.EditLegacy_Error_NoName));
            return;
        }

        // a host for manual mode, a domain for dynamic DNS
        String address = camera.getMode() == 1 ? camera.getDynamicDomain() : camera.getManualHost();
        // The address is checked locally before any connection is tried.
        if (address.length() == 0) {
            ErrorHelper.reportError(_context, R.string.EditMc_Title, R.string.EditMc_Error, ConnectionStatus.resolve(ConnectionStatus.NOADDRESS));
            return;
        }

        showWaitIndicator();
        // The connection is built from the unsaved form data, so the check tests the new address
        // and login.
        ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, camera, new ConnectionFactoryCompletion() {
            @Override
            public void onCompleted(String ex, Connection connection) {

                // ignore events for a no longer visible view
                if (!isVisible()) {
                    return;
                }

                // error in establishing the connection, e.g. an unknown dynamic DNS name
                if (ex != null && ex.length() > 0) {
                    hideWaitIndicator();
                    ErrorHelper.reportError(_context, R.string.EditMc_Title, R.string.EditMc_Error, ex);
                    return;
                }

                connection.queryUser(_hdl, new CompletionDelegate() {
                    @Override
                    public void onCompleted(Object ret) {

                        if (!isVisible()) {
                            return;
                        }

                        // Hidden before the status check, since both outcomes end the wait.
                        hideWaitIndicator();

                        ConnectionBaseResponse connectionResponse = (ConnectionBaseResponse) ret;

                        // an unreachable camera or a wrong login is not saved
                        if (connectionResponse.getStatus() != ConnectionStatus.SUCCESSFUL) {
                            ErrorHelper.reportError(_context, R.string.EditMc_Title, R.string.EditMc_Error, ConnectionStatus.resolve(connectionResponse.getStatus()));
                            return;
                        }

                        store(camera);
                    }
                });
            }
        });
    }

    /**
     * A new camera is added as checked; a stored one takes over the form and the cache
     * identifier of the checked camera, whose cached address and ppack flag belong to the new
     * address data.
     */
    private void store(Camera camera) {

        // An added camera goes to the end of the model's list.
        if (_camera == null) {
            _camera = camera;
            _model.getCameras().add(_camera);
        }
        else {
            _camera.setName(camera.getName());
            _camera.setMode(camera.getMode());
            _camera.setManualHost(camera.getManualHost());
            _camera.setManualPort(camera.getManualPort());
            _camera.setDynamicDomain(camera.getDynamicDomain());
            _camera.setAuthUsername(camera.getAuthUsername());
            _camera.setAuthPassword(camera.getAuthPassword());
            // Only these fields are copied over from the checked camera; the stored camera's other
            // data stays.
            _camera.setCacheIdentifier(camera.getCacheIdentifier());
        }

        ApplicationEx app = ApplicationEx.getApplication();
        // The cache is extended on the stored camera, which now carries the checked camera's cache
        // identifier.
        app.getConnectionFactory().extendCache(_camera);

        // the camera data has changed, so the model has to be updated.
        app.setModel();

        if (_dropToMain) {
            Intent intent = new Intent(EditLegacyActivity.this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in
            // the task, this one included, so nothing is left to close here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            finish();
        }
    }

    /**
     * Both radio buttons share this listener. Turning one on also turns the other off, which fires
     * a second call with state false.
     */
    private final CompoundButton.OnCheckedChangeListener radioChanged = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
            // The radio buttons share a group, so the one turned on is enough.
            if (!state) {
                return;
            }
            updateMode();
        }
    };

    /**
     * Update and storage open their pages directly; the other pages first pass the connection
     * and head-type check of goSettings, as in EditMcActivity.
     */
    private final View.OnClickListener onClickedSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not handled here do nothing.
            int id = v.getId();
            if (id == R.id.editLegacyImage) {
                goSettings(EditImageActivity.class);
            }
            else if (id == R.id.editLegacyAlarm) {
                goSettings(EditAlarmActivity.class);
            }
            else if (id == R.id.editLegacyFtp) {
                goSettings(EditFtpActivity.class);
            }
            else if (id == R.id.editLegacyMail) {
                goSettings(EditMailActivity.class);
            }
            else if (id == R.id.editLegacyDate) {
                goSettings(EditDateActivity.class);
            }
            else if (id == R.id.editLegacyHead) {
                goSettings(EditHeadActivity.class);
            }
            else if (id == R.id.editLegacyUpdate) {
                openSettingsSite(UpdateSelectionActivity.class);
            }
            else if (id == R.id.editLegacyStorage) {
                openSettingsSite(EditStorageActivity.class);
            }
        }
    };

    /**
     * Opens a connection to the stored camera, then queries user info and status in sequence;
     * the settings page opens only if both report status 2 and the head is SD or HD. Errors are
     * reported without closing this screen, so the address data can still be corrected.
     */
    private void goSettings(final Class<?> settingsSite) {

        // open connection
        showWaitIndicator();
        // Uses the stored camera, not the form. Address edits that are not yet saved do not affect
        // this connection.
        ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
            @Override
            public void onCompleted(String ex, final Connection connection) {

                // ignore events for a no longer visible view
                if (!isVisible()) {
                    return;
                }

                // error in establishing the connection
                if (ex != null && ex.length() > 0) {
                    hideWaitIndicator();
                    ErrorHelper.reportError(_context, R.string.Common_Error, R.string.EditMc_Error_Loading_Settings, ex);
                    return;
                }

                // start query for user info
                connection.queryUser(_hdl, new CompletionDelegate() {
                    @Override
                    public void onCompleted(Object ret) {

                        if (!isVisible()) {
                            return;
                        }

                        ConnectionBaseResponse connectionResponse = (ConnectionBaseResponse) ret;

                        if (connectionResponse.getStatus() != ConnectionStatus.SUCCESSFUL) {
                            // we are unable to query the user info - connection most likely no longer valid
                            hideWaitIndicator();
                            ErrorHelper.reportError(_context, R.string.Common_Error, R.string.EditMc_Error_Loading_Settings, ConnectionStatus.resolve(connectionResponse.getStatus()));
                            return;
                        }

                        // Each successful reply extends the cache for the stored camera.
                        ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

                        // start query for head type. settings are only supported for "SD" or "HD" heads.
                        connection.queryStatus(_hdl, new CompletionDelegate() {
                            @Override
                            public void onCompleted(Object ret) {

                                if (!isVisible()) {
                                    return;
                                }

                                // Hidden before the checks, since every path below ends the wait.
                                hideWaitIndicator();

                                ConnectionBaseResponse connectionResponse = (ConnectionBaseResponse) ret;

                                if (connectionResponse.getStatus() != ConnectionStatus.SUCCESSFUL) {
                                    ErrorHelper.reportError(_context, R.string.Common_Error, R.string.EditMc_Error_Loading_Settings, ConnectionStatus.resolve(connectionResponse.getStatus()));
                                    return;
                                }

                                ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

                                // The same response object is read as a status response once its
                                // status is successful.
                                ConnectionStatusResponse connectionStatusResponse = (ConnectionStatusResponse) ret;
                                if (connectionStatusResponse.isSD() || connectionStatusResponse.isHD()) {
                                    openSettingsSite(settingsSite);
                                }
                                else {
                                    // There is no detail text; only the info message is shown.
                                    ErrorHelper.reportError(_context, R.string.Common_Info, R.string.EditMc_Unsupported, "");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Every settings page is given only the camera index; each target screen locates the camera in
     * the model itself.
     */
    private void openSettingsSite(Class<?> settingsSite) {

        Intent intent = new Intent(this, settingsSite);
        // _cameraIndex is -1 only for a new camera, whose settings rows are hidden.
        intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
        startActivity(intent);
    }
}
