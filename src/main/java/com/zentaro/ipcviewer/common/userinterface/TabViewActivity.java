/*
 * Shows the live, event and timeline screens for one camera as three tabs, each an embedded
 * activity run by a LocalActivityManager whose lifecycle this activity forwards from its own. The
 * camera index comes in through the intent, and init() ends the activity if it does not select a
 * camera in the model's list. The tag of the current tab and a flag for an active delete or
 * download mode decide which menu items are shown. Menu choices go through activateEventMode to
 * the EventViewActivity that is shown, and that activity reports completion back through a
 * delegate, which clears the mode again.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.delegates.EventViewDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;

/**
 * TabViewActivity is the main activity for all tab views related to a selected
 * Camera
 * 
 */
public class TabViewActivity extends BaseActivity
{
    /**
     * Key for the camera's index in the model's camera list. The tabs and the manual screen
     * receive the same index under the literal "c", which equals this value.
     */
    public static final String EXTRA_CAMERAIDX = "c";

    // UI variables
    private View _contentView;

    private TabHost _uiTabHost;

    private TabWidget _uiTabWidget;

    /**
     * Tag of the tab currently shown. It starts as "live_tab", is updated by the tab listener and
     * is re-selected by openTab on every resume.
     */
    private String _lastClickedTab;

    /**
     * True from the moment delete or download mode starts until Cancel is chosen or the event view
     * reports completion. While true, Confirm, Cancel and Select all replace Delete and Download
     * in the menu.
     */
    private boolean _isDeletionOrDownloadActive;

    // Local Data
    private int _cameraIndex;

    private Camera _camera;
    
    // Event modes
    private static int EVENTMODE_DELETE = 1;
    private static int EVENTMODE_CANCEL = 2;
    private static int EVENTMODE_CONFIRM = 3;
    private static int EVENTMODE_SELECTALL = 4;
    /**
     * Download uses 0, and the five modes are compared only by value in activateEventMode, so each
     * value must stay distinct.
     */
    private static int EVENTMODE_DOWNLOAD = 0;

    // Embedded activity manager
    private LocalActivityManager _localActivityManager;

    /**
     * Initializes the layout and views
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Load the content view
        FrameLayout _uiLayoutContent = (FrameLayout)findViewById(R.id.content_frame);
        // Inflating with a root attaches the tab layout to the content frame and returns that
        // frame, so init() finds the tab host and tab widget inside it.
        _contentView = getLayoutInflater().inflate(R.layout.activity_tab_view,_uiLayoutContent);
        
        _localActivityManager = new LocalActivityManager(this, true);
        // The manager is created with the saved state before init() hands it to the tab host,
        // which starts the tabs' intents through it.
        _localActivityManager.dispatchCreate(savedInstanceState);

        // Set up the tabs
        init();

        // Runs after init(), so the first onResume opens the live tab.
        _lastClickedTab = "live_tab";
    }

    /**
     * Resume the embedded activities on resume
     */
    @Override
    protected void onResume()
    {
        // Embedded activities are resumed together with this one. openTab then re-selects the
        // remembered tab and applies its display flags again.
        _localActivityManager.dispatchResume();
        super.onResume();

        // Redisplay the correct tab window
        openTab();
    }

    /**
     * This initializes the tabs and gives them a proper name / title including
     * the Intents of the actual tabs
     */
    private void init()
    {
        Model _model = ApplicationEx.getApplication().getModel();

        if (getIntent().getExtras() != null)
        {
            // If extras exist but hold no "c", Bundle.getInt returns 0, which selects the first
            // camera.
            _cameraIndex = getIntent().getExtras().getInt(EXTRA_CAMERAIDX);
        }
        else
        {
            _cameraIndex = -1;
        }

        // Load the device properly
        if ((_model.getCameras().size() == 0) || (_cameraIndex >= _model.getCameras().size()) || (_cameraIndex == -1))
        {
            finish();
            return;
        }
        else
        {
            _camera = _model.getCameras().get(_cameraIndex);

            // Set the toolbars title to the name of the object
            TextView _uiTextView = (TextView)findViewById(R.id.toolbar_title);
            _uiTextView.setText(_camera.getName());
        }

        _uiTabHost = (TabHost)_contentView.findViewById(android.R.id.tabhost);
        _uiTabWidget = (TabWidget)_contentView.findViewById(android.R.id.tabs);

        // The tab host needs the manager before any tab whose content is an Intent can be added.
        _uiTabHost.setup(_localActivityManager);
        // Removes any existing tabs so that repeated setup does not duplicate them.
        _uiTabHost.clearAllTabs();

        // The tab tags are compared as literal strings in the listener, the menu code and
        // activateEventMode, so they must match exactly.
        TabHost.TabSpec _liveViewSpec = _uiTabHost.newTabSpec("live_tab");
        _liveViewSpec.setIndicator(Branding.getString(R.string.Stream_TabLive));
        Intent _liveIntent = new Intent(getApplicationContext(), LiveViewActivity.class);
        _liveIntent.putExtra("c", _cameraIndex);
        _liveViewSpec.setContent(_liveIntent);

        TabHost.TabSpec _eventViewSpec = _uiTabHost.newTabSpec("event_tab");
        _eventViewSpec.setIndicator(Branding.getString(R.string.Stream_TabEvent));
        Intent _eventIntent = new Intent(getApplicationContext(), EventViewActivity.class);
        _eventIntent.putExtra("c", _cameraIndex);
        _eventViewSpec.setContent(_eventIntent);

        TabHost.TabSpec _timelineViewSpec = _uiTabHost.newTabSpec("time_tab");
        _timelineViewSpec.setIndicator(Branding.getString(R.string.Stream_TabTimeline));
        Intent _timelineIntent = new Intent(getApplicationContext(), TimelineViewActivity.class);
        _timelineIntent.putExtra("c", _cameraIndex);
        _timelineViewSpec.setContent(_timelineIntent);

        // The tabs appear in the order they are added, and the first one added becomes current.
        _uiTabHost.addTab(_liveViewSpec);
        _uiTabHost.addTab(_eventViewSpec);
        _uiTabHost.addTab(_timelineViewSpec);

        // The listener is attached after the tabs are added, so building them does not run it.
        _uiTabHost.setOnTabChangedListener(tabChanged);

        for (int i = 0; i < _uiTabWidget.getChildCount(); i++)
        {
            TextView _uiTab = (TextView)_uiTabWidget.getChildAt(i).findViewById(android.R.id.title);
            if (_uiTab != null)
            {
                // Color.parseColor throws IllegalArgumentException if the branding string is not a
                // colour in a format it accepts, such as "#RRGGBB".
                _uiTab.setTextColor(Color.parseColor(Branding.getString(R.color.branding_tabBarTextColor)));
                _uiTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                _uiTab.setTypeface(null, Typeface.BOLD);
                // Keeps the existing top and bottom padding and narrows the side padding to 1
                // pixel.
                _uiTab.setPadding(1, _uiTab.getPaddingTop(), 1, _uiTab.getPaddingBottom());
                _uiTabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_ab_tabbar);
            }
        }

        // No deletion or download mode active
        _isDeletionOrDownloadActive = false;
    }

    /**
     * Set the fullscreen visiblity of topbar, bottombar and the tabwidget
     */
    public void toggleFullscreen(int uiVisibility)
    {
        // The value is passed straight to setVisibility, so callers use View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        _uiTabWidget.setVisibility(uiVisibility);
        _uiNavigationView.setVisibility(uiVisibility);
        _uiToolbar.setVisibility(uiVisibility);
        if (_uiLayoutToolbar != null)
        {
            _uiLayoutToolbar.setVisibility(uiVisibility);
        }

        // Hide the status bar in fullscreen
        if (uiVisibility == View.GONE)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Activity pause
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // isFinishing() tells the manager whether the embedded activities are being finished or
        // only paused.
        _localActivityManager.dispatchPause(isFinishing());
        
        // Applies the screen flag again and rebuilds the menu for the current tab.
        changeDisplaySettingsByTabId();
    }

    /**
     * Activity destroy
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        _localActivityManager.dispatchDestroy(isFinishing());
    }

    /**
     * Inflate the menubar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_tabbar, menu);
        return true;
    }

    /**
     * Adapt the menu items
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem manualItem = menu.findItem(R.id.mnuTabbarManual);
        MenuItem deleteItem = menu.findItem(R.id.mnuTabbarDelete);
        MenuItem confirmItem = menu.findItem(R.id.mnuTabbarConfirm);
        MenuItem cancelItem = menu.findItem(R.id.mnuTabbarCancel);
        MenuItem selectAllItem = menu.findItem(R.id.mnuTabbarSelectAll);
        MenuItem downloadItem = menu.findItem(R.id.mnuTabbarDownload);
        manualItem.setVisible(true);
        // Delete and Download are shown only on the event tab with no mode active. Confirm, Cancel
        // and Select all are shown only on the event tab with a mode active, and Manual is always
        // shown.
        deleteItem.setVisible(!_isDeletionOrDownloadActive && _lastClickedTab.equals("event_tab"));
        downloadItem.setVisible(!_isDeletionOrDownloadActive && _lastClickedTab.equals("event_tab"));
        confirmItem.setVisible(_isDeletionOrDownloadActive && _lastClickedTab.equals("event_tab"));
        cancelItem.setVisible(_isDeletionOrDownloadActive && _lastClickedTab.equals("event_tab"));
        selectAllItem.setVisible(_isDeletionOrDownloadActive && _lastClickedTab.equals("event_tab"));

        return true;
    }

    /**
     * Process the menubar items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.mnuTabbarManual)
        {
            // Navigate to the manual area
            goManual();
        }
        else if (item.getItemId() == R.id.mnuTabbarDelete)
        {
            activateEventMode(EVENTMODE_DELETE);
        }
        else if (item.getItemId() == R.id.mnuTabbarDownload)
        {
            activateEventMode(EVENTMODE_DOWNLOAD);
        }
        else if (item.getItemId() == R.id.mnuTabbarConfirm)
        {
            activateEventMode(EVENTMODE_CONFIRM);
        }
        else if (item.getItemId() == R.id.mnuTabbarCancel)
        {
            activateEventMode(EVENTMODE_CANCEL);
        }
        else if (item.getItemId() == R.id.mnuTabbarSelectAll)
        {
            activateEventMode(EVENTMODE_SELECTALL);
        }

        // The result from the base class is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goto the manual area
     */
    private void goManual()
    {
        // Camera modes 0 and 1 open the legacy editor and any other mode opens EditMcActivity.
        // Both get the same index and flags.
        if (_camera.getMode() != 0 && _camera.getMode() != 1)
        {
            Intent _nextIntent = new Intent(this, EditMcActivity.class);
            _nextIntent.putExtra("c", _cameraIndex);
            _nextIntent.putExtra("s", true);
            _nextIntent.putExtra("m", false);
            startActivity(_nextIntent);
        }
        else
        {
            Intent _nextIntent = new Intent(this, EditLegacyActivity.class);
            _nextIntent.putExtra("c", _cameraIndex);
            _nextIntent.putExtra("s", true);
            _nextIntent.putExtra("m", false);
            startActivity(_nextIntent);
        }
    }

    /**
     * Open the last opened tab
     */
    private void openTab()
    {
        // If the remembered tag is already the current tab, the change listener does not run, so
        // the display settings are applied here directly.
        _uiTabHost.setCurrentTabByTag(_lastClickedTab);
        changeDisplaySettingsByTabId();
    }

    /**
     * Tab changed handler
     */
    TabHost.OnTabChangeListener tabChanged = new TabHost.OnTabChangeListener()
    {
        public void onTabChanged(String tabId)
        {
            _lastClickedTab = tabId;

            // Configure the eventcallback, so this view can call eventview by
            // clicking buttons
            if ((_lastClickedTab.equals("event_tab")) && (_localActivityManager.getCurrentActivity() instanceof EventViewActivity))
            {
                ((EventViewActivity)_localActivityManager.getCurrentActivity()).setEventViewDelegate(eventViewDelegate);
            }

            changeDisplaySettingsByTabId();
        }
    };

    /**
     * Sets the required display settings when opening a tab
     */
    private void changeDisplaySettingsByTabId()
    {
        // Only the live tab sets or clears keep-screen-on. For example, if the live tab added the
        // flag, switching to the timeline tab leaves the flag in place.
        if (_lastClickedTab.equals("live_tab"))
        {
            boolean alwaysOn = ApplicationEx.getApplication().getModel().getGlobalSettings().getDisplayAlwaysOnLiveView();
            if (alwaysOn)
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        // Makes onPrepareOptionsMenu run again so the items follow the new tab.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Set the actual deletion/download view into delete or download mode and set it accordingly active
     * @param mode one of the EVENTMODE_ values
     */
    private void activateEventMode(int mode)
    {
        // With no current tab, no mode changes and the menu is not refreshed.
        if (_uiTabHost.getCurrentTabTag() != null)
        {
            if (mode == EVENTMODE_DELETE)
            {
                if (_uiTabHost.getCurrentTabTag().equals("event_tab"))
                {
                    // The flag is set whenever the event tab is current, even if the embedded
                    // activity is not an EventViewActivity.
                    _isDeletionOrDownloadActive = true;

                    if (_localActivityManager.getCurrentActivity() instanceof EventViewActivity)
                    {
                        ((EventViewActivity)_localActivityManager.getCurrentActivity()).openDeleteMode();
                    }
                }
            }
            else if (mode == EVENTMODE_DOWNLOAD)
            {
                if (_uiTabHost.getCurrentTabTag().equals("event_tab"))
                {
                    _isDeletionOrDownloadActive = true;

                    if (_localActivityManager.getCurrentActivity() instanceof EventViewActivity)
                    {
                        ((EventViewActivity)_localActivityManager.getCurrentActivity()).openDownload();
                    }
                }
            }
            else if (mode == EVENTMODE_CANCEL)
            {
                if (_uiTabHost.getCurrentTabTag().equals("event_tab"))
                {
                    _isDeletionOrDownloadActive = false;

                    if (_localActivityManager.getCurrentActivity() instanceof EventViewActivity)
                    {
                        ((EventViewActivity)_localActivityManager.getCurrentActivity()).resetMode();
                    }
                }
            }
            else if (mode == EVENTMODE_CONFIRM)
            {
                // Confirm leaves the flag set. It is cleared only when the event view reports
                // completion through the delegate, which runs the Cancel path.
                if (_uiTabHost.getCurrentTabTag().equals("event_tab"))
                {
                    if (_localActivityManager.getCurrentActivity() instanceof EventViewActivity)
                    {
                        ((EventViewActivity)_localActivityManager.getCurrentActivity()).confirm();
                    }
                }
            }
            else if (mode == EVENTMODE_SELECTALL)
            {
                if (_uiTabHost.getCurrentTabTag().equals("event_tab"))
                {
                    if (_localActivityManager.getCurrentActivity() instanceof EventViewActivity)
                    {
                        ((EventViewActivity)_localActivityManager.getCurrentActivity()).selectAll();
                    }
                }
            }

            // Rebuilds the menu so the items match the new value of the flag.
            ActivityCompat.invalidateOptionsMenu(this);
        }
    }

    // Delegates
    EventViewDelegate eventViewDelegate = new EventViewDelegate()
    {
        @Override
        public void didCompleted()
        {
            // Completion is handled like Cancel: the flag is cleared and the event view is reset.
            activateEventMode(EVENTMODE_CANCEL);
        }
    };
}
