/*
 * Drives the camera screens through their real activities under Robolectric. EditLegacyActivity
 * stores a camera only after its address resolves and it accepts the credentials, and the test
 * checks each save in the model and, after app().onCreate() reloads it, in storage. MainActivity
 * shows the cameras in its list_tab and split_tab tabs, reached through TabHostShadows.tab, and
 * the list's context menu leads back to the editor or deletes. FrontendCloud.seed prepares the
 * cloud side with an account and a domain that lead to the test camera. The helpers fill editor
 * fields, save while expecting an error dialog, create list rows and open context menus.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;
import com.karumi.dexter.DexterActivity;
import com.zentaro.ipcviewer.standin.CameraStandIn;
import com.zentaro.megracloud.jni.FrontendCloud;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static com.zentaro.ipcviewer.common.TabHostShadows.tab;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera list: adding, editing and deleting manual and dynamic DNS cameras through the camera
 * editor, the list and grid tabs of the main screen, and opening a camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest extends AppTestSupport {

    /** Fills the editor's fields; null leaves a field as it is. */
    private static void fill(Activity edit, String name, String host, String port, String user, String password) {
        // The arrays are parallel: values[i] goes into the field with id ids[i].
        String[] values = {name, host, port, user, password};
        int[] ids = {R.id.editLegacyName, R.id.editLegacyHost, R.id.editLegacyPort, R.id.editLegacyUsername, R.id.editLegacyPassword};
        for (int i = 0; i < ids.length; i++)
            if (values[i] != null)
                ((EditText) edit.findViewById(ids[i])).setText(values[i]);
    }

    /** Saves through the menu and returns the message of the error dialog that follows. */
    private static String saveFails(Activity edit) {
        // The dialog shown before saving is remembered so the wait ends only on a new one;
        // ProgressDialog is an AlertDialog subclass, so the busy dialog shown during the save is
        // skipped.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The error is dismissed with its positive button so the editor is ready for the next
        // attempt.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    private static ListView listOf(ListViewActivity list) {
        ListView view = list.findViewById(R.id.tabListView);
        // Robolectric does no layout of its own, so populateItems creates the row views that
        // getChildAt returns.
        shadowOf(view).populateItems();
        return view;
    }

    /** Long press on a row and a tap on the context menu entry (0 edit, 1 delete). */
    private static void contextMenu(ListView view, int row, int entry) {
        // Returns true only if a context menu was built; it then appears as the latest
        // AlertDialog, whose items are clicked by position.
        assertTrue(view.showContextMenuForChild(view.getChildAt(row)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void manualCameraIsAddedCheckedEditedAndDeleted() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_manual_setup).performClick();
        EditLegacyActivity edit = Robolectric.buildActivity(EditLegacyActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        fill(edit, "Hall", "", "" + camera.getPort(), CAMERA_USER, "wrong");
        // The empty host fails with Status_NoAddress, and then the filled host with a wrong
        // password fails with Status_AuthFailed; endsWith allows text before the status in the
        // message.
        assertTrue(saveFails(edit).endsWith(app().getString(R.string.Status_NoAddress)));
        fill(edit, null, "127.0.0.1", null, null, null);
        assertTrue(saveFails(edit).endsWith(app().getString(R.string.Status_AuthFailed)));
        // Neither failed save stored a camera.
        assertTrue(app().getModel().getCameras().isEmpty());

        fill(edit, null, null, null, null, CAMERA_PASSWORD);
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        // The valid save finishes asynchronously, so the test waits until the camera is in the
        // model before checking the next activity.
        waitFor(() -> app().getModel().getCameras().size() == 1);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP reuses a camera list already on the back stack rather than
        // stacking a new one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // stored: a restart of the app reads it back
        app().onCreate();
        // After the reload, every field entered is read back: name, mode 0 for a manual camera,
        // host, port, user and the corrected password.
        Camera stored = app().getModel().getCameras().get(0);
        assertEquals("Hall|0|127.0.0.1|" + camera.getPort() + "|admin|secret", stored.getName() + "|" + stored.getMode() + "|"
                + stored.getManualHost() + "|" + stored.getManualPort() + "|" + stored.getAuthUsername() + "|" + stored.getAuthPassword());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Switches the TabHost to list_tab and returns the ListViewActivity built for it.
        ListViewActivity list = tab(main.get(), "list_tab");
        ListView rows = listOf(list);
        assertEquals(1, rows.getCount());
        assertEquals("Hall", text(rows.getChildAt(0), R.id.labelMainItem));

        contextMenu(rows, 0, 0);
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        // The edit entry passes the row's position as extra "c", and the editor opened with it
        // shows the stored port.
        assertEquals(0, editIntent.getIntExtra("c", -1));
        edit = Robolectric.buildActivity(EditLegacyActivity.class, editIntent).setup().get();
        assertEquals("" + camera.getPort(), text(edit.getWindow().getDecorView(), R.id.editLegacyPort));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.editLegacySettingsContainer).getVisibility());
        fill(edit, "Hallway", null, null, null, null);
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        waitFor(edit::isFinishing);
        // Editing changes the same Camera object in place instead of replacing it.
        assertSame(stored, app().getModel().getCameras().get(0));
        assertEquals("Hallway", stored.getName());

        // back on the camera list, its list tab shows the change
        main.pause().resume();
        // listOf creates the rows anew, so the changed name is read from fresh row views.
        rows = listOf(list);
        assertEquals("Hallway", text(rows.getChildAt(0), R.id.labelMainItem));
        // Entry 1 deletes at once, with no confirmation, and the deletion is saved, since the
        // model reloaded by onCreate stays empty.
        contextMenu(rows, 0, 1);
        assertTrue(app().getModel().getCameras().isEmpty());
        app().onCreate();
        assertTrue(app().getModel().getCameras().isEmpty());
    }

    @Test
    public void dynamicDnsCameraIsReachedThroughItsLookup() {
        // The domain is seeded as "garden" under the branded dynamic DNS suffix, so "garden"
        // resolves below and "shed" does not.
        FrontendCloud.seed("owner", "pw", camera.getPort(), CAMERA_USER, CAMERA_PASSWORD, "garden." + app().getString(R.string.Branded_Ddns));
        DeviceChooserOneActivity chooser = Robolectric.buildActivity(DeviceChooserOneActivity.class).setup().get();
        chooser.findViewById(R.id.manual_setup_layout).performClick();
        EditLegacyActivity edit = Robolectric.buildActivity(EditLegacyActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();

        // Dynamic mode hides the manual host and port fields, so fill leaves them null and enters
        // only the name and credentials.
        edit.findViewById(R.id.editLegacyModeDynamic).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.editLegacyManualContainer).getVisibility());
        fill(edit, "Garden", null, null, CAMERA_USER, CAMERA_PASSWORD);
        ((EditText) edit.findViewById(R.id.editLegacyDomain)).setText("shed");
        assertTrue(saveFails(edit).endsWith("No such domain"));

        ((EditText) edit.findViewById(R.id.editLegacyDomain)).setText("garden");
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        waitFor(() -> app().getModel().getCameras().size() == 1);
        Camera stored = app().getModel().getCameras().get(0);
        // Dynamic DNS is stored as mode 1, against 0 for manual, and the domain is kept without
        // its suffix.
        assertEquals(1, stored.getMode());
        assertEquals("garden", stored.getDynamicDomain());
    }

    @Test
    public void openingACameraShowsItsThreeTabs() {
        // Added out of name order: the list shows Hall before Yard, and row 1 opens Yard with
        // index 1, so "c" follows the sorted order.
        addManualCamera("Yard");
        addManualCamera("Hall");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListViewActivity list = tab(main, "list_tab");
        ListView rows = listOf(list);
        // performItemClick runs the list's item click listener as a tap on row 1 would.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("c", -1));

        // Only created, not resumed; the title and the first tab are already set in onCreate.
        TabViewActivity view = Robolectric.buildActivity(TabViewActivity.class, open).create().get();
        assertEquals("Yard", text(view.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("live_tab", ((TabHost) view.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        Class<?>[] tabs = {LiveViewActivity.class, EventViewActivity.class, TimelineViewActivity.class};
        String[] tags = {"live_tab", "event_tab", "time_tab"};
        // Each tag selects its tab and returns the activity built for it, and every tab activity
        // receives the same camera index.
        for (int i = 0; i < tabs.length; i++) {
            Activity tab = tab(view, tags[i]);
            assertEquals(tabs[i], tab.getClass());
            assertEquals(1, tab.getIntent().getIntExtra("c", -1));
        }
    }

    @Test
    public void gridShowsEachCameraSnapshotAndMarksASilentOneOffline() throws Exception {
        // Started and stopped at once, so its port is known but nothing answers there; Yard,
        // pointed at it, never delivers a snapshot.
        CameraStandIn gone = CameraStandIn.start(0, CAMERA_USER, CAMERA_PASSWORD);
        gone.stop();
        FrontendCloud.seed("owner", "pw", camera.getPort(), CAMERA_USER, CAMERA_PASSWORD, "garden.example.test");
        app().getModel().setMegraCloudUsername("owner");
        app().getModel().setMegraCloudPassword("pw");
        addManualCamera("Hall");
        addManualCamera("Yard").setManualPort(gone.getPort());
        // Granting storage access up front keeps MainActivity from starting a permission request,
        // which the null next activity below confirms.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        GridViewActivity grid = tab(main, "split_tab");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(100));
        // the cloud camera comes from the redirector, sorted in by name
        ArrayList<Camera> cameras = app().getModel().getCameras();
        // Three cameras once the cloud one arrives: it is named Camera, sorts first and is mode 2;
        // Camera and Hall both need a snapshot before the checks go on.
        waitFor(() -> cameras.size() == 3 && cameras.get(0).getSnapshot() != null && cameras.get(1).getSnapshot() != null);
        assertEquals(2, cameras.get(0).getMode());
        // polled every 5 s; after more than five polls without a snapshot a camera is offline
        for (int i = 0; i < 6; i++) {
            looper.idleFor(Duration.ofSeconds(5));
            waitFor(() -> cameras.get(1).getSnapshotCount() == 0);
        }
        GridView cells = grid.findViewById(R.id.tabGridView);
        String[] names = {"Camera", "Hall", "Yard"};
        // Cells follow name order: the first two show their camera's own Bitmap instance, and the
        // third, Yard, shows only the offline layout.
        for (int i = 0; i < 3; i++) {
            View cell = cells.getChildAt(i);
            assertEquals(names[i], text(cell, R.id.gridElementTextName));
            ImageView image = cell.findViewById(R.id.gridElementImage);
            assertEquals(i < 2, image.getVisibility() == View.VISIBLE);
            assertEquals(i == 2, cell.findViewById(R.id.layoutOffline).getVisibility() == View.VISIBLE);
            if (i < 2)
                assertSame(cameras.get(i).getSnapshot(), ((BitmapDrawable) image.getDrawable()).getBitmap());
        }

        // The list tab holds the cloud camera as well, first by name.
        ListView rows = listOf(tab(main, "list_tab"));
        assertEquals(3, rows.getCount());
        assertEquals("Camera", text(rows.getChildAt(0), R.id.labelMainItem));
    }

    @Test
    public void deniedStoragePermissionClosesTheCameraList() {
        app().getModel().setMegraCloudUsername("owner");
        app().getModel().setMegraCloudPassword("pw");
        addManualCamera("Hall");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Without granted storage permissions, MainActivity starts DexterActivity; built from that
        // intent, it asks for read and write storage together.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // With both denied, the app shows AppPermissions_Mandatory_Message but keeps MainActivity
        // open until the negative button is pressed, which finishes it.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app().getString(R.string.AppPermissions_Mandatory_Message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(main::isFinishing);
    }
}
