/*
 * Holds app-wide settings: two boolean switches and a list of widget camera strings, stored with
 * the same pair-stream encoding as the other settings classes. The list is written as one pair per
 * entry under a shared key, and the reading constructor appends each such pair in stream order. An
 * empty list writes no list pairs at all and reads back as empty.
 */
package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class GlobalSettings {

    @Expose
    private static final String KEY_SNAPSHOTS_MOBILECONNECTION = "snapshotsWithMobileData";
    @Expose
    private static final String KEY_DISPLAY_ALWAYS_ON_LIVEVIEW = "displayAlwaysOnLiveScreen";
    @Expose
    private static final String KEY_WIDGET_CAMERA_LIST = "widgetCameraList";

    @Expose
    private boolean _snapshotsWithMobileConnection;
    @Expose
    private boolean _displayAlwaysOnLiveView;
    @Expose
    private ArrayList<String> _widgetCameraList;

    public GlobalSettings() {
        _snapshotsWithMobileConnection = false;
        _displayAlwaysOnLiveView = true;
        _widgetCameraList = new ArrayList<>();
    }

    /**
     * The list reference is kept rather than copied, so later changes to the caller's list show up
     * here.
     */
    public GlobalSettings(boolean snapshotWithMobileConnection, boolean displayAlwaysOnLiveView, ArrayList<String> widgetCameraList) {
        if (widgetCameraList == null)
            throw new NullPointerException();

        _snapshotsWithMobileConnection = snapshotWithMobileConnection;
        _displayAlwaysOnLiveView = displayAlwaysOnLiveView;
        _widgetCameraList = widgetCameraList;
    }

    public GlobalSettings(ObjectInputStream objectInputStream) throws IOException {
        // this() must run first: it creates the empty list that the widget-camera case appends to.
        // Without it, add would be called on null.
        this();
        if (objectInputStream == null)
            throw new NullPointerException();

        while (true) {
            NameValuePair nameValuePair = new NameValuePair(objectInputStream);
            if (!nameValuePair.hasData())
                break;

            switch (nameValuePair.getName()) {
                case KEY_SNAPSHOTS_MOBILECONNECTION:
                    // parseBoolean never throws; any text other than "true" in any letter case
                    // becomes false.
                    _snapshotsWithMobileConnection = Boolean.parseBoolean(nameValuePair.getValue());
                    break;
                case KEY_DISPLAY_ALWAYS_ON_LIVEVIEW:
                    _displayAlwaysOnLiveView = Boolean.parseBoolean(nameValuePair.getValue());
                    break;
                case KEY_WIDGET_CAMERA_LIST:
                    // Each occurrence appends, so duplicates are kept. For example, pairs with
                    // values "a", "b", "a" give the list [a, b, a].
                    _widgetCameraList.add(nameValuePair.getValue());
                    break;
            }
        }
    }

    public void encode(ObjectOutputStream objectOutputStream) throws IOException {
        if (objectOutputStream == null)
            throw new NullPointerException();

        new NameValuePair(KEY_SNAPSHOTS_MOBILECONNECTION, Boolean.toString(_snapshotsWithMobileConnection)).encode(objectOutputStream);
        new NameValuePair(KEY_DISPLAY_ALWAYS_ON_LIVEVIEW, Boolean.toString(_displayAlwaysOnLiveView)).encode(objectOutputStream);

        for (String widgetCamera : _widgetCameraList)
            new NameValuePair(KEY_WIDGET_CAMERA_LIST, widgetCamera).encode(objectOutputStream);

        new NameValuePair().encode(objectOutputStream);
    }

    public void setSnapshotWithMobileConnection(boolean snapshotWithMobileConnection) {
        _snapshotsWithMobileConnection = snapshotWithMobileConnection;
    }

    public void setDisplayAlwaysOnLiveView(boolean displayAlwaysOnLiveView) {
        _displayAlwaysOnLiveView = displayAlwaysOnLiveView;
    }

    /**
     * The list is stored as given, with no null check and no copy.
     */
    public void setWidgetCameraList(ArrayList<String> widgetCameraList) {
        _widgetCameraList = widgetCameraList;
    }

    public boolean getSnapshotWithMobileConnection() {
        return _snapshotsWithMobileConnection;
    }

    public boolean getDisplayAlwaysOnLiveView() {
        return _displayAlwaysOnLiveView;
    }

    /**
     * Returns the live list, so edits through it are written by the next encode.
     */
    public ArrayList<String> getWidgetCameraList() {
        return _widgetCameraList;
    }
}
