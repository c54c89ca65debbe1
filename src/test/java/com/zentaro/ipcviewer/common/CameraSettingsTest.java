/*
 * Drives each camera settings screen through Robolectric. A test adds a camera, opens its editor
 * and clicks a settings row to start the screen. It then edits widgets, saves through the menu,
 * checks the values held by `camera`, and reopens the screen to see them shown again. The field
 * _index ties the camera in the model to every editor and screen, and open() asserts that each
 * started intent carries it as extra "c". A screen that starts a child for a result goes through
 * clickForResult, a manual start and returnTo, which replays the result with the parent paused and
 * resumed around it. A showing ProgressDialog counts as loading, so every open and return waits
 * for it to close.
 */
package com.zentaro.ipcviewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.ipcviewer.common.userinterface.EditAlarmActivity;
import com.zentaro.ipcviewer.common.userinterface.EditDateActivity;
import com.zentaro.ipcviewer.common.userinterface.EditFtpActivity;
import com.zentaro.ipcviewer.common.userinterface.EditHeadActivity;
import com.zentaro.ipcviewer.common.userinterface.EditImageActivity;
import com.zentaro.ipcviewer.common.userinterface.EditLegacyActivity;
import com.zentaro.ipcviewer.common.userinterface.EditMailActivity;
import com.zentaro.ipcviewer.common.userinterface.EditMcActivity;
import com.zentaro.ipcviewer.common.userinterface.EditScheduleActivity;
import com.zentaro.ipcviewer.common.userinterface.EditStorageActivity;
import com.zentaro.ipcviewer.common.userinterface.MotionSectionActivity;
import com.zentaro.ipcviewer.common.userinterface.RecorderDeleteActivity;
import com.zentaro.ipcviewer.common.userinterface.TimeZoneAreaListActivity;
import com.zentaro.ipcviewer.common.userinterface.TimeZoneLocationListActivity;
import com.zentaro.ipcviewer.common.userinterface.UpdateSelectionActivity;
import com.zentaro.megracloud.jni.FrontendCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens of a camera as its editor opens them (EditMcActivity for a cloud camera,
 * EditLegacyActivity for a manual one): each change is saved on the camera stand-in and shown
 * again on the next open; SD wipe, firmware and web-interface update, cloud recorder delete.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest extends AppTestSupport {

    /**
     * Position of the camera under test in the model's camera list. It is set by addCloudCamera,
     * or from addManualCamera, before any editor opens, and every screen receives it as extra "c".
     */
    private int _index;

    /** A cloud camera of class IPC01 reached through the cloud stand-in, as the camera list syncs it. */
    private void addCloudCamera() {
        // seed returns the endpoint the Camera object carries. The model account and the
        // redirector are then given the same user and password, so the app's cloud calls log in as
        // that owner.
        String endpoint = FrontendCloud.seed("owner@example.test", "cloudpw", camera.getPort(), CAMERA_USER, CAMERA_PASSWORD,
                "camera.example.test", "IPC01-SYS", "IPC01-UI");
        Model model = app().getModel();
        model.setMegraCloudUsername("owner@example.test");
        model.setMegraCloudPassword("cloudpw");
        app().getMcRedirector().setCredentials("owner@example.test", "cloudpw");
        Camera c = new Camera();
        c.setName("Cloud");
        // Mode 2 is the value editor() checks to choose EditMcActivity; any other mode opens
        // EditLegacyActivity.
        c.setMode(2);
        c.setMegraCloudEndpoint(endpoint);
        c.setMegraCloudClass("IPC01");
        model.getCameras().add(c);
        app().setModel();
        // The camera was appended, so its index is the list size minus one.
        _index = model.getCameras().size() - 1;
    }

    /** The camera editor with the extended settings rows shown. */
    private Activity editor() {
        // A non-cloud camera gets the legacy editor with extra "s" set to true. The cloud editor
        // instead needs its extended-settings switch on before the rows it governs are shown.
        if (app().getModel().getCameras().get(_index).getMode() != 2)
            return start(new Intent(RuntimeEnvironment.getApplication(), EditLegacyActivity.class)
                    .putExtra("c", _index).putExtra("s", true)).get();
        Activity hub = start(new Intent(RuntimeEnvironment.getApplication(), EditMcActivity.class).putExtra("c", _index)).get();
        // The container is clicked only while the switch is off, so the rows end up shown whatever
        // state the editor opened in.
        if (!checked(hub, R.id.editExtendedSettingsSwitch))
            hub.findViewById(R.id.editExtendedSettingsContainer).performClick();
        return hub;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            // The activity class is recovered from the intent's component name, so intents
            // captured from a shadow can be started without the caller naming the class. An
            // unknown name fails the test as an AssertionError.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so callers get
            // a resumed screen.
            return Robolectric.buildActivity(screen, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a shown row of the editor and starts the screen it opens. */
    private <T extends Activity> ActivityController<T> open(Activity editor, int rowId, Class<T> screen) {
        assertTrue(editor.findViewById(rowId).isShown());
        while (shadowOf(editor).getNextStartedActivity() != null) ;
        editor.findViewById(rowId).performClick();
        Intent[] next = new Intent[1];
        // The row may start its screen later than the click, so the intent is polled. The
        // one-element array lets the lambda hand it out.
        waitFor(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // Every settings screen must receive the same camera index; -1 is only the default
        // returned when the extra is absent.
        assertEquals(_index, next[0].getIntExtra("c", -1));
        return start(next[0]);
    }

    /** Opens the screen of the row from a fresh editor and waits until it shows the camera's values. */
    private <T extends Activity> ActivityController<T> openLoaded(int rowId, Class<T> screen) {
        // A fresh editor is built on every call. That is why the second half of a test, which
        // reopens the screen, reads back what the first half saved.
        ActivityController<T> c = open(editor(), rowId, screen);
        waitFor(() -> !loading());
        return c;
    }

    /** Starts the screen a click started for a result. */
    private static ShadowActivity.IntentForResult clickForResult(Activity parent, int viewId) {
        // earlier starts are dropped, so a screen that starts its child late is not mistaken for one of them
        while (shadowOf(parent).getNextStartedActivityForResult() != null) ;
        parent.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Same polling as in open(): the array carries the first result the shadow records after
        // the click.
        waitFor(() -> (next[0] = shadowOf(parent).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** Hands the finished child's result back to the parent, which is paused and resumed around it. */
    private static void returnTo(ActivityController<?> parent, Intent request, Activity child) {
        // The child must already have called finish, for example through save() or a list pick,
        // before its result code and intent are read.
        assertTrue(child.isFinishing());
        parent.pause();
        // receiveResult delivers onActivityResult with the child's code and data. Pausing first
        // matches the lifecycle in which the parent sits behind the child.
        shadowOf(parent.get()).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
        // Resuming may reload the screen, so the helper returns only after any progress dialog has
        // closed.
        waitFor(() -> !loading());
    }

    private static void clickItem(Activity a, int listId, String label) {
        AdapterView<?> list = a.findViewById(listId);
        // Items are compared with equals, so the adapter must hold plain strings. The first match
        // is clicked, and no match fails the test with the label in the message.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError(label + " not listed");
    }

    private static void save(Activity a) {
        // Saving goes through the options menu item, as a user tap would.
        shadowOf(a).clickMenuItem(R.id.mnuSave);
        // The screen finishes only once saving is done. A failed save leaves it open, as
        // failedSaveKeepsTheScreenOpen checks, so this wait ends only on success.
        waitFor(a::isFinishing);
    }

    private static boolean loading() {
        // Every dialog shown so far is scanned, and only a ProgressDialog still showing counts.
        // With none shown, the result is false.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing())
                return true;
        return false;
    }

    /** Waits for the message dialog starting with the text and confirms it. */
    private static void confirm(int messageId) {
        String text = RuntimeEnvironment.getApplication().getString(messageId);
        AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog) && shadowOf((AlertDialog) d).getMessage().toString().startsWith(text))
                    shown[0] = (AlertDialog) d;
            return shown[0] != null;
        });
        shown[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        // The CompoundButton cast covers both switches and check boxes.
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Spinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void alarmWithMotionSectionsIsKept() {
        addCloudCamera();
        ActivityController<EditAlarmActivity> c = openLoaded(R.id.editMcAlarmContainer, EditAlarmActivity.class);
        EditAlarmActivity alarm = c.get();
        // Motion alarm and per-section detection are both switched on before the section grid is
        // opened.
        alarm.findViewById(R.id.alarmEnableMotion).performClick();
        alarm.findViewById(R.id.alarmEnableMotionSection).performClick();

        ShadowActivity.IntentForResult sections = clickForResult(alarm, R.id.alarmMotionSectionContainer);
        // Request code 2 is the code the alarm screen uses to start the section grid.
        assertEquals(2, sections.requestCode);
        MotionSectionActivity grid = this.<MotionSectionActivity>start(sections.intent).get();
        ((AdapterView<?>) grid.findViewById(R.id.motionSectionGrid)).performItemClick(null, 0, 0);
        shadowOf(grid).clickMenuItem(R.id.mnuSave);
        // The grid saved through its menu, so returnTo finds it finishing and hands its rows to
        // the alarm screen.
        returnTo(c, sections.intent, grid);

        // The alarm screen is saved only after the grid's result has arrived, so the section rows
        // go out with the alarm values.
        save(alarm);
        assertEquals("1", camera.getValue("alarm_motion_armed"));
        assertEquals("1", camera.getValue("alarm_motion_section_enabled"));
        assertEquals("254", camera.getValue("alarm_motion_section_row_0"));
        assertEquals("255", camera.getValue("alarm_motion_section_row_1"));

        alarm = openLoaded(R.id.editMcAlarmContainer, EditAlarmActivity.class).get();
        assertTrue(checked(alarm, R.id.alarmEnableMotion));
        assertTrue(checked(alarm, R.id.alarmEnableMotionSection));
    }

    @Test
    public void ftpWithScheduleIsKept() {
        // A manual camera opens the legacy editor, whose rows use the editLegacy ids instead of
        // the editMc ones.
        _index = app().getModel().getCameras().indexOf(addManualCamera("Hall"));
        ActivityController<EditFtpActivity> c = openLoaded(R.id.editLegacyFtp, EditFtpActivity.class);
        EditFtpActivity ftp = c.get();
        ftp.findViewById(R.id.ftpEnableFtp).performClick();
        type(ftp, R.id.ftpServerText, "ftp.example.test");
        ftp.findViewById(R.id.ftpEnableAuth).performClick();
        type(ftp, R.id.ftpUsernameText, "uploader");
        type(ftp, R.id.ftpPasswordText, "up-pw");
        ftp.findViewById(R.id.ftpEnableSettingsSchedule).performClick();

        ShadowActivity.IntentForResult schedule = clickForResult(ftp, R.id.ftpSettingsScheduleContainer);
        // The schedule screen learns which feature it edits from extra "s".
        assertEquals(EditScheduleActivity.SCHEDULETYPE_FTP, schedule.intent.getIntExtra("s", -1));
        EditScheduleActivity table = this.<EditScheduleActivity>start(schedule.intent).get();
        // the header of the first day column switches the whole Monday on
        ((AdapterView<?>) table.findViewById(R.id.timeTable)).performItemClick(null, 1, 1);
        // The table is saved before returnTo, which asserts it is finishing.
        save(table);
        returnTo(c, schedule.intent, table);

        save(ftp);
        assertEquals("1", camera.getValue("ftp_enabled"));
        assertEquals("ftp.example.test", camera.getValue("ftp_server"));
        assertEquals("uploader", camera.getValue("ftp_username"));
        assertEquals("1", camera.getValue("ftp_scheduler_enabled"));
        // "-1" as a signed 32-bit value has every bit set, matching a Monday switched fully on.
        // Tuesday's entry 0, untouched, stays "0".
        assertEquals("-1", camera.getValue("ftp_scheduler_mon_2"));
        assertEquals("0", camera.getValue("ftp_scheduler_tue_0"));

        ftp = openLoaded(R.id.editLegacyFtp, EditFtpActivity.class).get();
        assertEquals("ftp.example.test", text(ftp, R.id.ftpServerText));
        assertTrue(checked(ftp, R.id.ftpEnableSettingsSchedule));
    }

    @Test
    public void mailWithProviderPresetIsKeptAndAnEmptyServerBlocksSaving() {
        _index = app().getModel().getCameras().indexOf(addManualCamera("Hall"));
        EditMailActivity mail = openLoaded(R.id.editLegacyMail, EditMailActivity.class).get();
        mail.findViewById(R.id.mailEnableSmtp).performClick();
        // Enabling SMTP first shows the provider list. Picking Gmail fills the server and TLS, and
        // shows the settings form.
        assertTrue(mail.findViewById(R.id.mailProviderList).isShown());
        mail.findViewById(R.id.itemGmail).performClick();
        assertTrue(mail.findViewById(R.id.mailSettings).isShown());
        assertEquals("smtp.gmail.com", text(mail, R.id.mailServerText));
        assertEquals("TLS", spinner(mail, R.id.mailSecurityChooser).getSelectedItem());
        type(mail, R.id.mailUsernameText, "cam@example.test");
        // The non-ASCII password checks that it is stored on the camera and shown again byte for
        // byte.
        type(mail, R.id.mailPasswordText, "Kennwort-für-Mail");
        type(mail, R.id.mailSenderText, "cam@example.test");
        type(mail, R.id.mailReceiver1Text, "me@example.test");

        // Emptying the server must disable the save item. The menu updates after the text change,
        // so its state is polled both ways.
        type(mail, R.id.mailServerText, "");
        Toolbar bar = mail.findViewById(R.id.toolbar);
        waitFor(() -> !bar.getMenu().findItem(R.id.mnuSave).isEnabled());
        type(mail, R.id.mailServerText, "smtp.gmail.com");
        waitFor(() -> bar.getMenu().findItem(R.id.mnuSave).isEnabled());

        save(mail);
        assertEquals("1", camera.getValue("mail_enabled"));
        assertEquals("smtp.gmail.com", camera.getValue("mail_server"));
        // Port 587 is never typed; it comes from the Gmail preset.
        assertEquals("587", camera.getValue("mail_port"));
        assertEquals("1", camera.getValue("mail_tls"));
        assertEquals("cam@example.test", camera.getValue("mail_username"));
        assertEquals("me@example.test", camera.getValue("mail_receiver1"));
        assertEquals("Kennwort-für-Mail", camera.getValue("mail_password"));

        EditMailActivity again = openLoaded(R.id.editLegacyMail, EditMailActivity.class).get();
        assertTrue(again.findViewById(R.id.mailSettings).isShown());
        assertEquals("smtp.gmail.com", text(again, R.id.mailServerText));
        assertEquals("Kennwort-für-Mail", text(again, R.id.mailPasswordText));
    }

    @Test
    public void unsavedEditsStayWhenTheScreenIsLeftAndResumed() {
        _index = app().getModel().getCameras().indexOf(addManualCamera("Hall"));
        ActivityController<EditFtpActivity> ftp = openLoaded(R.id.editLegacyFtp, EditFtpActivity.class);
        type(ftp.get(), R.id.ftpServerText, "ftp.example.test");
        // Pausing and resuming without saving: the typed server must survive, even if resume
        // reloads the camera's values.
        ftp.pause().resume();
        waitFor(() -> !loading());
        assertEquals("ftp.example.test", text(ftp.get(), R.id.ftpServerText));

        ActivityController<EditMailActivity> mail = openLoaded(R.id.editLegacyMail, EditMailActivity.class);
        type(mail.get(), R.id.mailServerText, "smtp.example.test");
        mail.pause().resume();
        waitFor(() -> !loading());
        assertEquals("smtp.example.test", text(mail.get(), R.id.mailServerText));
    }

    @Test
    public void headIsKept() {
        addCloudCamera();
        EditHeadActivity head = open(editor(), R.id.editMcHeadContainer, EditHeadActivity.class).get();
        // The head screen is not opened through openLoaded. Manual speed reaching position 4 is
        // taken as the sign that the camera's values have arrived.
        waitFor(() -> spinner(head, R.id.manualSpeedChooser).getSelectedItemPosition() == 4);
        // Positions are saved as they are: preset 1 becomes "1" and speed 7 becomes "7".
        spinner(head, R.id.preSetChooser).setSelection(1);
        spinner(head, R.id.manualSpeedChooser).setSelection(7);
        // One click on the LED switch saves head_led as "0", and the reopened screen shows it
        // unchecked.
        head.findViewById(R.id.ledEnable).performClick();
        save(head);
        assertEquals("1", camera.getValue("head_preset"));
        assertEquals("7", camera.getValue("head_speed_manual"));
        assertEquals("0", camera.getValue("head_led"));

        EditHeadActivity again = open(editor(), R.id.editMcHeadContainer, EditHeadActivity.class).get();
        waitFor(() -> spinner(again, R.id.manualSpeedChooser).getSelectedItemPosition() == 7);
        assertEquals(1, spinner(again, R.id.preSetChooser).getSelectedItemPosition());
        assertFalse(checked(again, R.id.ledEnable));
    }

    @Test
    public void dateAndTimeZoneAreKept() {
        addCloudCamera();
        ActivityController<EditDateActivity> c = openLoaded(R.id.editMcDateContainer, EditDateActivity.class);
        EditDateActivity date = c.get();
        // The camera starts out in Europe/Berlin.
        assertEquals("Europe/Berlin", text(date, R.id.dateTimezone));

        ShadowActivity.IntentForResult areas = clickForResult(date, R.id.dateTimezone);
        TimeZoneAreaListActivity area = this.<TimeZoneAreaListActivity>start(areas.intent).get();
        // a zone without an area ("UTC") lists itself as its location
        clickItem(area, R.id.listViewTimeZones, "UTC");
        // The area screen starts a location screen even for UTC. It is started only to check that
        // UTC lists itself, and its result is never delivered.
        Activity utc = start(shadowOf(area).getNextStartedActivityForResult().intent).get();
        assertEquals("UTC", ((AdapterView<?>) utc.findViewById(R.id.listViewTimeZones)).getAdapter().getItem(0));

        clickItem(area, R.id.listViewTimeZones, "America");
        ShadowActivity.IntentForResult locations = shadowOf(area).getNextStartedActivityForResult();
        TimeZoneLocationListActivity location = this.<TimeZoneLocationListActivity>start(locations.intent).get();
        clickItem(location, R.id.listViewTimeZones, "Los Angeles");
        // The location result goes to the area screen first. The area screen then finishes, so
        // returnTo can pass the joined zone name on to the date screen.
        shadowOf(area).receiveResult(locations.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        returnTo(c, areas.intent, area);
        assertEquals("America/Los_Angeles", text(date, R.id.dateTimezone));

        // One click turns NTP off, saved as "0", but the typed server is still stored.
        date.findViewById(R.id.dateUseNtp).performClick();
        type(date, R.id.dateServer, "time.example.test");
        save(date);
        assertEquals("America/Los_Angeles", camera.getValue("datetime_tzname"));
        assertEquals("0", camera.getValue("datetime_ntp_enabled"));
        assertEquals("time.example.test", camera.getValue("datetime_ntp_server"));

        date = openLoaded(R.id.editMcDateContainer, EditDateActivity.class).get();
        assertEquals("America/Los_Angeles", text(date, R.id.dateTimezone));
        assertFalse(checked(date, R.id.dateUseNtp));
    }

    @Test
    public void imageIsKept() {
        addCloudCamera();
        EditImageActivity image = openLoaded(R.id.editMcViewContainer, EditImageActivity.class).get();
        // Brightness 128 is what the camera reports before any change.
        assertEquals(128, ((SeekBar) image.findViewById(R.id.imageBrightness)).getProgress());
        spinner(image, R.id.imageResolutionChooser).setSelection(1);
        ((SeekBar) image.findViewById(R.id.imageBrightness)).setProgress(200);
        ((SeekBar) image.findViewById(R.id.imageContrast)).setProgress(5);
        spinner(image, R.id.imageFrequencyChooser).setSelection(1);
        spinner(image, R.id.imageFlipChooser).setSelection(3);
        save(image);
        // Resolution position 1 is saved as "8", not "1", so the chooser maps positions to camera
        // codes. The model's image settings take the same code.
        assertEquals("8", camera.getValue("resolution"));
        assertEquals("200", camera.getValue("brightness"));
        assertEquals("5", camera.getValue("contrast"));
        // The frequency chooser is stored under the camera key "mode".
        assertEquals("1", camera.getValue("mode"));
        assertEquals("3", camera.getValue("flip"));
        assertEquals(8, app().getModel().getCameras().get(_index).getImageSettings().get_resolution());

        image = openLoaded(R.id.editMcViewContainer, EditImageActivity.class).get();
        assertEquals(200, ((SeekBar) image.findViewById(R.id.imageBrightness)).getProgress());
        assertEquals(1, spinner(image, R.id.imageResolutionChooser).getSelectedItemPosition());
        assertEquals(3, spinner(image, R.id.imageFlipChooser).getSelectedItemPosition());
    }

    @Test
    public void sdCardIsWiped() {
        addCloudCamera();
        // kb_total 20480 is 20480 / 1024 = 20.00 MB, the total shown. The 14.00 MB free comes from
        // the camera's other values.
        camera.setValue("kb_total", "20480");
        EditStorageActivity storage = open(editor(), R.id.editMcStorageContainer, EditStorageActivity.class).get();
        // The storage screen is not opened through openLoaded, so the delete row appearing marks
        // the end of loading.
        waitFor(() -> storage.findViewById(R.id.storage_delete_container).isShown());
        assertEquals("14.00 MB free of 20.00 MB", text(storage, R.id.storage_capacity_sd_card_text));

        storage.findViewById(R.id.storage_delete_sd_card).performClick();
        // Two dialogs follow each other: the delete question, then the success message.
        confirm(R.string.StorageSettings_Dialog_Delete_Info);
        confirm(R.string.StorageSettings_Delete_Successful);
        // Once the card is wiped, free space equals the total and no recorder files remain.
        waitFor(() -> text(storage, R.id.storage_capacity_sd_card_text).equals("20.00 MB free of 20.00 MB"));
        assertTrue(camera.getRecorderFiles().isEmpty());
    }

    @Test
    public void firmwareAndWebInterfaceUpdatesAreInstalled() {
        addCloudCamera();
        UpdateSelectionActivity update = openLoaded(R.id.editMcUpdateContainer, UpdateSelectionActivity.class).get();
        assertEquals("Installed version: 1.2.3", text(update, R.id.updateSystemCurrent));
        assertEquals("New version: 3.0.0", text(update, R.id.updateSystemAvailable));
        assertEquals("Installed version: 2.0.1", text(update, R.id.updateInterfaceCurrent));
        update.findViewById(R.id.updateSystemInstall).performClick();
        // Confirming the install message finishes the screen, and the camera then reports system
        // version 3.0.0.
        confirm(R.string.WizardOneProgress_InstalledSystem);
        assertTrue(update.isFinishing());
        assertEquals("3.0.0", camera.getValue("sys_ver"));

        update = openLoaded(R.id.editMcUpdateContainer, UpdateSelectionActivity.class).get();
        // On reopening, the system update is no longer offered and its button is hidden, while the
        // interface update still is.
        assertEquals("No update available.", text(update, R.id.updateSystemAvailable));
        assertFalse(update.findViewById(R.id.updateSystemInstall).isShown());
        assertEquals("New version: 3.0.0", text(update, R.id.updateInterfaceAvailable));
        update.findViewById(R.id.updateInterfaceInstall).performClick();
        confirm(R.string.WizardOneProgress_InstalledUserInterface);
        assertEquals("3.0.0", camera.getValue("app_ver"));

        update = openLoaded(R.id.editMcUpdateContainer, UpdateSelectionActivity.class).get();
        assertEquals("Installed version: 3.0.0", text(update, R.id.updateInterfaceCurrent));
        assertFalse(update.findViewById(R.id.updateInterfaceInstall).isShown());
    }

    @Test
    public void cloudRecorderIsDeleted() {
        addCloudCamera();
        // The hub is started directly, with the extended settings left as they are, and the test
        // waits for the recorder row to appear.
        ActivityController<EditMcActivity> c = start(new Intent(RuntimeEnvironment.getApplication(), EditMcActivity.class).putExtra("c", _index));
        EditMcActivity hub = c.get();
        waitFor(() -> hub.findViewById(R.id.editMcRecorderContainer).isShown());
        hub.findViewById(R.id.editMcRecorderDeleteLabel).performClick();
        // The delete label's start is read at once, without polling.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(RecorderDeleteActivity.class.getName(), next.getComponent().getClassName());

        RecorderDeleteActivity delete = this.<RecorderDeleteActivity>start(next).get();
        delete.findViewById(R.id.recorderDeleteButton).performClick();
        confirm(R.string.RecorderDelete_Dialog_Info);
        waitFor(delete::isFinishing);
        // Pausing and resuming makes the hub look again, and the recorder row is then gone.
        c.pause().resume();
        waitFor(() -> hub.findViewById(R.id.editMcRecorderContainer).getVisibility() == View.GONE);
    }

    @Test
    public void settingsRowsReportAnUnsupportedOrUnreachableCamera() {
        addCloudCamera();
        // With feature_sd set to "0", the alarm row reports the camera unsupported. No screen
        // starts and the hub stays open.
        camera.setValue("feature_sd", "0");
        Activity hub = editor();
        hub.findViewById(R.id.editMcAlarmContainer).performClick();
        confirm(R.string.EditMc_Unsupported);
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertFalse(hub.isFinishing());

        // With the camera stopped, loading the head settings fails, and confirming that error
        // closes the hub.
        camera.stop();
        hub.findViewById(R.id.editMcHeadContainer).performClick();
        confirm(R.string.EditMc_Error_Loading_Settings);
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void failedSaveKeepsTheScreenOpen() {
        addCloudCamera();
        EditHeadActivity head = open(editor(), R.id.editMcHeadContainer, EditHeadActivity.class).get();
        waitFor(() -> spinner(head, R.id.manualSpeedChooser).getSelectedItemPosition() == 4);
        // The camera is stopped after loading, so only the save fails. The screen stays open and
        // keeps the unsaved speed 9.
        camera.stop();
        spinner(head, R.id.manualSpeedChooser).setSelection(9);
        shadowOf(head).clickMenuItem(R.id.mnuSave);
        confirm(R.string.HeadSettings_Error);
        assertFalse(head.isFinishing());
        assertEquals(9, spinner(head, R.id.manualSpeedChooser).getSelectedItemPosition());
    }
}
