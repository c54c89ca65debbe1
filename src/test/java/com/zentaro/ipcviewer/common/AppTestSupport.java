package com.zentaro.ipcviewer.common;

import android.os.Looper;

import com.karumi.dexter.Dexter;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a camera stand-in on loopback for each test, a way to add it to the model
 * as the app stores cameras, and a wait that runs the main looper while the app's worker threads
 * and the stand-ins answer.
 */
public abstract class AppTestSupport {

    protected static final String CAMERA_USER = "admin";
    protected static final String CAMERA_PASSWORD = "secret";

    protected CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        // Tests never rely on the port number passed here: wherever a camera is pointed at it, the
        // port is read back with getPort().
        camera = CameraStandIn.start(0, CAMERA_USER, CAMERA_PASSWORD);
    }

    /** Dexter keeps its state in a static; a request a test left open would refuse later ones. */
    @After
    public void stopCamera() {
        camera.stop();
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    protected static ApplicationEx app() {
        return ApplicationEx.getApplication();
    }

    /** Stores a manual camera pointing at the stand-in, as the camera editor saves one. */
    protected Camera addManualCamera(String name) {
        Camera c = new Camera();
        c.setName(name);
        // Any mode other than 2 makes CameraSettingsTest's editor open EditLegacyActivity for this
        // camera.
        c.setMode(0);
        c.setManualHost("127.0.0.1");
        c.setManualPort(camera.getPort());
        c.setAuthUsername(CAMERA_USER);
        c.setAuthPassword(CAMERA_PASSWORD);
        app().getModel().getCameras().add(c);
        app().setModel();
        return c;
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Ten seconds in nanoseconds. nanoTime is used because it is not moved by wall-clock
        // changes.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Runs the tasks that worker threads posted to the main looper, so their results reach
            // the views before the check.
            main.idle();
            if (condition.getAsBoolean())
                return;
            // The condition is checked before the deadline, so one that turns true on the last
            // pass still succeeds.
            if (System.nanoTime() > end)
                fail("condition not met within 10 s");
            try {
                // Gives worker threads and the camera time to answer. An interrupt fails the test
                // instead of spinning on.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
