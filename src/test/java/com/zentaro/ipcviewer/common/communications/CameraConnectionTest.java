/*
 * Runs the application's Connection against the `camera` fixture from AppTestSupport. Each test
 * builds a Camera, has the ConnectionFactory produce a connection for it, and then issues camera
 * queries. Every factory call and query is asynchronous and reports through a callback, so the
 * helpers wait until the callback has filled an AtomicReference and then return its content.
 * Settings tests first set values on the fixture and then check the parsed response. Setter tests
 * send changes and read the parameters again, so the check covers the whole path from sending to
 * parsing.
 */
package com.zentaro.ipcviewer.common.communications;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.codec.PlayerBase;
import com.zentaro.ipcviewer.common.codec.PlayerFactory;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.AlarmSettings;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.CameraUser;
import com.zentaro.ipcviewer.common.model.FtpSettings;
import com.zentaro.ipcviewer.common.model.MailSettings;
import com.zentaro.ipcviewer.common.model.RecorderList;
import com.zentaro.ipcviewer.common.model.Schedule;
import com.zentaro.ipcviewer.common.model.ScheduleDay;
import com.zentaro.megracloud.jni.FrontendCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The camera queries of Connection, produced by the application's ConnectionFactory for manual,
 * dynamic-DNS and cloud cameras and run against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraConnectionTest extends AppTestSupport {

    /**
     * The one handler, on the main looper, that every factory call and query in these tests
     * receives.
     */
    private final Handler _hdl = new Handler(Looper.getMainLooper());

    /**
     * The factory reports an error and a connection together; both go into one array so that a
     * single non-null reference marks completion. The wait therefore also ends when the factory
     * fails, and the null assertion then fails the test instead of hanging it.
     */
    private Connection produce(Camera c) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        app().getConnectionFactory().produce(_hdl, c, (error, con) -> result.set(new Object[] {error, con}));
        waitFor(() -> result.get() != null);
        assertNull(result.get()[0]);
        return (Connection) result.get()[1];
    }

    /**
     * The unchecked cast trusts the caller's target type; a wrong T shows up as a
     * ClassCastException where the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    private static <T extends ConnectionBaseResponse> T query(Consumer<CompletionDelegate> q) {
        AtomicReference<Object> result = new AtomicReference<>();
        // The reference's set method serves as the delegate. A delegate called with null leaves
        // the reference empty, so such a reply never ends the wait.
        q.accept(result::set);
        waitFor(() -> result.get() != null);
        return (T) result.get();
    }

    /**
     * For set and control queries whose response carries nothing but the status.
     */
    private static int status(Consumer<CompletionDelegate> q) {
        return query(q).getStatus();
    }

    private ConnectionStatusResponse getStatus(Connection con) {
        return query(d -> con.queryStatus(_hdl, d));
    }

    /**
     * Asserts success here, so callers can read the settings objects without checking the status
     * again.
     */
    private ConnectionParamsResponse getParams(Connection con) {
        ConnectionParamsResponse params = query(d -> con.queryGetParams(_hdl, d));
        assertEquals(ConnectionStatus.SUCCESSFUL, params.getStatus());
        return params;
    }

    private RecorderList getRecorderList(Connection con) {
        ConnectionRecorderResponse list = query(d -> con.queryRecorderList(_hdl, d));
        assertEquals(ConnectionStatus.SUCCESSFUL, list.getStatus());
        return list.getRecorderList();
    }

    @Test
    public void manualCameraFallsBackToPlainHttpAndReadsStatus() {
        Connection con = produce(addManualCamera("Hall"));
        // the encrypted probe got 404, so the connection speaks plain HTTP
        assertFalse(con.getServerPpack());

        ConnectionStatusResponse status = getStatus(con);
        assertEquals(ConnectionStatus.SUCCESSFUL, status.getStatus());
        // Compared with the fixture's own id value, so the test does not depend on how that id is
        // formed.
        assertEquals(camera.getValue("id"), status.getId());
        assertEquals("2.0.1", status.getAppVersion());
        assertTrue(status.isSD());
        assertFalse(status.isHD());
        assertTrue(status.isRecordAvailable());
        assertFalse(status.isRecordingNow());
    }

    /**
     * Only the keys set below are changed on the fixture; the other asserted values (recorder
     * duration 30, FTP port 21, the NTP server, manual speed 4, LED on) are the fixture's
     * defaults.
     */
    @Test
    public void paramsAreParsedIntoTheirSettings() {
        camera.setValue("alarm_motion_armed", "1");
        camera.setValue("alarm_motion_sensitivity", "7");
        camera.setValue("ftp_server", "ftp.example.test");
        // "-1" sets all 32 bits of Monday's first word. The assertions below expect slots 0 to 31
        // on and slot 32, the first bit of the still-zero second word, off.
        camera.setValue("ftp_scheduler_mon_0", "-1");
        // Only a username is set; the authentication flag is expected on from that alone.
        camera.setValue("mail_username", "mailer");
        // Receiver keys count from 1 while getReceiverByIndex counts from 0, so mail_receiver2 is
        // index 1.
        camera.setValue("mail_receiver2", "b@example.test");
        camera.setValue("datetime_tzname", "Asia/Tokyo");
        camera.setValue("head_preset", "3");
        ConnectionParamsResponse params = getParams(produce(addManualCamera("Hall")));

        assertTrue(params.getAlarmSetting().getUseMotion());
        assertEquals(7, params.getAlarmSetting().getMotionSensitivity());
        assertEquals(30, params.getAlarmSetting().getRecorderDuration());
        assertEquals("ftp.example.test", params.getFtpSettings().getServer());
        assertEquals(21, params.getFtpSettings().getPort());
        boolean[] monday = params.getFtpSettings().getSchedule().getTimeTableByDay(ScheduleDay.MON);
        assertTrue(monday[0] && monday[31]);
        assertFalse(monday[32]);
        assertTrue(params.getMailSettings().getAuthUse());
        assertEquals("b@example.test", params.getMailSettings().getReceiverByIndex(1));
        assertEquals("Asia/Tokyo", params.getDateSettings().getTzName());
        assertTrue(params.getDateSettings().getUseNtp());
        assertEquals("pool.ntp.org", params.getDateSettings().getServer());
        assertEquals(3, params.getHeadSettings().getPreSet());
        assertEquals(4, params.getHeadSettings().getManualSpeed());
        assertTrue(params.getHeadSettings().getEnableLED());
        assertTrue(params.getFirmware167() && params.getFirmware168());
    }

    @Test
    public void imageParamsAreReadAndSetImageShowsInTheNextRead() {
        Connection con = produce(addManualCamera("Hall"));
        ConnectionImageResponse image = query(d -> con.queryImage(_hdl, d));
        assertEquals(ConnectionStatus.SUCCESSFUL, image.getStatus());
        assertEquals(32, image.get_imageResolution());
        assertEquals(128, image.get_imageBrightness());
        assertEquals(3, image.get_imageContrast());

        // The brightness is read back through a new image query, so the change must be kept by the
        // camera and not only by the connection.
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.querySetImage(_hdl, d, ConnectionImageCommand.SET_BRIGHTNESS, 200)));
        image = query(d -> con.queryImage(_hdl, d));
        assertEquals(200, image.get_imageBrightness());
    }

    /**
     * The settings objects come from a real params reply. Each one is sent with its own set query,
     * and a second params read must show every change.
     */
    @Test
    public void settingsSentShowInTheNextParams() throws Exception {
        Connection con = produce(addManualCamera("Hall"));
        ConnectionParamsResponse params = getParams(con);

        AlarmSettings alarm = params.getAlarmSetting();
        alarm.setUseMotion(true);
        alarm.setMotionSensitivity(9);
        // The timetable is edited as a copy and then installed with setSchedule, so the change
        // goes through the setter rather than through shared array state.
        boolean[][] week = alarm.getSchedule().getTimetableCopy();
        week[ScheduleDay.SUN][95] = true;
        alarm.setSchedule(new Schedule(week));
        FtpSettings ftp = params.getFtpSettings();
        ftp.setServer("ftp.example.test");
        ftp.setPort(2121);
        MailSettings mail = params.getMailSettings();
        mail.setServer("smtp.example.test");
        mail.setAuthUse(true);
        mail.setUsername("mailer");
        // The space checks that the password comes back unchanged after the round trip to the
        // camera.
        mail.setPassword("p w");
        mail.setReceiverByIndex("a@example.test", 0);
        params.getDateSettings().setTzName("America/New_York");
        params.getDateSettings().setUseNtp(false);
        params.getHeadSettings().setPreSet(2);
        params.getHeadSettings().setEnableLED(false);

        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.querySetAlarm(_hdl, d, alarm)));
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.querySetFtp(_hdl, d, ftp)));
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.querySetMail(_hdl, d, mail)));
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.querySetDate(_hdl, d, params.getDateSettings())));
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.querySetHead(_hdl, d, params.getHeadSettings())));

        // A fresh read, not the objects changed above, so each assertion checks what the camera
        // stored.
        ConnectionParamsResponse again = getParams(con);
        assertTrue(again.getAlarmSetting().getUseMotion());
        assertEquals(9, again.getAlarmSetting().getMotionSensitivity());
        // the last quarter of Sunday is the sign bit of its third word
        assertTrue(again.getAlarmSetting().getSchedule().getTimeTableByDay(ScheduleDay.SUN)[95]);
        assertEquals("ftp.example.test", again.getFtpSettings().getServer());
        assertEquals(2121, again.getFtpSettings().getPort());
        assertEquals("smtp.example.test", again.getMailSettings().getServer());
        assertEquals("p w", again.getMailSettings().getPassword());
        assertEquals("a@example.test", again.getMailSettings().getReceiverByIndex(0));
        assertEquals("America/New_York", again.getDateSettings().getTzName());
        assertFalse(again.getDateSettings().getUseNtp());
        assertEquals(2, again.getHeadSettings().getPreSet());
        assertFalse(again.getHeadSettings().getEnableLED());
    }

    @Test
    public void recorderListAndRecorderControl() {
        Connection con = produce(addManualCamera("Hall"));
        // The fixture starts with three recordings on a mounted card.
        RecorderList list = getRecorderList(con);
        assertTrue(list.getMounted());
        assertEquals(3, list.getFileList().size());
        assertEquals(1, list.getFileList().get(0).getCaptureType());
        assertNotNull(list.getFileList().get(0).getCaptureDate());

        // Starting and then stopping a recording turns it into one more file, so the count goes
        // from 3 to 4.
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.queryRecording(_hdl, d, true)));
        assertTrue(getStatus(con).isRecordingNow());
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.queryRecording(_hdl, d, false)));
        assertFalse(getStatus(con).isRecordingNow());
        assertEquals(4, getRecorderList(con).getFileList().size());

        // The name comes from the list read before recording; the new recording does not remove
        // it, so it still exists and deleting it brings the count back to 3.
        String first = list.getFileList().get(0).getFilename();
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.queryRecorderFileDelete(_hdl, d, first)));
        // Checked on the fixture's own list as well, not only through the connection.
        assertFalse(camera.getRecorderFiles().contains(first));
        assertEquals(3, getRecorderList(con).getFileList().size());

        // Wiping the card removes every file, including the one added by recording.
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.queryRecorderDeleteMemoryCard(_hdl, d)));
        assertTrue(getRecorderList(con).getFileList().isEmpty());
    }

    @Test
    public void snapshotDecodesToABitmap() {
        Connection con = produce(addManualCamera("Hall"));
        ConnectionSnapshotResponse snapshot = query(d -> con.querySnapshot(_hdl, d));
        assertEquals(ConnectionStatus.SUCCESSFUL, snapshot.getStatus());
        // The image resolution is left at the fixture's default here, which gives the full 640x480
        // snapshot.
        assertEquals(640, snapshot.getImage().getWidth());
        assertEquals(480, snapshot.getImage().getHeight());
    }

    @Test
    public void asfStreamFramesReachThePlayersView() throws Exception {
        Camera cam = addManualCamera("Hall");
        // with audio and, as a camera with audio disabled sends it, with video alone
        for (boolean audio : new boolean[] {true, false}) {
            camera.setAudio(audio);
            Connection con = produce(cam);
            RelativeLayout container = new RelativeLayout(RuntimeEnvironment.getApplication());
            PlayerBase player = PlayerFactory.createPlayer(RuntimeEnvironment.getApplication(), _hdl, container, con, cam, false);
            // PlayerFactory is expected to have put an ImageView as the container's first child,
            // and frames are drawn into it.
            ImageView view = (ImageView) container.getChildAt(0);
            player.play();
            try {
                waitFor(() -> view.getDrawable() != null);
                // resolution 8 of a new camera: the stand-in streams 320x240 JPEG frames
                assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            } finally {
                // Disposing in finally stops the player even when the wait fails, so it does not
                // keep running into the next pass.
                player.dispose();
            }
        }
    }

    @Test
    public void wrongCredentialsAfterAUserChange() {
        Connection con = produce(addManualCamera("Hall"));
        // The user list is replaced by owner/n3w with privilege 2, while this connection still
        // carries the old credentials.
        assertEquals(ConnectionStatus.SUCCESSFUL, status(d -> con.querySetUser(_hdl, new CameraUser("owner", "n3w", 2), d)));

        // the old password is refused now: check_user reports it, other pages answer 401
        assertEquals(ConnectionStatus.AUTHFAILED, status(d -> con.queryUser(_hdl, d)));
        // The page refused with 401 comes back as NORESPONSE, not as AUTHFAILED; only the user
        // check tells bad credentials apart.
        assertEquals(ConnectionStatus.NORESPONSE, getStatus(con).getStatus());

        // A second camera with the new credentials shows that the change took effect, and the user
        // check must then report the privilege 2 that was set.
        Camera renewed = addManualCamera("Hall");
        renewed.setAuthUsername("owner");
        renewed.setAuthPassword("n3w");
        Connection ok = produce(renewed);
        ConnectionCheckUserResponse user = query(d -> ok.queryUser(_hdl, d));
        assertEquals(ConnectionStatus.SUCCESSFUL, user.getStatus());
        assertEquals(2, user.getPri());
    }

    @Test
    public void unreachablePortGivesAConnectionThatReportsNoResponse() throws Exception {
        Camera c = addManualCamera("Gone");
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening on
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            c.setManualPort(free.getLocalPort());
        }
        // The factory still delivers a connection without an error; the failure only shows in the
        // replies to queries.
        Connection con = produce(c);
        assertFalse(con.getServerPpack());
        assertEquals(ConnectionStatus.NORESPONSE, getStatus(con).getStatus());
    }

    @Test
    public void dynamicDnsCameraIsLookedUpByNameUnderTheBrandedDomain() {
        String parent = RuntimeEnvironment.getApplication().getString(R.string.Branded_Ddns);
        // The cloud is seeded with the fixture's port and credentials under the name porch plus
        // the branded parent domain read from the resources, so resolving "porch" must lead back
        // to the fixture.
        FrontendCloud.seed("owner", "cloudpw", camera.getPort(), CAMERA_USER, CAMERA_PASSWORD, "porch." + parent);
        Camera c = addManualCamera("Porch");
        c.setMode(1);
        c.setDynamicDomain("porch");

        Connection con = produce(c);
        // The resolved address must be loopback with the fixture's port, which shows the name was
        // looked up and not used literally.
        assertEquals("127.0.0.1:" + camera.getPort(), con.getServerAddress());
        assertEquals(ConnectionStatus.SUCCESSFUL, getStatus(con).getStatus());
    }

    @Test
    public void cloudCameraIsReachedWithATicketFromTheRedirector() {
        // seed returns the endpoint that identifies the seeded camera, and the redirector gets the
        // same cloud credentials that were seeded.
        String endpoint = FrontendCloud.seed("owner", "cloudpw", camera.getPort(), CAMERA_USER, CAMERA_PASSWORD, "porch.ddns.test");
        app().getMcRedirector().setCredentials("owner", "cloudpw");
        // A bare Camera with no manual address or camera credentials, so only the cloud path can
        // reach the fixture.
        Camera c = new Camera();
        c.setMode(2);
        c.setMegraCloudEndpoint(endpoint);

        Connection con = produce(c);
        // The connection carries an access ticket instead of a username. The params query that
        // follows needs admin rights, so its success shows that the ticket was accepted.
        assertNull(con.getUsername());
        assertNotNull(con.getAccessTicket());
        assertEquals(ConnectionStatus.SUCCESSFUL, getParams(con).getStatus());
    }
}
