/*
 * Lets the user view and edit a camera's FTP upload settings, then writes them back to the camera.
 * onCreate binds the views, attaches listeners and fills the form from the cached camera model.
 * The first onResume fetches a connection from the application's connection factory, calls
 * queryUser to confirm the camera answers, then queryGetParams to replace the camera's settings
 * and refill the form. Every switch, radio or text change runs checkValidation, which stores
 * _isValid and rebuilds the menu so the save item follows it. Saving copies the form into the
 * camera's FtpSettings, opens a connection and sends querySetFtp; success finishes the activity.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.FtpSettings;

/**
 * Every camera callback first returns if isVisible() is false, so a reply that arrives after the
 * screen is left never touches the views.
 */
public class EditFtpActivity extends BaseActivity {
    /**
     * Key of the int extra holding the camera's position in the model's camera list; goSchedule
     * passes the same key as the literal "c".
     */
    public static final String EXTRA_CAMERAIDX = "c";

    /**
     * Created in onCreate and passed to the connection factory and to every connection query,
     * which deliver their completions through it.
     */
    private Handler _hdl;
    private Camera _camera;
    private int _cameraIndex;
    /**
     * 1 means the next onResume must load settings from the camera, 0 means they are loaded, and
     * any other value means onActivityResult ran; only 1 triggers a reload.
     */
    private int _activityResultCode;

    // ------------------------------------------------------------------------

    private AppCompatActivity _context;
    /**
     * Result of the last checkInputFields; read by onPrepareOptionsMenu to enable or dim the save
     * item.
     */
    private boolean _isValid;

    /**
     * Each switch here pairs with the container below it, and updateState shows the container only
     * while the switch is on.
     */
    private Switch _uiEnableFtp;
    private LinearLayout _uiMainContainer;

    private Switch _uiEnableInterval;
    private LinearLayout _uiIntervalContainer;

    private Switch _uiEnableAuth;
    private LinearLayout _uiAuthContainer;

    private Switch _uiEnableSettingsSchedule;
    private RelativeLayout _uiSettingsScheduleContainer;
    private TextView _uiSettingsScheduleLabel;
    /**
     * Transfer mode 0 maps to this radio and any other mode to the PASV radio, both when loading
     * and when saving.
     */
    private RadioButton _uiFtpTransferChooserPort;
    private RadioButton _uiftpTransferChooserPasv;

    private TextView _uiServerLabel;
    private TextView _uiPortLabel;
    private TextView _uiUsernameLabel;
    private TextView _uiPasswordLabel;
    private TextView _uiPathLabel;
    private TextView _uiTransferLabel;
    private TextView _uiIntervalLabel;
    private TextView _uiFilenameLabel;

    private EditText _uiServerText;
    private EditText _uiPortText;
    private EditText _uiUsernameText;
    private EditText _uiPasswordText;
    private EditText _uiPathText;
    private EditText _uiIntervalText;
    private EditText _uiFilenameText;

    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrame = (FrameLayout)findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_edit_ftp, contentFrame);

        // get the camera.
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 if the extra is absent, which would select the first camera.
        _cameraIndex = bundle.getInt(EXTRA_CAMERAIDX);
        // The camera object from the application model; saveData and the load in onResume both
        // change its settings.
        _camera = ApplicationEx.getApplication().getModel().getCameras().get(_cameraIndex);

        _uiEnableFtp = (Switch)findViewById(R.id.ftpEnableFtp);
        _uiEnableInterval = (Switch)findViewById(R.id.ftpEnableInterval);
        _uiEnableAuth = (Switch)findViewById(R.id.ftpEnableAuth);
        _uiEnableSettingsSchedule = (Switch)findViewById(R.id.ftpEnableSettingsSchedule);
        _uiFtpTransferChooserPort = (RadioButton)findViewById(R.id.ftpTransferChooserPort);
        _uiftpTransferChooserPasv = (RadioButton)findViewById(R.id.ftpTransferChooserPasv);

        _uiServerLabel = (TextView)findViewById(R.id.ftpServerLabel);
        _uiPortLabel = (TextView)findViewById(R.id.ftpPortLabel);
        _uiUsernameLabel = (TextView)findViewById(R.id.ftpUsernameLabel);
        _uiPasswordLabel = (TextView)findViewById(R.id.ftpPasswordLabel);
        _uiPathLabel = (TextView)findViewById(R.id.ftpPathLabel);
        _uiTransferLabel = (TextView)findViewById(R.id.ftpTransferLabel);
        _uiIntervalLabel = (TextView)findViewById(R.id.ftpIntervalLabel);
        _uiFilenameLabel = (TextView)findViewById(R.id.ftpFilenameLabel);
        _uiSettingsScheduleLabel = (TextView)findViewById(R.id.ftpSettingsScheduleText);

        _uiServerText = (EditText)findViewById(R.id.ftpServerText);
        _uiPortText = (EditText)findViewById(R.id.ftpPortText);
        _uiUsernameText = (EditText)findViewById(R.id.ftpUsernameText);
        _uiPasswordText = (EditText)findViewById(R.id.ftpPasswordText);
        _uiPathText = (EditText)findViewById(R.id.ftpPathText);
        _uiIntervalText = (EditText)findViewById(R.id.ftpIntervalText);
        _uiFilenameText = (EditText)findViewById(R.id.ftpFilenameText);
        _uiMainContainer = (LinearLayout)findViewById(R.id.ftpMainContainer);
        _uiIntervalContainer = (LinearLayout)findViewById(R.id.ftpIntervalContainer);
        _uiAuthContainer = (LinearLayout)findViewById(R.id.ftpAuthContainer);
        _uiSettingsScheduleContainer = (RelativeLayout)findViewById(R.id.ftpSettingsScheduleContainer);

        // The first two entries of this array label the two radios, in the same order as transfer
        // modes 0 and 1.
        String[] modes = getResources().getStringArray(R.array.FtpSettings_ModeList);
        // The extra indent is added to each radio's existing left padding, not put in its place.
        int indent = getResources().getDimensionPixelSize(R.dimen.rb_paddingLeft);
        _uiFtpTransferChooserPort.setText(modes[0]);
        _uiFtpTransferChooserPort.setOnCheckedChangeListener(radioChanged);
        _uiFtpTransferChooserPort.setPadding(indent + _uiFtpTransferChooserPort.getPaddingLeft(), _uiFtpTransferChooserPort.getPaddingTop(), _uiFtpTransferChooserPort.getPaddingRight(), _uiFtpTransferChooserPort.getPaddingBottom());
        _uiftpTransferChooserPasv.setText(modes[1]);
        _uiftpTransferChooserPasv.setOnCheckedChangeListener(radioChanged);
        _uiftpTransferChooserPasv.setPadding(indent + _uiftpTransferChooserPasv.getPaddingLeft(), _uiftpTransferChooserPasv.getPaddingTop(), _uiftpTransferChooserPasv.getPaddingRight(), _uiftpTransferChooserPasv.getPaddingBottom());

        // subscribe for data changes.
        _uiEnableFtp.setOnCheckedChangeListener(onChangeCheckBox);
        // Listeners are attached before putDataInFields, so filling the form already fires them;
        // they run updateState and checkValidation.
        _uiEnableInterval.setOnCheckedChangeListener(onChangeCheckBox);
        _uiEnableAuth.setOnCheckedChangeListener(onChangeCheckBox);
        _uiEnableSettingsSchedule.setOnCheckedChangeListener(onChangeCheckBox);
        _uiServerText.addTextChangedListener(textChanged);
        _uiPortText.addTextChangedListener(textChanged);
        _uiUsernameText.addTextChangedListener(textChanged);
        _uiPasswordText.addTextChangedListener(textChanged);
        _uiPathText.addTextChangedListener(textChanged);
        _uiIntervalText.addTextChangedListener(textChanged);
        _uiFilenameText.addTextChangedListener(textChanged);
        // Tapping the schedule row opens the schedule editor for this camera.
        _uiSettingsScheduleContainer.setOnClickListener(onClickedSchedule);

        _hdl = new Handler();
        _context = this;

        // onActivityResult changes this value later; onResume acts only when it is still 1.
        _activityResultCode  = 1;  // no other activities which we have to wait for

        // initialize.
        putDataInFields();
        // Runs once more after the fill, because setChecked with an unchanged value fires no
        // listener.
        checkValidation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the schedule editor returns, onActivityResult has already set this to 2, so the
        // user's unsaved edits are not overwritten by a reload.
        if(_activityResultCode  == 1) {  // update data only, if no other activities precedes.

            showWaitIndicator();

            // get connection
            ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
                @Override
                public void onCompleted(String error, final Connection connection) {
                    if(!isVisible())
                        return;

                    // A null or empty error counts as success; otherwise the wait indicator is
                    // hidden and the error is shown with the close variant of the report.
                    if(error != null && error.length() > 0) {
                        hideWaitIndicator();
                        ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.FtpSettings_Error, error);
                        return;
                    }

                    // ask for the user; this also shows that the camera is reachable.
                    connection.queryUser(_hdl, new CompletionDelegate() {
                        @Override
                        public void onCompleted(Object data) {
                            if(!isVisible())
                                return;

                            // A non-successful status is turned into message text by
                            // ConnectionStatus.resolve before the screen is closed.
                            ConnectionBaseResponse resp = (ConnectionBaseResponse)data;
                            if(resp.getStatus() != ConnectionStatus.SUCCESSFUL) {
                                ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.FtpSettings_Error, ConnectionStatus.resolve(resp.getStatus()));
                                return;
                            }

                            // Called after each successful reply from the camera, here and after
                            // the parameter query and the save.
                            ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

                            // get camera settings
                            connection.queryGetParams(_hdl, new CompletionDelegate() {
                                @Override
                                public void onCompleted(Object data) {
                                    if(!isVisible())
                                        return;

                                    // Hidden before the status check, so both the error path and
                                    // the success path remove the indicator.
                                    hideWaitIndicator();

                                    ConnectionBaseResponse resp = (ConnectionBaseResponse)data;
                                    if(resp.getStatus() != ConnectionStatus.SUCCESSFUL) {
                                        ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.FtpSettings_Error, ConnectionStatus.resolve(resp.getStatus()));
                                        return;
                                    }

                                    ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

                                    // The same reply object is cast to the parameter response to
                                    // read every settings group.
                                    ConnectionParamsResponse paramsResp = (ConnectionParamsResponse)data;
                                    // Replaces the alarm, FTP, mail, date and head settings on the
                                    // camera, so putDataInFields next reads the fresh FTP values.
                                    _camera.setSettings(paramsResp.getAlarmSetting(), paramsResp.getFtpSettings(), paramsResp.getMailSettings(), paramsResp.getDateSettings(), paramsResp.getHeadSettings());
                                    putDataInFields();
                                    _activityResultCode = 0;  // loaded once, keep user edits on later resumes
                                    checkValidation();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android calls this before onResume, so the value set here decides whether onResume
        // reloads. goSchedule uses request code 2, so both a cancel and a confirmed schedule leave
        // 2 and skip the reload.
        if(resultCode != Activity.RESULT_OK)
            _activityResultCode = 2;  // nothing todo, so prevent resuming
        else
            _activityResultCode = requestCode;
    }

    /**
     * Opens EditScheduleActivity with the camera index under "c" and the int 1 under "s", using
     * request code 2.
     */
    private void goSchedule() {
        Intent intent = new Intent(this, EditScheduleActivity.class);
        intent.putExtra("c", _cameraIndex);
        intent.putExtra("s", 1);
        startActivityForResult(intent, 2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save item is enabled only while the form is valid; an alpha of 128 out of 255 dims
        // its icon to about half opacity.
        menu.findItem(R.id.mnuSave).setEnabled(_isValid);
        menu.findItem(R.id.mnuSave).getIcon().setAlpha(_isValid ? 255 : 128);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; other items go to the base class.
        if(item.getItemId() == R.id.mnuSave) {
            goSave(); 
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * GONE also removes the hidden container from the layout, so the rows below it move up.
     */
    private void updateState() {
        _uiMainContainer.setVisibility(_uiEnableFtp.isChecked() ? View.VISIBLE : View.GONE);
        _uiIntervalContainer.setVisibility(_uiEnableInterval.isChecked() ? View.VISIBLE : View.GONE);
        _uiAuthContainer.setVisibility(_uiEnableAuth.isChecked() ? View.VISIBLE : View.GONE);
        _uiSettingsScheduleContainer.setVisibility(_uiEnableSettingsSchedule.isChecked() ? View.VISIBLE : View.GONE);
    }

    // put data from the object model into the ui
    private void putDataInFields() {
        // Fills every field from the camera's FtpSettings, even those inside hidden containers, so
        // turning a switch on shows stored values.
        FtpSettings ftpSettings = _camera.getFtpSettings();

        _uiEnableFtp.setChecked(ftpSettings.getUseFtp());
        _uiEnableInterval.setChecked(ftpSettings.getUseInterval());
        // The auth switch has no stored flag and is derived: a username of "  " with an empty
        // password leaves it off, while a username of "ftp" turns it on.
        _uiEnableAuth.setChecked(!ftpSettings.getUsername().trim().isEmpty() || !ftpSettings.getPassword().trim().isEmpty());
        _uiEnableSettingsSchedule.setChecked(ftpSettings.getUseSchedule());
        _uiServerText.setText(ftpSettings.getServer());
        _uiPortText.setText(Integer.toString(ftpSettings.getPort()));
        _uiUsernameText.setText(ftpSettings.getUsername());
        _uiPasswordText.setText(ftpSettings.getPassword());
        _uiPathText.setText(ftpSettings.getPath());

        // Mode 0 checks the PORT radio; any other stored value checks the PASV radio.
        if(ftpSettings.getTransferMode() == 0)
            _uiFtpTransferChooserPort.setChecked(true);
        else
            _uiftpTransferChooserPasv.setChecked(true);

        _uiIntervalText.setText(Integer.toString(ftpSettings.getInterval()));
        _uiFilenameText.setText(ftpSettings.getFilename());

        // Called directly because listeners do not fire for switches whose state did not change.
        updateState();
    }

    /**
     * invalidateOptionsMenu makes Android call onPrepareOptionsMenu again, which applies the new
     * _isValid.
     */
    private void checkValidation() {
        _isValid = checkInputFields();
        ActivityCompat.invalidateOptionsMenu(this); // let android call onPrepareOptionsMenu
    }

    /**
     * Returns true when FTP is off, so the form can be saved with empty or invalid hidden fields.
     */
    private boolean checkInputFields() {

        // ftp enabled?
        if(!_uiEnableFtp.isChecked())
            return true;  // no need to check anything else

        // check server name
        String server = _uiServerText.getText().toString().trim();
        if(server.isEmpty())
            return false;

        // port
        String portStr = _uiPortText.getText().toString().trim();
        if(portStr.isEmpty())
            return false;

        int port = 0;
        // Text that is not a number or overflows int makes the form invalid.
        try { port = Integer.parseInt(portStr); } catch(Exception e) { e.printStackTrace(); return false; }
        // Example: "21" passes, "70000" fails the range check, and "abc" or "99999999999" fails in
        // the parse above.
        if(port < 0 || port > 65535)
            return false;

        // interval
        if(_uiEnableInterval.isChecked()) {
            if(_uiEnableInterval.isChecked()) {
                String intervalStr = _uiIntervalText.getText().toString().trim();

                if(intervalStr.isEmpty())
                    return false;

                int interval = 0;
                // A parse failure leaves interval at 0, which the check below rejects; "abc", "0"
                // and "-5" all make the form invalid, and "10" passes.
                try {
                    interval = Integer.parseInt(intervalStr);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                if(interval <= 0)
                    return false;
            }
        }

        // authentication enabled?
        if(_uiEnableAuth.isChecked()) {
            // Both values are checked after trimming, so a username made only of spaces counts as
            // empty.
            if(_uiUsernameText.getText().toString().trim().isEmpty())
                return false;  // must be given

            if(_uiPasswordText.getText().toString().trim().isEmpty())
                return  false;  // must be given
        }

        return true;
    }

    // start saving the data to the camera.
    private void goSave() {
        // The model is updated before the connection is requested, so it keeps the edits even if
        // the connection fails.
        saveData();
        showWaitIndicator();

        showWaitIndicator();

        // get connection
        ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
            @Override
            public void onCompleted(String error, final Connection connection) {
                if(!isVisible())
                    return;

                // A factory error shows the error and closes the screen, as on load.
                if(error != null && error.length() > 0) {
                    hideWaitIndicator();
                    ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.FtpSettings_Error, error);
                    return;
                }

                // The camera's reply goes to onCompletedSave.
                connection.querySetFtp(_hdl, onCompletedSave, _camera.getFtpSettings());
            }
        });
    }

    // save data from ui fields into the object model of the camera
    private void saveData() {
        FtpSettings ftpSettings = _camera.getFtpSettings();

        ftpSettings.setUseFtp(_uiEnableFtp.isChecked());
        ftpSettings.setServer(_uiServerText.getText().toString());
        // Unlike validation, this parses the untrimmed text; a parse failure stores a port of 0.
        int port = 0;

        try {
            port = Integer.parseInt(_uiPortText.getText().toString());
        } catch(Exception e) {
            e.printStackTrace();
        }

        ftpSettings.setPort(port);

        // With auth off, username and password are cleared, so putDataInFields later shows the
        // auth switch as off.
        if(_uiEnableAuth.isChecked()) {
            ftpSettings.setUsername(_uiUsernameText.getText().toString());
            ftpSettings.setPassword(_uiPasswordText.getText().toString());
        } else {
            ftpSettings.setUsername("");
            ftpSettings.setPassword("");
        }

        ftpSettings.setPath(_uiPathText.getText().toString());

        // Transfer mode is 0 for the PORT radio and 1 otherwise, matching putDataInFields.
        if(_uiFtpTransferChooserPort.isChecked())
            ftpSettings.setTransferMode(0);
        else
            ftpSettings.setTransferMode(1);

        ftpSettings.setUseInterval(_uiEnableInterval.isChecked());

        int interval = 0;
        try {
            interval = Integer.parseInt(_uiIntervalText.getText().toString());
        } catch(Exception e) {
            e.printStackTrace();
        }

        ftpSettings.setInterval(interval);
        ftpSettings.setFilename(_uiFilenameText.getText().toString());
        ftpSettings.setUseSchedule(_uiEnableSettingsSchedule.isChecked());
    }

    // --- RECEIVING EVENTS FROM THE UI ---

    private CompoundButton.OnCheckedChangeListener radioChanged = new CompoundButton.OnCheckedChangeListener() {
        // Changing the transfer mode fires this listener twice, once for the radio turned off and
        // once for the one turned on.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(!isChecked)
                return; // only validate for the newly checked radio button

            checkValidation();
        }
    };

    /**
     * Opens the schedule editor through goSchedule.
     */
    View.OnClickListener onClickedSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goSchedule();
        }
    };

    /**
     * On success the cache is extended and the activity closes; on failure reportError is used
     * instead of the close variant, so the screen and its edits stay open.
     */
    CompletionDelegate onCompletedSave = new CompletionDelegate() {
        @Override
        public void onCompleted(Object data) {
            if(!isVisible())
                return;

            final ConnectionBaseResponse resp = (ConnectionBaseResponse)data;
            hideWaitIndicator();
            if(resp.getStatus() == ConnectionStatus.SUCCESSFUL) {
                ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
                finish();
            } else {
                ErrorHelper.reportError(_context, R.string.Common_Error, R.string.FtpSettings_Error, ConnectionStatus.resolve(resp.getStatus()));
            }
        }
    };

    /**
     * Shared by all four switches: it shows or hides containers first, then revalidates, because
     * the result depends on which switches are on.
     */
    CompoundButton.OnCheckedChangeListener onChangeCheckBox = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateState();
            checkValidation();
        }
    };

    /**
     * Revalidates on every text change in any of the seven edit fields, so the save item follows
     * each keystroke.
     */
    private TextWatcher textChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            checkValidation();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Revalidates whenever an item is selected.
     */
    AdapterView.OnItemSelectedListener onSpinnerChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            checkValidation();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
}
