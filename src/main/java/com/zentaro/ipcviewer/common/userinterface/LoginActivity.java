/*
 * Lets a user sign in to a cloud account, or leaves at once for MainActivity when the model
 * already holds a cloud username. The login button is enabled only while both fields pass
 * updateValidation, which a shared text watcher reruns on every edit. goNext hands the typed
 * credentials to the application's redirector and waits for its completion callback. The callback
 * either clears the fields and reports the error, or stores the credentials in the model and opens
 * MainActivity. Other links open the recovery pages, registration, or manual camera setup.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.megracloud.RedirectorLoginCompletion;

import de.hdodenhof.circleimageview.CircleImageView;

public class LoginActivity extends BaseActivity
{
    private static String URL_LOST_PASSWORD_TRAILER = "/Recover/LostPassword";
    private static String URL_LOST_USERNAME_TRAILER = "/Recover/LostUsername";

    private   EditText	         _uiTextLoginUsername;
    private   EditText	         _uiTextLoginPassword;
    private   TextView           _uiLiteralPasswordForgotten;
    private   TextView           _uiLiteralUsernameForgotten;
    private   TextView           _uiLiteraltRegister;
    private   Button             _uiBtnLogin;
    private   TextView           _uiButtonManual;

    private CircleImageView      welcome_image;
    private TextView             welcome_text;
    private LinearLayout         _linearLayout;

    /**
     * _hdl is passed to the redirector's login call in goNext; _showHideHdl only carries the
     * delayed runnable that shows the welcome image again.
     */
    private Handler              _hdl;
    private Model                _model;

    private Handler              _showHideHdl;

    private AppCompatActivity    _context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout)findViewById(R.id.content_frame);
        // The login form is inflated into the content_frame container rather than set as the whole
        // content view.
        getLayoutInflater().inflate(R.layout.activity_login, contentFrameLayout);

        _model = ApplicationEx.getApplication().getModel( );
        _context = this;
        _hdl = new Handler();

        welcome_image = (CircleImageView) findViewById(R.id.welcome_image);
        welcome_text = (TextView) findViewById(R.id.text_welcome);

        _uiTextLoginUsername = (EditText) findViewById(R.id.username);
        _uiTextLoginPassword = (EditText) findViewById(R.id.password);
        _uiBtnLogin = (Button) findViewById(R.id.login_btn);

        _uiLiteralUsernameForgotten = (TextView) findViewById(R.id.forgot_username);
        _uiLiteralPasswordForgotten = (TextView) findViewById(R.id.forgot_password);
        _uiLiteraltRegister = (TextView) findViewById(R.id.not_registered_link);
        _uiButtonManual = (TextView) findViewById(R.id.login_manual_setup);

        _uiLiteralPasswordForgotten.setOnClickListener(passwordForgottenClicked);
        _uiLiteralUsernameForgotten.setOnClickListener(usernameForgottenClicked);
        _uiLiteraltRegister.setOnClickListener(registerClicked);

        // Both fields share one watcher, so editing either one re-checks both and enables or
        // disables the login button.
        _uiTextLoginUsername.addTextChangedListener(textChanged);
        _uiTextLoginPassword.addTextChangedListener(textChanged);

        _linearLayout = (LinearLayout) findViewById(R.id.welcome_linear_layout);

        _showHideHdl = new Handler();

        _uiBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    goNext();
            }
        });

        _uiButtonManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goManual();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Sets the button state from the current field contents, since the watcher only reacts to
        // later edits.
        updateValidation( );

        Model model = ApplicationEx.getApplication().getModel();

        // A stored, non-empty cloud username counts as already logged in. The form is skipped,
        // MainActivity is brought forward with any camera index from a push notification, and this
        // activity finishes. Clear-top and single-top let an existing MainActivity be reused.
        if(model.getMegraCloudUsername() != null && model.getMegraCloudUsername().length() > 0)
        {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra(MainActivity.EXTRA_CAMERAIDX, getPushCameraId());
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Returns -1 when the activity was relaunched from the recent-apps history, so old
     * notification extras do not open a camera again. It also returns -1 when the launch intent
     * has no extras.
     */
    private int getPushCameraId()
    {
        Bundle pushExtras = getIntent().getExtras();

        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0  &&  pushExtras != null)
            return getCameraIndex(pushExtras);
        else
            return -1;
    }

    /**
     * Matches the notification's ipc-id extra against each camera's push device id, ignoring case,
     * and returns the first matching position. Cameras without a push id are skipped, and a
     * missing extra or no match gives -1. For example, ipc-id ABC with cameras whose ids are null
     * and abc returns 1.
     */
    public int getCameraIndex(Bundle pushExtras)
    {
        String pushDeviceId = pushExtras.getString("ipc-id");

        if(pushDeviceId == null)
        {
            return -1;
        }

        int cameraIndex = -1;

        for (int i = 0; i < ApplicationEx.getApplication().getModel().getCameras().size(); i++)
        {
            String cameraDeviceId = ApplicationEx.getApplication().getModel().getCameras().get(i).getPushDeviceId();

            if(cameraDeviceId == null)
            {
                continue;
            }

            if(cameraDeviceId.equalsIgnoreCase(pushDeviceId))
            {
                cameraIndex = i;
                break;
            }
        }

        return cameraIndex;
    }

    private void updateValidation()
	{
        boolean isValid = true;
        // The username must be non-empty and use only letters, digits, underscore and the
        // characters in the range from + to . (that is + , - .); the password only needs to be
        // non-empty.
        isValid &= _uiTextLoginUsername.getText().toString().matches("[a-zA-Z0-9_+-.]+");
        isValid &= _uiTextLoginPassword.getText().toString().length() > 0;
        setOkButtonEnabled(isValid);
    }

    private   TextWatcher textChanged = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            updateValidation();
        }
        @Override
        public void afterTextChanged(Editable s)
        {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after)
        {
        }
    };

    /**
     * Opens the branded website plus the lost-password path in an external browser; the username
     * link below does the same with its own path.
     */
    private   View.OnClickListener passwordForgottenClicked = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(Branding.getString(R.string.Branded_Website));
            builder.append(URL_LOST_PASSWORD_TRAILER);

            String uri = builder.toString();
            openUrlInBrowser(uri);
        }
    };

    private   View.OnClickListener usernameForgottenClicked = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(Branding.getString(R.string.Branded_Website));
            builder.append(URL_LOST_USERNAME_TRAILER);

            String uri = builder.toString();
            openUrlInBrowser(uri);
        }
    };

    private   View.OnClickListener registerClicked = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Clear-top with single-top reuses a RegisterActivity already in this task instead of
            // stacking a second one.
            Intent intent = new Intent(v.getContext(), RegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    };

    private  View.OnFocusChangeListener focusChanged = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if(_uiDrawer.isDrawerOpen(GravityCompat.START))
            {
                return;
            }

            _showHideHdl.removeCallbacksAndMessages(null);

            if (hasFocus)
            {
                if(v == _uiTextLoginUsername || v == _uiTextLoginPassword)
                {
                    welcome_image.setVisibility(View.GONE);
                }
            }
            else
            {
                _showHideHdl.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        welcome_image.setVisibility(View.VISIBLE);
                    }
                }, 250);
            }
        }

    };

    private void goNext()
    {
        // Moving focus to the layout takes it off both text fields before the request starts.
        _linearLayout.requestFocus();

        // Setting the username to its own text fires the textChanged watcher, so validation runs
        // once more.
        _uiTextLoginUsername.setText(_uiTextLoginUsername.getText().toString());
        String strMegraCloudUsername = _uiTextLoginUsername.getText().toString();
        final String strMegraCloudPassword = _uiTextLoginPassword.getText().toString();

        showWaitIndicator( );

        // The redirector gets the credentials before login starts. The callback treats a null or
        // empty error string as success.
        ApplicationEx.getApplication().getMcRedirector().setCredentials(strMegraCloudUsername, strMegraCloudPassword);

        ApplicationEx.getApplication().getMcRedirector().login(_hdl, new RedirectorLoginCompletion()
        {
            @Override
            public void onLoginCompletion(String strCloudError)
            {
                // If the activity is no longer visible when the result arrives, nothing happens:
                // the indicator is not changed, there is no navigation and no credentials are
                // stored.
                if(!LoginActivity.this.isVisible( ))
                {
                    return;
                }

                hideWaitIndicator( );

                if(strCloudError != null && strCloudError.length() > 0)
                {
                    // Clearing both fields also disables the login button through the watcher,
                    // because an empty username fails validation.
                    _uiTextLoginUsername.setText(null);
                    _uiTextLoginPassword.setText(null);
                    ErrorHelper.reportError(LoginActivity.this,R.string.Login_Title,R.string.Login_Error,strCloudError);
                }
                else
                {
                    // The model is filled from the fields as they read now and handed back through
                    // setModel before MainActivity starts. Finishing keeps back navigation from
                    // returning to the form.
                    _model.setMegraCloudUsername( _uiTextLoginUsername.getText( ).toString());
                    _model.setMegraCloudPassword( _uiTextLoginPassword.getText( ).toString());
                    ApplicationEx.getApplication().setModel( );
                    Intent intent = new Intent(_context, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void setOkButtonEnabled(boolean enabled)
    {
        _uiBtnLogin.setEnabled(enabled);
    }

    private void openUrlInBrowser(String uri)
    {
        if(uri == null)
            throw new NullPointerException();

        if (!uri.startsWith("http://") && !uri.startsWith("https://"))
            uri = "http://" + uri;

        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // When no app can view the address, an error dialog shows the branded website text
            // instead.
            ErrorHelper.reportError(this, R.string.SpaceView_Error_Title, R.string.SpaceView_Error_Text, getString(R.string.Branded_Website));
        }
    }

    private void goManual()
    {
        // Manual setup opens EditLegacyActivity with the boolean extra m set to true; this
        // activity stays on the back stack.
        Intent intent = new Intent(this, EditLegacyActivity.class);
        intent.putExtra("m", true);
        startActivity(intent);
    }
}
