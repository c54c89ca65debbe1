/*
 * Checks the global settings screen end to end under Robolectric. It puts one manual camera and
 * four cloud cameras in the model, opens the screen, toggles the widget rows and both switches,
 * saves through the menu, then runs the application's onCreate again to check that the model reads
 * everything back. Last, it creates two home screen widgets and checks what each one shows. The
 * helpers drain the main looper after setup and after each tap, so work queued there has run
 * before any view or model is read.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.appwidget.AppWidgetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.GlobalSettings;
import com.zentaro.ipcviewer.common.userinterface.widget.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The global settings screen: its switches and the choice of at most four widget cameras are
 * saved with the model, and the home screen widget shows the chosen camera's snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest extends AppTestSupport {

    /**
     * setup() takes the activity through create, start and resume. The idle then runs whatever
     * those steps left on the main looper, so the widget rows exist before the caller looks for
     * them.
     */
    private static GlobalSettingsActivity open() {
        GlobalSettingsActivity settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Taps the row of the camera at that index; the rows are rebuilt after each tap. */
    private static void tapRow(GlobalSettingsActivity settings, int index) {
        ((LinearLayout) settings.findViewById(R.id.widgetList)).getChildAt(index).performClick();
        // Without this idle the rebuild of the rows has not happened yet, and the next tapRow
        // could click a stale child at that index.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the choice from the model in list order rather than from the rows, so the assertions
     * check what each tap actually stored.
     */
    private static ArrayList<String> chosen() {
        ArrayList<String> names = new ArrayList<>();
        for (Camera c : app().getModel().getCameras())
            if (c.getIsWidgetCamera())
                names.add(c.getName());
        return names;
    }

    @Test
    public void settingsPersistAndTheWidgetShowsTheChosenCamerasSnapshot() {
        addManualCamera("Hall");
        // Four cloud cameras plus the manual one give five rows, one more than the four a widget
        // may choose from.
        for (int i = 1; i <= 4; i++) {
            Camera cloud = new Camera();
            cloud.setName("Cloud " + i);
            cloud.setMode(2);
            cloud.setMegraCloudEndpoint("endpoint-" + i);
            app().getModel().getCameras().add(cloud);
        }

        GlobalSettingsActivity settings = open();
        Switch mobile = settings.findViewById(R.id.enableSnapshotMobileConnection);
        Switch displayOn = settings.findViewById(R.id.enableDisplayAlwaysOnLiveView);
        assertFalse(mobile.isChecked());
        assertTrue(displayOn.isChecked());
        assertEquals(5, ((LinearLayout) settings.findViewById(R.id.widgetList)).getChildCount());
        // Tapping all five rows in turn selects Hall and Cloud 1 to 3. The fifth tap, on Cloud 4,
        // does not take, because four are already chosen, which is why Cloud 4 is missing from the
        // list below.
        for (int i = 0; i < 5; i++)
            tapRow(settings, i);
        assertEquals(Arrays.asList("Hall", "Cloud 1", "Cloud 2", "Cloud 3"), chosen());
        // A second tap on rows 1 to 3 deselects Cloud 1 to 3 and leaves Hall as the only choice.
        for (int i = 1; i <= 3; i++)
            tapRow(settings, i);
        assertEquals(Arrays.asList("Hall"), chosen());
        mobile.performClick();
        displayOn.performClick();
        shadowOf(settings).clickMenuItem(R.id.mnuSave);
        assertTrue(settings.isFinishing());

        // a restart of the app reads the settings back and the screen shows them
        app().onCreate();
        GlobalSettings stored = app().getModel().getGlobalSettings();
        // The stored widget list identifies Hall by its host address, not by its name.
        assertEquals(Arrays.asList("127.0.0.1"), stored.getWidgetCameraList());
        settings = open();
        assertTrue(((Switch) settings.findViewById(R.id.enableSnapshotMobileConnection)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.enableDisplayAlwaysOnLiveView)).isChecked());
        assertEquals(Arrays.asList("Hall"), chosen());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Two widgets with one chosen camera: the first is given Hall, and the second has none
        // left and falls back to the no-camera text.
        int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget_layout, 2);
        Camera hall = app().getModel().getCameras().get(0);
        // The snapshot arrives asynchronously, so the test polls until Hall holds one before it
        // reads the widget.
        waitFor(() -> hall.getSnapshot() != null);
        ImageView image = widgets.getViewFor(ids[0]).findViewById(R.id.widgetImageButton);
        assertEquals(View.VISIBLE, image.getVisibility());
        // assertSame requires the widget's drawable to wrap the very bitmap object that the camera
        // holds.
        assertSame(hall.getSnapshot(), ((BitmapDrawable) image.getDrawable()).getBitmap());
        TextView info = widgets.getViewFor(ids[1]).findViewById(R.id.widgetInfoText);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(app().getString(R.string.Widget_NoCameraInfo), info.getText().toString());
    }
}
