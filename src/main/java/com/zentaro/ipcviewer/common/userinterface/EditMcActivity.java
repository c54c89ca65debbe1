/*
 * Lets the user rename a saved cloud camera and reach its per-camera settings screens. onCreate
 * finds the camera in the model by the index extra, fills the name field and restores the
 * extended-settings switch from shared preferences. Each edit of the name re-runs validation,
 * which enables or greys out the save menu item. Saving sends the new name through the cloud
 * redirector; on success it calls setModel on the application and then either finishes or returns
 * to MainActivity. Most settings entries first open and probe a camera connection, while storage
 * and update open directly, and on each resume a chain of recorder and account calls decides
 * whether the recorder section is shown.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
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
import com.zentaro.megracloud.AccountLoginCompletion;
import com.zentaro.megracloud.AccountTagGetCompletion;
import com.zentaro.megracloud.AccountTagItem;
import com.zentaro.megracloud.RecorderLoginCompletion;
import com.zentaro.megracloud.RecorderProducerGetCompletion;
import com.zentaro.megracloud.RecorderProducerItem;
import com.zentaro.megracloud.RedirectorDeviceUpdateCompletion;

import java.util.ArrayList;

/**
 * The activity implements editing a previously saved cloud camera.
 *
 * This activity can receive the following extras via intent:
 *
 * 1. int containing the index of the camera in the model
 * 2. boolean indicating that the activity task should be dropped to main activity when
 *    the user has saved the modification.
 */

public class EditMcActivity extends BaseActivity {

    /**
     * Key for the extended-settings switch position in the private "SHARED_PREFERENCE" file, so
     * the choice is kept across launches; onCreate reads it with a default of false and
     * onChangedExtended writes it whenever the switch changes.
     */
    private static final String SHARED_PREFERENCE_KEY = "SWITCH_POSITION";

    // to locate the camera
    public static final String EXTRA_CAMERAIDX = "c";

    // to which view the drop is done after saving
    public static final String EXTRA_DROPTOMAIN = "m";

    public static final String EXTRA_SHOWSETTINGS = "s";

    // layout
    private TextView _uiLiteralName;
    private EditText _uiTextName;
    private TextView _uiLiteralEditMcInfos;
    /**
     * Shows or hides the date, mail, FTP, head and storage entries; its live state, not
     * _showSettings, is what changedExtended reads.
     */
    private Switch _switchExtended;
    private TextView _uiSettingsLabel;
    /**
     * Tapping it opens RecorderDeleteActivity for the producer that getProducerInfo found.
     */
    private TextView _uiRecorderDeleteLabel;
    private TextView _uiViewSettingsText;
    private TextView _uiAlarmSettingsText;
    private TextView _uiFtpSettingsText;
    private TextView _uiMailSettingsText;
    private TextView _uiDateSettingsText;
    private TextView _uiHeadSettingsText;
    private TextView _uiStorageSettingsText;
    private TextView _uiUpdateSettingsText;

    private RelativeLayout _uiViewSettingsContainer;
    private RelativeLayout _uiAlarmSettingsContainer;
    private RelativeLayout _uiFtpSettingsContainer;
    private RelativeLayout _uiMailSettingsContainer;
    private RelativeLayout _uiDateSettingsContainer;
    private RelativeLayout _uiHeadSettingsContainer;
    private RelativeLayout _uiStorageSettingsContainer;
    private RelativeLayout _uiUpdateSettingsContainer;
    private RelativeLayout _uiExtendedSettingsContainer;
    /**
     * Hidden in onCreate and after any failed or empty step of getProducerInfo; made visible only
     * once a producer handle for this camera is known.
     */
    private RelativeLayout _uiRecorderContainer;

    /**
     * Same object as this, kept so the anonymous callbacks can hand the activity to ErrorHelper
     * and Intent without qualifying this.
     */
    private AppCompatActivity _context;

    // app data
    private Model _model;

    // state
    private int _cameraIndex;
    /**
     * Entry of the model's camera list at _cameraIndex; goSave changes this object in place, so
     * the list entry carries the new name.
     */
    private Camera _camera;
    /**
     * Read only after a successful save to choose between returning to MainActivity and a plain
     * finish.
     */
    private boolean _dropToMain;
    /**
     * Result of the last updateValidation run; onPrepareOptionsMenu reads it to enable or disable
     * the save item.
     */
    private boolean _isValid;
    /**
     * Switch position loaded from preferences in onCreate and not updated afterwards.
     */
    private boolean _showSettings;
    /**
     * Created in onCreate on the UI thread and passed to every asynchronous call, so their
     * completions run on that thread and may touch views.
     */
    private Handler _hdl;
    /**
     * Handle of the first producer found by the last getProducerInfo chain, or null; passed to
     * RecorderDeleteActivity as the "producerHandle" extra.
     */
    private String _producerHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the UI layer.
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // Inflates this screen into content_frame, which must already exist after super.onCreate;
        // every findViewById below depends on this step.
        getLayoutInflater().inflate(R.layout.activity_edit_mc, contentFrame);

        _uiLiteralName = (TextView) findViewById(R.id.literalDeviceName);
        _uiTextName = (EditText) findViewById(R.id.textCameraName);
        _uiLiteralEditMcInfos = (TextView) findViewById(R.id.literalEditMcInfos);
        _uiViewSettingsText = (TextView) findViewById(R.id.editMcViewText);
        _uiAlarmSettingsText = (TextView) findViewById(R.id.editMcAlarmText);
        _uiFtpSettingsText = (TextView) findViewById(R.id.editMcFtpText);
        _uiMailSettingsText = (TextView) findViewById(R.id.editMcMailText);
        _uiDateSettingsText = (TextView) findViewById(R.id.editMcDateText);
        _uiHeadSettingsText = (TextView) findViewById(R.id.editMcHeadText);
        _uiStorageSettingsText = (TextView) findViewById(R.id.editMcStorageText);
        _uiUpdateSettingsText = (TextView) findViewById(R.id.editMcUpdateText);
        _uiSettingsLabel = (TextView) findViewById(R.id.editMcSettingsLabel);
        _uiRecorderDeleteLabel = (TextView)findViewById(R.id.editMcRecorderDeleteLabel);

        _uiViewSettingsContainer = (RelativeLayout) findViewById(R.id.editMcViewContainer);
        _uiAlarmSettingsContainer = (RelativeLayout) findViewById(R.id.editMcAlarmContainer);
        _uiFtpSettingsContainer = (RelativeLayout) findViewById(R.id.editMcFtpContainer);
        _uiMailSettingsContainer = (RelativeLayout) findViewById(R.id.editMcMailContainer);
        _uiDateSettingsContainer = (RelativeLayout) findViewById(R.id.editMcDateContainer);
        _uiHeadSettingsContainer = (RelativeLayout) findViewById(R.id.editMcHeadContainer);
        _uiStorageSettingsContainer = (RelativeLayout) findViewById(R.id.editMcStorageContainer);
        _uiUpdateSettingsContainer = (RelativeLayout) findViewById(R.id.editMcUpdateContainer);
        _uiExtendedSettingsContainer = (RelativeLayout) findViewById(R.id.editExtendedSettingsContainer);
        _uiRecorderContainer = (RelativeLayout) findViewById(R.id.editMcRecorderContainer);

        _switchExtended = (Switch) findViewById(R.id.editExtendedSettingsSwitch);

        // Image, alarm, FTP, mail, date and head entries go through goSettings, which checks the
        // camera first; storage and update open their screens directly.
        _uiViewSettingsContainer.setOnClickListener(onClickedImage);
        _uiAlarmSettingsContainer.setOnClickListener(onClickedAlarm);
        _uiFtpSettingsContainer.setOnClickListener(onClickedFtp);
        _uiMailSettingsContainer.setOnClickListener(onClickedMail);
        _uiDateSettingsContainer.setOnClickListener(onClickedDate);
        _uiHeadSettingsContainer.setOnClickListener(onClickedHead);
        _uiStorageSettingsContainer.setOnClickListener(onClickedStorage);
        _uiUpdateSettingsContainer.setOnClickListener(onClickedUpdate);
        _uiExtendedSettingsContainer.setOnClickListener(onClickedExtended);
        _uiRecorderDeleteLabel.setOnClickListener(onClickedDeleteProducer);
        // Registered before the setChecked call further down, so restoring a saved true position
        // fires this listener and writes the same value back.
        _switchExtended.setOnCheckedChangeListener(onChangedExtended);

        SharedPreferences prefs = this.getSharedPreferences(
                "SHARED_PREFERENCE", Context.MODE_PRIVATE);
        // The default of false keeps the extended entries hidden on first use.
        _showSettings = prefs.getBoolean(SHARED_PREFERENCE_KEY, false);

        getResources().getDimensionPixelSize(R.dimen.rb_paddingLeft);

        _uiLiteralName.setText(Branding.getString(R.string.EditMc_Name));
        // Registered before updateData fills the field, so loading the name also runs validation
        // through this watcher.
        _uiTextName.addTextChangedListener(textChanged);

        _uiLiteralEditMcInfos.setText(Branding.getString(R.string.EditMc_Information));
        _uiSettingsLabel.setText(getString(R.string.EditMc_SettingsExtended));

        _uiViewSettingsText.setText(getString(R.string.EditMc_SettingsImage));
        _uiAlarmSettingsText.setText(getString(R.string.EditMc_SettingsAlarm));
        _uiFtpSettingsText.setText(getString(R.string.EditMc_SettingsFtp));
        _uiMailSettingsText.setText(getString(R.string.EditMc_SettingsMail));
        _uiDateSettingsText.setText(getString(R.string.EditMc_SettingsDateTime));
        _uiHeadSettingsText.setText(getString(R.string.EditMc_SettingsHead));
        _uiStorageSettingsText.setText(getString(R.string.EditMc_SettingsStorage));
        _uiUpdateSettingsText.setText(getString(R.string.EditMc_SettingsUpdate));
        _uiRecorderDeleteLabel.setText(R.string.EditMc_Terminate);

        // install handler
        // this will bind the handler to the calling thread
        _hdl = new Handler();

        _context = this;

        // get access to application data
        _model = ApplicationEx.getApplication().getModel();

        // A missing extra yields -1, which the range check below rejects.
        _cameraIndex = getIntent().getIntExtra(EXTRA_CAMERAIDX, -1);

        // Finishes on an empty model or an index outside 0 to size-1; for example index 3 with
        // three cameras stops here. The return leaves _camera null, so no later step of onCreate
        // runs.
        if (_model.getCameras().size() == 0 || _cameraIndex < 0 || _cameraIndex >= _model.getCameras().size()) {
            finish();
            return;
        }

        _camera = _model.getCameras().get(_cameraIndex);

        // Defaults to false, in which case a successful save just finishes this activity.
        _dropToMain = getIntent().getBooleanExtra(EXTRA_DROPTOMAIN, false);

        // Stays hidden until getProducerInfo, started from onResume, finds a producer.
        _uiRecorderContainer.setVisibility(View.GONE);
        _switchExtended.setChecked(_showSettings);
        // Must run after _camera is set, because the head entry's visibility reads it.
        setSettingsVisible(_showSettings);

        TextView subtitle = (TextView)findViewById(R.id.toolbar_subtitle);
        subtitle.setText(_camera.getName());

        updateData();
        // Runs last so the save item reflects the name just loaded.
        updateValidation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the recorder section is checked again after returning from
        // RecorderDeleteActivity or any settings screen.
        getProducerInfo();
     }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save is enabled only while the name is non-empty; when disabled its icon is drawn at
        // alpha 128 of 255, half opacity.
        menu.findItem(R.id.mnuSave).setEnabled(_isValid);
        menu.findItem(R.id.mnuSave).getIcon().setAlpha(_isValid ? 255 : 128);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save is the only item handled here; any other item goes to the base class.
        if (item.getItemId() == R.id.mnuSave) {
            goSave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //
    // Internal
    //

    private void updateData() {

        _uiTextName.setText(_camera.getName());
        // Puts the cursor after the last character so the user can append or erase at once.
        _uiTextName.setSelection(_uiTextName.getText().length());
    }

    private void updateValidation() {

        // Starts true and each rule ANDs its check in, so more rules can be added the same way.
        boolean isValid = true;

        // display name must be at least one character long.
        isValid &= _uiTextName.getText().length() > 0;

        // update form state
        _isValid = isValid;

        // Triggers onPrepareOptionsMenu, which applies _isValid to the save item.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Writes the typed name into the camera, then sends it to the cloud redirector together with
     * the camera's endpoint and class. On failure the activity stays open with an error; on
     * success it leaves by the route _dropToMain selects.
     */
    private void goSave() {

        // on demand we have to create a new camera
        if (_camera == null) {
            // Reached only when _camera is null; the new camera is appended to the model's list
            // before it is named.
            _camera = new Camera();
            _model.getCameras().add(_camera);
        }

        // The model object changes before the cloud call returns, so the local name stays changed
        // even if the update fails.
        _camera.setName(_uiTextName.getText().toString());

        showWaitIndicator();

        ApplicationEx.getApplication().getMcRedirector()
                .deviceUpdate(_camera.getMegraCloudEndpoint(), _camera.getName(), _camera.getMegraCloudClass(), _hdl,
                new RedirectorDeviceUpdateCompletion() {
            @Override
            public void onDeviceUpdateCompletion(String ex) {
                // ignore events for a no longer visible view
                if (!isVisible()) {
                    // A completion that arrives after the activity is no longer visible is dropped
                    // without touching its views.
                    return;
                }

                hideWaitIndicator();

                // update error
                if (ex != null && ex.length() > 0) {
                    // in this case, we prefer to have a dedicated error message.
                    ErrorHelper.reportError(_context, R.string.EditMc_Title, R.string.EditMc_Error, ex);
                    // The activity stays open with the edited name, so the user can save again.
                    return;
                }

                // the camera data has changed, so the model has to be updated.
                ApplicationEx.getApplication().setModel();

                if (_dropToMain) {
                    Intent intent = new Intent(EditMcActivity.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come
                    // forward and finishes every activity above it, this one included.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else {
                    // Returns to whichever screen opened this one.
                    finish();
                }
            }
        });
    }

    private final CompoundButton.OnCheckedChangeListener radioChanged = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
            if (!state) {
                return;
            }
            updateValidation();
        }
    };

    /**
     * Revalidates on each text change so the save item follows the field at once.
     */
    private final TextWatcher textChanged = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateValidation();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    View.OnClickListener onClickedImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goSettings(SETTINGSSITE_IMAGE);
        }
    };

    View.OnClickListener onClickedAlarm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goSettings(SETTINGSSITE_ALARM);
        }
    };

    View.OnClickListener onClickedFtp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goSettings(SETTINGSSITE_FTP);
        }
    };

    View.OnClickListener onClickedMail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goSettings(SETTINGSSITE_MAIL);
        }
    };

    View.OnClickListener onClickedDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goSettings(SETTINGSSITE_DATE);
        }
    };

    View.OnClickListener onClickedHead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goSettings(SETTINGSSITE_HEAD);
        }
    };

    /**
     * Update opens its screen without the connection check that goSettings does.
     */
    View.OnClickListener onClickedUpdate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSettingsSite(SETTINGSSITE_UPDATE);
        }
    };

    View.OnClickListener onClickedExtended = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeExtendedSwitch();
        }
    };

    /**
     * Fires for user taps and for programmatic setChecked calls alike; it applies the visibility,
     * then stores the position. commit writes synchronously, so the value is saved before the next
     * onCreate reads it.
     */
    CompoundButton.OnCheckedChangeListener onChangedExtended = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            changedExtended();
            SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(SHARED_PREFERENCE_KEY, isChecked);
            editor.commit();
        }
    };

    /**
     * Storage opens its screen directly, without a connection check.
     */
    View.OnClickListener onClickedStorage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSettingsSite(SETTINGSSITE_STORAGE);
        }
    };

    View.OnClickListener onClickedDeleteProducer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // _producerHandle is set by getProducerInfo at the same moment the recorder container
            // becomes visible.
            Intent intent = new Intent(_context, RecorderDeleteActivity.class);
            intent.putExtra("producerHandle", _producerHandle);
            startActivity(intent);
        }
    };

    /**
     * Opens a connection to the camera and runs two queries in sequence, user then status, before
     * opening the screen for settingsNr. Each stage drops its result when the activity is no
     * longer visible. A connection error or a failed query reports an error and closes this
     * activity; a head that is neither SD nor HD gets an info message and the activity stays open.
     */
    private void goSettings(final int settingsNr) {

        // open connection
        showWaitIndicator();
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
                    // The wait indicator is hidden first, since the error dialog ends this
                    // attempt.
                    ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.EditMc_Error_Loading_Settings, ex);
                    return;
                }

                // start query for user info
                connection.queryUser(_hdl, new CompletionDelegate() {
                    @Override
                    public void onCompleted(Object ret) {

                        if (!isVisible()) {
                            return;
                        }

                        // Cast to the common base type, since only the status code is needed at
                        // this stage.
                        ConnectionBaseResponse connectionResponse = (ConnectionBaseResponse) ret;

                        // success in querying and "User" API is available - make sure the cache contains the connection
                        if (connectionResponse.getStatus() == ConnectionStatus.SUCCESSFUL) {
                            ApplicationEx app = ApplicationEx.getApplication();
                            // Called after each successful query so the factory's cache holds the
                            // connection for this camera.
                            app.getConnectionFactory().extendCache(_camera);

                            // start query for head type. settings are only supported for "SD" or "HD" heads.
                            connection.queryStatus(_hdl, new CompletionDelegate() {
                                @Override
                                public void onCompleted(Object ret) {

                                    if (!isVisible()) {
                                        return;
                                    }

                                    // Hidden before the branches, so the wait ends whether the
                                    // screen opens, an info message shows or the activity closes
                                    // on error.
                                    hideWaitIndicator();

                                    ConnectionBaseResponse connectionResponse = (ConnectionBaseResponse) ret;

                                    // success in querying and "Status" API is available - make sure the cache contains the connection
                                    if (connectionResponse.getStatus() == ConnectionStatus.SUCCESSFUL) {
                                        ApplicationEx app = ApplicationEx.getApplication();
                                        app.getConnectionFactory().extendCache(_camera);

                                        // Assumes queryStatus delivers a ConnectionStatusResponse,
                                        // which carries the head type.
                                        ConnectionStatusResponse connectionStatusResponse = (ConnectionStatusResponse) ret;

                                        // Only SD or HD heads continue to the chosen screen;
                                        // anything else shows an info message with an empty
                                        // detail.
                                        if (connectionStatusResponse.isSD() || connectionStatusResponse.isHD()) {

                                            openSettingsSite(settingsNr);
                                        }
                                        else {
                                            ErrorHelper.reportError(_context, R.string.Common_Info, R.string.EditMc_Unsupported, "");
                                        }
                                    }
                                    else {
                                        // we are unable to query the status - connection most likely no longer valid
                                        ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.EditMc_Error_Loading_Settings, ConnectionStatus.resolve(connectionResponse.getStatus()));
                                    }
                                }
                            });
                        }
                        else {
                            // we are unable to query the user info - connection most likely no longer valid
                            ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.EditMc_Error_Loading_Settings, ConnectionStatus.resolve(connectionResponse.getStatus()));
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps a SETTINGSSITE_ constant to its editor activity and starts it with the camera index as
     * the only extra. An unknown value, or a negative index, starts nothing.
     */
    private void openSettingsSite(int settingsSite) {

        // our index in the model should always to be valid when we end here..
        if (_cameraIndex > -1) {
            if (settingsSite == SETTINGSSITE_IMAGE) {
                Intent intent = new Intent(this, EditImageActivity.class);
                intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
                startActivity(intent);
            }
            else if (settingsSite == SETTINGSSITE_ALARM) {
                Intent intent = new Intent(this, EditAlarmActivity.class);
                intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
                startActivity(intent);
            }
            else if (settingsSite == SETTINGSSITE_FTP) {
                Intent intent = new Intent(this, EditFtpActivity.class);
                intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
                startActivity(intent);
            }
            else if (settingsSite == SETTINGSSITE_MAIL) {
                Intent intent = new Intent(this, EditMailActivity.class);
                intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
                startActivity(intent);
            }
            else if (settingsSite == SETTINGSSITE_DATE) {
                Intent intent = new Intent(this, EditDateActivity.class);
                intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
                startActivity(intent);
            }
            else if (settingsSite == SETTINGSSITE_HEAD) {
                Intent intent = new Intent(this, EditHeadActivity.class);
                intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
                startActivity(intent);
            }
            else if (settingsSite == SETTINGSSITE_UPDATE) {
                Intent intent = new Intent(this, UpdateSelectionActivity.class);
                intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
                startActivity(intent);
            }
            else if (settingsSite == SETTINGSSITE_STORAGE) {
                Intent intent = new Intent(this, EditStorageActivity.class);
                intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
                startActivity(intent);
            }
        }
    }

    /**
     * setChecked also fires onChangedExtended, which applies the visibility and saves the
     * position; the direct changedExtended call applies the same visibility again.
     */
    private void changeExtendedSwitch() {
        boolean isChecked = _switchExtended.isChecked();
        isChecked = !isChecked;
        _switchExtended.setChecked(isChecked);
        changedExtended();
    }

    private void changedExtended() {
        boolean isChecked = _switchExtended.isChecked();
        setSettingsVisible(isChecked);
    }

    /**
     * Only the date, mail, FTP, head and storage entries follow the flag; image, alarm and update
     * keep the visibility the layout gives them. The head entry is hidden whenever
     * getMissingControlHead returns 1, even with the switch on: switch on with 1 gives GONE,
     * switch on with 0 gives VISIBLE.
     */
    private void setSettingsVisible(boolean isChecked) {
        int visibility = View.GONE;
        if (isChecked) {
            visibility = View.VISIBLE;
        }
        _uiDateSettingsContainer.setVisibility(visibility);
        _uiMailSettingsContainer.setVisibility(visibility);
        _uiFtpSettingsContainer.setVisibility(visibility);
        _uiHeadSettingsContainer.setVisibility(_camera.getMissingControlHead() == 1 ? View.GONE : visibility);
        _uiStorageSettingsContainer.setVisibility(visibility);
    }

    /**
     * Logs in to the recorder, then to the account, reads the master tags for this camera's
     * endpoint and queries producers with the first tag's value. Each step starts only inside the
     * previous step's completion, so the order is fixed. Any error, hidden activity or empty list
     * hides the recorder section and stops the chain; only a non-empty producer list shows it.
     */
    private void getProducerInfo() {

        // Credentials and camera are copied into finals so the nested callbacks can use them.
        final String username = _model.getMegraCloudUsername();
        final String password = _model.getMegraCloudPassword();
        final Camera camera = _camera;

        ApplicationEx.getApplication().getMcRecorder().setCredentials(_model.getMegraCloudUsername(), _model.getMegraCloudPassword());
        ApplicationEx.getApplication().getMcRecorder().login(_hdl, new RecorderLoginCompletion() {

            @Override
            public void onLoginCompletion(String exception) {
                // handleSaveError returns false for a hidden activity or a non-empty error; either
                // way the chain stops here with the recorder section hidden.
                if (!handleSaveError(_context, R.string.Common_Error, R.string.Timeline_Error, exception, false)) {
                    _uiRecorderContainer.setVisibility(View.GONE);
                    return;
                }
                ApplicationEx.getApplication().getMcAccount().setCredentials(username, password);
                ApplicationEx.getApplication().getMcAccount().login(_hdl, new AccountLoginCompletion() {

                    @Override
                    public void onLoginCompletion(String exception) {
                        if (!handleSaveError(_context, R.string.Common_Error, R.string.Timeline_Error, exception, false)) {
                            _uiRecorderContainer.setVisibility(View.GONE);
                            return;
                        }
                        // Looks up tags of the master tag group for this camera's endpoint; an
                        // empty result means no recording tag exists and the section stays hidden.
                        ApplicationEx.getApplication().getMcAccount().tagGet(TimelineViewActivity.MASTER_TAG_GROUPNAME, camera.getMegraCloudEndpoint(), _hdl, new AccountTagGetCompletion() {

                            @Override
                            public void onTagGetCompletion(String exception, ArrayList<AccountTagItem> masterTags) {
                                if (!handleSaveError(_context, R.string.Common_Error, R.string.Timeline_Error, exception, false)) {
                                    _uiRecorderContainer.setVisibility(View.GONE);
                                    return;
                                }
                                if (masterTags.isEmpty()) {
                                    _uiRecorderContainer.setVisibility(View.GONE);
                                    return;
                                }

                                // Only the first master tag is used; its value becomes the
                                // producer query.
                                AccountTagItem masterTagItem = masterTags.get(0);

                                // query the producers for the given master recording tag.
                                String query = masterTagItem.getValue();
                                ApplicationEx.getApplication().getMcRecorder().producerGet(query, null, _hdl, new RecorderProducerGetCompletion() {
                                    @Override
                                    public void onProducerGetCompletion(String exception, ArrayList<RecorderProducerItem> producers) {
                                        if (!handleSaveError(_context, R.string.Common_Error, R.string.Timeline_Error, exception, false)) {
                                            _uiRecorderContainer.setVisibility(View.GONE);
                                            return;
                                        }
                                        // Cleared before the choice so a handle from an earlier
                                        // resume never survives an empty result.
                                        _producerHandle = null;
                                        if (producers.isEmpty()) {
                                            _uiRecorderContainer.setVisibility(View.GONE);
                                        } else {
                                            // Only the first producer's handle is kept, and the
                                            // delete action applies to it.
                                            _producerHandle = producers.get(0).getHandle();
                                            _uiRecorderContainer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns true only when the activity is visible and exception is null or empty. With an error
     * it hides the recorder section and reports the error, closing the activity only when finish
     * is true; every call in this activity passes false, so it stays open. The context, title and
     * prompt pass to ErrorHelper unchanged.
     */
    private boolean handleSaveError(AppCompatActivity context, int title, int prompt, String exception, boolean finish) {
        // ignore events for a no longer visible view
        if (!isVisible()) {
            return false;
        }
        if (exception != null && exception.length() > 0) {

            _uiRecorderContainer.setVisibility(View.GONE);

            if (finish) {
                ErrorHelper.reportErrorAndClose(context, title, prompt, exception);
            }
            else {
                ErrorHelper.reportError(context, title, prompt, exception);
            }
            return false;
        }
        return true;
    }

    /**
     * Screen identifiers compared in openSettingsSite; the values only need to differ from each
     * other within this class.
     */
    private static final int SETTINGSSITE_ALARM = 0;
    private static final int SETTINGSSITE_FTP = 1;
    private static final int SETTINGSSITE_MAIL = 2;
    private static final int SETTINGSSITE_DATE = 3;
    private static final int SETTINGSSITE_HEAD = 4;
    private static final int SETTINGSSITE_STORAGE = 5;
    private static final int SETTINGSSITE_UPDATE = 6;
    private static final int SETTINGSSITE_IMAGE = 7;
}
