/*
 * Shows one camera's recorded video history as a scrollable timeline and plays the stretches the
 * user picks. On each resume it creates the player and runs a chain of asynchronous calls:
 * recorder login, account login, tag lookup, producer lookup and history range. Each step starts
 * only from the previous step's callback, and the chain ends by filling the seek bar with days,
 * showing an info text, or handing over to SpaceviewActivity. The seek bar then asks for stream
 * data through streamDataRequest and reports taps through onClickedStream, which leads either to
 * snapshot thumbnails or to an HLS playlist lookup that feeds the player. Player callbacks move
 * the seek-bar cursor and toggle the video container and the play button, with _producerHandle,
 * _lastClickedHLSUrl and _oldMillis carrying state between these steps.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.DateHelper;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.codec.PlayerFactory;
import com.zentaro.ipcviewer.common.codec.TimelineGStreamer;
import com.zentaro.ipcviewer.common.delegates.OnCompletionStreamDataRequest;
import com.zentaro.ipcviewer.common.delegates.OnCompletionStreamDataResponse;
import com.zentaro.ipcviewer.common.delegates.OnStreamListener;
import com.zentaro.ipcviewer.common.delegates.OnStreamUpdate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.ipcviewer.common.timeline.HorizontalDayView;
import com.zentaro.ipcviewer.common.timeline.HorizontalSnapShot;
import com.zentaro.ipcviewer.common.timeline.PlayerSeekBar;
import com.zentaro.ipcviewer.common.timeline.SeekBarDay;
import com.zentaro.ipcviewer.common.timeline.SeekBarSnapshotInfo;
import com.zentaro.ipcviewer.common.timeline.SnapshotImageView;
import com.zentaro.megracloud.AccountLoginCompletion;
import com.zentaro.megracloud.AccountTagGetCompletion;
import com.zentaro.megracloud.AccountTagItem;
import com.zentaro.megracloud.RecorderHistoryEventItem;
import com.zentaro.megracloud.RecorderHistoryGetCompletion;
import com.zentaro.megracloud.RecorderHistoryRangeCompletion;
import com.zentaro.megracloud.RecorderHistorySnapshotItem;
import com.zentaro.megracloud.RecorderHistoryStreamItem;
import com.zentaro.megracloud.RecorderLoginCompletion;
import com.zentaro.megracloud.RecorderLookupHlsPlaylistCompletion;
import com.zentaro.megracloud.RecorderProducerGetCompletion;
import com.zentaro.megracloud.RecorderProducerItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Timeline implementation. This class
 *     <ul><li>checks if a producer exists and searches for it.</li>
 *         <li>searches for integration tag, if no tag was found opens spaceview</li>
 *         <li>registers all necessary listeners</li>
 *         <li>starts a player</li>
 *    </ul>
 */
public class TimelineViewActivity extends BaseActivity
{

	// extra
    /** key for extra camera index **/
    public static final String EXTRA_CAMERAIDX              = "c";
    /** integration tag name  **/
    public static String MASTER_TAG_GROUPNAME               = "RedirectorRecorderMap";
    /** main visibility **/
    private static int VISIBLE_MAIN                         = 0;
    /** produce text visibility **/
    private static int VISIBLE_PRODUCER_TEXT                = 1;
    /** add recorder info **/
    private static int VISIBLE_PRODUCER_AD                  = 2;

	// member
    private int _cameraIndex;

	/** model **/
	private Model _model;

    /**
     * Created in onCreate on the main thread; passed as the handler argument to every recorder and
     * account call, and used to post the loading-bar timeout.
     */
    private Handler _hdl;
    /**
     * Set only when onCreate finds a valid camera, so onResume treats null as "onCreate finished
     * early" and does nothing.
     */
    private AppCompatActivity _context;
    /**
     * First producer returned for the camera's tag; reset to null when its history range turns out
     * empty.
     */
    private RecorderProducerItem _producer;
    /**
     * Handed to the TimelineGStreamer constructor each time a player is created.
     */
    private Handler _hdlGStreamer;


    // ui

    private PlayerSeekBar _playerSeekBar;
    /**
     * Hour and minute zoom toggles; changeButtonsToHour styles whichever one is active.
     */
    private TextView _hourButton;
    private TextView _minuteButton;

    /**
     * Snapshot thumbnail strip; while it holds thumbnails, a looked-up playlist is kept but not
     * started.
     */
    private HorizontalSnapShot _horizontalSnapshot;
    private HorizontalScrollView _snapshotScrollView;
    private LinearLayout _snapshotLinearLayout;

    /**
     * Scroll view and day view for the date strip, shared with the seek bar through setDateView.
     */
    private HorizontalScrollView _horizontalScrollView;
    private HorizontalDayView _horizontalDateView;


    // uiState
    private String _lastClickedHLSUrl;
    /** producer handle **/
    private String _producerHandle;

    /**
     * Text shown inside the producer container when the timeline cannot be displayed.
     */
    private TextView _infoText;
    private Camera _camera;

    /**
     * Shown by startLoadingBar(true) and hidden again automatically after ten seconds.
     */
    private ProgressBar _loadingIndicator;

    /**
     * showTimelineInfo makes exactly one of the main and producer containers visible;
     * _timelineContainer is also hidden on phones in landscape.
     */
    private RelativeLayout _timelineMainContainer;
    private RelativeLayout _timelineProducerContainer;
    private RelativeLayout _timelineContainer;

    /**
     * Hidden until the player reports forward progress while playing, so a stale frame is not
     * shown during loading.
     */
    private RelativeLayout _timelineVideoContainer;
    private ImageView _timelineSetCursor;

    /**
     * Null when GStreamer is unsupported, when construction threw, and between onPause and the
     * next onResume.
     */
    private TimelineGStreamer _timelineGStreamer;
    private ImageButton _uiPlayStateButton;
    /**
     * Set only from the player's state callbacks; decides whether the state button pauses or
     * plays, and whether a position update reveals the video.
     */
    private boolean _timelineIsPlaying;

    /** last reported player position **/
    private int _oldMillis = 0;
    private int _actualPlayState;

    /**
     * PLAYSTATE_PLAY shows the play icon (player paused); PLAYSTATE_PAUSE shows the stop icon
     * while playing.
     */
    private static int PLAYSTATE_PLAY = 1;
    private static int PLAYSTATE_PAUSE = 2;

    /**
     * Builds the views and wires every listener before any data arrives. If the camera index is
     * out of range, the activity finishes at once and leaves all view fields null; onResume's null
     * checks rely on that.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timeline_view);

        _model = ApplicationEx.getApplication().getModel();

        _hdl = new Handler();
        _hdlGStreamer = new Handler();
        _producer = null;

        // A missing extra yields 0 from getInt; with three cameras, index 3 fails the size check
        // and the activity finishes.
        _cameraIndex = getIntent().getExtras().getInt(EXTRA_CAMERAIDX);
        if ( _model.getCameras().size() == 0 || _cameraIndex >= _model.getCameras().size())
            finish();
        else
        {
            // _context is assigned only on this valid path, which makes it the readiness flag
            // checked in onResume.
            _camera = _model.getCameras().get(_cameraIndex);
            _context = this;

            _timelineMainContainer = (RelativeLayout)findViewById(R.id.timelineMainContainer);
            _timelineProducerContainer = (RelativeLayout)findViewById(R.id.timelineProducerContainer);

            _infoText = (TextView) findViewById(R.id.timeline_info);

            _uiPlayStateButton = (ImageButton)findViewById(R.id.timelineStateButton);
            _uiPlayStateButton.setOnClickListener(stateButtonClicked);

            _timelineSetCursor = (ImageView)findViewById(R.id.timelineSetCursor);
            _timelineSetCursor.setOnClickListener(onSetCursorClicked);

            _horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
            _horizontalScrollView.setHorizontalScrollBarEnabled(false);
            LinearLayout dateView = (LinearLayout)findViewById(R.id.dateView);
            _horizontalDateView = new HorizontalDayView(this,dateView,_horizontalScrollView);

            //build playerseekbar
            _playerSeekBar = (PlayerSeekBar)findViewById(R.id.playerSeekBar);
            // Listeners are registered now, but the seek bar has no days until getProducer's
            // history range call runs createDaysFromTo.
            _playerSeekBar.setDateView(_horizontalDateView);
            _playerSeekBar.setOnClickStreamListener(onClickedStream);
            _playerSeekBar.setOnCompletionStreamDataRequest(streamDataRequest);

            _hourButton = (TextView)findViewById(R.id.changeToHour);
            _hourButton.setOnClickListener(buttonClick);
            _minuteButton =(TextView) findViewById(R.id.changeToMinute);
            _minuteButton.setOnClickListener(buttonClick);

            // The hour button starts highlighted as the active zoom level.
            changeButtonsToHour( true );

            _loadingIndicator = (ProgressBar)findViewById(R.id.timelineLoadingBar);
            // Hides the indicator and cancels any pending auto-hide.
            startLoadingBar(false);

            _timelineVideoContainer = (RelativeLayout)findViewById(R.id.timelineVideoContainer);
            _timelineContainer = (RelativeLayout)findViewById(R.id.timeline_content);

            _snapshotScrollView = (HorizontalScrollView) findViewById(R.id.snapshotScrollView);
            _snapshotLinearLayout = (LinearLayout)findViewById(R.id.snapshotLinearLayout);
            // The tablet flag from isTablet is passed on so the strip can size itself for the
            // screen.
            _horizontalSnapshot = new HorizontalSnapShot(this,_snapshotLinearLayout,_snapshotScrollView,videoClicked,isTablet());

            // The info container is shown with empty text until the producer chain decides what to
            // display.
            showTimelineInfo(VISIBLE_PRODUCER_TEXT,"");
            setTimelineVideoContainerVisible(false);

        }
    }

    /**
     * Creates a fresh player on every resume, because onPause disposes it, and then restarts the
     * producer chain. When onCreate finished early, the nested null checks skip everything.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResume() {
        super.onResume();

        if ( _context != null )
            if ( _timelineMainContainer != null )
                if ( _timelineProducerContainer != null )

                    if ( !PlayerFactory.isGstreamerNotCompatible() )
                    {
                        try
                        {
                            // The player renders into _timelineVideoContainer and reports position
                            // and state through onUpdateTimeline.
                            _timelineGStreamer = new TimelineGStreamer(_context, _hdlGStreamer, _timelineVideoContainer );
                            _timelineGStreamer.setUpdateListener( onUpdateTimeline );
                            setTimelineVideoContainerVisible(false);
                        }
                        catch (Exception ex)
                        {
                            // A failed construction only reports the error; _timelineGStreamer
                            // stays null.
                            ErrorHelper.reportError(_context, R.string.Timeline_Error_Title, R.string.Status_Unknown, "");
                        }

                        // The producer lookup runs even when the player could not be created, so
                        // the timeline days can still load; playback paths then skip the missing
                        // player.
                        getProducer();
                    }
                    else
                        showTimelineInfo(VISIBLE_PRODUCER_TEXT,getString(R.string.Stream_NotSupported_Device));
    }

    /**
     * Pauses and disposes the player, then nulls the field, so clearVideoOutput and startPlayer
     * skip it until onResume builds a new one.
     */
    @Override
    public void onPause()  {
        super.onPause();

        if ( _timelineGStreamer != null )
        {
                _timelineGStreamer.pause();
                _timelineGStreamer.dispose();
                _timelineGStreamer = null;
        }
    }

    @Override
    protected void onDestroy() { super.onDestroy(); }

    /**
     * Phones in landscape hide the timeline controls and leave the video area; tablets keep them.
     * Portrait always shows them again, and other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            if ( !isTablet() )
                _timelineContainer.setVisibility(View.GONE);
        }
        else if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            _timelineContainer.setVisibility(View.VISIBLE);
        }
    }

    // shows info texts
    private void showTimelineInfo(int visible,String text)
    {
        // VISIBLE_PRODUCER_AD leaves for SpaceviewActivity and ignores text; VISIBLE_PRODUCER_TEXT
        // shows the info text; any other value, in practice VISIBLE_MAIN, shows the timeline.
        if ( visible == VISIBLE_PRODUCER_AD )
        {
            goAd();
        }
        else if ( visible == VISIBLE_PRODUCER_TEXT )
        {
            _timelineMainContainer.setVisibility(View.INVISIBLE);
            _timelineProducerContainer.setVisibility(View.VISIBLE);
            _infoText.setText(text);
            _infoText.setVisibility(View.VISIBLE);
        }
        else
        {
            _timelineMainContainer.setVisibility(View.VISIBLE);
            _timelineProducerContainer.setVisibility(View.INVISIBLE);
        }
    }

    // starts and stops loading indicator
    private void startLoadingBar(boolean start)
    {
        // Starting posts an auto-hide after 10000 ms. Stopping removes every pending auto-hide,
        // but a second start does not cancel the first: a start at 0 s and another at 4 s still
        // hide the bar at 10 s.
        if ( start )
        {
            _loadingIndicator.setVisibility(View.VISIBLE);
            _hdl.postDelayed(removeLoadingBarRunnable,10000);
        }
        else
        {
            _loadingIndicator.setVisibility(View.INVISIBLE);
            _hdl.removeCallbacks(removeLoadingBarRunnable);
        }
    }

    /**
     * Only hides the bar; it does not cancel requests that are still running.
     */
    private Runnable removeLoadingBarRunnable = new Runnable() {
        @Override
        public void run() {
            _loadingIndicator.setVisibility(View.INVISIBLE);
        }
    };

    // gets producer
    private void getProducer()
    {
        // Final copies so the nested callbacks can read the camera and credentials.
        final Camera fCam = _camera;
        final String fMegracloudUsername = _model.getMegraCloudUsername();
        final String fMegracloudPassword = _model.getMegraCloudPassword();

        // Without a username no cloud call is made and only the not-supported text appears.
        if (_model.getMegraCloudUsername() == null || _model.getMegraCloudUsername().length() == 0 ) {
            showTimelineInfoNotSupported();
        }
        else
        {
            // Each step below calls handleSaveError first. An error, or the activity no longer
            // being visible, stops the chain, and only the error path hides the loading bar.
            startLoadingBar(true);
            // login recorder
            ApplicationEx.getApplication().getMcRecorder().setCredentials(_model.getMegraCloudUsername(), _model.getMegraCloudPassword());
            ApplicationEx.getApplication().getMcRecorder().login(_hdl, new RecorderLoginCompletion()
            {
                @Override
                public void onLoginCompletion(String error) {
                    if (!handleSaveError(_context, R.string.Timeline_Error_Title, R.string.Timeline_Error, error, false))
                        return;

                    // account login
                    ApplicationEx.getApplication().getMcAccount().setCredentials(fMegracloudUsername, fMegracloudPassword);
                    ApplicationEx.getApplication().getMcAccount().login(_hdl, new AccountLoginCompletion() {
                        @Override
                        public void onLoginCompletion(String error) {
                            if (!handleSaveError(_context, R.string.Timeline_Error_Title, R.string.Timeline_Error, error, false))
                                return;

                            // get integration tag
                            ApplicationEx.getApplication().getMcAccount().tagGet(MASTER_TAG_GROUPNAME, fCam.getMegraCloudEndpoint(), _hdl, new AccountTagGetCompletion()
                            {
                                @Override
                                public void onTagGetCompletion(String error, ArrayList<AccountTagItem> mcTags) {
                                    if (!handleSaveError(_context, R.string.Timeline_Error_Title, R.string.Timeline_Error, error, false))
                                        return;

                                    // No integration tag means no recorder is mapped to this
                                    // camera, so the activity hands over to the spaceview screen.
                                    // A camera without an endpoint has none either (its lookup is
                                    // unfiltered and lists every camera's tag).
                                    if ( mcTags.isEmpty() || fCam.getMegraCloudEndpoint() == null || fCam.getMegraCloudEndpoint().length() == 0 )
                                    {
                                        startLoadingBar(false);
                                        showTimelineAddRecorder();
                                    }
                                    else
                                    {
                                        // Only the first tag is used; its value is the key passed
                                        // to producerGet.
                                        AccountTagItem mcTag = mcTags.get(0);

                                        // recorder producer get
                                        ApplicationEx.getApplication().getMcRecorder().producerGet( mcTag.getValue(),null, _hdl, new RecorderProducerGetCompletion() {
                                            @Override
                                            public void onProducerGetCompletion(String error, ArrayList<RecorderProducerItem> producerList) {
                                                if (!handleSaveError(_context, R.string.Timeline_Error_Title, R.string.Timeline_Error, error, false))
                                                    return;

                                                // An empty producer list is treated like a missing
                                                // tag and leads to the spaceview screen.
                                                if ( producerList.isEmpty() )
                                                {
                                                    startLoadingBar(false);
                                                    showTimelineAddRecorder();
                                                }
                                                else
                                                {
                                                     // reload if handle has changed
                                                    if ( _producerHandle != null && _producerHandle.equals(producerList.get(0).getHandle()) )
                                                    {
                                                        // The same handle as the previous run, for example
                                                        // after pause and resume, skips reloading the days
                                                        // and just restarts the last stream from position 0.
                                                        if ( _playerSeekBar != null )
                                                            _playerSeekBar.startLastStreamAuto(0,false);
                                                        startLoadingBar(false);
                                                    }
                                                    else
                                                    {

                                                        // A new or changed handle stores the first producer
                                                        // and loads its history range, which rebuilds the
                                                        // days.
                                                        _producer = producerList.get(0);
                                                        _producerHandle = _producer.getHandle();



                                                        ApplicationEx.getApplication().getMcRecorder().historyRange(_producerHandle, _hdl, new RecorderHistoryRangeCompletion() {
                                                            @Override
                                                            public void onHistoryRangeCompletion(String error, long fromDate, long toDate) {
                                                                if (!handleSaveError(_context, R.string.Timeline_Error_Title, R.string.Timeline_Error, error, false))
                                                                    return;

                                                                startLoadingBar(false);

                                                                // The main view is shown first so that the else
                                                                // branch draws days into a visible timeline.
                                                                showTimelineInfo(VISIBLE_MAIN,"");

                                                                // A 0..0 range means no recordings. Clearing the
                                                                // handle makes the next resume take the reload path
                                                                // instead of the same-handle branch.
                                                                if ( fromDate == 0 && toDate == 0 )
                                                                {
                                                                    _producer = null;
                                                                    _producerHandle = null;
                                                                    showTimelineInfo(VISIBLE_PRODUCER_TEXT,Branding.getString(R.string.Timeline_No_Data_Available));
                                                                }
                                                                else
                                                                    _playerSeekBar.createDaysFromTo(fromDate, toDate);

                                                            }
                                                        });
                                                    }
                                                }


                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the not-supported text in the info container.
     */
    private void showTimelineInfoNotSupported()
    {
        showTimelineInfo(VISIBLE_PRODUCER_TEXT,Branding.getString(R.string.Stream_InfoNotSupported));
    }

    /**
     * The text argument is ignored, because the AD mode leaves through goAd.
     */
    private void showTimelineAddRecorder()
    {
        showTimelineInfo(VISIBLE_PRODUCER_AD,Branding.getString(R.string.Stream_InfoNotSupported));
    }

    // gets stream data
    OnCompletionStreamDataRequest streamDataRequest = new OnCompletionStreamDataRequest() {
        // The seek bar asks for a range in milliseconds, and it is divided by 1000 for historyGet;
        // 1,700,000,000,000 ms becomes 1,700,000,000 s. If the activity is not visible, the
        // response callback is never invoked.
        @Override
        public void getStreamData(final long from, long to, final OnCompletionStreamDataResponse finalDateResp) {

            if (!isVisible())
                return;

            startLoadingBar(true);

            ApplicationEx.getApplication().getMcRecorder().historyGet(_producerHandle, from/1000, to/1000, false, false, false, _hdl, new RecorderHistoryGetCompletion() {
                @Override
                public void onHistoryGetCompletion(String error, ArrayList<RecorderHistoryStreamItem> streams, ArrayList<RecorderHistorySnapshotItem> snapshots, ArrayList<RecorderHistoryEventItem> event) {

                    // A result that arrives after the activity stopped being visible is dropped,
                    // and the loading bar is left as it is.
                    if (!isVisible())
                        return;

                    startLoadingBar(false);

                    // On error only a generic message is shown, and finalDateResp is not called.
                    if (error != null && error.length() > 0) {
                        ErrorHelper.reportError(TimelineViewActivity.this, R.string.Timeline_Error_Title, R.string.Timeline_Error, null);
                    } else {
                        // Passes the lists as streams, events, snapshots, which is a different
                        // order from the completion's parameters.
                        finalDateResp.onCompleted(streams, event, snapshots);
                        _playerSeekBar.postInvalidate();
                        _horizontalDateView.updateDateView();
                        // Scrolls the day strip to its right end.
                        _horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                        // Passes the requested start with true to startLastStreamAuto.
                        _playerSeekBar.startLastStreamAuto(from, true);
                    }
                }
            });

        }
    };

    // click on stream
    OnStreamListener onClickedStream = new OnStreamListener() {
        // Stops current playback and clears thumbnails before handling the new tap; the container
        // is hidden through runOnUiThread.
        @Override
        public void onClickStream(long millis, final ArrayList<SeekBarSnapshotInfo> infos) {
            clearVideoOutput();
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    setTimelineVideoContainerVisible(false);
                }
            });

            //images were sent, show them
            if (infos != null && infos.size() > 0) {
                // Several snapshots become thumbnails for the user to choose from, while a single
                // one plays at once. Without snapshots, a negative millis means no playable
                // position and nothing starts.
                if (infos.size() > 1)
                    _horizontalSnapshot.createSnapshots(infos);
                else
                    startVideoFromScreenshot(infos.get(0).getDateRecorded());

            //no images were sent, just start the video
            } else if ( millis > -1)
                getHlsStream(millis);

        }
    };

    /**
     * Compares views by identity, so only these two buttons switch the seek bar's zoom and the
     * highlight.
     */
    View.OnClickListener buttonClick = new View.OnClickListener() { @Override
        public void onClick(View v) {
        if (v == _hourButton) {
            _playerSeekBar.changeToHour();
            changeButtonsToHour(true);
        } else if (v == _minuteButton) {
            _playerSeekBar.changeToMinute();
            changeButtonsToHour(false);
        }
    }  };

    // timeline update. Moves the time cursor, shows the video and updates the play state button
    OnStreamUpdate onUpdateTimeline = new OnStreamUpdate() {
        // Only forward progress moves the cursor. With _oldMillis 2000 and millis 2500, 500 is
        // added to the line position. A smaller value, such as 0 after a new stream, moves nothing
        // but becomes the new baseline.
        @Override
        public void onUpdateMillis(int millis, int maxMillis) {
            if ( _oldMillis < millis )
            {
                Log.i("Pos,Dur, vto: ", (millis+", "+maxMillis));

                // The first forward update while playing reveals the video and ends the loading
                // indicator.
                if ( _timelineIsPlaying && _timelineVideoContainer.getVisibility() == RelativeLayout.INVISIBLE )
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("VISIBLE","MAKE VISIBLE");
                            setTimelineVideoContainerVisible(true);
                            startLoadingBar(false);
                            _timelineVideoContainer.invalidate();
                        }
                    });
                }

                int inc = millis - _oldMillis;
                _oldMillis = millis;
                _playerSeekBar.addMillisToLinePos(inc);
            }
            // Also runs when progress went backwards, so the next forward step is measured from
            // the new position.
            _oldMillis = millis;
        }

        @Override
        public void onUpdatePlayingState(int state) {
            // Playing switches the button to the stop icon, paused switches it to the play icon,
            // and end of stream hides the video and button; any other state is ignored. Every UI
            // change is posted through runOnUiThread.
            if ( state == TimelineGStreamer.STATE_PLAYING )
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _timelineIsPlaying = true;
                        setPlayStateButton(PLAYSTATE_PAUSE);
                    }
                });
            else if ( state == TimelineGStreamer.STATE_PAUSED )
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPlayStateButton(PLAYSTATE_PLAY);
                        _timelineIsPlaying = false;
                    }
                });
            else if ( state == TimelineGStreamer.STATE_EOS )
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTimelineVideoContainerVisible(false);
                    }
                });
        }
    };

    // video image was clicked
    View.OnClickListener videoClicked = new View.OnClickListener() {
        // A thumbnail tap plays from that snapshot's recorded date; other view types are ignored.
        @Override
        public void onClick(View view) {
            if (view instanceof SnapshotImageView)
            {
                long dateToStart = (((SnapshotImageView) view).getSnapshotItem().getDateRecorded());
                startVideoFromScreenshot(dateToStart);
            }
        }};

    // sets time cursor
    View.OnClickListener onSetCursorClicked = new View.OnClickListener() {
        // Opens a date and time dialog limited to the dates of the first and last loaded days, and
        // sends the chosen moment to the seek bar as a stream click.
        @Override
        public void onClick(View v) {

            clearVideoOutput();

            ArrayList<SeekBarDay> days = _playerSeekBar.getDays();

            SeekBarDay firstDay = days.get(0);
            SeekBarDay lastDay = days.get(days.size()-1);

            Calendar minCalendar = Calendar.getInstance();
            minCalendar.setTime(firstDay.getDate());
            Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.setTime(lastDay.getDate());

            // Inflated without a parent, because AlertDialog.setView attaches it.
            View dateSetterView = View.inflate(_context, R.layout.date_time_picker, null);
            final DatePicker datePicker = (DatePicker) dateSetterView.findViewById(R.id.date_time_picker_date);
            final TimePicker timePicker = (TimePicker) dateSetterView.findViewById(R.id.date_time_picker_time);
            Button uiOkButton = (Button) dateSetterView.findViewById(R.id.date_time_picker_button);
            TextView title = (TextView) dateSetterView.findViewById(R.id.date_time_picker_title);
            title.setText(Branding.getString(R.string.Timeline_Set_Time_Cursor_Title));

            long minTime = minCalendar.getTimeInMillis();
            long maxTime = maxCalendar.getTimeInMillis();

            datePicker.setMinDate(minTime);
            datePicker.setMaxDate(maxTime);

            uiOkButton.setText(R.string.Common_Ok);
            // Follows the device's 12/24-hour setting.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(_context));

            final AlertDialog uiDateAlertDialog = new AlertDialog.Builder(_context).create();
            uiDateAlertDialog.setView(dateSetterView);

            uiOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // build time from the picker values
                    int hours, minutes;
                    // getHour/getMinute exist from API 23; older devices use the deprecated
                    // getters.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        //noinspection ResourceType
                        hours   = timePicker.getHour();
                        //noinspection ResourceType
                        minutes = timePicker.getMinute();
                    } else
                    {
                        //noinspection deprecation
                        hours   = timePicker.getCurrentHour();
                        //noinspection deprecation
                        minutes = timePicker.getCurrentMinute();
                    }


                    // DatePicker months are 0-based, like GregorianCalendar's, and the time is
                    // built in the default time zone.
                    GregorianCalendar greg = new GregorianCalendar(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth(),hours,minutes);

                    long millisFrom = greg.getTimeInMillis();

                    DateHelper dateHelper = ApplicationEx.getApplication().getDateHelper();
                    // The picked moment goes through the date helper's getLocalTimeMillis before
                    // it reaches streamClick.
                    millisFrom = dateHelper.getLocalTimeMillis(millisFrom);

                    _playerSeekBar.streamClick(millisFrom);
                    uiDateAlertDialog.dismiss();
                }
            });

            uiDateAlertDialog.show();
        }
    };

    // stateButton clicked
    View.OnClickListener stateButtonClicked = new View.OnClickListener() {
        // Toggles according to the last state the player reported; the button is visible only
        // while the video container is.
        @Override
        public void onClick(View v) {
            if ( _timelineIsPlaying )
                _timelineGStreamer.pause();
            else
                _timelineGStreamer.play();
        }
    };

    /**
     * The active zoom button gets bold text in the brand focus colour, and the other gets normal
     * text in grey (145,145,145).
     */
    private void changeButtonsToHour(boolean hour)
    {
        if ( hour )
        {
            _hourButton.setTypeface(null, Typeface.BOLD);
            _hourButton.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));

            _minuteButton.setTypeface(null, Typeface.NORMAL);
            _minuteButton.setTextColor(Color.rgb(145, 145, 145));
        }
        else
        {
            _hourButton.setTypeface(null, Typeface.NORMAL);
            _hourButton.setTextColor(Color.rgb(145, 145, 145));

            _minuteButton.setTypeface(null, Typeface.BOLD);
            _minuteButton.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));
        }
    }

    /**
     * check if device is tablet by diagonal inches
     * @return true if its tablet else false
     */
    private boolean isTablet() {
        // Diagonal in inches from the pixel size and per-axis dpi. 1080x1920 at 420 dpi gives
        // x≈2.57 and y≈4.57, so sqrt(6.61+20.90)≈5.25 and the device counts as a phone; 7 or more
        // counts as a tablet.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenInches;
        float x, y;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        x = width / dm.xdpi;
        y = height / dm.ydpi;
        screenInches = (float) Math.sqrt(x * x + y * y);
        return screenInches >= 7;
    }

    // starts loaded video
    private void startPlayer()
    {
        // Consumes the stored URL once; clearing it means a second call does nothing until a new
        // playlist lookup succeeds.
        if ( _timelineGStreamer != null && _lastClickedHLSUrl != null && _lastClickedHLSUrl.length() > 0 )
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLoadingBar(true);
                }
            });

            _timelineGStreamer.startUrl(_lastClickedHLSUrl);
            _lastClickedHLSUrl = null;
        }
    }

    // gets HLSStream and starts the player
    private void getHlsStream( long millisToStart)
    {
        // get 30 minutes of stream
        millisToStart = millisToStart/1000;
        // After the division, millisToStart holds seconds, and the window spans 1800 s. For
        // example, 1,700,000,000,000 ms gives 1,700,000,000 to 1,700,001,800.
        long millisToEnd = millisToStart + 1800; // 30min * 60

        //noinspection ConstantConditions
        ApplicationEx.getApplication().getMcRecorder().lookupHlsPlaylist(_producerHandle, millisToStart, millisToEnd, false, _hdl, new RecorderLookupHlsPlaylistCompletion() {
            @Override
            public void onLookupHlsPlaylistCompletion(String error, String url_text) {

                // A result that arrives after the activity stopped being visible is dropped.
                if (!isVisible())
                    return;
                //no error occured
                if (error == null || (error != null && error.length() <= 0 )) {
                    //reset oldmillis pos
                    _oldMillis = 0;
                    // If thumbnails are showing, the URL just waits. A thumbnail tap then goes
                    // through startVideoFromScreenshot, which clears the strip and looks up a new
                    // playlist, so that lookup starts playback.
                    _lastClickedHLSUrl = url_text;
                    //if there were no images captured, start the video,
                    //otherwise images were shown before and the video must be started on image click event
                    if (_horizontalSnapshot.isEmpty())
                        startPlayer();
                }
                else {
                    ErrorHelper.reportError(TimelineViewActivity.this, R.string.Timeline_Error_Title, R.string.Timeline_Error, null);
                    _lastClickedHLSUrl = null;
                }
        }});
    }

    // starts video from mouse click on image
    private void startVideoFromScreenshot(long dateToStart)
    {
        //delete all screenshot imageviews
        _horizontalSnapshot.clearScreenshots();
        //change timecursor pos
        _playerSeekBar.setMarkerToTime(dateToStart);
        //start video
        dateToStart = ApplicationEx.getApplication().getDateHelper().getUtcTimeMillis(dateToStart);
        // The marker is set from the recorded date as it is, while the playlist lookup uses it
        // after getUtcTimeMillis.
        getHlsStream(dateToStart);
    }

    // error handling
    private boolean handleSaveError(AppCompatActivity context, int titleId, int messageId, String error, boolean reportAndClose) {
        // Returns true only when the activity is visible and there is no error, and callers stop
        // on false. Every call in this activity passes reportAndClose false, so errors are
        // reported and the screen stays open.
        if (!isVisible())
            return false;
        if (error != null && error.length() > 0) {
            startLoadingBar(false);
            if (reportAndClose)
                ErrorHelper.reportErrorAndClose(context, titleId, messageId, error);
            else
                ErrorHelper.reportError(context, titleId, messageId, error);
            return false;
        }
        return true;
    }

    /// stateButton
    void setPlayStateButton(int state)
    {
        // Other values leave the icon unchanged.
        if ( state == PLAYSTATE_PLAY )
            _uiPlayStateButton.setImageResource(R.drawable.timeplaybutton);
        else if ( state == PLAYSTATE_PAUSE )
            _uiPlayStateButton.setImageResource(R.drawable.timestopbutton);
    }

    /**
     * The state button is shown and hidden together with the video, so it cannot be pressed while
     * no video is displayed.
     */
    void setTimelineVideoContainerVisible( boolean visible )
    {
        if ( visible )
        {
            _timelineVideoContainer.setVisibility(RelativeLayout.VISIBLE);
            _uiPlayStateButton.setVisibility(RelativeLayout.VISIBLE);
        }
        else
        {
            _timelineVideoContainer.setVisibility(RelativeLayout.INVISIBLE);
            _uiPlayStateButton.setVisibility(RelativeLayout.INVISIBLE);
        }
    }

    private void clearVideoOutput()
    {
        // The player may be missing; it is only created in onResume when the device supports
        // GStreamer.
        if ( _timelineGStreamer != null )
            _timelineGStreamer.pause();
        // Also hides the loading bar and cancels its auto-hide.
        _horizontalSnapshot.clearScreenshots();
        startLoadingBar(false);
    }

    /**
     * Passes the same camera index on and finishes, so going back does not return to this empty
     * timeline.
     */
    private void goAd()
    {
        Intent intent = new Intent(this, SpaceviewActivity.class);
        intent.putExtra(EXTRA_CAMERAIDX, _cameraIndex);
        startActivity(intent);
        finish();
    }

}
