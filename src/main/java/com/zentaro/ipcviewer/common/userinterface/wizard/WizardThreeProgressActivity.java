/*
 * Runs the cloud-registration step of the setup wizard for one camera while an animated image
 * shows progress. Each onResume calls setData. setData chains asynchronous discovery, redirector
 * and connection calls, each started from the previous call's completion: search, lookup, login,
 * name and cloud status read, redirector device creation, cloud registration, an optional admin
 * user replacement, then a reboot and the move to WizardFourActivity. Errors passed to
 * handleSaveError show a dialog and close the screen, or stop the chain without a dialog when the
 * activity is not visible. A failed lookup restarts the whole sequence until the attempt limit is
 * reached. All calls share the _hdl handler, whose queued work is removed when the activity stops
 * or the user presses back.
 */
package com.zentaro.ipcviewer.common.userinterface.wizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.CameraUser;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.ipcviewer.common.model.SetupMode;
import com.zentaro.ipcviewer.common.userinterface.BaseActivity;
import com.zentaro.ipcviewer.common.userinterface.MainActivity;
import com.zentaro.megracloud.DiscoveryActionRebootCompletion;
import com.zentaro.megracloud.DiscoveryDeviceItem;
import com.zentaro.megracloud.DiscoveryLoginCompletion;
import com.zentaro.megracloud.DiscoveryLookupCompletion;
import com.zentaro.megracloud.DiscoveryMegraCloudGetCompletion;
import com.zentaro.megracloud.DiscoveryMegraCloudSetCompletion;
import com.zentaro.megracloud.DiscoveryModuleEnableCompletion;
import com.zentaro.megracloud.DiscoveryNameGetCompletion;
import com.zentaro.megracloud.DiscoveryResolveCompletion;
import com.zentaro.megracloud.DiscoverySearchCompletion;
import com.zentaro.megracloud.RedirectorDeviceCreateCompletion;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

public class WizardThreeProgressActivity extends BaseActivity
{
    // CONSTANTS
    public static final String EXTRA_DISCOVERY_DEVICE = "discoveryDevice";
    /**
     * Key for the DeviceModel extra. The caller has to supply it, because onCreate reads its name
     * and resource filename without a null check. goNext forwards it to the next wizard step under
     * the same key.
     */
    public static final String EXTRA_SELECTED_DEVICE_MODEL = "selectedDeviceModel";
    /**
     * Key for the credentials used in the first discovery login and for the temporary camera
     * connection. Once querySetUser completes, the fields read from these keys are overwritten
     * with the camera user's credentials.
     */
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    /**
     * Key for an optional CameraUser extra. When it is absent, setData skips endpoint resolution
     * and user replacement, and the reboot follows registration directly.
     */
    public static final String EXTRA_CAMERAUSER = "camerauser";
    
    /**
     * Limit for the lookup retry counter in setData. Because _attempt starts at zero, a lookup
     * that keeps failing runs 21 times in total (attempts 0 to 20) before the not-found error is
     * shown.
     */
    private static final int MAX_ATTEMPTS = 20;

    // MEMBERS
    private DiscoveryDeviceItem _discoveryDevice = null;
    /**
     * Set once from the intent in onCreate. Later steps read its name, its resource filename, its
     * missing control head flag and its setup mode.
     */
    private DeviceModel _selectedDeviceModel = null;
    private String _username = null;
    private String _password = null;
    private CameraUser _cameraUser = null;
    /**
     * Handler passed to every discovery, redirector and connection call in setData. onStop and
     * onBackPressed clear everything still queued on it.
     */
    private Handler _hdl;
    private Handler _mHandler;
    /**
     * Counts lookup failures that were handled by restarting setData. Nothing in this class resets
     * it, so retries from earlier onResume runs also count toward MAX_ATTEMPTS.
     */
    private int _attempt;
    /**
     * Fetched once in onCreate. Registration writes its cloud username to the device.
     */
    private Model _model;
    
    /**
     * The device picture and two overlay images. The overlays are sized and positioned from the
     * picture only after the picture has been laid out.
     */
    private ImageView _uiImageDevice = null;
    private ImageView _uiProgress = null;
    private ImageView _uiProgress2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // The wizard layout is inflated into the shared content frame, so the toolbar title and
        // subtitle views stay available for the lookups below.
        getLayoutInflater().inflate(R.layout.activity_wizard_three_progress, contentFrameLayout);

        // init burger
        _uiToggle.setDrawerIndicatorEnabled(false);

        // set data from intents
        _discoveryDevice = (DiscoveryDeviceItem) getIntent().getSerializableExtra(EXTRA_DISCOVERY_DEVICE);
        // Every extra is read once here. The camera user and the credentials may be null, but the
        // device model is dereferenced a few lines below.
        _selectedDeviceModel = (DeviceModel) getIntent().getSerializableExtra(EXTRA_SELECTED_DEVICE_MODEL);
        _username = getIntent().getStringExtra(EXTRA_USERNAME);
        _password = getIntent().getStringExtra(EXTRA_PASSWORD);
        _cameraUser = (CameraUser) getIntent().getSerializableExtra(EXTRA_CAMERAUSER);
        
        _hdl = new Handler();
        _mHandler = new Handler();
        _model = ApplicationEx.getApplication().getModel();

        // get ui elements
        TextView uiTitle = (TextView) findViewById(R.id.toolbar_title);
        // The toolbar shows the search title together with the chosen model's name as the
        // subtitle.
        uiTitle.setText(Branding.getString(R.string.DeviceChooser_Search));
        TextView uiSubTitle = (TextView) findViewById(R.id.toolbar_subtitle);
        uiSubTitle.setText(_selectedDeviceModel.getName());
        uiSubTitle.setVisibility(View.VISIBLE);
        
        _uiImageDevice = (ImageView) findViewById(R.id.uiImageDevice);
        _uiProgress = (ImageView) findViewById(R.id.uiProgress);
        _uiProgress2 = (ImageView) findViewById(R.id.uiProgress2);

        // set images
        _uiImageDevice.setImageDrawable(ImageTools.getDeviceDrawable(this,"cloud_connecting_" + _selectedDeviceModel.getResourceFilename()));
        
        // keep screen awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Sizing has to wait for layout, because getWidth and getHeight return zero before the
        // view is measured. A pre-draw listener runs after layout and before the frame is drawn.
        ViewTreeObserver vto = _uiImageDevice.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // If no drawable is set yet, the listener stays registered and checks again before
                // the next frame.
                if (_uiImageDevice.getDrawable() != null)
                {
                    Rect bounds = _uiImageDevice.getDrawable().getBounds();
                    int heightOriginal = bounds.height();
                    int widthOriginal = bounds.width();
                    
                    // The listener is removed on the first pass that has a drawable, so the
                    // overlays are sized and the animation is started only once.
                    _uiImageDevice.getViewTreeObserver().removeOnPreDrawListener(this);

                    int height = _uiImageDevice.getHeight();
                    int width = _uiImageDevice.getWidth();
                    int intrinsicHeight = _uiImageDevice.getDrawable().getIntrinsicHeight();
                    // Example for the fit below: a 400x300 view with a 200x100 drawable compares
                    // 300*200=60000 with 400*100=40000. Since 60000 is larger, the else branch
                    // sets height to 400*100/200=200, giving a fitted image of 400x200.
                    int intrinsicWidth = _uiImageDevice.getDrawable().getIntrinsicWidth();
                    
                    // fit the drawn image size to the view, keeping the aspect ratio
                    if(height * intrinsicWidth <= width * intrinsicHeight)
                        width = height * intrinsicWidth / intrinsicHeight;
                    else
                        height = width * intrinsicHeight / intrinsicWidth;
                    
                    // Each overlay gets half the fitted image width and the full fitted height.
                    // With the 400x200 example, each overlay becomes 200x200.
                    ViewGroup.LayoutParams params = _uiProgress.getLayoutParams();
                    params.width = width / 2;
                    params.height = height;
                    _uiProgress.setLayoutParams(params);
                    // The overlay's left edge is placed at the horizontal centre of the image
                    // view. This uses the view's full width, not the fitted width.
                    _uiProgress.setX(_uiImageDevice.getX() + _uiImageDevice.getWidth()/2);
                    
                    // Only the first overlay is animated here. The second overlay gets the same
                    // size and position but no animation in this code.
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_up);
                    _uiProgress.startAnimation(anim);
                    
                    ViewGroup.LayoutParams params2 = _uiProgress2.getLayoutParams();
                    params2.width = params.width;
                    params2.height = height;
                    _uiProgress2.setLayoutParams(params2);
                    _uiProgress2.setX(_uiImageDevice.getX() + _uiImageDevice.getWidth()/2);
                }
                
                // Returning true lets the current frame draw, whether or not the overlays were
                // sized on this pass.
                return true;
            }});
        
    }
    

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // keep screen awake
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // setData runs on every resume, so each return to the foreground starts the whole
        // discovery chain again with a new probe marker.
        setData();
    }

    @Override
    protected void onPause()
    {
        // The keep-awake flag added in onCreate and onResume is dropped while the activity is not
        // in the foreground.
        super.onPause();
        
        // clear keep screen awake
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Passing null removes every queued callback and message on both handlers before the
        // activity is finished.
        _hdl.removeCallbacksAndMessages(null);
        _mHandler.removeCallbacksAndMessages(null);

        // The activity finishes whenever it stops, so it is not kept in the back stack. This also
        // closes it once goNext has opened the next wizard screen.
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // return to the main screen
        _hdl.removeCallbacksAndMessages(null);
        _mHandler.removeCallbacksAndMessages(null);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task and brings
        // that instance back, so the wizard screens are left behind.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing here as well ensures this screen is closed even when no earlier MainActivity
        // instance sits below it.
        finish();
    }

    /**
     * Starts one full setup attempt. It enables discovery modules 1 to 3, creates a fresh probe
     * marker and searches while holding a multicast lock, then looks up the chosen device and
     * chains the remaining steps from each completion. It is called from onResume and again after
     * each failed lookup, and every call repeats all of these steps, including a new marker and a
     * new lock.
     */
    private void setData()
    {
        // enable the 3 different module
        ApplicationEx.getApplication().getMcDiscovery().moduleEnable(1, _hdl, new DiscoveryModuleEnableCompletion()
        {
            // The results of module enabling are not used. The search below is issued right after
            // these requests without waiting for their completions.
            @Override
            public void onModuleEnableCompletion(String errorMessage)
            {
            }
        });

        ApplicationEx.getApplication().getMcDiscovery().moduleEnable(2, _hdl, new DiscoveryModuleEnableCompletion()
        {
            @Override
            public void onModuleEnableCompletion(String errorMessage)
            {
            }
        });

        ApplicationEx.getApplication().getMcDiscovery().moduleEnable(3, _hdl, new DiscoveryModuleEnableCompletion()
        {
            @Override
            public void onModuleEnableCompletion(String errorMessage)
            {
            }
        });

        // generate a random probe marker
        StringBuilder sb = new StringBuilder();
        // Builds 30 decimal digits drawn from SecureRandom. The same marker is sent to the
        // redirector when the device entry is created and to the camera in megraCloudSet.
        Random rand = new SecureRandom();
        for (int i = 0; i < 30; i++)
            sb.append((char) ('0' + rand.nextInt(10)));
        // Declared final so the nested completion classes can capture it.
        final String newProbeMarker = sb.toString();

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Held so the discovery search can receive multicast replies on Wi-Fi, until the search
        // completes.
        final WifiManager.MulticastLock lock = wifiManager.createMulticastLock("lock");
        lock.acquire();

        // search for the camera
        ApplicationEx.getApplication().getMcDiscovery().search(_hdl, new DiscoverySearchCompletion()
        {
            @Override
            public void onSearchCompletion(String errorMessage, ArrayList<DiscoveryDeviceItem> devices)
            {
                // The lock is released as soon as the search completes, before any error check, so
                // an error does not leave it held.
                lock.release();

                // The found device list is not used. The lookup that follows uses the identifier
                // of the device passed in through the intent.
                if (!handleSaveError(errorMessage)) return;

                // lookup the status of the camera
                ApplicationEx.getApplication().getMcDiscovery().lookup(_discoveryDevice.getIdentifier(), _hdl, new DiscoveryLookupCompletion()
                {
                    @Override
                    public void onLookupCompletion(String errorMessage, final int mcDeviceId)
                    {
                        // Lookup errors do not go through handleSaveError, because an error here
                        // leads to a retry instead of an error dialog. Only the visibility check
                        // is shared with the other steps.
                        if (!isVisible()) return;
                        
                        // A null or empty error counts as success. The mcDeviceId from this lookup
                        // identifies the device in every later discovery call of this attempt.
                        if (errorMessage == null || errorMessage.length() <= 0)
                        {
                            // login
                            ApplicationEx.getApplication().getMcDiscovery().login(mcDeviceId, _username, _password, _hdl, new DiscoveryLoginCompletion()
                            {
                                @Override
                                public void onLoginCompletion(String errorMessage)
                                {
                                    // The first login uses the credentials from the intent.
                                    if (!handleSaveError(errorMessage)) return;

                                    // get device name
                                    ApplicationEx.getApplication().getMcDiscovery().nameGet(mcDeviceId, _hdl, new DiscoveryNameGetCompletion()
                                    {
                                        @Override
                                        public void onNameGetCompletion(String errorMessage, final String deviceName)
                                        {
                                            // The device name returned here becomes the name of
                                            // the redirector device entry created two steps later.
                                            if (!handleSaveError(errorMessage)) return;

                                            // get device status
                                            ApplicationEx.getApplication().getMcDiscovery().megraCloudGet(mcDeviceId, _hdl, new DiscoveryMegraCloudGetCompletion()
                                            {
                                                @Override
                                                public void onMegraCloudGetCompletion(String errorMessage, boolean registered, String username, String deviceId, final String secret, final String token, final String host, String portSsl)
                                                {
                                                    // Of the returned cloud status, only secret, token
                                                    // and host are used, to create the redirector entry.
                                                    // The registered flag, username, deviceId and
                                                    // portSsl are ignored.
                                                    if (!handleSaveError(errorMessage)) return;

                                                    // create device
                                                    ApplicationEx.getApplication().getMcRedirector().deviceCreate(deviceName, secret, token, host, newProbeMarker, true, _hdl, new RedirectorDeviceCreateCompletion()
                                                    {
                                                        @Override
                                                        public void onDeviceCreateCompletion(String errorMessage, String deviceId, String authUsername, String authPassword)
                                                        {
                                                            // The deviceId, authUsername and authPassword issued
                                                            // by the redirector are written to the camera in the
                                                            // next step, together with the account's cloud
                                                            // username and the probe marker.
                                                            if (!handleSaveError(errorMessage)) return;

                                                            // register the device
                                                            ApplicationEx.getApplication().getMcDiscovery().megraCloudSet(mcDeviceId, true, _model.getMegraCloudUsername(), deviceId, authUsername, authPassword, newProbeMarker, _hdl, new DiscoveryMegraCloudSetCompletion()
                                                            {
                                                                @Override
                                                                public void onMegraCloudSetCompletion(String errorMessage)
                                                                {
                                                                    if (!handleSaveError(errorMessage)) return;

                                                                    // With a camera user, registration is followed by
                                                                    // endpoint resolution and user replacement before
                                                                    // the reboot. Without one, the reboot in the else
                                                                    // branch comes next.
                                                                    if(_cameraUser != null){
                                                                        // resolve the endpoint
                                                                        ApplicationEx.getApplication().getMcDiscovery().resolve(mcDeviceId, _hdl, new DiscoveryResolveCompletion()
                                                                        {
                                                                            @Override
                                                                            public void onResolveCompletion(String errorMessage, String url)
                                                                            {
                                                                                if (!handleSaveError(errorMessage)) return;
            
                                                                                // parse host and port from the url
                                                                                String[] urlParts = url.split("://");
                                                                                String[] hostPort = urlParts[1].split(":");
            
                                                                                String host = hostPort[0];
                                                                                String strPort = hostPort[1];
            
                                                                                // remove last character '/'
                                                                                int port = Integer.valueOf(strPort.substring(0, strPort.length() - 1));
                                                                
            
                                                                                // A temporary camera pointed at the resolved
                                                                                // endpoint and using the current wizard credentials.
                                                                                // It is used only to open a connection for setting
                                                                                // the camera user.
                                                                                final Camera tempCamera = new Camera();
                                                                                tempCamera.setMode(0);
                                                                                tempCamera.setManualHost(host);
                                                                                tempCamera.setManualPort(port);
                                                                                tempCamera.setAuthUsername(_username);
                                                                                tempCamera.setAuthPassword(_password);
                                                                                // The connection factory receives the model's
                                                                                // missing control head flag along with the host,
                                                                                // port and credentials.
                                                                                tempCamera.setMissingControlHead(_selectedDeviceModel.getMissingControlHead());
                                                                                

                                                                                // Update admin user from global camer.
                                                                                ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, tempCamera, new ConnectionFactoryCompletion() {
                                                                                    @Override
                                                                                    public void onCompleted(String errorMsg, Connection connection)
                                                                                    {
                                                                                        // Unlike the other steps, this one continues inside
                                                                                        // the if. An error or an invisible activity
                                                                                        // therefore ends the chain here without reaching the
                                                                                        // reboot.
                                                                                        if(handleSaveError(errorMsg)) {
                                                                                            connection.querySetUser(_hdl, _cameraUser, new CompletionDelegate(){
                                                                                                @Override
                                                                                                public void onCompleted(Object return_object)
                                                                                                {

                                                                                                    // The result is cast to ConnectionBaseResponse. The
                                                                                                    // credential fields are replaced with the camera
                                                                                                    // user's before the status is checked, so they
                                                                                                    // change whatever the outcome.
                                                                                                    ConnectionBaseResponse response = (ConnectionBaseResponse) return_object;
                                                                                                    _username = _cameraUser.get_name();
                                                                                                    _password = _cameraUser.get_password();
                                                                                                    if(response.getStatus() == ConnectionStatus.SUCCESSFUL){
                                                                                                        // Only on success is the temporary camera passed to
                                                                                                        // extendCache and the discovery login repeated with
                                                                                                        // the camera user's credentials.
                                                                                                        ApplicationEx.getApplication().getConnectionFactory().extendCache(tempCamera);

                                                                                                        // login
                                                                                                        ApplicationEx.getApplication().getMcDiscovery().login(mcDeviceId, _cameraUser.get_name(), _cameraUser.get_password(), _hdl, new DiscoveryLoginCompletion()
                                                                                                        {
                                                                                                            // This login's errorMessage is not checked. The
                                                                                                            // reboot is triggered in every case once the login
                                                                                                            // completes.
                                                                                                            @Override
                                                                                                            public void onLoginCompletion(String errorMessage)
                                                                                                            {
                                                                                                                // trigger the reboot
                                                                                                                ApplicationEx.getApplication().getMcDiscovery().actionReboot(mcDeviceId, _hdl, new DiscoveryActionRebootCompletion()
                                                                                                                {
                                                                                                                    @Override
                                                                                                                    public void onActionRebootCompletion(String errorMessage)
                                                                                                                    {
                                                                                                                        if (!handleSaveError(errorMessage)) return;
                                                                                                                        // The reboot completing without error is the last
                                                                                                                        // step before moving to the next wizard screen.
                                                                                                                        goNext();
                                                                                                                    }
                                                                                                                });
                                                                                                            }
                                                                                                        });
                                                                                                    }else{
                                                                                                        // trigger the reboot
                                                                                                        ApplicationEx.getApplication().getMcDiscovery().actionReboot(mcDeviceId, _hdl, new DiscoveryActionRebootCompletion()
                                                                                                        {
                                                                                                            // If the user could not be set, the device is still
                                                                                                            // rebooted and the wizard still moves on.
                                                                                                            @Override
                                                                                                            public void onActionRebootCompletion(String errorMessage)
                                                                                                            {
                                                                                                                if (!handleSaveError(errorMessage)) return;
                                                                                                                goNext();
                                                                                                            }
                                                                                                        });
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    }
                                                                                });  
                                                                            }
                                                                        });
                                                                    }else{
                                                                        // trigger the reboot
                                                                        ApplicationEx.getApplication().getMcDiscovery().actionReboot(mcDeviceId, _hdl, new DiscoveryActionRebootCompletion()
                                                                        {
                                                                            // Without a camera user, the reboot is the step
                                                                            // directly after cloud registration.
                                                                            @Override
                                                                            public void onActionRebootCompletion(String errorMessage)
                                                                            {
                                                                                if (!handleSaveError(errorMessage)) return;

                                                                                goNext();
                                                                            }
                                                                        });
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
                            });
                        }
                        else
                        {
                            // retry to get status of the lookup
                            if(_attempt < MAX_ATTEMPTS){
                                // Each retry reruns all of setData, not just the lookup, and
                                // starts at once with no delay in this code.
                                _attempt++;
                                setData();
                            }else{
                                // The message depends on the setup mode. Both WLAN modes get the
                                // WLAN not-found text, and any other mode gets the LAN text.
                                if(_selectedDeviceModel.getMode() == SetupMode.WLAN || _selectedDeviceModel.getMode() == SetupMode.WLAN_WITH_PASSWORD){
                                    ErrorHelper.reportErrorAndClose(WizardThreeProgressActivity.this, R.string.WizardThree_Title, R.string.WizardThree_NotFoundWlan, null);
                                }else{
                                    ErrorHelper.reportErrorAndClose(WizardThreeProgressActivity.this, R.string.WizardThree_Title, R.string.WizardThree_NotFoundLan, null);
                                }
                            }
                            
                            // After a retry or the final error this callback does nothing more.
                            // The rerun of setData carries on from its own search.
                            return;
                        }
                    }
                });
            }
        });
    }
    
    /**
     * next wizard
     */
    private void goNext()
    {
        // Only the selected device model is forwarded. This activity is not finished here; onStop
        // finishes it once the next screen covers it.
        Intent intent = new Intent(this, WizardFourActivity.class);
        intent.putExtra(EXTRA_SELECTED_DEVICE_MODEL, _selectedDeviceModel);
        startActivity(intent);
    }
    
    /**
     * Handle errors from callbacks.
     * 
     * @param errorMessage error returned by the callback, null or empty if none
     * @return true = all correct, false = error returned
     */
    private boolean handleSaveError(String errorMessage)
    {
        // check if activity is currently visible (only if visible you can show dialogs)
        if (!isVisible()) return false;

        // check if we have an error
        if (errorMessage != null && errorMessage.length() > 0)
        {
            // did we have an error?
            ErrorHelper.reportErrorAndClose(WizardThreeProgressActivity.this, R.string.WizardThreeProgress_Title, R.string.WizardThree_Error, errorMessage);
            // Returning false makes the calling completion return before its next step, so the
            // chain ends after the error is reported.
            return false;
        }
        
        // Both null and empty strings count as success, so a callback reporting an empty error
        // lets the chain continue.
        return true;
    }
}
