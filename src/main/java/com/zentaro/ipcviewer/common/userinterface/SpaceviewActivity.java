/*
 * Shows a locale-dependent image with Yes and No buttons for one camera. Yes opens the branded
 * link in whatever app handles the URL. No, or the back key, reopens TabViewActivity with the
 * camera index this screen was started with and closes this screen. The starting intent must carry
 * extras, and a missing EXTRA_CAMERAIDX key reads as 0.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;

import java.util.Locale;

public class SpaceviewActivity extends BaseActivity {

    /**
     * Intent extra key for the camera index, read in onCreate and passed on unchanged to
     * TabViewActivity in goBack.
     */
    public static final String EXTRA_CAMERAIDX = "c";

    private ImageView _uiAd;
    private Button _uiButtonYes;
    private Button _uiButtonNo;

    private int _cameraIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // change content view
        FrameLayout contentView = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_spaceview, contentView);

        // get views
        _uiAd = (ImageView) findViewById(R.id.imageViewAd);
        _uiButtonYes = (Button) findViewById(R.id.uiButtonYes);
        _uiButtonNo = (Button) findViewById(R.id.uiButtonNo);

        // event handlers
        _uiButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSpaceViewWeb();
            }
        });
        _uiButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // camera to return to
        _cameraIndex = getIntent().getExtras().getInt(SpaceviewActivity.EXTRA_CAMERAIDX);

        // image
        if( Locale.getDefault().getLanguage().equals("de") ) {
            // German locales get the _de image; every other language gets the _en one.
            _uiAd.setImageDrawable(ImageTools.getDeviceDrawableById(this, R.drawable.spaceviewad_de));
        } else {
            _uiAd.setImageDrawable(ImageTools.getDeviceDrawableById(this, R.drawable.spaceviewad_en));
        }
    }
    //
    // Android-Back pressed
    //
    @Override
    public void onBackPressed() {
        // After the default back handling, the tab view is opened with the stored camera index,
        // just as the No button does.
        super.onBackPressed();
        goBack();
    }
    //
    // Opens the webpage to connect the player with SpaceView
    //
    private void goSpaceViewWeb() {
        // If no installed app can handle the view intent, startActivity throws, and the error
        // dialog is shown instead with the branded website string as its detail.
        String url = Branding.getString(R.string.Branded_RecorderAddLink);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception e)  {
            ErrorHelper.reportError(SpaceviewActivity.this, R.string.SpaceView_Error_Title, R.string.SpaceView_Error_Text, getString(R.string.Branded_Website));
        }
    }
    //
    // Returns to the overview-/cameraActivity
    //
    private void goBack () {
        // Starting the tab view and then finishing removes this screen from the back stack.
        Intent intent = new Intent(SpaceviewActivity.this, TabViewActivity.class);
        intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
        startActivity(intent);
        finish();
    }
}
