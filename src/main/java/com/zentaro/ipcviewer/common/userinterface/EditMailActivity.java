/*
 * Lets the user edit one camera's SMTP mail settings and send them to the camera. onCreate finds
 * the views, wires listeners and fills the form from the camera's current MailSettings, and the
 * first onResume fetches fresh parameters over a connection and fills the form again. Each switch,
 * text or spinner change reruns validation, which stores _isValid and rebuilds the options menu so
 * that the Save item is enabled only for a valid form. A provider chooser panel fills in server,
 * port, auth and security presets. Save copies the form back into the MailSettings and sends them
 * through a new connection.
 */
package com.zentaro.ipcviewer.common.userinterface;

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
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.zentaro.ipcviewer.common.model.MailSettings;

public class EditMailActivity extends BaseActivity {

    /**
     * Intent extra key holding the camera's position in the application model's camera list;
     * onCreate reads it with -1 as the default.
     */
    public static final String EXTRA_CAMERAIDX = "c";

    private Camera _camera;
    private int _cameraIndex;

    /**
     * Result of the last checkInputFields run; onPrepareOptionsMenu reads it to enable or dim the
     * Save item.
     */
    private boolean _isValid;
    /**
     * Set once the fetched settings have been put into the fields; nothing here resets it to
     * false.
     */
    private boolean _loaded;

    /**
     * Created in onCreate and passed to the connection factory and to each query call.
     */
    private Handler _hdl;

    /**
     * The activity itself, kept so the anonymous callbacks can hand it to ErrorHelper.
     */
    private AppCompatActivity _context;

    private LinearLayout _uiMainContainer;
    private LinearLayout _uiAuthContainer;

    /**
     * Provider chooser panel; it is shown in place of _uiMailSettings, and the two swap when a
     * provider row or the change-provider link is clicked.
     */
    private LinearLayout _uiMailProviderList;
    private RelativeLayout _itemAol;
    private RelativeLayout _itemGmail;
    private RelativeLayout _itemICloud;
    private RelativeLayout _itemLive;
    private RelativeLayout _itemYahoo;
    private RelativeLayout _itemOther;

    private LinearLayout _uiMailSettings;

    private TextView _uiEditMailChangeProvider;

    private Switch _uiEnableMail;
    private Switch _uiEnableAuth;
    private Switch _uiSendIp;

    private TextView _uiServerLabel;
    private TextView _uiPortLabel;
    private TextView _uiSecurityLabel;
    private TextView _uiPasswordLabel;
    private TextView _uiUsernameLabel;
    private TextView _uiSenderLabel;
    private TextView _uiReceiver1Label;

    private Spinner _uiSecurityChooser;

    private EditText _uiServerText;
    private EditText _uiPortText;
    private EditText _uiPasswordText;
    private EditText _uiUsernameText;
    private EditText _uiSenderText;
    private EditText _uiReceiver1Text;
    private EditText _uiReceiver2Text;
    private EditText _uiReceiver3Text;
    private EditText _uiReceiver4Text;

    /**
     * Holds the security type names from resources. Provider presets look up a position by name,
     * while putDataInFields and saveData treat the position itself as the encryption type.
     */
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * Shared by all six provider rows; the clicked view's id is compared with each row's id to
     * pick the preset to apply.
     */
    View.OnClickListener changeProvider = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The setText and setChecked calls fire the text and switch listeners, so validation
            // and container visibility update without an explicit call here.
            if (v.getId() == _itemAol.getId()) {
                _uiServerText.setText("smtp.aol.com");
                _uiPortText.setText("587");
                _uiEnableAuth.setChecked(true);
                _uiSecurityChooser.setSelection(spinnerAdapter.getPosition("StartTLS"));
            } else if (v.getId() == _itemGmail.getId()) {
                _uiServerText.setText("smtp.gmail.com");
                _uiPortText.setText("587");
                _uiEnableAuth.setChecked(true);
                _uiSecurityChooser.setSelection(spinnerAdapter.getPosition("TLS"));
            } else if (v.getId() == _itemICloud.getId()) {
                _uiServerText.setText("smtp.mail.me.com");
                _uiPortText.setText("587");
                _uiEnableAuth.setChecked(true);
                _uiSecurityChooser.setSelection(spinnerAdapter.getPosition("StartTLS"));
            } else if (v.getId() == _itemLive.getId()) {
                _uiServerText.setText("smtp.live.com");
                _uiPortText.setText("587");
                _uiEnableAuth.setChecked(true);
                _uiSecurityChooser.setSelection(spinnerAdapter.getPosition("StartTLS"));
            } else if (v.getId() == _itemYahoo.getId()) {
                _uiServerText.setText("smtp.mail.yahoo.com");
                _uiPortText.setText("587");
                _uiEnableAuth.setChecked(true);
                _uiSecurityChooser.setSelection(spinnerAdapter.getPosition("StartTLS"));
            } else if (v.getId() == _itemOther.getId()) {
                // The last row clears server and port and turns auth off, which leaves the form
                // invalid while mail is enabled until the user fills them.
                _uiServerText.setText("");
                _uiPortText.setText("");
                _uiEnableAuth.setChecked(false);
                _uiSecurityChooser.setSelection(0);
            }
            // Whichever row was clicked, the chooser is hidden and the settings panel shown.
            _uiMailProviderList.setVisibility(View.GONE);
            _uiMailSettings.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Receives the reply to querySetMail sent from goSave.
     */
    CompletionDelegate onCompletedSave = new CompletionDelegate() {
        @Override
        public void onCompleted(Object e) {
            if (!isVisible()) return;
            ConnectionBaseResponse response = (ConnectionBaseResponse) e;
            hideWaitIndicator();

            // On success the connection cache is extended and the activity finishes; on failure
            // only an error is reported and finish is not called, so the edits stay in the form.
            if (response.getStatus() == ConnectionStatus.SUCCESSFUL) {
                ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
                finish();
            } else {
                ErrorHelper.reportError(_context, R.string.Common_Error,
                        R.string.MailSettings_Error, ConnectionStatus.resolve(response.getStatus()));
            }
        }
    };

    /**
     * Only the mail and auth switches get this listener, because their state decides which
     * containers are visible and which fields checkInputFields requires.
     */
    CompoundButton.OnCheckedChangeListener
            onChangeCheckBox = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateState();
            checkValidation();
        }
    };

    /**
     * Attached to all nine text fields, so validation runs on each keystroke and on each setText
     * made by the code.
     */
    private TextWatcher textChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkValidation();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Revalidates after each security choice, including the selections made by provider presets
     * and putDataInFields.
     */
    AdapterView.OnItemSelectedListener onSpinnerChanged = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            checkValidation();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The form is inflated into the content_frame view rather than set as the content view;
        // every later findViewById call depends on this inflation having happened first.
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_edit_mail, contentFrameLayout);

        // _camera is the model's own entry at this index, and later settings reads and writes go
        // through it.
        _cameraIndex = getIntent().getExtras().getInt(EXTRA_CAMERAIDX, -1);
        _camera = ApplicationEx.getApplication()
                .getModel().getCameras().get(_cameraIndex);

        _uiMainContainer = (LinearLayout) findViewById(R.id.mailMainContainer);
        _uiAuthContainer = (LinearLayout) findViewById(R.id.mailAuthContainer);

        _uiMailProviderList = (LinearLayout) findViewById(R.id.mailProviderList);
        _itemAol = (RelativeLayout) findViewById(R.id.itemAOL);
        _itemGmail = (RelativeLayout) findViewById(R.id.itemGmail);
        _itemICloud = (RelativeLayout) findViewById(R.id.itemICloud);
        _itemLive = (RelativeLayout) findViewById(R.id.itemLive);
        _itemYahoo = (RelativeLayout) findViewById(R.id.itemYahoo);
        _itemOther = (RelativeLayout) findViewById(R.id.itemOther);

        _itemAol.setOnClickListener(changeProvider);
        _itemGmail.setOnClickListener(changeProvider);
        _itemICloud.setOnClickListener(changeProvider);
        _itemLive.setOnClickListener(changeProvider);
        _itemYahoo.setOnClickListener(changeProvider);
        _itemOther.setOnClickListener(changeProvider);

        _uiMailSettings = (LinearLayout) findViewById(R.id.mailSettings);

        _uiEditMailChangeProvider = (TextView) findViewById(R.id.editMailChangeProvider);
        _uiEditMailChangeProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _uiMailSettings.setVisibility(View.GONE);
                _uiMailProviderList.setVisibility(View.VISIBLE);
                return;
            }
        });

        _uiEnableMail = (Switch) findViewById(R.id.mailEnableSmtp);
        _uiEnableAuth = (Switch) findViewById(R.id.mailEnableAuth);
        _uiSendIp = (Switch) findViewById(R.id.mailSendIp);

        _uiServerLabel = (TextView) findViewById(R.id.mailServerLabel);
        _uiPortLabel = (TextView) findViewById(R.id.mailPortLabel);
        _uiSecurityLabel = (TextView) findViewById(R.id.mailSecurityLabel);
        _uiUsernameLabel = (TextView) findViewById(R.id.mailUsernameLabel);
        _uiPasswordLabel = (TextView) findViewById(R.id.mailPasswordLabel);
        _uiSenderLabel = (TextView) findViewById(R.id.mailSenderLabel);
        _uiReceiver1Label = (TextView) findViewById(R.id.mailReceiver1Label);

        _uiSecurityChooser = (Spinner) findViewById(R.id.mailSecurityChooser);

        _uiServerText = (EditText) findViewById(R.id.mailServerText);
        _uiPortText = (EditText) findViewById(R.id.mailPortText);
        _uiUsernameText = (EditText) findViewById(R.id.mailUsernameText);
        _uiPasswordText = (EditText) findViewById(R.id.mailPasswordText);
        _uiSenderText = (EditText) findViewById(R.id.mailSenderText);
        _uiReceiver1Text = (EditText) findViewById(R.id.mailReceiver1Text);
        _uiReceiver2Text = (EditText) findViewById(R.id.mailReceiver2Text);
        _uiReceiver3Text = (EditText) findViewById(R.id.mailReceiver3Text);
        _uiReceiver4Text = (EditText) findViewById(R.id.mailReceiver4Text);

        // Listeners are attached before putDataInFields runs, so filling the fields already
        // triggers validation and visibility updates.
        _uiEnableMail.setOnCheckedChangeListener(onChangeCheckBox);
        _uiEnableAuth.setOnCheckedChangeListener(onChangeCheckBox);

        _uiServerText.addTextChangedListener(textChanged);
        _uiPortText.addTextChangedListener(textChanged);
        _uiUsernameText.addTextChangedListener(textChanged);
        _uiPasswordText.addTextChangedListener(textChanged);
        _uiSenderText.addTextChangedListener(textChanged);
        _uiReceiver1Text.addTextChangedListener(textChanged);
        _uiReceiver2Text.addTextChangedListener(textChanged);
        _uiReceiver3Text.addTextChangedListener(textChanged);
        _uiReceiver4Text.addTextChangedListener(textChanged);

        _uiSecurityChooser.setOnItemSelectedListener(onSpinnerChanged);

        // The adapter has to be in place before putDataInFields, which selects a spinner position
        // from the stored encryption type.
        String [] securityTypes = getResources().getStringArray(R.array.MailSettings_SecurityList);
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, securityTypes);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _uiSecurityChooser.setAdapter(spinnerAdapter);

        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        _hdl = new Handler();
        _context = this;

        // Cached values are shown immediately. checkValidation is called explicitly so that
        // _isValid matches the filled form even where no listener fired.
        putDataInFields();
        checkValidation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are loaded from the camera on the first resume only, so edits not yet saved
        // are kept when the activity comes back to the foreground.
        if (_loaded) return;
        // The load runs as a chain: get a connection, then queryUser, then queryGetParams, then
        // copy the result into the camera and the form. Each step starts only inside the previous
        // step's success callback.
        showWaitIndicator();
        ApplicationEx.getApplication().getConnectionFactory()
                .produce(_hdl, _camera, new ConnectionFactoryCompletion() {
                    @Override
                    public void onCompleted(String errMsg, final Connection con) {
                        if (!isVisible()) return;
                        if (errMsg != null && errMsg.length() > 0) {
                            hideWaitIndicator();
                            // Load failures use reportErrorAndClose, whereas save failures in
                            // onCompletedSave use reportError.
                            ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error,
                                    R.string.MailSettings_Error, errMsg);
                            return;
                        }

                        // The parameter query is issued only after queryUser reports SUCCESSFUL.
                        con.queryUser(_hdl, new CompletionDelegate() {
                            @Override
                            public void onCompleted(Object e) {
                                if (!isVisible()) return;
                                ConnectionBaseResponse response = (ConnectionBaseResponse) e;
                                if (response.getStatus() == ConnectionStatus.SUCCESSFUL) {

                                    con.queryGetParams(_hdl, new CompletionDelegate() {
                                        @Override
                                        public void onCompleted(Object o) {
                                            if (!isVisible()) return;
                                            ConnectionBaseResponse response = (ConnectionBaseResponse) o;

                                            hideWaitIndicator();

                                            if (response.getStatus() == ConnectionStatus.SUCCESSFUL) {
                                                ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

                                                ConnectionParamsResponse r = (ConnectionParamsResponse) o;
                                                // All five setting groups from the response replace
                                                // the camera's settings, and putDataInFields then
                                                // reads the mail part back into the form.
                                                _camera.setSettings(
                                                        r.getAlarmSetting(),
                                                        r.getFtpSettings(),
                                                        r.getMailSettings(),
                                                        r.getDateSettings(),
                                                        r.getHeadSettings()
                                                );

                                                putDataInFields();
                                                checkValidation();
                                                // _loaded is set only after a successful load, so a
                                                // load that failed or was still pending when the
                                                // activity resumed again is requested again.
                                                _loaded = true;
                                            } else {
                                                ErrorHelper.reportErrorAndClose(_context,
                                                        R.string.Common_Error,
                                                        R.string.MailSettings_Error,
                                                        ConnectionStatus.resolve(response.getStatus()));
                                            }
                                        }
                                    });
                                } else {
                                    ErrorHelper.reportErrorAndClose(_context,
                                            R.string.Common_Error,
                                            R.string.MailSettings_Error,
                                            ConnectionStatus.resolve(response.getStatus()));
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The alpha is 128 out of 255 while the form is invalid, so the Save icon is dimmed as
        // well as disabled.
        menu.findItem(R.id.mnuSave).setEnabled(_isValid);
        menu.findItem(R.id.mnuSave).getIcon().setAlpha(_isValid ? 255 : 128);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnuSave) {
            goSave();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Hides all server fields when mail is off and the username/password block when auth is off.
     * It runs on switch changes and at the end of putDataInFields.
     */
    private void updateState() {
        _uiMainContainer.setVisibility(_uiEnableMail.isChecked() ? View.VISIBLE : View.GONE);
        _uiAuthContainer.setVisibility(!_uiEnableAuth.isChecked() ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills every control from the camera's MailSettings and picks which panel to show. It is
     * called from onCreate with cached data and again after the fetch in onResume.
     */
    private void putDataInFields() {
        MailSettings mi = _camera.getMailSettings();
        _uiEnableMail.setChecked(mi.getSmtpUse());
        _uiEnableAuth.setChecked(mi.getAuthUse());
        _uiSendIp.setChecked(mi.getSendIp());

        // The stored encryption type is used directly as the spinner position, mirroring saveData,
        // which stores getSelectedItemPosition().
        _uiSecurityChooser.setSelection(mi.getEncType());

        _uiServerText.setText(mi.getServer());
        // The port is shown as a decimal string, so a stored 0 appears as "0" rather than an empty
        // field.
        _uiPortText.setText(Integer.toString(mi.getPort()));
        _uiUsernameText.setText(mi.getUsername());
        _uiPasswordText.setText(mi.getPassword());
        _uiSenderText.setText(mi.getSender());
        // Receiver indexes 0 to 3 map in order to the four receiver fields, the same mapping
        // saveData uses.
        _uiReceiver1Text.setText(mi.getReceiverByIndex(0));
        _uiReceiver2Text.setText(mi.getReceiverByIndex(1));
        _uiReceiver3Text.setText(mi.getReceiverByIndex(2));
        _uiReceiver4Text.setText(mi.getReceiverByIndex(3));

        // An empty server means no provider has been set up, so the chooser is shown instead of
        // the settings; for example, a camera whose server is "" opens on the provider list.
        if (_uiServerText.getText().toString().equals("")) {
            _uiMailProviderList.setVisibility(View.VISIBLE);
            _uiMailSettings.setVisibility(View.GONE);
        } else {
            _uiMailProviderList.setVisibility(View.GONE);
            _uiMailSettings.setVisibility(View.VISIBLE);
        }

        updateState();
    }

    /**
     * Called from every listener. invalidateOptionsMenu makes onPrepareOptionsMenu run again so
     * the Save item follows _isValid.
     */
    private void checkValidation() {
        _isValid = checkInputFields();
        ActivityCompat.invalidateOptionsMenu(this);
    }

    private boolean checkInputFields() {
        // With mail disabled nothing else is checked, so the form counts as valid even when all
        // fields are empty.
        if (!_uiEnableMail.isChecked()) return true;

        if (_uiServerText.getText().toString().trim().isEmpty()) return false;

        // Surrounding spaces are trimmed before parsing; for example, " 25 " becomes "25" and
        // parses to 25.
        String port = _uiPortText.getText().toString().trim();
        if (port.isEmpty()) return false;

        // A port that fails to parse makes the form invalid, like an empty field above.
        int p = 0;
        try {
            p = Integer.parseInt(port);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Accepts 0 to 65535; for example, "70000" parses but fails here, while "0" passes.
        if (p < 0 || p > 65535) return false;

        // Username and password are required only while auth is on, and text that is only spaces
        // counts as empty.
        if (_uiEnableAuth.isChecked()) {
            if (_uiUsernameText.getText().toString().trim().isEmpty()) return false;
            if (_uiPasswordText.getText().toString().trim().isEmpty()) return false;
        }

        if (_uiSenderText.getText().toString().trim().isEmpty()) return false;
        // Only the first receiver is required; receivers 2 to 4 may stay empty.
        if (_uiReceiver1Text.getText().toString().trim().isEmpty()) return false;

        return true;
    }

    /**
     * Writes the form into the camera's MailSettings first, then opens a connection and sends
     * those settings. The reply is handled by onCompletedSave.
     */
    private void goSave() {
        saveData();
        showWaitIndicator();
        ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
            @Override
            public void onCompleted(String errMsg, final Connection con) {
                if (!isVisible()) return;

                if (errMsg != null && errMsg.length() > 0) {
                    hideWaitIndicator();
                    ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.MailSettings_Error, errMsg);
                    return;
                }

                // Sends the MailSettings obtained from the camera, the same object saveData has
                // just filled.
                con.querySetMail(_hdl, onCompletedSave, _camera.getMailSettings());
            }
        });
    }

    /**
     * Copies every control into the camera's MailSettings, including username, password and
     * receivers while auth or mail is off, so values in hidden fields are kept too.
     */
    private void saveData() {
        MailSettings mi = _camera.getMailSettings();
        mi.setSmtpUse(_uiEnableMail.isChecked());
        mi.setServer(_uiServerText.getText().toString());

        // If parsing fails here, 0 is written to the settings; validation has already rejected
        // text that does not parse once trimmed.
        int p = 0;
        try {
            // Unlike checkInputFields, the text is not trimmed before parsing here.
            p = Integer.parseInt(_uiPortText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mi.setPort(p);
        // The spinner position is stored as the encryption type, which putDataInFields later uses
        // as the selection again.
        mi.setEncryptionType(_uiSecurityChooser.getSelectedItemPosition());

        mi.setAuthUse(_uiEnableAuth.isChecked());
        mi.setUsername(_uiUsernameText.getText().toString());
        mi.setPassword(_uiPasswordText.getText().toString());
        mi.setSender(_uiSenderText.getText().toString());

        // Empty receiver fields are stored as empty strings at their index.
        mi.setReceiverByIndex(_uiReceiver1Text.getText().toString(), 0);
        mi.setReceiverByIndex(_uiReceiver2Text.getText().toString(), 1);
        mi.setReceiverByIndex(_uiReceiver3Text.getText().toString(), 2);
        mi.setReceiverByIndex(_uiReceiver4Text.getText().toString(), 3);

        mi.setSendIp(_uiSendIp.isChecked());
    }
}
