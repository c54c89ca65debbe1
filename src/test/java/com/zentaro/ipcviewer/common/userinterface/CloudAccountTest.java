/*
 * Runs the cloud account flows through the real screens under Robolectric, each one starting from
 * the launcher intent. Before every test the cloud is seeded with one account whose camera points
 * at the test camera's port, and the returned endpoint is kept so that synced or hand-built
 * cameras can be compared with it. Helpers move from screen to screen by taking the next intent
 * the current activity started, type into fields, wait for dialogs and search view trees by text.
 * The tests then check the app model, the dialog text, the button states and the push topics the
 * cloud holds.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.gcmservice.MyJobIntentService;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.megracloud.PushSubscribedTopicItem;
import com.zentaro.megracloud.jni.FrontendCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zentaro.ipcviewer.common.TabHostShadows.tab;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud account jobs as a new user runs them from the launcher: register, log in (the
 * account's cloud cameras arrive in the camera list), log out from the drawer, open the website
 * from the drawer; and the error paths of the register and login forms.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest extends AppTestSupport {

    /**
     * Credentials of the seeded account. registerFormErrors reuses USER to reach the server's
     * "already taken" answer, and the login tests use it with the right or a wrong password.
     */
    private static final String USER = "Owner0001";
    private static final String PASSWORD = "Secret-Pass1";

    /**
     * Kept so registerNewAccountAndLandLoggedIn can pause and resume the same StartActivity after
     * registering and then see what it starts next.
     */
    private ActivityController<StartActivity> startController;
    private String endpoint;

    @Before
    public void seedCloud() {
        // Runs before every test, so each test starts with this account in the cloud. The returned
        // endpoint names the seeded camera, and the login and logout tests compare cameras against
        // it.
        endpoint = FrontendCloud.seed(USER, PASSWORD, camera.getPort(), CAMERA_USER, CAMERA_PASSWORD, "camera.example.test");
    }

    private StartActivity launch() {
        // The package manager's launch intent gives StartActivity the action and categories of a
        // launcher tap, not a bare component intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        startController = Robolectric.buildActivity(StartActivity.class, launch);
        // setup() runs create, start, post-create, resume and visible, so the returned activity's
        // views are attached and can take clicks.
        return startController.setup().get();
    }

    /** Starts the activity the screen started first of those not yet taken, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> kind) {
        // getNextStartedActivity removes the intent it returns, so a second next() on the same
        // screen yields a different start. The assertion fails at once when the screen started
        // some other activity first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static AlertDialog dialog() {
        // Register and login answer asynchronously, so this waits for a dialog. isShowing is
        // checked as well, because getLatestAlertDialog can still return an older dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog d) {
        // Title and message are joined with ": ", so one string comparison covers both, with
        // server text after a blank line, e.g. "<title>: <error>\n\nInvalid username or password".
        return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the drawer with the toolbar's burger button and clicks the row showing the item's title. */
    private static void drawer(Activity a, int item) {
        ViewGroup toolbar = a.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar gets a click; the burger toggle is looked for
        // among them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        // Rows are searched only once nav_view is shown. The last wait makes the caller continue
        // only after the drawer has closed again.
        waitFor(() -> a.findViewById(R.id.nav_view).isShown());
        find(a.findViewById(R.id.nav_view), str(item)).performClick();
        waitFor(() -> !a.findViewById(R.id.nav_view).isShown());
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the string
     * exactly, or null. Only ViewGroups are descended, after their own check.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private RegisterActivity openRegister() {
        StartActivity start = launch();
        start.findViewById(R.id.start_add_register).performClick();
        return next(start, RegisterActivity.class);
    }

    private static void fillRegister(RegisterActivity r, String user, String password, String confirm, String mail) {
        type(r, R.id.textAuthUsername, user);
        type(r, R.id.textAuthPassword, password);
        type(r, R.id.textAuthPasswordConfirm, confirm);
        type(r, R.id.textAuthMail, mail);
    }

    /**
     * The cast means the strength bar's background must be a ColorDrawable, otherwise a
     * ClassCastException is thrown.
     */
    private static int bar(Activity a, int id) {
        return ((android.graphics.drawable.ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void registerNewAccountAndLandLoggedIn() {
        RegisterActivity register = openRegister();
        register.findViewById(R.id.textAuthPassword).requestFocus();
        // A 12-character password with upper case, lower case, digit and symbol is expected to
        // turn the third bar green. In registerFormErrors, "Abcdefgh1!" fills only the second bar
        // (yellow) and leaves the third grey.
        fillRegister(register, "Camera01x", "Abcdefgh1!xy", "Abcdefgh1!xy", "me@example.test");
        assertTrue(register.findViewById(R.id.registerPasswordStrengthContainer).isShown());
        int green = ImageTools.getColor(register, R.color.common_passwordStrength_Green);
        assertEquals(green, bar(register, R.id.registerPasswordStrengthThree));
        // The newsletter switch is flipped from its initial state before submitting.
        register.findViewById(R.id.switchAuthNewsletter).performClick();
        register.findViewById(R.id.register_btn).performClick();

        AlertDialog done = dialog();
        assertEquals(str(R.string.Register_Registration_Confirmation_Title) + ": " + str(R.string.Register_Registration_Confirmation_Info), text(done));
        // Registration stores the new username in the model. The redirector's login then runs with
        // the stored credentials, and its callback maps a null error to "ok" so the wait below can
        // end either way.
        assertEquals("Camera01x", app().getModel().getMegraCloudUsername());
        AtomicReference<String> login = new AtomicReference<>();
        app().getMcRedirector().login(new Handler(), error -> login.set(error == null ? "ok" : error));
        waitFor(() -> login.get() != null);
        assertEquals("ok", login.get());

        // The positive button finishes RegisterActivity. Pausing and resuming the kept
        // StartActivity is then expected to start MainActivity, now that the model holds a cloud
        // user.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(register::isFinishing);
        StartActivity start = startController.pause().resume().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerFormErrors() {
        RegisterActivity register = openRegister();
        View button = register.findViewById(R.id.register_btn);
        EditText confirm = register.findViewById(R.id.textAuthPasswordConfirm);
        // The confirmation differs only in its last character. The button must stay disabled and
        // the confirm field's right-hand compound drawable (index 2 of left, top, right, bottom)
        // must be the error icon.
        fillRegister(register, USER, "Abcdefgh1!", "Abcdefgh1?", "me@example.test");
        assertFalse(button.isEnabled());
        assertEquals(R.drawable.icon_error, shadowOf(confirm.getCompoundDrawables()[2]).getCreatedFromResId());
        int yellow = ImageTools.getColor(register, R.color.common_passwordStrength_Yellow);
        int grey = ImageTools.getColor(register, R.color.common_passwordStrength_grey);
        assertEquals(yellow, bar(register, R.id.registerPasswordStrengthTwo));
        assertEquals(grey, bar(register, R.id.registerPasswordStrengthThree));

        type(register, R.id.textAuthPasswordConfirm, "Abcdefgh1!");
        assertEquals(R.drawable.icon_check, shadowOf(confirm.getCompoundDrawables()[2]).getCreatedFromResId());
        // Each of three changes keeps the button disabled on its own: an empty mail, the username
        // in all lower case, and a lower-case-only 8-character password, which fills only the
        // first bar, in red.
        type(register, R.id.textAuthMail, "");
        assertFalse(button.isEnabled());
        type(register, R.id.textAuthMail, "me@example.test");
        type(register, R.id.textAuthUsername, "owner0001");
        assertFalse(button.isEnabled());
        fillRegister(register, USER, "abcdefgh", "abcdefgh", "me@example.test");
        assertFalse(button.isEnabled());
        assertEquals(ImageTools.getColor(register, R.color.common_passwordStrength_Red), bar(register, R.id.registerPasswordStrengthOne));

        // Only this fully valid form enables the button. The server still refuses it, because the
        // seeded account already holds USER.
        fillRegister(register, USER, "Abcdefgh1!", "Abcdefgh1!", "me@example.test");
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(str(R.string.Register_Title) + ": " + str(R.string.Register_Error) + "\n\nUsername already taken", text(dialog()));
        // After the refusal the confirmation is cleared, which disables the button again, and no
        // username reaches the model.
        assertEquals("", confirm.getText().toString());
        assertFalse(button.isEnabled());
        assertNull(app().getModel().getMegraCloudUsername());
    }

    @Test
    public void logInShowsTheAccountsCloudCameras() {
        StartActivity start = launch();
        start.findViewById(R.id.start_button_login).performClick();
        LoginActivity login = next(start, LoginActivity.class);
        type(login, R.id.username, USER);
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        // Login stores USER in the model before LoginActivity finishes. MainActivity is its next
        // start, and tab() returns the activity of the "list_tab" tab.
        assertEquals(USER, app().getModel().getMegraCloudUsername());

        ListViewActivity list = tab(next(login, MainActivity.class), "list_tab");
        ListView rows = list.findViewById(R.id.tabListView);
        // The account's camera reaches the list through an asynchronous sync, hence the wait for
        // exactly one row. It must be in mode 2, carry the seeded endpoint and be named "Camera".
        waitFor(() -> rows.getCount() == 1);
        Camera cloud = app().getModel().getCameras().get(0);
        assertEquals(2, cloud.getMode());
        assertEquals(endpoint, cloud.getMegraCloudEndpoint());
        assertEquals("Camera", cloud.getName());
        // The row is built straight from the adapter and searched for a TextView reading exactly
        // "Camera".
        assertTrue(find(rows.getAdapter().getView(0, null, rows), "Camera") != null);
    }

    @Test
    public void logInFormErrors() {
        StartActivity start = launch();
        start.findViewById(R.id.start_button_login).performClick();
        LoginActivity login = next(start, LoginActivity.class);
        View button = login.findViewById(R.id.login_btn);
        // With both fields empty the login button starts disabled.
        assertFalse(button.isEnabled());
        type(login, R.id.username, USER);
        type(login, R.id.password, "wrong-password");
        button.performClick();

        // A wrong password has four effects: the server's message follows a blank line, the
        // username field is cleared, the button is disabled again, and nothing is stored or
        // started.
        assertEquals(str(R.string.Login_Title) + ": " + str(R.string.Login_Error) + "\n\nInvalid username or password", text(dialog()));
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertFalse(button.isEnabled());
        assertNull(app().getModel().getMegraCloudUsername());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logOutFromTheDrawer() {
        // Sets up the state of a logged-in user by hand: a mode 2 camera on the seeded endpoint
        // and a manually added "Hall", each with its own push device id, topic and subscription.
        // Logout can then be seen to drop only the cloud camera and its topic.
        Camera cloud = new Camera();
        cloud.setName("Camera");
        cloud.setMode(2);
        cloud.setMegraCloudEndpoint(endpoint);
        cloud.setPushDeviceId("cloud");
        cloud.setPushTopic("ipc-cloud");
        cloud.setPushAuthenticatorSubscription("sub-cloud");
        app().getModel().getCameras().add(cloud);
        Camera hall = addManualCamera("Hall");
        hall.setPushDeviceId("hall");
        hall.setPushTopic("ipc-hall");
        hall.setPushAuthenticatorSubscription("sub-hall");
        app().getModel().setMegraCloudUsername(USER);
        app().getModel().setMegraCloudPassword(PASSWORD);
        MainActivity main = next(launch(), MainActivity.class);
        // The push job as MainActivity enqueues it, once the device token has arrived.
        waitFor(() -> app().getModel().getDevicetoken() != null);
        // updateOnce runs the push registration directly on the test thread. The cloud then has to
        // hold both topics for the device token.
        new MyJobIntentService().updateOnce();
        waitFor(() -> topics().size() == 2);

        // Logout asks for confirmation first. The positive button finishes MainActivity, which
        // then starts StartActivity.
        drawer(main, R.string.LeftMenu_Logout);
        AlertDialog ask = dialog();
        assertEquals(str(R.string.Logout_Title), shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);

        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After logout the username is cleared and only "Hall" is left. The cloud removes
        // "ipc-cloud" asynchronously, hence the wait for one topic.
        assertNull(app().getModel().getMegraCloudUsername());
        assertEquals(1, app().getModel().getCameras().size());
        assertEquals("Hall", app().getModel().getCameras().get(0).getName());
        waitFor(() -> topics().size() == 1);
        assertEquals("ipc-hall", topics().get(0).getGuid());
    }

    /** The topics the cloud holds for the model's device token. */
    private static ArrayList<PushSubscribedTopicItem> topics() {
        // The AtomicReference carries the list out of the Handler callback. The error argument is
        // ignored, so an answer with a null list keeps the wait going.
        AtomicReference<ArrayList<PushSubscribedTopicItem>> got = new AtomicReference<>();
        app().getMcPush().subscriptionGet(app().getModel().getDevicetoken(), 2, "en", new Handler(), (e, l) -> got.set(l));
        waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void websiteFromTheDrawer() {
        StartActivity start = launch();
        drawer(start, R.string.LeftMenu_Website);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent intent;
        while ((intent = shadowOf(start).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("http://" + str(R.string.Branded_Website), intent.getDataString());
    }
}
