/*
 * Tests one camera's event list and cloud timeline in TabViewActivity, with the JVM's default zone
 * shifted so local time is about noon. The cloud's 24 seeded hours then split into 12 today and 12
 * yesterday. cloudCamera seeds the account, logs the app in and appends a mode 2 camera. openTab
 * always opens camera index 0 and picks a tab by index; these tests use 1 for events and 2 for the
 * timeline. The tests read the list and what the seek bar draws, follow started intents to the
 * player or the space view, and query the cloud recorder to check deletes and exports.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.EventFile;
import com.zentaro.megracloud.RecorderCompilationItem;
import com.zentaro.megracloud.RecorderProducerItem;
import com.zentaro.megracloud.jni.FrontendCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events and the cloud timeline of one camera, through the tabs of TabViewActivity: the camera
 * stand-in holds three recordings of today on its card, the cloud stand-in the last 24 hours of
 * recordings with an event and a snapshot ten minutes into each hour.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTimelineTest extends AppTestSupport {

    /**
     * Account seeded into the cloud by cloudCamera and set on the model and the redirector.
     */
    private static final String USER = "user@example.test";
    private static final String PASSWORD = "pw";
    private TimeZone _zone;

    /** A device zone where it is 12:00 now, so today holds the seeded last 12 hours and yesterday the 12 before. */
    @Before
    @Override
    public void startCamera() throws Exception {
        _zone = TimeZone.getDefault();
        // Minute of the current UTC day, 0 to 1439. The next line gives the minutes to add to
        // reach 12:00. For example, 15:30 UTC gives minute 930 and offset (720 - 930 + 1440) %
        // 1440 = 1230.
        long minute = System.currentTimeMillis() / 60000 % 1440;
        long offset = (720 - minute + 1440) % 1440;
        // Folds the offset into -719..720 so the zone stays within 12 hours of UTC; 1230 becomes
        // -210.
        if (offset > 720) offset -= 1440;
        // Builds a custom zone id from the sign, hours and minutes, e.g. -210 gives "GMT-03:30",
        // where 15:30 UTC is 12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        // The zone is set before super.startCamera runs, so whatever it starts already sees the
        // shifted zone.
        super.startCamera();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(_zone);
    }

    /** A cloud camera of the logged in account, with the seeded recorder, as the camera list syncs it. */
    private String cloudCamera() {
        // Seeds the account with a camera on the test camera's port. The credentials go to the
        // model and the redirector before the camera is appended and the model applied.
        String endpoint = FrontendCloud.seed(USER, PASSWORD, camera.getPort(), CAMERA_USER, CAMERA_PASSWORD, "camera.example.test");
        app().getModel().setMegraCloudUsername(USER);
        app().getModel().setMegraCloudPassword(PASSWORD);
        app().getMcRedirector().setCredentials(USER, PASSWORD);
        Camera c = new Camera();
        c.setName("Cloud");
        c.setMode(2);
        c.setMegraCloudEndpoint(endpoint);
        c.setMegraCloudClass("IPC01");
        app().getModel().getCameras().add(c);
        app().setModel();
        return endpoint;
    }

    /** Opens the camera's tabs as the camera list does and taps the tab with the index. */
    private TabViewActivity openTab(int index) {
        // Extra "c" is the camera index, always 0 here. In
        // manualCameraOfLoggedInUserListsOnlyItsCard the manual camera is added first, so it is
        // the one opened.
        TabViewActivity tab = Robolectric.buildActivity(TabViewActivity.class, new Intent(app(), TabViewActivity.class).putExtra("c", 0)).setup().get();
        ((TabWidget) tab.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
        return tab;
    }

    private static View content(TabViewActivity tab) {
        // Returns the view of the tab that openTab just selected.
        return ((TabHost) tab.findViewById(android.R.id.tabhost)).getCurrentView();
    }

    /** The event list of the tabs once the camera's 3 files and the cloud's 12 events of today are in. */
    private static ListView events(TabViewActivity tab) {
        ListView list = content(tab).findViewById(R.id.eventList);
        waitFor(() -> list.getCount() == 15);
        return list;
    }

    private static EventFile event(ListView list, int position) {
        return (EventFile) list.getItemAtPosition(position);
    }

    /** Runs a cloud call and waits for its answer. */
    @SuppressWarnings("unchecked")
    private static <T> T cloud(Consumer<Consumer<T>> call) {
        // A one-element array carries the answer out of the callback. A null answer keeps the wait
        // going, which is why cameraWithoutRecorderShowsSpaceView passes "" + error, making even a
        // null error the string "null".
        Object[] answer = new Object[1];
        call.accept(value -> answer[0] = value);
        waitFor(() -> answer[0] != null);
        return (T) answer[0];
    }

    @Test
    public void listsSdAndCloudEventsNewestFirst() {
        cloudCamera();
        // Snapshots over a mobile connection are allowed before the tab opens; the test then waits
        // for the newest row's snapshot to load.
        app().getModel().getGlobalSettings().setSnapshotWithMobileConnection(true);
        ListView list = events(openTab(1));

        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each capture date must be strictly after the next one, so the list is newest first
            // with no ties. The card files, in list order, must equal the camera's recorder files
            // reversed.
            if (i > 0) assertTrue(event(list, i - 1).getCaptureDate().after(event(list, i).getCaptureDate()));
            if (!event(list, i).isCloudFile()) files.add(event(list, i).getFilename());
        }
        ArrayList<String> onCard = new ArrayList<>(camera.getRecorderFiles());
        Collections.reverse(onCard);
        assertEquals(onCard, files);
        // the newest is the cloud's motion event of 11:10, its row with the snapshot from the cloud
        View row = list.getChildAt(0);
        assertEquals(app().getString(R.string.Stream_EventTypeMotion), ((TextView) row.findViewById(R.id.eventElementTextCaptureType)).getText().toString());
        assertEquals(event(list, 0).getCaptureDateFormatted(), ((TextView) row.findViewById(R.id.eventElementTextDate)).getText().toString());
        ImageView snapshot = row.findViewById(R.id.eventSnapshotImage);
        waitFor(() -> snapshot.getDrawable() != null && shadowOf(snapshot.getDrawable()).getCreatedFromResId() != R.drawable.widgetnocam);
    }

    @Test
    public void playsSdAndCloudEvent() throws Exception {
        cloudCamera();
        ListView list = events(openTab(1));

        // Position 3 is expected to be a card file and position 0 a cloud event; both are played
        // in turn.
        EventFile file = event(list, 3);
        assertFalse(file.isCloudFile());
        // performItemClick with a null view and an id equal to the position, as the list's
        // listener receives it.
        list.performItemClick(null, 3, 3);
        Intent play = startedActivity(EventPlayerActivity.class);
        assertFalse(play.getBooleanExtra("isCloudUrl", true));
        assertEquals(file.getCaptureDateFormatted(), play.getStringExtra("eventHeaderText"));
        // Opening the eventURL directly must give HTTP 200, so the URL passed to the player is one
        // the camera serves.
        HttpURLConnection stream = (HttpURLConnection) new URL(play.getStringExtra("eventURL")).openConnection();
        assertEquals(200, stream.getResponseCode());
        assertTrue(play.getStringExtra("eventURL").contains("get_recorder_stream.cgi?") && play.getStringExtra("eventURL").contains("file=" + file.getFilename()));
        assertPlays(play);

        EventFile cloudEvent = event(list, 0);
        list.performItemClick(null, 0, 0);
        play = startedActivity(EventPlayerActivity.class);
        assertTrue(play.getBooleanExtra("isCloudUrl", false));
        // A cloud event's URL carries start= set to its capture time in epoch seconds, followed by
        // "&".
        assertTrue(play.getStringExtra("eventURL").contains("start=" + cloudEvent.getCaptureDate().getTime() / 1000 + "&"));
        assertPlays(play);
    }

    /** The next start of the screen (permission requests and others in between are passed over). */
    private static Intent startedActivity(Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        // Each poll takes one started intent from the application and drops it if it is for
        // another screen. Those intents are lost to later calls.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null && started[0].getComponent().getClassName().equals(screen.getName()));
        return started[0];
    }

    /** The event player started with the intent reaches playing: its button offers to stop. */
    private static void assertPlays(Intent play) {
        EventPlayerActivity player = Robolectric.buildActivity(EventPlayerActivity.class, play).setup().get();
        ImageButton button = player.findViewById(R.id.eventButton);
        // The window system hands the player's view its surface (Robolectric does not).
        SurfaceView surface = (SurfaceView) ((ViewGroup) player.findViewById(R.id.eventPlayerContainer)).getChildAt(0);
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
        // Playing is read from the button: it has to show the timestopbutton drawable.
        waitFor(() -> button.getDrawable() != null && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.timestopbutton);
    }

    @Test
    public void deletesSelectedEventsFromCameraAndCloud() {
        cloudCamera();
        TabViewActivity tab = openTab(1);
        ListView list = events(tab);
        EventFile cloudEvent = event(list, 0);
        EventFile file = event(list, 3);

        // The delete menu item starts selection. Row 0 (a cloud event) and row 3 (a card file) are
        // ticked, the selection is confirmed, and the dialog's negative button is then clicked.
        shadowOf(tab).clickMenuItem(R.id.mnuTabbarDelete);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 3);
        shadowOf(tab).clickMenuItem(R.id.mnuTabbarConfirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The wait ends once the card file is gone from the camera and the list has 15 - 2 = 13
        // rows. The loop checks that neither deleted event is still listed.
        waitFor(() -> !camera.getRecorderFiles().contains(file.getFilename()) && list.getCount() == 13);
        for (int i = 0; i < list.getCount(); i++) {
            assertNotEquals(cloudEvent.getCaptureDate(), event(list, i).getCaptureDate());
            assertNotEquals(file.getFilename(), event(list, i).getFilename());
        }
        assertEquals(2, camera.getRecorderFiles().size());
    }

    @Test
    public void exportsSelectedCloudEvents() {
        cloudCamera();
        TabViewActivity tab = openTab(1);
        ListView list = events(tab);
        // Capture times of the two newest rows, in epoch seconds, for checking the compilation's
        // span.
        long newest = event(list, 0).getCaptureDate().getTime() / 1000;
        long older = event(list, 1).getCaptureDate().getTime() / 1000;

        shadowOf(tab).clickMenuItem(R.id.mnuTabbarDownload);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // Row 3 is ticked too, yet the assertions below expect one compilation whose span depends
        // only on rows 0 and 1.
        list.performItemClick(null, 3, 3);
        shadowOf(tab).clickMenuItem(R.id.mnuTabbarConfirm);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Morning");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // done: the tabs leave the selection mode
        waitFor(() -> list.getChildAt(0).findViewById(R.id.eventCheck).getVisibility() == View.GONE);

        Handler main = new Handler(Looper.getMainLooper());
        // The compilation is read from the first producer. It must run from older - 5 to newest +
        // 60, e.g. rows at 1000 and 400 give 395..1060, and its UTC offset in seconds must match
        // the shifted zone, e.g. -12600 for GMT-03:30.
        ArrayList<RecorderProducerItem> producers = cloud(done -> app().getMcRecorder().producerGet(null, null, main, (error, items) -> done.accept(items)));
        ArrayList<RecorderCompilationItem> compilations = cloud(done -> app().getMcRecorder().compilationGet(producers.get(0).getHandle(), main, (error, items) -> done.accept(items)));
        assertEquals(1, compilations.size());
        assertEquals("Morning", compilations.get(0).getName());
        assertEquals(older - 5, compilations.get(0).getDateStart());
        assertEquals(newest + 60, compilations.get(0).getDateEnd());
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000, compilations.get(0).getUtcOffset());
    }

    /** x of each time label the seek bar draws now, and of the play cursor (the line it draws from the top). */
    private static Map<String, Float> drawn(View seekBar) {
        // createBitmap throws if the seek bar has zero width or height, so the bar must be laid
        // out first. ShadowLegacyCanvas records every text and line drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(seekBar.getWidth(), seekBar.getHeight(), Bitmap.Config.ARGB_8888));
        seekBar.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        Map<String, Float> x = new HashMap<>();
        // A later label with the same text overwrites an earlier one. "cursor" ends up as the x of
        // the last line whose startY is 0.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) x.put(drawn.getDrawnTextEvent(i).text, drawn.getDrawnTextEvent(i).x);
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) if (drawn.getDrawnLine(i).startY == 0) x.put("cursor", drawn.getDrawnLine(i).startX);
        return x;
    }

    private static boolean bold(View dayOrButton) {
        // Takes a day cell, whose dateText child is read, or a TextView button directly. A null
        // typeface, or any style other than exactly BOLD, counts as not bold.
        TextView text = dayOrButton instanceof TextView ? (TextView) dayOrButton : dayOrButton.findViewById(R.id.dateText);
        return text.getTypeface() != null && text.getTypeface().getStyle() == Typeface.BOLD;
    }

    /** Sets the play cursor through the button's date and time dialog: today at the time. */
    private static void chooseTime(View timeline, int hour, int minute) {
        timeline.findViewById(R.id.timelineSetCursor).performClick();
        View picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Calendar uses the shifted default zone, so "today" agrees with the app's today.
        // Calendar.MONTH is 0-based, as updateDate expects.
        Calendar today = Calendar.getInstance();
        ((DatePicker) picker.findViewById(R.id.date_time_picker_date)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.date_time_picker_time)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.date_time_picker_time)).setMinute(minute);
        // The dialog's button applies the chosen date and time as the new cursor.
        picker.findViewById(R.id.date_time_picker_button).performClick();
    }

    @Test
    public void timelineShowsTheDaysThumbnailsZoomsAndPlaysFromAChosenTime() {
        cloudCamera();
        View timeline = content(openTab(2));
        LinearLayout days = timeline.findViewById(R.id.dateView);
        View seekBar = timeline.findViewById(R.id.playerSeekBar);
        View video = timeline.findViewById(R.id.timelineVideoContainer);
        LinearLayout thumbnails = timeline.findViewById(R.id.snapshotLinearLayout);

        // yesterday and today, today shown and its last recording (11:00 to 11:50) playing from its start
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        assertEquals(2, days.getChildCount());
        assertEquals(new SimpleDateFormat("dd.MM.").format(new Date()), ((TextView) days.getChildAt(1).findViewById(R.id.dateText)).getText().toString());
        assertTrue(bold(days.getChildAt(1)) && !bold(days.getChildAt(0)));
        // The cursor line must be within 6 px of the x of the "11:00" label.
        assertEquals(drawn(seekBar).get("11:00"), drawn(seekBar).get("cursor"), 6);

        // 05:40 lies between the snapshots of 05:10 and 06:10: they are offered, loaded from the camera
        chooseTime(timeline, 5, 40);
        // Two thumbnails must appear and the second must have loaded. The video stays hidden while
        // they are offered; tapping the first one shows the video again and clears them.
        waitFor(() -> thumbnails.getChildCount() == 2 && shadowOf(((ImageView) thumbnails.getChildAt(1).findViewById(R.id.snapshotView)).getDrawable()).getCreatedFromResId() != R.drawable.widgetnocam);
        assertTrue(((TextView) thumbnails.getChildAt(0).findViewById(R.id.snapshotDate)).getText().toString().startsWith("5:10"));
        assertTrue(((TextView) thumbnails.getChildAt(1).findViewById(R.id.snapshotDate)).getText().toString().startsWith("6:10"));
        assertEquals(View.INVISIBLE, video.getVisibility());
        thumbnails.getChildAt(0).findViewById(R.id.snapshotView).performClick();
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        assertEquals(0, thumbnails.getChildCount());

        // the other day
        days.getChildAt(0).performClick();
        assertTrue(bold(days.getChildAt(0)) && !bold(days.getChildAt(1)));
        // On yesterday, the "00:00" label is drawn at x 5, within 1 px.
        assertEquals(5f, drawn(seekBar).get("00:00"), 1);

        // minute view: at 08:30 no snapshot is near, the recording plays from there
        timeline.findViewById(R.id.changeToMinute).performClick();
        assertTrue(bold(timeline.findViewById(R.id.changeToMinute)) && !bold(timeline.findViewById(R.id.changeToHour)));
        chooseTime(timeline, 8, 30);
        assertEquals(View.INVISIBLE, video.getVisibility());
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        Map<String, Float> x = drawn(seekBar);
        // In the minute view, labels step down to single minutes such as "08:35". The cursor must
        // sit 5 px left of the "08:30" label, within 2 px.
        assertTrue(x.containsKey("08:35"));
        assertEquals(x.get("08:30") - 5, x.get("cursor"), 2);
        assertEquals(0, thumbnails.getChildCount());
    }

    @Test
    public void eventTabWithoutCloudListsTheCardAndWithNeitherShowsSpaceView() {
        addManualCamera("Hall");
        View events = content(openTab(1));
        ListView list = events.findViewById(R.id.eventList);
        // A manual camera with no cloud login lists only its 3 card files. The loading bar and the
        // eventText message are hidden.
        waitFor(() -> list.getCount() == 3 && events.findViewById(R.id.eventLoadingBar).getVisibility() == View.GONE);
        for (int i = 0; i < 3; i++) assertFalse(event(list, i).isCloudFile());
        assertEquals(View.INVISIBLE, events.findViewById(R.id.eventText).getVisibility());

        // With "mounted" set to "0", opening the events tab starts SpaceviewActivity for camera 0
        // instead.
        camera.setValue("mounted", "0");
        openTab(1);
        assertEquals(0, startedActivity(SpaceviewActivity.class).getIntExtra("c", -1));
    }

    @Test
    public void manualCameraOfLoggedInUserListsOnlyItsCard() {
        // The manual camera is index 0 and the cloud camera index 1. openTab opens index 0, so
        // only its card files must be listed, newest first, even though the user is logged in.
        addManualCamera("Hall");
        cloudCamera();
        View events = content(openTab(1));
        ListView list = events.findViewById(R.id.eventList);
        waitFor(() -> list.getCount() > 0 && events.findViewById(R.id.eventLoadingBar).getVisibility() == View.GONE);

        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) files.add(event(list, i).getFilename());
        ArrayList<String> onCard = new ArrayList<>(camera.getRecorderFiles());
        Collections.reverse(onCard);
        assertEquals(onCard, files);
    }

    @Test
    public void cameraWithoutRecorderShowsSpaceView() {
        String endpoint = cloudCamera();
        // Removing the endpoint from the master tag group leaves the camera without a recorder.
        // Opening the timeline tab must then start SpaceviewActivity, and its "No" button must
        // return to camera 0's tabs and finish.
        app().getMcAccount().setCredentials(USER, PASSWORD);
        cloud(done -> app().getMcAccount().tagDelete(TimelineViewActivity.MASTER_TAG_GROUPNAME, endpoint, new Handler(Looper.getMainLooper()), error -> done.accept("" + error)));

        openTab(2);
        SpaceviewActivity space = Robolectric.buildActivity(SpaceviewActivity.class, startedActivity(SpaceviewActivity.class)).setup().get();
        assertEquals(R.drawable.spaceviewad_en, shadowOf(((ImageView) space.findViewById(R.id.imageViewAd)).getDrawable()).getCreatedFromResId());
        space.findViewById(R.id.uiButtonNo).performClick();
        assertEquals(0, startedActivity(TabViewActivity.class).getIntExtra("c", -1));
        assertTrue(space.isFinishing());
    }
}
