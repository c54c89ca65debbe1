/*
 * Tests the live tab of the camera screen. open starts TabViewActivity with the camera's index in
 * the model and takes out its live tab, and the tests then drive that tab with synthetic touch
 * events. Each effect is awaited by polling, either on the views or on values the test camera
 * reports: the ptz head position, recording state, received sound bytes and settings such as
 * feature_hd or mounted. Streaming, control requests and saving finish off the test thread, so
 * almost every check follows a waitFor. Every test must call open first, because the helpers and
 * the @After hook use the fields it sets.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zentaro.ipcviewer.common.TabHostShadows.tab;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live view of a camera as the camera screen (TabViewActivity) opens it in its live tab: the
 * stream, sound, talk, pan/tilt, snapshot, SD recording and the error panel, against the camera
 * stand-in (and the GStreamer stand-in for HD cameras).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewActivityTest extends AppTestSupport {

	private TabViewActivity tabs;
	private ActivityController<TabViewActivity> controller;
	private LiveViewActivity live;

	/**
	 * controller is null when open was never called or when a test has already paused and cleared
	 * it, so the screen is never paused twice.
	 */
	@After
	public void closeLiveView() {
		// pausing the camera screen pauses its live tab, which disposes the player, so no stream outlives the test
		if (controller != null)
			controller.pause();
	}

	private LiveViewActivity open(Camera c) {
		// RECORD_AUDIO is granted before the screen is built, so the microphone button works
		// without a permission prompt.
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The screen receives the camera's position in the model's list, so the camera must
		// already have been added there. indexOf would give -1 otherwise.
		Intent intent = new Intent(app(), TabViewActivity.class).putExtra("c", app().getModel().getCameras().indexOf(c));
		controller = Robolectric.buildActivity(TabViewActivity.class, intent).setup();
		tabs = controller.get();
		live = tab(tabs, "live_tab");
		return live;
	}

	private Bitmap frame() {
		// Returns the first child's bitmap only when that child is an ImageView with a drawable.
		// It is null before the first frame and while the child is another kind of view, such as
		// the GStreamer surface of an HD camera.
		View view = ((ViewGroup) live.findViewById(R.id.liveViewContainer)).getChildAt(0);
		return (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
				? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
	}

	private View view(int id) {
		return live.findViewById(id);
	}

	private String toast() {
		return ((TextView) view(R.id.btnToast)).getText().toString();
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both the current uptime, and the meta state is 0. Each call
		// makes a single event at view-local coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private void tap(int id) {
		// A DOWN and an UP at (5, 5), inside the view, count as a click and are also seen by touch
		// listeners that act on press and release.
		touch(view(id), MotionEvent.ACTION_DOWN, 5, 5);
		touch(view(id), MotionEvent.ACTION_UP, 5, 5);
	}

	private static void idle(long ms) {
		// Converts milliseconds to a nanoTime deadline, for example 300 ms to 300,000,000 ns, and
		// polls through waitFor until it has passed.
		long end = System.nanoTime() + ms * 1_000_000;
		waitFor(() -> System.nanoTime() > end);
	}

	private int head(String axis) {
		// Parses ptz_pan or ptz_tilt from the test camera. A missing or non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(camera.getValue("ptz_" + axis));
	}

	/** Holds an arrow until the head has moved that way, then lets go (which stops it). */
	private void press(int arrow, String axis, int sign) {
		int before = head(axis);
		touch(view(arrow), MotionEvent.ACTION_DOWN, 5, 5);
		// sign -1 waits for the value to fall below its start and +1 for it to rise, so the arrow
		// is released only once motion in that direction is visible.
		waitFor(() -> Integer.signum(head(axis) - before) == sign);
		touch(view(arrow), MotionEvent.ACTION_UP, 5, 5);
	}

	/** Waits until the head position ("pan/tilt") stays the same over 300 ms and returns it. */
	private String headAtRest() {
		// A one-element array lets the lambda keep the previous reading from one poll to the next.
		String[] still = new String[1];
		// Each poll compares the current reading with the previous one and then waits 300 ms. The
		// first poll never matches because still[0] starts out null, so at least two readings 300
		// ms apart must agree.
		waitFor(() -> {
			String now = head("pan") + "/" + head("tilt");
			boolean same = now.equals(still[0]);
			still[0] = now;
			idle(300);
			return same;
		});
		return still[0];
	}

	private void preset(int button, int slot) {
		// The tap opens a list dialog of slots, and clickOnItem picks one by position, so slot 0
		// is the first entry.
		tap(button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(slot);
	}

	@Test
	public void watchLiveViewShowsTheCameraStream() {
		open(addManualCamera("Hall"));

		waitFor(() -> frame() != null);
		Bitmap first = frame();
		assertEquals(320, first.getWidth());
		// The comparison is by identity: a different Bitmap object shows that frames keep arriving
		// after the first.
		waitFor(() -> frame() != first);
		assertEquals(View.VISIBLE, view(R.id.controlMenu).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.buttonRecord).getVisibility());
		assertEquals(View.GONE, view(R.id.errorContainer).getVisibility());
		assertEquals("Hall", ((TextView) tabs.findViewById(R.id.toolbar_title)).getText().toString());

		// fullscreen hides the controls and the camera screen's tab bar, and comes back
		tap(R.id.buttonFullscreen);
		assertEquals(View.GONE, view(R.id.controlMenu).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(android.R.id.tabs).getVisibility());
		tap(R.id.buttonFullscreenOff);
		assertEquals(View.VISIBLE, view(R.id.controlMenu).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(android.R.id.tabs).getVisibility());
	}

	@Test
	public void hdCameraPlaysThroughGStreamer() {
		// feature_hd set to 1 makes the tab play through GStreamerSurfaceView, and feature_record
		// set to 0 is what hides the record button checked below.
		camera.setValue("feature_hd", "1");
		camera.setValue("feature_record", "0");
		open(addManualCamera("Garden"));

		// The player is created asynchronously, so its private field is polled before it is read.
		waitFor(() -> ReflectionHelpers.getField(live, "_player") != null);
		Object player = ReflectionHelpers.getField(live, "_player");
		ViewGroup container = (ViewGroup) view(R.id.liveViewContainer);
		assertTrue(container.getChildAt(0) instanceof GStreamerSurfaceView);
		String url = ReflectionHelpers.getField(player, "_url");
		assertTrue(url, url.startsWith("http://127.0.0.1:" + camera.getPort() + "/videostream.flv?"));
		assertTrue(url, url.contains("user=admin") && url.contains("pwd=secret"));
		// A non-zero native_custom_data shows the native side of the player was set up. After the
		// pause it must be back to 0 and the container empty.
		assertTrue((long) ReflectionHelpers.getField(player, "native_custom_data") != 0);
		assertEquals(View.GONE, view(R.id.buttonRecord).getVisibility());

		controller.pause();
		// Cleared so the @After hook does not pause the screen a second time.
		controller = null;
		assertEquals(0, container.getChildCount());
		assertEquals(0L, (long) ReflectionHelpers.getField(player, "native_custom_data"));
	}

	@Test
	public void listenSwitchesTheCameraSoundOnAndOff() {
		// A copy-on-write list, because the audio listener adds from the playback side while the
		// test reads and clears the list.
		List<AudioFormat> heard = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.add(format));
		open(addManualCamera("Hall"));
		waitFor(() -> frame() != null);
		// Half a second of stream with sound still off must produce no audio at all.
		idle(500);
		assertTrue(heard.isEmpty());

		tap(R.id.buttonSound);
		assertEquals(Branding.getString(R.string.StreamLive_Toast_AudioOn), toast());
		waitFor(() -> !heard.isEmpty());
		// The camera sound is played as 8 kHz, 8-bit, mono PCM.
		assertEquals(8000, heard.get(0).getSampleRate());
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, heard.get(0).getEncoding());
		assertEquals(1, heard.get(0).getChannelCount());

		tap(R.id.buttonSound);
		assertEquals(Branding.getString(R.string.StreamLive_Toast_AudioOff), toast());
		heard.clear();
		idle(500);
		assertTrue(heard.isEmpty());
	}

	@Test
	public void talkSendsTheMicrophoneToTheCameraAndMutesTheSound() {
		List<AudioFormat> heard = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.add(format));
		open(addManualCamera("Hall"));
		waitFor(() -> frame() != null);
		tap(R.id.buttonSound);
		waitFor(() -> !heard.isEmpty());

		tap(R.id.buttonMic);
		assertEquals(Branding.getString(R.string.StreamLive_Toast_MicrophoneOn), toast());
		heard.clear();
		// one play_sound.cgi request of 8-bit samples per 2 s of microphone audio
		waitFor(() -> !camera.getValue("play_sound_bytes").equals("0"));
		// 8000 samples per second, times 1 byte, times 2 seconds, is 16000 bytes per request, so
		// the running total the camera reports is a multiple of 16000.
		assertEquals(0, Long.parseLong(camera.getValue("play_sound_bytes")) % 16000);
		// The list was cleared when talking began, so this shows playback of the camera sound
		// stops while the microphone is on.
		assertTrue(heard.isEmpty());

		tap(R.id.buttonMic);
		assertEquals(Branding.getString(R.string.StreamLive_Toast_MicrophoneOff), toast());
	}

	@Test
	public void panTiltEachWayAndPresets() {
		open(addManualCamera("Hall"));
		waitFor(() -> frame() != null);

		tap(R.id.buttonArrowControl);
		assertEquals(View.VISIBLE, view(R.id.arrowControlView).getVisibility());
		assertEquals(Branding.getString(R.string.StreamLive_Toast_ControlHeadOn), toast());
		// Up lowers tilt and down raises it. Left lowers pan and right raises it.
		press(R.id.arrowUp, "tilt", -1);
		press(R.id.arrowDown, "tilt", 1);
		press(R.id.arrowLeft, "pan", -1);
		press(R.id.arrowRight, "pan", 1);

		// once the head stands still, save it as position 1, move away and go back to it
		String still = headAtRest();
		preset(R.id.savepos, 0);
		// Gives the save request time to reach the camera before the head moves away.
		idle(300);
		press(R.id.arrowUp, "tilt", -1);
		preset(R.id.loadpos, 0);
		// The position is compared as the same "pan/tilt" string that headAtRest returned, so both
		// axes must be back.
		waitFor(() -> still.equals(head("pan") + "/" + head("tilt")));

		// without the arrows a drag on the picture pans: dragged to the right, the head turns left
		tap(R.id.buttonArrowControl);
		// The second tap turns arrow mode off. The arrows become INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, view(R.id.arrowControlView).getVisibility());
		int pan = head("pan");
		View picture = view(R.id.liveViewContainer);
		touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
		// A drag of +100 px along x. The head pan must fall, the opposite way to the drag.
		touch(picture, MotionEvent.ACTION_MOVE, 200, 100);
		waitFor(() -> head("pan") < pan);
	}

	@Test
	public void aCancelledArrowPressStopsTheHeadLikeARelease() {
		open(addManualCamera("Hall"));
		waitFor(() -> frame() != null);
		tap(R.id.buttonArrowControl);

		int before = head("pan");
		touch(view(R.id.arrowRight), MotionEvent.ACTION_DOWN, 5, 5);
		waitFor(() -> head("pan") > before);
		touch(view(R.id.arrowRight), MotionEvent.ACTION_CANCEL, 5, 5);
		// without the stop the head would run on to its end at 100
		String rest = headAtRest();
		// Pan was still rising when the cancel was sent, so staying below 100 shows the cancel
		// stopped the head.
		assertTrue(rest, head("pan") < 100);
	}

	@Test
	public void snapshotIsSavedToThePicturesFolderWithTheShutterSound() throws Exception {
		// Without this permission the snapshot could not be written to the public DCIM folder.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Every media source is given a 60 s duration, so the shutter sound is still playing when
		// isPlaying is checked at the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		open(addManualCamera("Porch"));
		waitFor(() -> frame() != null);

		tap(R.id.buttonPhoto);
		assertEquals(Branding.getString(R.string.StreamLive_Toast_Snapshot), toast());
		// The snapshot is expected in a subfolder of DCIM named after the app's title string.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				Branding.getString(R.string.Startup_Title));
		waitFor(() -> folder.exists() && jpegs(folder).size() == 1);
		File saved = jpegs(folder).get(0);
		assertTrue(saved.getName(), saved.getName().startsWith("Porch_"));
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
		// The most recent broadcast must be the media scanner request for exactly the saved file.
		Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(live, "_mPlayer")).isPlaying());
	}

	private static List<File> jpegs(File folder) {
		try {
			// Walks the folder recursively, so JPEG files in subfolders count too.
			return Files.walk(folder.toPath()).map(p -> p.toFile()).filter(f -> f.getName().endsWith(".jpg")).collect(Collectors.toList());
		} catch (java.io.IOException e) {
			// An IOException is rethrown as an AssertionError, so it fails the test from inside
			// the waitFor lambda.
			throw new AssertionError(e);
		}
	}

	@Test
	public void recordingStartsAndStopsAndAFailedCommandKeepsTheState() {
		// The camera reports that it is already recording before the screen opens, so the record
		// button starts in the on state.
		camera.setValue("status_record", "1");
		open(addManualCamera("Hall"));
		waitFor(() -> frame() != null);

		// the camera already records: the first tap stops it
		tap(R.id.buttonRecord);
		waitFor(() -> !camera.isRecording());
		waitFor(() -> toast().equals(Branding.getString(R.string.StreamLive_Toast_RecordOff)));

		// without a memory card the camera refuses: an error, and the state stays off
		camera.setValue("mounted", "0");
		tap(R.id.buttonRecord);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(Branding.getString(R.string.Stream_Error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(camera.isRecording());

		camera.setValue("mounted", "1");
		tap(R.id.buttonRecord);
		waitFor(() -> camera.isRecording());
		waitFor(() -> toast().equals(Branding.getString(R.string.StreamLive_Toast_RecordOn)));
	}

	@Test
	public void streamThatFailsShowsTheError() {
		Camera yard = addManualCamera("Yard");
		// A wrong password makes the stream fail, and the error panel takes the place of both the
		// picture and the controls.
		yard.setAuthPassword("wrong");
		open(yard);

		waitFor(() -> view(R.id.errorContainer).getVisibility() == View.VISIBLE);
		assertEquals("Yard", ((TextView) view(R.id.errorCameraName)).getText().toString());
		assertEquals(Branding.getString(R.string.Stream_Error), ((TextView) view(R.id.errorDetails)).getText().toString());
		assertEquals(View.GONE, view(R.id.controlMenu).getVisibility());
		assertEquals(View.GONE, view(R.id.liveViewContainer).getVisibility());
	}
}
