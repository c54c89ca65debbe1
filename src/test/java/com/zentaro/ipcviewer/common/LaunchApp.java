/*
 * Runs the app's launcher activity under Robolectric, with a CameraStandIn answering on loopback,
 * and prints every visible text of the resulting window as an indented tree. launch takes the
 * activity class from the manifest's launch intent unless the launch.activity system property
 * names another one, and drives it through setup. It then hands the decor view to dump, which
 * recurses through view groups and uses idName to tag each printed line with the view's resource
 * entry name.
 */
package com.zentaro.ipcviewer.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaro.ipcviewer.standin.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (its name is outside Surefire's patterns).
 * Run with: mvn -q test -Dtest=LaunchApp   [-Dlaunch.activity=fully.qualified.OtherActivity]
 * Starts the camera stand-in on loopback, then the manifest's launcher activity through the real
 * ApplicationEx under Robolectric, and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // Port 0 is passed and the port actually used is read back through getPort for the
        // printout; the finally block stops the camera even when the launch throws.
        CameraStandIn camera = CameraStandIn.start(0, "admin", "admin");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // getLaunchIntentForPackage gives null when no activity declares MAIN with LAUNCHER,
            // so the test fails here with the package name rather than with a NullPointerException
            // on getComponent.
            if (launch == null) {
                throw new AssertionError("no MAIN/LAUNCHER activity in the manifest of " + app.getPackageName());
            }
            String name = System.getProperty("launch.activity", launch.getComponent().getClassName());
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // setup runs create, start, postCreate, resume and visible, so the views are attached
            // and shown before they are dumped.
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

            StringBuilder out = new StringBuilder();
            out.append("=== ").append(app.getClass().getName()).append(" / ")
               .append(cls.getName()).append(" (package ").append(app.getPackageName()).append(")\n")
               .append("camera stand-in on 127.0.0.1:").append(camera.getPort()).append(" (admin/admin)\n");
            dump(activity.getWindow().getDecorView(), 0, out);
            System.out.print(out);
            System.out.flush();
        } finally {
            camera.stop();
        }
    }

    private static void dump(View v, int depth, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.append("  ".repeat(depth)).append(v.getClass().getSimpleName())
                   .append(idName(v)).append(": ").append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        // getResourceEntryName throws a RuntimeException for an id with no resource entry, such as
        // one made at runtime, and such views then get no suffix either.
        try {
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
