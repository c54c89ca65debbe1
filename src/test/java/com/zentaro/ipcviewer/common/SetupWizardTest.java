/*
 * Walks a new user through adding a camera: the first-run pages, the two device chooser screens,
 * and the wizard from the camera's setup network to cloud registration. Screens are not chained by
 * the framework. Each test reads the intent a screen started through its shadow (next) and builds
 * the following screen from it, so the order of steps in a test is the order the app requires.
 * wifi() sets the phone's network in both the connectivity and Wi-Fi shadows, and screens that
 * react to it are paused and resumed to check again. Error dialogs are found through
 * ShadowAlertDialog and confirmed by confirmError.
 */
package com.zentaro.ipcviewer.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.model.CameraUser;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.userinterface.DeviceChooserOneActivity;
import com.zentaro.ipcviewer.common.userinterface.DeviceChooserTwoActivity;
import com.zentaro.ipcviewer.common.userinterface.FirstSetupActivity;
import com.zentaro.ipcviewer.common.userinterface.MainActivity;
import com.zentaro.ipcviewer.common.userinterface.wizard.WizardOneActivity;
import com.zentaro.ipcviewer.common.userinterface.wizard.WizardOneCountdownActivity;
import com.zentaro.ipcviewer.common.userinterface.wizard.WizardOneNetworkActivity;
import com.zentaro.ipcviewer.common.userinterface.wizard.WizardOneProgressActivity;
import com.zentaro.ipcviewer.common.userinterface.wizard.WizardThreeActivity;
import com.zentaro.ipcviewer.common.userinterface.wizard.WizardThreeProgressActivity;
import com.zentaro.ipcviewer.common.userinterface.wizard.WizardTwoActivity;
import com.zentaro.ipcviewer.common.userinterface.wizard.WizardTwoCameranameActivity;
import com.zentaro.megracloud.jni.FrontendCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a camera as a new user does: the first-run pages, the device chooser and the setup
 * wizard against a device in factory state on the local network (cloud stand-in), up to the
 * cloud's refusal of the device licence.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest extends AppTestSupport {

    /** A cloud account with no camera yet (the seeded one deleted), stored and handed to the redirector as the login screen does. */
    private void loginNewUser() {
        // seed is given a single host name here, and the model's camera list is emptied so the
        // user starts with none.
        String endpoint = FrontendCloud.seed("owner", "Cloud-pw1", camera.getPort(), CAMERA_USER, CAMERA_PASSWORD, "cam.example.test");
        app().getModel().getCameras().clear();
        app().getModel().setMegraCloudUsername("owner");
        app().getModel().setMegraCloudPassword("Cloud-pw1");
        app().setModel();
        app().getMcRedirector().setCredentials("owner", "Cloud-pw1");
        boolean[] deleted = {false};
        // The callback sets the flag whether or not an error came back, so the wait only ensures
        // the delete request has finished.
        app().getMcRedirector().deviceDelete(endpoint, new Handler(Looper.getMainLooper()), error -> deleted[0] = true);
        waitFor(() -> deleted[0]);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity consumes the recorded start. If none was recorded, intent is null
        // and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void clickRow(ListView list, int position) {
        // The row view built by the adapter is passed in, so a listener that reads the clicked
        // view finds real content. The position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.labelMainItem)).getText().toString();
    }

    /** Waits for the error dialog, checks its message starts with the screen's text and carries the detail, and confirms it. */
    private static void confirmError(Activity activity, int message, String detail) {
        // The latest alert dialog is polled until it is showing and is not a ProgressDialog, which
        // extends AlertDialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getMessage().toString();
        // With an empty detail, endsWith always holds, so only the start of the message is
        // checked.
        assertTrue(shown, shown.startsWith(activity.getString(message)) && shown.endsWith(detail));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects the phone to the Wi-Fi network ssid, or disconnects it from Wi-Fi for null. */
    private static void wifi(String ssid) {
        Context context = app();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected state and the availability flag both follow whether an ssid was given.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                ssid != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, ssid != null));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Without Wi-Fi, the SSID is set to the empty string rather than null.
        shadowOf(info).setSSID(ssid != null ? ssid : "");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static void swipeLeft(View view) {
        // Down at x 250, move to 150, up at 50 over 100 ms: a 200-pixel drag to the left at a
        // fixed height, which the pager takes as a swipe to the next page.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** Searches the catalogue on the first chooser screen and picks the only model found. */
    private static Intent pickModel(String search) {
        DeviceChooserOneActivity one = start(DeviceChooserOneActivity.class, new Intent());
        EditText field = one.findViewById(R.id.search);
        field.setText(search);
        // The done action submits the search, which starts the second chooser screen.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        DeviceChooserTwoActivity two = start(DeviceChooserTwoActivity.class, next(one, DeviceChooserTwoActivity.class));
        ListView list = two.findViewById(R.id.cameraSelection_deviceModel_list);
        // The search term must match exactly one model.
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);
        return next(two, WizardOneActivity.class);
    }

    @Test
    public void introPagesSwipeThroughToTheDeviceChooser() {
        loginNewUser();
        // Storage permissions are granted before MainActivity starts.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.uiButtonAddCamera).performClick();
        FirstSetupActivity intro = start(FirstSetupActivity.class, next(main, FirstSetupActivity.class));

        ViewPager pager = intro.findViewById(R.id.first_setup_pager);
        // On pages 1 and 2 the swipe hint shows and the start button is hidden; page 3 is the
        // reverse. Each page's text is checked against its own string.
        for (int page = 1; page <= 3; page++) {
            assertEquals(page - 1, pager.getCurrentItem());
            View start = pager.findViewById(R.id.uiButtonStart);
            assertEquals(page == 3, start.isShown());
            assertEquals(page != 3, pager.findViewById(R.id.linearLayoutSwipe).isShown());
            assertEquals(intro.getString(page == 1 ? R.string.FirstSetup_One_Info : page == 2 ? R.string.FirstSetup_Two_Info : R.string.FirstSetup_Three_Info),
                    text(intro, R.id.textView));
            if (page < 3)
                swipeLeft(pager);
        }
        // Until the start button is clicked, the intro starts nothing.
        assertNull(shadowOf(intro).getNextStartedActivity());
        pager.findViewById(R.id.uiButtonStart).performClick();
        next(intro, DeviceChooserOneActivity.class);
    }

    @Test
    public void chooserListsAGroupOrTheSearchMatchesAndStartsTheWizardWithTheModel() {
        DeviceChooserOneActivity one = start(DeviceChooserOneActivity.class, new Intent());
        ListView groups = one.findViewById(R.id.cameraSelection_deviceType_list);
        // Group row 2 lists the two dome models.
        clickRow(groups, 2);
        DeviceChooserTwoActivity two = start(DeviceChooserTwoActivity.class, next(one, DeviceChooserTwoActivity.class));
        ListView models = two.findViewById(R.id.cameraSelection_deviceModel_list);
        assertEquals(2, models.getAdapter().getCount());
        assertEquals("IPC Dome 100", rowText(models, 0));
        assertEquals("IPC Dome 200", rowText(models, 1));

        // The search ends at the end of a word: "mini 2" finds nothing, "MINI 200" the one model.
        EditText search = one.findViewById(R.id.search);
        search.setText("mini 2");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        two = start(DeviceChooserTwoActivity.class, next(one, DeviceChooserTwoActivity.class));
        assertEquals(0, ((ListView) two.findViewById(R.id.cameraSelection_deviceModel_list)).getAdapter().getCount());
        assertTrue(two.findViewById(R.id.cameraSelection_deviceModel_empty).isShown());

        // The chosen model travels to the wizard as a serializable extra.
        DeviceModel model = (DeviceModel) pickModel("MINI 200").getSerializableExtra(WizardOneActivity.EXTRA_SELECTED_DEVICE_MODEL);
        assertEquals("IPC Mini 200", model.getName());
        assertEquals("Mini", model.getGroup());
    }

    @Test
    public void wizardSetsUpTheFoundDeviceUntilTheCloudRefusesItsLicence() {
        loginNewUser();
        // WLAN with the label's password; the login is generated and shown.
        WizardOneActivity one = start(WizardOneActivity.class, pickModel("Outdoor 200"));
        assertEquals(one.getText(R.string.WizardOne_InfoTextWlanWithPassword).toString(), text(one, R.id.uiLiteralProgress));
        one.findViewById(R.id.uiButtonDone).performClick();

        WizardOneCountdownActivity countdown = start(WizardOneCountdownActivity.class, next(one, WizardOneCountdownActivity.class));
        // Advancing the main looper 31 seconds lets the countdown run out. It then starts the
        // network step and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Intent toNetwork = next(countdown, WizardOneNetworkActivity.class);
        assertTrue(countdown.isFinishing());

        // Back from the Wi-Fi settings without Wi-Fi: the error; then on the home network, which
        // is checked again every 2 s until the phone joins the camera's setup network.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<WizardOneNetworkActivity> network = Robolectric.buildActivity(WizardOneNetworkActivity.class, toNetwork).setup();
        network.get().findViewById(R.id.uiButtonNetwork).performClick();
        // The network button opens the system Wi-Fi settings; pause and resume below stand for
        // coming back from them.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(network.get()).getNextStartedActivity().getAction());
        wifi(null);
        network.pause().resume();
        confirmError(network.get(), R.string.MainCheckWifi_Text, "");
        wifi("Home");
        network.pause().resume();
        // On the home network nothing starts yet. peek leaves the queue untouched, so later reads
        // still see the first start.
        assertNull(shadowOf(network.get()).peekNextStartedActivity());
        wifi("IPC-CamSetup");
        // Joining the setup network is noticed by the repeated check, hence the polling.
        waitFor(() -> shadowOf(network.get()).peekNextStartedActivity() != null);
        Intent toProgress = next(network.get(), WizardOneProgressActivity.class);
        // The extra is tested with contains, and matches the lower-case form of the setup network
        // name.
        assertTrue(toProgress.getStringExtra(WizardOneProgressActivity.EXTRA_HOME_WIFI).contains("ipc-camsetup"));

        // Finds the one device, logs in as admin without password, scans, shows the generated login.
        WizardOneProgressActivity progress = start(WizardOneProgressActivity.class, toProgress);
        waitFor(() -> progress.findViewById(R.id.autoLoginDataLayout).isShown());
        String username = text(progress, R.id.autoLoginUsername);
        String password = text(progress, R.id.autoLoginPassword);
        // The generated login is a 9-character alphanumeric name and a 12-character password with
        // at least one other character.
        assertTrue(username, username.matches("[A-Za-z0-9]{9}"));
        assertTrue(password, password.length() == 12 && password.matches(".*[^A-Za-z0-9].*"));
        progress.findViewById(R.id.autoLoginBtnNext).performClick();
        Intent toName = next(progress, WizardTwoCameranameActivity.class);
        CameraUser user = (CameraUser) toName.getSerializableExtra("camerauser");
        assertEquals(username, user.get_name());
        assertEquals(password, user.get_password());
        // The device itself is still addressed as "admin", while camerauser carries the generated
        // login. The wifis extra lists the two scanned networks.
        assertEquals("admin", toName.getStringExtra("username"));
        assertEquals(2, ((ArrayList<?>) toName.getSerializableExtra("wifis")).size());

        WizardTwoCameranameActivity name = start(WizardTwoCameranameActivity.class, toName);
        // Next stays disabled until a camera name is typed.
        assertFalse(name.findViewById(R.id.uiButtonNext).isEnabled());
        type(name, R.id.textCameraName, "Garden");
        name.findViewById(R.id.uiButtonNext).performClick();

        // On the setup network the scanned networks are offered; the secured one needs its key.
        WizardTwoActivity wifiStep = start(WizardTwoActivity.class, next(name, WizardTwoActivity.class));
        assertTrue(wifiStep.findViewById(R.id.layoutWifiList).isShown());
        ListView wifis = wifiStep.findViewById(R.id.listWifis);
        assertEquals("Home", rowText(wifis, 1));
        clickRow(wifis, 1);
        assertEquals("Home", text(wifiStep, R.id.uiLiteralWlanName));
        // Without a key the first Next starts nothing; the second, with the key typed, starts the
        // next step.
        wifiStep.findViewById(R.id.uiButtonNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(wifiStep).getNextStartedActivity());
        type(wifiStep, R.id.uiTextWifiKey, "home-key");
        wifiStep.findViewById(R.id.uiButtonNext).performClick();
        waitFor(() -> shadowOf(wifiStep).peekNextStartedActivity() != null);
        Intent toThree = next(wifiStep, WizardThreeActivity.class);

        // The phone goes back to the home network; then the cloud registration.
        ActivityController<WizardThreeActivity> three = Robolectric.buildActivity(WizardThreeActivity.class, toThree).setup();
        three.get().findViewById(R.id.uiButtonNetwork).performClick();
        // Consumes the Wi-Fi settings start, so next() below reads the registration screen's
        // start.
        shadowOf(three.get()).getNextStartedActivity();
        wifi("Home");
        three.pause().resume();
        // The multicast lock is held while the search waits for replies, and released after it.
        CountDownLatch searchHeld = new CountDownLatch(1);
        ((ExecutorService) ReflectionHelpers.getField(app().getMcDiscovery(), "_queue")).submit(() -> { searchHeld.await(); return null; });
        WizardThreeProgressActivity register = start(WizardThreeProgressActivity.class, next(three.get(), WizardThreeProgressActivity.class));
        ShadowWifiManager phoneWifi = shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE));
        assertEquals(1, phoneWifi.getActiveLockCount());
        searchHeld.countDown();
        // The cloud's refusal arrives as the detail "Licence not accepted". After it the lock is
        // released, the screen finishes and nothing further starts.
        confirmError(register, R.string.WizardThree_Error, "Licence not accepted");
        assertEquals(0, phoneWifi.getActiveLockCount());
        assertTrue(register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());

        // The device holds the name and the Wi-Fi the wizard set (the registration logged in again).
        String[] held = new String[3];
        Handler main = new Handler(Looper.getMainLooper());
        app().getMcDiscovery().nameGet(0, main, (error, deviceName) -> held[0] = deviceName);
        // held[1] joins enabled, SSID, region and security with spaces, and held[2] keeps this
        // query's error, which must be null.
        app().getMcDiscovery().wifiGet(0, main, (error, enabled, ssid, region, security) -> {
            held[1] = enabled + " " + ssid + " " + region + " " + security;
            held[2] = error;
        });
        waitFor(() -> held[1] != null);
        assertNull(held[2]);
        assertEquals("Garden", held[0]);
        assertEquals("true Home 2 4", held[1]);
    }

    @Test
    public void deviceWithAPasswordIsLoggedInThroughTheLoginForm() {
        loginNewUser();
        // Seeding a device password makes the password-less admin login fail, so the wizard shows
        // the login form.
        FrontendCloud.seedDevicePassword("set-by-someone");
        // LAN: the wizard goes straight to the search; admin without a password can't scan.
        WizardOneActivity one = start(WizardOneActivity.class, pickModel("Outdoor 100"));
        assertEquals(one.getText(R.string.WizardOne_InfoTextLan).toString(), text(one, R.id.uiLiteralProgress));
        one.findViewById(R.id.uiButtonDone).performClick();
        WizardOneProgressActivity progress = start(WizardOneProgressActivity.class, next(one, WizardOneProgressActivity.class));
        View form = progress.findViewById(R.id.loginLayout);
        waitFor(form::isShown);

        // A wrong password: once the scan has failed (a request queued behind it has answered), the form again.
        type(progress, R.id.wizard_login_username, "admin");
        type(progress, R.id.wizard_login_password, "wrong");
        progress.findViewById(R.id.wizard_login_button).performClick();
        // Waits for the dialog opened by the login attempt to close.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        boolean[] behind = {false};
        // This request runs behind the scan, so its answer shows the failed scan has finished
        // before the form is checked.
        app().getMcDiscovery().nameGet(0, new Handler(Looper.getMainLooper()), (error, name) -> behind[0] = true);
        waitFor(() -> behind[0]);
        assertTrue(form.isShown());
        assertFalse(progress.isFinishing());

        // The label's password: on to the camera login of the next step.
        type(progress, R.id.wizard_login_password, "set-by-someone");
        progress.findViewById(R.id.wizard_login_button).performClick();
        // The correct password moves on to the form for setting the camera login, and the device
        // login form is hidden.
        waitFor(() -> progress.findViewById(R.id.setLoginLayout).isShown());
        assertFalse(form.isShown());
    }
}
