/*
 * Entry screen that offers login or registration and steps aside once the app is set up. In
 * onResume, if the Model holds any camera or a stored account username, it opens MainActivity and
 * finishes; it passes along under "c" a camera index found from push-notification extras, or -1
 * when none applies. The buttons open LoginActivity or RegisterActivity, and because this screen
 * stays underneath, returning after a successful login or registration runs the same check again.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;

public class StartActivity extends BaseActivity implements View.OnClickListener{

    private BroadcastReceiver _widgetBrodcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentView = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_start,contentView);

        Button loginButton = (Button)findViewById(R.id.start_button_login);
        Button addButton = (Button)findViewById(R.id.start_add_register);
        loginButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        TextView loginInfo = (TextView)findViewById(R.id.start_login_info);
        loginInfo.setText(Branding.getString(R.string.LoginRegister_LoginInfo));

        TextView loginRegister = (TextView)findViewById(R.id.start_register_info);
        loginRegister.setText(Branding.getString(R.string.LoginRegister_RegisterInfo));




    }

    @Override
    public void onResume() {
        super.onResume();

        // are we already connected?
        Model model = ApplicationEx.getApplication().getModel();
        // Either a configured camera or a non-empty account username counts as set up; a null
        // username is checked before its length.
        if( model.getCameras().size() > 0 || (model.getMegraCloudUsername() != null && model.getMegraCloudUsername().length()>0) ) {

            // move to main activity and close this activity
            Intent showMainIntent = new Intent(this,MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is reused and the activities
            // above it are cleared, instead of a new instance being stacked.
            showMainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // get calling cam index (from Push-notification, ...) in case of multiple cameras available
            int cameraIndex = getPushCameraId();
            // -1 means no particular camera was asked for.
            showMainIntent.putExtra("c",cameraIndex);
            startActivity(showMainIntent);
            finish();
        }
    }

    private int getPushCameraId()
    {
        // Stays -1 unless the intent is fresh and carries extras.
        int cameraId = -1;
        Bundle extras = getIntent().getExtras();
        // Don't add the id of the camera if the activity is started from the recents screen!!
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && extras != null) {
            // A relaunch from the recents screen replays the original intent with its extras, so
            // an old notification's camera is ignored in that case.
            cameraId = getCameraIndex(extras);
        }

        return cameraId;
    }

    private void goLogin() {

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

    }

    private void goAdd() {

        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id.
        if(v.getId() == R.id.start_button_login) {
            goLogin();
        } else if(v.getId() == R.id.start_add_register) {
            goAdd();
        }
    }

    public int getCameraIndex(Bundle extras) {
        int foundCamera = -1;

        // Push extras name the device under "ipc-id"; without it there is nothing to look up.
        String ipcId = extras.getString("ipc-id");
        if(ipcId == null)
            return foundCamera;

        Model model = ApplicationEx.getApplication().getModel();
        // Linear scan in model order: the first camera whose push device id equals the id,
        // ignoring case, wins, so duplicates resolve to the lowest index, and cameras without a
        // push id are skipped.
        for(int i = 0; i < model.getCameras().size(); i++) {
            Camera cam = model.getCameras().get(i);

            String deviceid = cam.getPushDeviceId();

            if (deviceid != null && deviceid.equalsIgnoreCase(ipcId)) {
                foundCamera = i;
                break;
            }
        }
        return foundCamera;
    }

}
