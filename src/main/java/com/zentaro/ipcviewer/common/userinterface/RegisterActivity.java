/*
 * Collects a new account's username, password (typed twice), email and newsletter choice, checks
 * them on every keystroke, and sends them to the account object from ApplicationEx.getMcAccount().
 * Each text change runs updateValidation, which marks each field with the check or error icon and
 * enables the register button only when every rule passes; it then recolours the three-bar
 * strength meter from getPasswordStrength. Focus changes pick which hint text is visible and show
 * the meter while the password field has focus. Pressing register calls goNext; on success the
 * credentials go into the shared Model and are saved, and a dialog closes the screen on OK.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.megracloud.AccountRegisterCompletion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
     private static final String MAIL_RESEX = "^.+@.+$";

    private EditText _uiTextRegisterUsername;
    private EditText _uiTextRegisterPassword;
    private EditText _uiTextRegisterPasswordConfirm;
    private EditText _uiTextRegisterEmail;

    /**
     * Hint texts, shown one at a time by getFieldInfos.
     */
    private TextView _uiLiteralRegisterUsernameHint;
    private TextView _uiLiteralRegisterPasswordHint;
    private TextView _uiLiteralRegisterEmailHint;

    private Button _uiButtonRegisterBtn;
    private Switch _uiCheckboxRegisterNewsletter;

    private TextView text_register;
        private LinearLayout linearLayout;
        private CircleImageView register_image;

    /**
     * A valid username has at least 8 characters, uses only letters, digits and . _ + -, and
     * contains at least one uppercase letter, one lowercase letter and one digit: "Camera01"
     * passes, while "camera01" (no uppercase) and "Camera 01" (space) fail.
     */
    private static final String MC_USERNAME_REGEX ="(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*^[a-zA-Z0-9._+-]*$).{8,}";
    /**
     * Passwords need at least 10 characters, including an uppercase letter, a lowercase letter, a
     * digit and a character that is none of these; getPasswordStrength rates a match as mid, or as
     * high from 12 characters on.
     */
    private static final String MC_PASSWORD_REGEX ="(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{10,}";

    /**
     * Panel holding the three bar views that setPasswordStrength colours.
     */
    private LinearLayout _uiPasswordStrengthContainer;
    private View _uiViewPasswordStrengthOne;
    private View _uiViewPasswordStrengthTwo;
    private View _uiViewPasswordStrengthThree;
    /**
     * Levels returned by getPasswordStrength and drawn by setPasswordStrength; the register button
     * needs level 2 or 3.
     */
    public static int PASSWORD_STRENGTH_NONE = 0;
    public static int PASSWORD_STRENGTH_LOW = 1;
    public static int PASSWORD_STRENGTH_MID = 2;
    public static int PASSWORD_STRENGTH_HIGH = 3;

    private AppCompatActivity _context;

    /**
     * Created in onCreate on the UI thread and handed to register() together with the completion
     * callback.
     */
    private Handler _hdl;
    private Handler _showHideHdl;

    private Model _model;

    /**
     * Shared by all four fields; setCompoundDrawables draws a drawable at its own bounds, so these
     * are sized once in onCreate after layout.
     */
    private Drawable checkIcon;
    private Drawable errorIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FrameLayout contentView = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_register, contentView);
        _context = this;

        _showHideHdl = new Handler();

        // get views
        _uiLiteralRegisterUsernameHint = (TextView) findViewById(R.id.registerUserNameHint);
        _uiLiteralRegisterPasswordHint = (TextView) findViewById(R.id.registerPasswordHint);
        _uiLiteralRegisterEmailHint = (TextView) findViewById(R.id.registerEmailHint);
        _uiTextRegisterUsername  = (EditText) findViewById(R.id.textAuthUsername);
        _uiTextRegisterPassword  = (EditText) findViewById(R.id.textAuthPassword);
        _uiTextRegisterPasswordConfirm  = (EditText) findViewById(R.id.textAuthPasswordConfirm);
        _uiTextRegisterEmail  = (EditText) findViewById(R.id.textAuthMail);
        _uiCheckboxRegisterNewsletter  = (Switch) findViewById(R.id.switchAuthNewsletter);
        _uiButtonRegisterBtn  = (Button) findViewById(R.id.register_btn);
        // Starts disabled; the real decision comes from updateValidation in onResume or on the
        // first text change.
        setOkButtonEnabled(false);
        _uiViewPasswordStrengthOne = findViewById(R.id.registerPasswordStrengthOne);
        _uiViewPasswordStrengthTwo = findViewById(R.id.registerPasswordStrengthTwo);
        _uiViewPasswordStrengthThree = findViewById(R.id.registerPasswordStrengthThree);
        _uiPasswordStrengthContainer = (LinearLayout) findViewById(R.id.registerPasswordStrengthContainer);
        // The meter stays hidden until the password field gains focus (see getFieldInfos).
        _uiPasswordStrengthContainer.setVisibility(View.GONE);
        setPasswordStrength(PASSWORD_STRENGTH_NONE);
        // All four text fields share one watcher, so editing any of them re-runs the full
        // validation and the meter update.
        _uiTextRegisterUsername.addTextChangedListener(textChanged);
        _uiTextRegisterPassword.addTextChangedListener(textChanged);
        _uiTextRegisterPasswordConfirm.addTextChangedListener(textChanged);
        _uiTextRegisterEmail.addTextChangedListener(textChanged);
        _uiTextRegisterUsername.setOnFocusChangeListener(getFieldInfos);
        _uiTextRegisterPassword.setOnFocusChangeListener(getFieldInfos);
        _uiTextRegisterPasswordConfirm.setOnFocusChangeListener(getFieldInfos);
        _uiTextRegisterEmail.setOnFocusChangeListener(getFieldInfos);
        // The newsletter switch also gets the focus listener, but its id matches none of the
        // fields, so focusing it only hides every hint.
        _uiCheckboxRegisterNewsletter.setOnFocusChangeListener(getFieldInfos);

        _hdl = new Handler();

        // Shared application model; goNext writes the new credentials into it on success.
        _model = ApplicationEx.getApplication().getModel();

        register_image =(CircleImageView)findViewById(R.id.register_image);
        text_register = (TextView)findViewById(R.id.text_register);


        linearLayout = (LinearLayout)findViewById(R.id.register_linear_layout);
        // Newsletter is opted in by default; goNext reads the switch state only when the user
        // submits.
        _uiCheckboxRegisterNewsletter.setChecked(true);
        checkIcon = getResources().getDrawable(R.drawable.icon_check);
        errorIcon = getResources().getDrawable(R.drawable.icon_error);
        // Posted so it runs after the first layout, when getHeight() is non-zero; the icon is a
        // square as tall as the text area, so a 120 px field with 20 px padding top and bottom
        // gives 80 x 80 icons.
        _uiTextRegisterUsername.post(new Runnable() {
            @Override
            public void run() {
                int iconSize = _uiTextRegisterUsername.getHeight() - _uiTextRegisterUsername.getPaddingTop() - _uiTextRegisterUsername.getPaddingBottom();
                checkIcon.setBounds(0, 0, iconSize, iconSize);
                errorIcon.setBounds(0, 0, iconSize, iconSize);
            }
        });

        _uiButtonRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputes the button state and the field icons from whatever the fields contain each
        // time the screen comes back.
        updateValidation();

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    //
    // Checks if all fields contain valid lengths/input
    // and enables / disables the text/components
    //
    private void updateValidation()  {
        // all ok?
        boolean allok=true;
        // Each rule is AND-ed into allok, so a single failing rule keeps the button off: the
        // username must match MC_USERNAME_REGEX, both password fields must be non-empty and
        // identical, and the email must match MAIL_RESEX.
        allok &= _uiTextRegisterUsername.getText().toString().matches(MC_USERNAME_REGEX);
        allok &= _uiTextRegisterPassword.getText().toString().length()>0;
        allok &= _uiTextRegisterPasswordConfirm.getText().toString().length()>0;
        allok &= _uiTextRegisterPassword.getText().toString().equals(_uiTextRegisterPasswordConfirm.getText().toString());
        // check mail
        Pattern p = Pattern.compile(RegisterActivity.MAIL_RESEX, Pattern.MULTILINE);
        Matcher m = p.matcher(_uiTextRegisterEmail.getText().toString());
        allok &= m.matches();

        // enable button
        int passwordStrength = getPasswordStrength(_uiTextRegisterPassword.getText().toString());
        // Strength is a separate gate, so a password like "abc" (low) keeps the button off even
        // when every other rule holds.
        setOkButtonEnabled(allok && (passwordStrength == PASSWORD_STRENGTH_MID || passwordStrength == PASSWORD_STRENGTH_HIGH));

        //Field specific enabling/disabling to make clear what is missing
        if (_uiTextRegisterUsername.getText().toString().matches(MC_USERNAME_REGEX)) {
            _uiTextRegisterUsername.setCompoundDrawables(null, null, checkIcon, null);
        } else {
            if (_uiTextRegisterUsername.getText().toString().length() == 0) {
                _uiTextRegisterUsername.setCompoundDrawables(null, null, null, null);
            } else {
                _uiTextRegisterUsername.setCompoundDrawables(null, null, errorIcon, null);
            }
        }
        // The password icon follows strength alone, not the confirm match: mid or high shows the
        // check.
        if (passwordStrength == PASSWORD_STRENGTH_MID || passwordStrength == PASSWORD_STRENGTH_HIGH) {
            _uiTextRegisterPassword.setCompoundDrawables(null, null, checkIcon, null);
        } else {
            if (_uiTextRegisterPassword.getText().toString().length() == 0) {
                _uiTextRegisterPassword.setCompoundDrawables(null, null, null, null);
            } else {
                _uiTextRegisterPassword.setCompoundDrawables(null, null, errorIcon, null);
            }
        }
        // The confirm field is compared only with the password text, so it can show a check while
        // the password itself is still too weak.
        if (_uiTextRegisterPasswordConfirm.getText().toString().length()>0 && _uiTextRegisterPassword.getText().toString().equals(_uiTextRegisterPasswordConfirm.getText().toString())) {
            _uiTextRegisterPasswordConfirm.setCompoundDrawables(null, null, checkIcon, null);
        } else {
                if (_uiTextRegisterPasswordConfirm.getText().toString().length() == 0) {
                    _uiTextRegisterPasswordConfirm.setCompoundDrawables(null, null, null, null);
                } else {
                    _uiTextRegisterPasswordConfirm.setCompoundDrawables(null, null, errorIcon, null);
                }
        }
        // Reuses the email matcher built above for the same text.
        if (m.matches()) {
            _uiTextRegisterEmail.setCompoundDrawables(null, null, checkIcon, null);
        } else {
            if (_uiTextRegisterEmail.getText().toString().length() == 0) {
                _uiTextRegisterEmail.setCompoundDrawables(null, null, null, null);
            } else {
                _uiTextRegisterEmail.setCompoundDrawables(null, null, errorIcon, null);
            }
        }

    }


    //
    // Performs the registration with MegraCloud
    //
    private void goNext() {
        // Trimming writes back through setText, which fires the watcher and revalidates; the
        // trimmed text is what gets sent and later stored.
        _uiTextRegisterUsername.setText(_uiTextRegisterUsername.getText().toString().trim());
        // The branded string resource is sent as the client key for the registration.
        final String clientkey = getString(R.string.Branded_Brand);
        final String username =_uiTextRegisterUsername.getText().toString();
        final String password =_uiTextRegisterPassword.getText().toString();
        final String email = _uiTextRegisterEmail.getText().toString();
        // ISO language code of the device locale, e.g. "de".
        final String language = Locale.getDefault().getLanguage();
        final boolean sendNewsletter = _uiCheckboxRegisterNewsletter.isChecked();

        // wait
        showWaitIndicator();

        // register
        ApplicationEx.getApplication().getMcAccount().register(
                clientkey,
                username,
                password,
                email,
                language,
                sendNewsletter,
                _hdl,
                new AccountRegisterCompletion() {

                    @Override
                    public void onRegisterCompletion(String error) {

                        // no longer visible?
                        if( !isVisible() ) {
                            // Nothing below runs in this case: the wait indicator stays, no
                            // credentials are stored or saved, and no dialog appears.
                            return;
                        }

                        // hide wait indicator
                        hideWaitIndicator();

                        // error?
                        if( error != null && error.length()>0 ) {
                            // A non-empty error string means failure, and a null or empty one
                            // counts as success; clearing both password fields fires the watcher,
                            // which drops strength to none and disables the button again.
                            _uiTextRegisterPassword.setText(null);
                            _uiTextRegisterPasswordConfirm.setText(null);
                            ErrorHelper.reportError(RegisterActivity.this,R.string.Register_Title, R.string.Register_Error, error);

                            // success?
                        } else {

                            // store username and password in the model
                            _model.setMegraCloudUsername(_uiTextRegisterUsername.getText().toString());
                            // The same username and password go to the Model and to
                            // getMcRedirector(), and setModel() then persists them before the
                            // confirmation dialog is shown.
                            _model.setMegraCloudPassword(_uiTextRegisterPassword.getText().toString());

                            // inform MegraCloudRedirector that credentials have changed
                            ApplicationEx.getApplication().getMcRedirector().setCredentials(
                                    _uiTextRegisterUsername.getText().toString(),
                                    _uiTextRegisterPassword.getText().toString());

                            // save right now
                            ApplicationEx.getApplication().setModel();

                            // success - leave
                            showRegistrationConfirmationMessage();

                        }
                    }
                });
    }
    //
    //  Returns an evaluation for the password strength
    //
    private int getPasswordStrength(String password) {
        // 0: none, 1: low, 2: mid or 3: high
        int value = PASSWORD_STRENGTH_NONE;
        // Any non-empty text starts at low, and only a regex match can raise it: "" gives 0, "abc"
        // gives 1, "Abcdefgh1!" (10 characters) gives 2 and "Abcdefghij1!" (12 characters) gives
        // 3.
        if( password.length()>0 ) {
            value = PASSWORD_STRENGTH_LOW;
        }
        Pattern p = Pattern.compile(RegisterActivity.MC_PASSWORD_REGEX);
        Matcher m = p.matcher(password);
        if( m.matches() ) {
            value = PASSWORD_STRENGTH_MID;
            if( password.length()>=12 ) {
                value = PASSWORD_STRENGTH_HIGH;
            }
        }
        return value;
    }
    //
    // Enables/Disables the "register" button
    //
    private void setOkButtonEnabled(boolean on) {
        _uiButtonRegisterBtn.setEnabled(on);
    }
    //
    // Anzeige renderen
    //
    private void setPasswordStrength(int strength) {

        // Colours are looked up on every call, and the bars fill from the first: low colours only
        // the first bar, mid the first two, high all three, and any other value, including NONE,
        // greys them all.
        int noStrengthColor     = ImageTools.getColor(_context, R.color.common_passwordStrength_grey);
        int lowStrengthColor    = ImageTools.getColor(_context, R.color.common_passwordStrength_Red);
        int midStrengthColor    = ImageTools.getColor(_context, R.color.common_passwordStrength_Yellow);
        int highStrengthColor   = ImageTools.getColor(_context, R.color.common_passwordStrength_Green);

        if( strength == PASSWORD_STRENGTH_LOW ) {
            _uiViewPasswordStrengthOne.setBackgroundColor(lowStrengthColor);
            _uiViewPasswordStrengthTwo.setBackgroundColor(noStrengthColor);
            _uiViewPasswordStrengthThree.setBackgroundColor(noStrengthColor);
        } else if( strength == PASSWORD_STRENGTH_MID ) {
            _uiViewPasswordStrengthOne.setBackgroundColor(midStrengthColor);
            _uiViewPasswordStrengthTwo.setBackgroundColor(midStrengthColor);
            _uiViewPasswordStrengthThree.setBackgroundColor(noStrengthColor);
        } else if( strength == PASSWORD_STRENGTH_HIGH ) {
            _uiViewPasswordStrengthOne.setBackgroundColor(highStrengthColor);
            _uiViewPasswordStrengthTwo.setBackgroundColor(highStrengthColor);
            _uiViewPasswordStrengthThree.setBackgroundColor(highStrengthColor);
        } else {
            _uiViewPasswordStrengthOne.setBackgroundColor(noStrengthColor);
            _uiViewPasswordStrengthTwo.setBackgroundColor(noStrengthColor);
            _uiViewPasswordStrengthThree.setBackgroundColor(noStrengthColor);
        }
    }
    //
    // Shows the registration confirmation and closes the activity on OK
    //
    private void showRegistrationConfirmationMessage() {
        // Built on _context, which is this activity; the OK button finishes the activity, so a
        // successful registration ends here, with the dialog text taken from Branding.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_context);
        dialogBuilder.setTitle(Branding.getString(R.string.Register_Registration_Confirmation_Title));
        dialogBuilder.setMessage(Branding.getString(R.string.Register_Registration_Confirmation_Info));
        dialogBuilder.setPositiveButton(Branding.getString(R.string.Common_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }});
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
    //
    // Shows the appropiate hint
    //
    private View.OnFocusChangeListener getFieldInfos = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Every focus change, whether gained or lost, first hides all three hints and then
            // shows the one belonging to the view that fired, regardless of hasFocus; the confirm
            // field and the switch have no hint of their own.
            _uiLiteralRegisterUsernameHint.setVisibility(View.GONE);
            _uiLiteralRegisterPasswordHint.setVisibility(View.GONE);
            _uiLiteralRegisterEmailHint.setVisibility(View.GONE);

            // Ist das Passwort Panel zu zeigen?
            if( v.getId() == _uiTextRegisterPassword.getId() ) {
                // Only the strength panel follows hasFocus: it is shown while the password field
                // has focus and hidden when that field loses it.
                if( hasFocus == true ) {
                    _uiPasswordStrengthContainer.setVisibility(View.VISIBLE);
                } else {
                    _uiPasswordStrengthContainer.setVisibility(View.GONE);
                }
            }

            // User name?
            if( v.getId() == _uiTextRegisterUsername.getId() ) {
                _uiLiteralRegisterUsernameHint.setVisibility(View.VISIBLE);
            }
            // Passwort?
            if( v.getId() == _uiTextRegisterPassword.getId() ) {
                _uiLiteralRegisterPasswordHint.setVisibility(View.VISIBLE);
            }
            // Mail?
            if( v.getId() == _uiTextRegisterEmail.getId() ) {
                _uiLiteralRegisterEmailHint.setVisibility(View.VISIBLE);
            }
        }
    };
    //
    // Handles the textchanged-event:
    // Revalidates the input and updates the password strength display.
    //
    private TextWatcher textChanged = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validation and the meter are recomputed from the current password on every change in
            // any of the four fields, not only the password field.
            updateValidation();
            setPasswordStrength(getPasswordStrength(_uiTextRegisterPassword.getText().toString()));
        }

        @Override public void afterTextChanged(Editable s) {}
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    };
}
