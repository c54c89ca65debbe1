/*
 * Checks StartActivity as the manifest's launcher. With nothing stored it shows the login and
 * registration buttons, starts nothing on its own, and its register button opens RegisterActivity.
 * With a stored camera, or only a cloud username, it forwards to MainActivity at once and
 * finishes. launch asserts that the manifest still names StartActivity before building it through
 * setup, so both tests go through the real entry point.
 */
package com.zentaro.ipcviewer.common;

import android.content.Intent;

import com.zentaro.ipcviewer.common.userinterface.MainActivity;
import com.zentaro.ipcviewer.common.userinterface.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening the app: the launcher activity of the manifest offers login and registration on a fresh
 * install and forwards to the camera list once a camera or a cloud username is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTestSupport {

    private StartActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails if the manifest's launcher activity changes, since these tests cover only
        // StartActivity.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launch);
        return controller.setup().get();
    }

    @Test
    public void freshInstallShowsLoginAndRegister() {
        StartActivity start = launch();

        assertTrue(start.findViewById(R.id.start_button_login).isShown());
        assertTrue(start.findViewById(R.id.start_add_register).isShown());
        // Setup started no activity here, unlike the stored-data case below, where the forward
        // happens during setup.
        assertNull(shadowOf(start).getNextStartedActivity());

        start.findViewById(R.id.start_add_register).performClick();
        assertEquals("com.zentaro.ipcviewer.common.userinterface.RegisterActivity",
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedCameraOrUsernameForwardsToCameraList() {
        addManualCamera("Hall");
        StartActivity start = launch();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The forward carries -1 under extra "c"; the default of 0 makes the assertion fail if the
        // extra is missing.
        assertEquals(-1, next.getIntExtra("c", 0));
        assertTrue(start.isFinishing());

        // With the camera list emptied, the cloud username alone must be enough for the second
        // launch to forward.
        app().getModel().getCameras().clear();
        app().getModel().setMegraCloudUsername("someone");
        start = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
