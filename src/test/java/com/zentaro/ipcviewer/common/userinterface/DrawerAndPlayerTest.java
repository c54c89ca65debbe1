package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens' frame from BaseActivity (toolbar title, navigation drawer) and the GStreamer player
 * of the event screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndPlayerTest extends AppTestSupport {

    private static String title(BaseActivity screen) {
        return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void drawerItemOpensItsScreenUnderItsLabel() {
        DeviceChooserOneActivity chooser = Robolectric.buildActivity(DeviceChooserOneActivity.class,
                new Intent(app(), DeviceChooserOneActivity.class)).setup().get();
        assertEquals(app().getString(R.string.Label_AddCamera), title(chooser));

        // The burger button of the toolbar opens the drawer.
        DrawerLayout drawer = chooser.findViewById(R.id.drawer_layout);
        Toolbar toolbar = chooser.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        waitFor(() -> drawer.isDrawerOpen(Gravity.START));

        ArrayList<View> rows = new ArrayList<>();
        chooser.findViewById(R.id.nav_view).findViewsWithText(rows, app().getString(R.string.LeftMenu_GlobalSettings),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        waitFor(() -> !drawer.isDrawerOpen(Gravity.START));

        // The camera list comes to the front first, the chosen screen above it (latest first here).
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(GlobalSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        GlobalSettingsActivity settings = Robolectric.buildActivity(GlobalSettingsActivity.class, next).setup().get();
        assertEquals(app().getString(R.string.GlobalSettings_Title), title(settings));
    }

    @Test
    public void eventPlayerPlaysCameraRecording() {
        // The url as the event list builds it for a file on the camera's SD card.
        Connection[] connection = new Connection[1];
        app().getConnectionFactory().produce(new Handler(), addManualCamera("Hall"), (error, con) -> connection[0] = con);
        waitFor(() -> connection[0] != null);
        Hashtable<String, String> options = new Hashtable<>();
        options.put("file", camera.getRecorderFiles().get(0));
        options.put("poutsup", "1");
        Intent intent = new Intent(app(), EventPlayerActivity.class)
                .putExtra("isCloudUrl", false)
                .putExtra("eventURL", connection[0].buildRequest("get_recorder_stream.cgi", options, null, null).getUrl())
                .putExtra("eventHeaderText", "Event");
        EventPlayerActivity player = Robolectric.buildActivity(EventPlayerActivity.class, intent).setup().get();
        View loading = player.findViewById(R.id.timelineLoadingBar);
        ImageButton button = player.findViewById(R.id.eventButton);
        assertTrue(loading.isShown());

        // The window system hands the player's view its surface (Robolectric does not).
        SurfaceView surface = (SurfaceView) ((ViewGroup) player.findViewById(R.id.eventPlayerContainer)).getChildAt(0);
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
        waitFor(() -> !loading.isShown()
                && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.timestopbutton);

        // The button pauses it.
        button.performClick();
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.timeplaybutton);
        assertFalse(loading.isShown());
    }
}
