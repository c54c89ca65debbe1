/*
 * Hosts the signed-in home screen: two tabs whose contents are the list and grid child activities.
 * A LocalActivityManager runs them and must be handed each lifecycle step of this activity.
 * loadData runs on create and on every new intent. It sends the user to LoginActivity when there
 * is neither a camera nor a cloud username. Otherwise it registers the Firebase token, enqueues
 * MyJobIntentService work, and opens TabViewActivity for a camera named by a notification index or
 * a widget id. onResume asks for storage permissions once on API 23 and newer, and onStop tells
 * home-screen widgets to refresh.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.Manifest;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.gcmservice.MyJobIntentService;
import com.zentaro.ipcviewer.common.miscellaneous.RateHelper;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.ipcviewer.common.userinterface.widget.WidgetProvider;

import java.util.List;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener
{
    // EXTRA FIELD WHEN CLICK ON NOTIFICATION
    public final static String EXTRA_CAMERAIDX = "c";
    /**
     * Widget launches carry this string. loadData compares it with each camera's manual host and
     * cloud endpoint; it is not an index.
     */
    public static final String EXTRA_CAMERA_WIDGET_ID = "widgetId";

    private LocalActivityManager 		_localActivityManager;
    private TabHost 					_uiTabHost;
    private TabHost.TabSpec				_uiTabSpecList;
    private TabHost.TabSpec				_uiTabSpecSplit;
    private TabWidget 					_uiTabWidget;
    private FloatingActionButton 		_uiButtonAdd;
    private Model 						_model;
    /**
     * Text for the menu's error item; the item shows only while this is non-empty, and doError
     * reports it.
     */
    private String						_mcError;
    /**
     * Per-instance flag, so the permission request in onResume happens at most once for this
     * activity object; a recreated activity asks again.
     */
    private boolean      _permissionsAlreadyAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout)findViewById(R.id.content_frame);
        View rootView = getLayoutInflater().inflate(R.layout.activity_main, contentFrameLayout);

        // Configure the tab host
        _uiTabHost = (TabHost)rootView.findViewById(android.R.id.tabhost);
        _uiTabWidget = (TabWidget)rootView.findViewById(android.R.id.tabs);
        // False lets more than one child activity run at a time. dispatchCreate passes the saved
        // state to the children before the tab host is set up with the manager.
        _localActivityManager =  new LocalActivityManager(this, false);
        _localActivityManager.dispatchCreate(savedInstanceState);
        _uiTabHost.setup(_localActivityManager);
        _uiTabHost.setOnTabChangedListener(this);

        // Create the Tab for the ListView
        _uiTabSpecList = _uiTabHost.newTabSpec( "list_tab" );
        _uiTabSpecList.setIndicator(Branding.getString(R.string.Main_TabList));
        Intent intentListView = new Intent(getApplicationContext(), ListViewActivity.class).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        _uiTabSpecList.setContent(intentListView);

        // Create the Tab for the GridView
        _uiTabSpecSplit = _uiTabHost.newTabSpec( "split_tab" );
        _uiTabSpecSplit.setIndicator(Branding.getString(R.string.Main_TabSplit));
        Intent intentGridView = new Intent(getApplicationContext(), GridViewActivity.class).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        _uiTabSpecSplit.setContent(intentGridView);

        // Add both tabs
        _uiTabHost.addTab(_uiTabSpecList);
        _uiTabHost.addTab(_uiTabSpecSplit);

        // Switch texts to tab bar text color
        for(int i = 0 ; i < _uiTabWidget.getChildCount(); i++)
        {
            // Only tab views with a standard title TextView get the branded text color and
            // indicator background. Color.parseColor throws if the branded value is not a color
            // string such as #RRGGBB.
            TextView tv = (TextView)_uiTabWidget.getChildAt(i).findViewById(android.R.id.title);
            if(tv != null)
            {
                tv.setTextColor(Color.parseColor(Branding.getString(R.color.branding_tabBarTextColor)));
                _uiTabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_ab_tabbar);
            }
        }

        // Button for adding camera
        _uiButtonAdd = (FloatingActionButton) findViewById(R.id.uiButtonAddCamera);
        _uiButtonAdd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                goAdd();
            }
        });

        // Runs the login check and launch-extra handling for the first intent; onNewIntent repeats
        // it for later ones.
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which loadData reads for its camera and
        // widget extras.
        setIntent(intent);
        //(re)load the data.
        loadData();
    }

    private void loadData()
    {
        _model = ApplicationEx.getApplication().getModel( );

        Boolean isLoggedIn = true;

        // Here, logged in means at least one camera or a non-empty cloud username. With 2 cameras
        // and no username the user stays; with 0 cameras and an empty username the login screen
        // opens.
        if(_model.getCameras().size() == 0 && (_model.getMegraCloudUsername() == null || _model.getMegraCloudUsername().length() <= 0 ) )
        {
            isLoggedIn = false;
        }

        if (!isLoggedIn)
        {
            // The login screen replaces this one, and none of the token, job or camera handling
            // below runs.
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else {

            // The token arrives asynchronously. The listener is tied to this activity, so it is
            // dropped once the activity stops. On success, the token goes into the model and the
            // model is handed back through setModel.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(MainActivity.this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            final String token = instanceIdResult.getToken();
                            _model.setDeviceToken(token);
                            ApplicationEx.getApplication().setModel();
                        }
                    });

            // Work is enqueued on every loadData that gets past the login check.
            Intent d = new Intent(this, MyJobIntentService.class);
            MyJobIntentService.enqueueWork(this, d);

            int cameraIndex = -1;
            String widgetId = null;

            // Without extras, cameraIndex stays -1 and widgetId stays null, so neither launch
            // below happens.
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra(EXTRA_CAMERAIDX))
                    cameraIndex = getIntent().getExtras().getInt(EXTRA_CAMERAIDX);
                if (getIntent().hasExtra(EXTRA_CAMERA_WIDGET_ID))
                    widgetId = getIntent().getExtras().getString(EXTRA_CAMERA_WIDGET_ID);
            }

            // A notification index is used only when no widget id came with it. The extras are
            // removed first, so a later read of this intent does not open the same camera again.
            // TabViewActivity then opens with that index; for example, c=2 opens the third camera.
            if (cameraIndex > -1 && widgetId == null) {
                getIntent().removeExtra(EXTRA_CAMERAIDX);
                getIntent().removeExtra(EXTRA_CAMERA_WIDGET_ID);
                if (getIntent().getExtras() != null)
                    getIntent().getExtras().clear();
                Intent intent = new Intent(this, TabViewActivity.class);
                intent.putExtra(EXTRA_CAMERAIDX, cameraIndex);
                startActivity(intent);
            }

            // The widget id is matched with equals against each camera's manual host or cloud
            // endpoint, so case matters. The loop does not stop at a match, so each matching
            // camera starts its own TabViewActivity with its position as the index.
            if (widgetId != null) {
                for (int i = 0; i < _model.getCameras().size(); i++) {
                    Camera c = _model.getCameras().get(i);

                    if (widgetId.equals(c.getManualHost()) || widgetId.equals(c.getMegraCloudEndpoint())){
                        getIntent().removeExtra(EXTRA_CAMERAIDX);
                        getIntent().removeExtra(EXTRA_CAMERA_WIDGET_ID);
                        if (getIntent().getExtras() != null)
                            getIntent().getExtras().clear();
                        Intent intent = new Intent(this, TabViewActivity.class);
                        intent.putExtra(EXTRA_CAMERAIDX, i);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Forwarded so the tab child activities resume with this one. The menu is rebuilt, so
        // onPrepareOptionsMenu re-evaluates the error item.
        _localActivityManager.dispatchResume();
        ActivityCompat.invalidateOptionsMenu(this);

        Model model = ApplicationEx.getApplication().getModel();
        // Unlike loadData, this check needs a non-empty cloud username; cameras alone do not
        // count.
        boolean isLoggedIn = (model.getMegraCloudUsername() != null && model.getMegraCloudUsername().length() > 0);

        // Runs only on the first qualifying resume of this instance on API 23 or newer, where
        // storage permissions are requested at run time. Every other resume calls
        // RateHelper.showRateDialog instead.
        if(!_permissionsAlreadyAsked && isLoggedIn && Build.VERSION.SDK_INT>=23)
        {
            checkAppPermissions();
            _permissionsAlreadyAsked = true;
        }
        else
        {
            RateHelper.showRateDialog(this);
        }
    }

    public void onTabChanged(String tabId)
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // isFinishing tells the child activities whether this pause is final.
        _localActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        RateHelper.closeRateDialog();
        // Child activities are destroyed along with this one, using the same finishing flag.
        _localActivityManager.dispatchDestroy(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // On every stop, an explicit APPWIDGET_UPDATE broadcast to WidgetProvider carries the ids
        // of all its placed widgets so they can refresh. With no widgets placed, the array is
        // empty.
        Intent update_intent = new Intent(this, WidgetProvider.class);
        update_intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");

        int[] ids = AppWidgetManager.getInstance(MainActivity.this.getApplication()).getAppWidgetIds(
                new ComponentName(MainActivity.this.getApplication(), WidgetProvider.class));

        update_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(update_intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
            MenuItem mnuError = menu.findItem(R.id.mnuError);
            // Shown only when _mcError holds text; invalidateOptionsMenu in onResume reruns this.
            mnuError.setVisible(_mcError != null && !_mcError.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        if (item.getItemId() == R.id.mnuError)
        {
            doError();
            return true;
        }
        // Other items fall through to the base activity's handling.
        return super.onOptionsItemSelected(item);
    }

    private void doError()
    {
        ErrorHelper.reportError( this, R.string.Startup_Title, R.string.Main_Error,_mcError);
    }

    ///////////// helpers
    private void goAdd()
    {
        // The model is fetched again so cameras added since loadData are counted. With at least
        // one camera, the add button opens DeviceChooserOneActivity; with none, it opens
        // FirstSetupActivity.
        _model = ApplicationEx.getApplication().getModel();
        int cams = _model.getCameras().size();

        if (cams> 0)
        {
            Intent intent = new Intent(MainActivity.this, DeviceChooserOneActivity.class);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(MainActivity.this, FirstSetupActivity.class);
            startActivity(intent);
        }
    }


    private void checkAppPermissions()
    {
        // Dexter requests both storage permissions together, and onSameThread delivers the
        // callbacks on the calling thread.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener()
        {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report)
            {
                // The grant state is read again next to the report. The info dialog appears if
                // either permission is not granted or any was permanently denied.
                int readPermission = ContextCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                int writePermission = ContextCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if(report.isAnyPermissionPermanentlyDenied() || readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED)
                {
                    showAppPermissionsInfoDialog();
                }
        }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token)
            {
                // No rationale is shown; the request simply continues to the system prompt.
                token.continuePermissionRequest();
            }
        }).
                withErrorListener(new PermissionRequestErrorListener()
                {
                    @Override
                    public void onError(DexterError error)
                    {
                        // A Dexter error closes this activity.
                        finish();
                    }
            }).onSameThread().check();
    }

    private void showAppPermissionsInfoDialog()
    {
        // Both buttons finish this activity, so declining and going to settings both leave this
        // screen; the positive button first opens the app's settings page.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.AppPermissions_NeedPermissions_Title);
        alertDialog.setMessage(R.string.AppPermissions_Mandatory_Message);

        alertDialog.setPositiveButton(R.string.AppPermissions_PositiveButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        openAppSettings();
                        finish();
                    }
                });

        alertDialog.setNegativeButton(R.string.AppPermissions_NegativeButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                });

        alertDialog.show();
    }

    private void openAppSettings()
    {
        // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI for this package opens the
        // system details page for this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }
}
