/*
 * Holds one camera's connection, login, cloud, push and nested settings data, and carries it
 * through the model file with the stream constructor and encode, which must stay mirror images.
 * Encode writes every key once in a fixed order, while the constructor assigns by key name, so
 * each key constant, its switch case and its encode line belong together. The six settings objects
 * share the camera's stream: a marker pair names one, and that object's own reader then takes its
 * pairs before the camera loop goes on. Getters and setters give direct access with no checks, and
 * the nested settings are handed out by reference.
 */
package com.zentaro.ipcviewer.common.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One camera of the model, saved as name-value pairs ended by an empty pair. The nested settings
 * are written as a marker pair followed by their own pairs, as the model does for its cameras.
 * Snapshot, offline and widget flags live only in memory.
 */
public class Camera {

    /**
     * These key texts are what the model file holds. If one is renamed, a value saved under the
     * old text falls to the switch's unmatched path on the next load and the field keeps its
     * default.
     */
    @Expose
    private static final String KEY_MODE = "mode";
    @Expose
    private static final String KEY_NAME = "name";
    @Expose
    private static final String KEY_MANUALHOST = "manualHost";
    @Expose
    private static final String KEY_MANUALPORT = "manualPort";
    @Expose
    private static final String KEY_AUTHUSERNAME = "authUsername";
    @Expose
    private static final String KEY_AUTHPASSWORD = "authPassword";
    @Expose
    private static final String KEY_DYNAMICDOMAIN = "dynamicDomain";
    @Expose
    private static final String KEY_MEGRACLOUDENDPOINT = "megraCloudEndpoint";
    @Expose
    private static final String KEY_MEGRACLOUDCLASS = "megraCloudClass";
    @Expose
    private static final String KEY_MISSINGCONTROLHEAD = "missingControlHead";
    @Expose
    private static final String KEY_CACHEIDENTIFIER = "cacheIdentifier";
    @Expose
    private static final String KEY_PUSHDEVICEID = "pushDeviceId";
    @Expose
    private static final String KEY_PUSHTOPIC = "pushTopic";
    @Expose
    private static final String KEY_PUSHAUTHENTICATORSUBSCRIPTION = "pushAuthenticatorSubscription";
    @Expose
    private static final String KEY_PUSHLASTCHECK = "pushLastCheck";
    @Expose
    private static final String KEY_ALARMSETTINGS = "alarmSettings";
    @Expose
    private static final String KEY_FTPSETTINGS = "ftpSettings";
    @Expose
    private static final String KEY_MAILSETTINGS = "mailSettings";
    @Expose
    private static final String KEY_DATESETTINGS = "dateSettings";
    @Expose
    private static final String KEY_HEADSETTINGS = "headSettings";
    @Expose
    private static final String KEY_IMAGESETTINGS = "imageSettings";

    /** 0 = manual host and port, 1 = dynamic DNS, 2 = camera of the cloud. */
    @Expose
    private int _mode = 0;
    @Expose
    private String _name = "";
    @Expose
    private String _manualHost = null;
    /**
     * Stays 80 when the loaded pairs contain no manualPort key.
     */
    @Expose
    private int _manualPort = 80;
    @Expose
    private String _authUsername = null;
    @Expose
    private String _authPassword = null;
    @Expose
    private String _dynamicDomain = null;
    @Expose
    private String _megraCloudEndpoint = null;
    @Expose
    private String _megraCloudClass = null;
    @Expose
    private int _missingControlHead = 0;
    @Expose
    private String _cacheIdentifier = null;
    @Expose
    private String _pushDeviceId = null;
    @Expose
    private String _pushTopic = null;
    @Expose
    private String _pushAuthenticatorSubscription = null;
    /**
     * Written with Long.toString and read back with Long.parseLong, so the full long value
     * survives a save and a load.
     */
    @Expose
    private long _pushLastCheck = 0;
    /**
     * Each settings object starts as a fresh default instance. A loaded camera whose stream lacks
     * one of the markers still has a non-null object for encode to write.
     */
    @Expose
    private AlarmSettings _alarmSettings = new AlarmSettings();
    @Expose
    private FtpSettings _ftpSettings = new FtpSettings();
    @Expose
    private MailSettings _mailSettings = new MailSettings();
    @Expose
    private DateSettings _dateSettings = new DateSettings();
    @Expose
    private HeadSettings _headSettings = new HeadSettings();
    @Expose
    private ImageSettings _imageSettings = new ImageSettings();

    /**
     * Nothing from here down is written by encode. After a reload the snapshot is null, its date
     * and count are 0 and both flags are false.
     */
    private Bitmap _snapshot = null;
    private long _snapshotDate = 0;
    private int _snapshotCount = 0;
    private boolean _isOffline = false;
    private boolean _isWidgetCamera = false;

    /**
     * Gives a camera made only of the field defaults: mode 0, empty name, port 80, head flag 0 and
     * new settings objects.
     */
    public Camera() {
    }

    /**
     * Reads the pairs written by encode up to the empty pair; unknown keys are skipped.
     */
    public Camera(ObjectInputStream in) throws IOException {
        // this() fills in every default first, so any key missing from the stream leaves its field
        // at the initial value.
        this();
        // A null stream is rejected here, before any pair is read.
        if (in == null)
            throw new NullPointerException();

        while (true) {
            NameValuePair pair = new NameValuePair(in);
            if (!pair.hasData())
                break;

            // The value is fetched for every pair but ignored for a settings marker, whose data
            // follows as separate pairs in the stream.
            String value = pair.getValue();
            switch (pair.getName()) {
                case KEY_MODE:
                    // Encode writes this as Integer.toString, so it normally parses. A non-numeric
                    // text such as "" makes parseInt throw NumberFormatException out of this
                    // constructor, and the camera is not built.
                    _mode = Integer.parseInt(value);
                    break;
                case KEY_NAME:
                    _name = value;
                    break;
                case KEY_MANUALHOST:
                    _manualHost = value;
                    break;
                case KEY_MANUALPORT:
                    _manualPort = Integer.parseInt(value);
                    break;
                case KEY_AUTHUSERNAME:
                    _authUsername = value;
                    break;
                case KEY_AUTHPASSWORD:
                    _authPassword = value;
                    break;
                case KEY_DYNAMICDOMAIN:
                    _dynamicDomain = value;
                    break;
                case KEY_MEGRACLOUDENDPOINT:
                    _megraCloudEndpoint = value;
                    break;
                case KEY_MEGRACLOUDCLASS:
                    _megraCloudClass = value;
                    break;
                case KEY_MISSINGCONTROLHEAD:
                    _missingControlHead = Integer.parseInt(value);
                    break;
                case KEY_CACHEIDENTIFIER:
                    _cacheIdentifier = value;
                    break;
                case KEY_PUSHDEVICEID:
                    _pushDeviceId = value;
                    break;
                case KEY_PUSHTOPIC:
                    _pushTopic = value;
                    break;
                case KEY_PUSHAUTHENTICATORSUBSCRIPTION:
                    _pushAuthenticatorSubscription = value;
                    break;
                case KEY_PUSHLASTCHECK:
                    // Parsed as a long to match the Long.toString that encode uses for this key.
                    _pushLastCheck = Long.parseLong(value);
                    break;
                case KEY_ALARMSETTINGS:
                    // The nested constructor reads the same stream up to its own empty pair, so
                    // when it returns the next read here gets the camera's next pair. If a marker
                    // appears twice, the later block replaces the earlier object.
                    _alarmSettings = new AlarmSettings(in);
                    break;
                case KEY_FTPSETTINGS:
                    _ftpSettings = new FtpSettings(in);
                    break;
                case KEY_MAILSETTINGS:
                    _mailSettings = new MailSettings(in);
                    break;
                case KEY_DATESETTINGS:
                    _dateSettings = new DateSettings(in);
                    break;
                case KEY_HEADSETTINGS:
                    _headSettings = new HeadSettings(in);
                    break;
                case KEY_IMAGESETTINGS:
                    _imageSettings = new ImageSettings(in);
                    break;
            }
        }
    }

    /**
     * Writes the camera's pairs, the nested settings after their marker pairs, then the empty pair.
     * A null string is written as "" and so reads back as "".
     */
    public void encode(ObjectOutputStream out) throws IOException {
        if (out == null)
            throw new NullPointerException();

        // Numbers go out as decimal text so the parse calls in the stream constructor can read
        // them back.
        new NameValuePair(KEY_MODE, Integer.toString(_mode)).encode(out);
        new NameValuePair(KEY_NAME, _name).encode(out);
        new NameValuePair(KEY_MANUALHOST, _manualHost).encode(out);
        new NameValuePair(KEY_MANUALPORT, Integer.toString(_manualPort)).encode(out);
        new NameValuePair(KEY_AUTHUSERNAME, _authUsername).encode(out);
        new NameValuePair(KEY_AUTHPASSWORD, _authPassword).encode(out);
        new NameValuePair(KEY_DYNAMICDOMAIN, _dynamicDomain).encode(out);
        new NameValuePair(KEY_MEGRACLOUDENDPOINT, _megraCloudEndpoint).encode(out);
        new NameValuePair(KEY_MEGRACLOUDCLASS, _megraCloudClass).encode(out);
        new NameValuePair(KEY_MISSINGCONTROLHEAD, Integer.toString(_missingControlHead)).encode(out);
        new NameValuePair(KEY_CACHEIDENTIFIER, _cacheIdentifier).encode(out);
        new NameValuePair(KEY_PUSHDEVICEID, _pushDeviceId).encode(out);
        new NameValuePair(KEY_PUSHTOPIC, _pushTopic).encode(out);
        new NameValuePair(KEY_PUSHAUTHENTICATORSUBSCRIPTION, _pushAuthenticatorSubscription).encode(out);
        new NameValuePair(KEY_PUSHLASTCHECK, Long.toString(_pushLastCheck)).encode(out);

        // The marker carries no value and is recognised by name alone. The settings block must
        // follow it directly, because the reader passes the stream to the settings constructor as
        // soon as it sees the marker.
        new NameValuePair(KEY_ALARMSETTINGS, null).encode(out);
        _alarmSettings.encode(out);
        new NameValuePair(KEY_FTPSETTINGS, null).encode(out);
        _ftpSettings.encode(out);
        new NameValuePair(KEY_MAILSETTINGS, null).encode(out);
        _mailSettings.encode(out);
        new NameValuePair(KEY_DATESETTINGS, null).encode(out);
        _dateSettings.encode(out);
        new NameValuePair(KEY_HEADSETTINGS, null).encode(out);
        _headSettings.encode(out);
        new NameValuePair(KEY_IMAGESETTINGS, null).encode(out);
        _imageSettings.encode(out);

        // The empty pair ends this camera. Without it the reading loop would run on into whatever
        // the stream holds next.
        new NameValuePair().encode(out);
    }

    public int getMode() {
        return _mode;
    }

    public void setMode(int mode) {
        _mode = mode;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getManualHost() {
        return _manualHost;
    }

    public void setManualHost(String manualHost) {
        _manualHost = manualHost;
    }

    public int getManualPort() {
        return _manualPort;
    }

    public void setManualPort(int manualPort) {
        _manualPort = manualPort;
    }

    public String getAuthUsername() {
        return _authUsername;
    }

    public void setAuthUsername(String authUsername) {
        _authUsername = authUsername;
    }

    public String getAuthPassword() {
        return _authPassword;
    }

    public void setAuthPassword(String authPassword) {
        _authPassword = authPassword;
    }

    public String getDynamicDomain() {
        return _dynamicDomain;
    }

    public void setDynamicDomain(String dynamicDomain) {
        _dynamicDomain = dynamicDomain;
    }

    public String getMegraCloudEndpoint() {
        return _megraCloudEndpoint;
    }

    public void setMegraCloudEndpoint(String megraCloudEndpoint) {
        _megraCloudEndpoint = megraCloudEndpoint;
    }

    public String getMegraCloudClass() {
        return _megraCloudClass;
    }

    public void setMegraCloudClass(String megraCloudClass) {
        _megraCloudClass = megraCloudClass;
    }

    /** 1 = the camera has no pan/tilt head. */
    public int getMissingControlHead() {
        return _missingControlHead;
    }

    public void setMissingControlHead(int missingControlHead) {
        _missingControlHead = missingControlHead;
    }

    public String getCacheIdentifier() {
        return _cacheIdentifier;
    }

    public void setCacheIdentifier(String cacheIdentifier) {
        _cacheIdentifier = cacheIdentifier;
    }

    public String getPushDeviceId() {
        return _pushDeviceId;
    }

    public void setPushDeviceId(String pushDeviceId) {
        _pushDeviceId = pushDeviceId;
    }

    public String getPushTopic() {
        return _pushTopic;
    }

    public void setPushTopic(String pushTopic) {
        _pushTopic = pushTopic;
    }

    public String getPushAuthenticatorSubscription() {
        return _pushAuthenticatorSubscription;
    }

    public void setPushAuthenticatorSubscription(String pushAuthenticatorSubscription) {
        _pushAuthenticatorSubscription = pushAuthenticatorSubscription;
    }

    public long getPushLastCheck() {
        return _pushLastCheck;
    }

    public void setPushLastCheck(long pushLastCheck) {
        _pushLastCheck = pushLastCheck;
    }

    /** The stream resolution comes from the image settings. */
    public int getResolution() {
        return _imageSettings.get_resolution();
    }

    public AlarmSettings getAlarmSettings() {
        return _alarmSettings;
    }

    public FtpSettings getFtpSettings() {
        return _ftpSettings;
    }

    public MailSettings getMailSettings() {
        return _mailSettings;
    }

    public DateSettings getDateSettings() {
        return _dateSettings;
    }

    public HeadSettings getHeadSettings() {
        return _headSettings;
    }

    public ImageSettings getImageSettings() {
        return _imageSettings;
    }

    /**
     * Replaces five of the six settings objects by reference and leaves the image settings as they
     * are. Each argument has to be non-null, since encode calls encode on every one of them.
     */
    public void setSettings(AlarmSettings alarmSettings, FtpSettings ftpSettings, MailSettings mailSettings, DateSettings dateSettings, HeadSettings headSettings) {
        _alarmSettings = alarmSettings;
        _ftpSettings = ftpSettings;
        _mailSettings = mailSettings;
        _dateSettings = dateSettings;
        _headSettings = headSettings;
    }

    public Bitmap getSnapshot() {
        return _snapshot;
    }

    /** Also stamps the time of the picture. */
    public void setSnapshot(Bitmap snapshot) {
        // The stamp is real epoch milliseconds from System.currentTimeMillis, not the local wall
        // clock milliseconds that DateHelper produces.
        _snapshot = snapshot;
        _snapshotDate = System.currentTimeMillis();
    }

    public long getSnapshotDate() {
        return _snapshotDate;
    }

    public int getSnapshotCount() {
        return _snapshotCount;
    }

    public void setSnapshotCount(int snapshotCount) {
        _snapshotCount = snapshotCount;
    }

    public void addSnapshotCount() {
        // Raises the in-memory count by one with no upper bound. The count is never saved.
        _snapshotCount++;
    }

    public boolean getIsOffline() {
        return _isOffline;
    }

    public void setIsOffline(boolean isOffline) {
        _isOffline = isOffline;
    }

    public boolean getIsWidgetCamera() {
        return _isWidgetCamera;
    }

    public void setIsWidgetCamera(boolean isWidgetCamera) {
        _isWidgetCamera = isWidgetCamera;
    }
}
