package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.compat.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Class for status response container
 */
public class ConnectionStatusResponse extends ConnectionBaseResponse {

    /**
     * Standard timezone string in case a camera has not set it yet.
     */
    public static final String STANDARD_TIMEZONE = "Europe/Berlin";

    private String _systemVersion = null;
    private String _appVersion = null;
    private String _alias = null;
    private boolean _isSD = false;
    private boolean _isHD = false;
    private boolean _recordAvailable = false;
    private boolean _isRecordingNow = false;
    private String _id = null;
    private int _statusAlarm = 0;
    private boolean _statusDdns = false;
    private boolean _statusUpnp = false;
    private int _statusNetwork = 0;
    private String _tzName = STANDARD_TIMEZONE;
    private int _tzOffset = 0;

    /**
     * Construct response object with unknown state.
     */
    public ConnectionStatusResponse() {
        super();
    }

    /**
     * Construct response object with given state.
     * @param state Error state.
     */
    public ConnectionStatusResponse(int state) {
        this();
        _status = state;
    }

    /**
     * Construct response object from http response.
     * If response is invalid, error state will be set.
     * @param response Http response.
     */
    public ConnectionStatusResponse(HttpResponse response) {
        this();

        // A response passes only with status 200 and one of three content types; anything else
        // ends with status 5 and every field left at its default.
        boolean valid = ConnectionSupport.validateStatusCode(response, HttpURLConnection.HTTP_OK);
        if (valid) {
            valid = ConnectionSupport.validateContentType(response, "text/plain")
                || ConnectionSupport.validateContentType(response, "text/javascript")
                || ConnectionSupport.validateContentType(response, "application/x-packed");
        }

        if (!valid) {
            _status = ConnectionStatus.NOCAMERA;
            return;
        }

        String payload;
        try {
            // The body is decoded as US-ASCII, so any byte above 127 becomes a replacement
            // character; an unsupported charset leaves an empty payload, which yields status 2
            // with all defaults.
            payload = new String(response.getBody(), "us-ascii");
        } catch (UnsupportedEncodingException ex) {
            payload = "";
        }

        _id = ConnectionSupport.extractJavascriptValue(payload, "id");
        String isAvailRecord = ConnectionSupport.extractJavascriptValue(payload, "feature_record");
        String recordNow = ConnectionSupport.extractJavascriptValue(payload, "status_record");
        String statusAlarm = ConnectionSupport.extractJavascriptValue(payload, "status_alarm");
        String statusDDns = ConnectionSupport.extractJavascriptValue(payload, "status_ddns");
        String statusUpnp = ConnectionSupport.extractJavascriptValue(payload, "status_upnp");
        String statusNetwork = ConnectionSupport.extractJavascriptValue(payload, "status_network");
        String sysversion = ConnectionSupport.extractJavascriptValue(payload, "sys_ver");
        String appversion = ConnectionSupport.extractJavascriptValue(payload, "app_ver");
        String alias = ConnectionSupport.extractJavascriptValue(payload, "alias");
        String isSD = ConnectionSupport.extractJavascriptValue(payload, "feature_sd");
        String isHD = ConnectionSupport.extractJavascriptValue(payload, "feature_hd");
        String tzName = ConnectionSupport.extractJavascriptValue(payload, "tzname");
        String tzOffset = ConnectionSupport.extractJavascriptValue(payload, "tzoffset");

        // convert values
        if (statusAlarm != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which escapes
            // the constructor; only an absent key keeps the default 0.
            _statusAlarm = Integer.parseInt(statusAlarm);
        }
        if (statusNetwork != null) {
            _statusNetwork = Integer.parseInt(statusNetwork);
        }
        if (statusDDns != null) {
            // Flags are true only for the exact text "1"; "true", "yes" or " 1" all read as false.
            _statusDdns = statusDDns.equals("1");
        }
        if (statusUpnp != null) {
            _statusUpnp = statusUpnp.equals("1");
        }
        if (isSD != null) {
            _isSD = isSD.equals("1");
        }
        if (isHD != null) {
            _isHD = isHD.equals("1");
        }
        if (isAvailRecord != null) {
            _recordAvailable = isAvailRecord.equals("1");
        }
        if (recordNow != null) {
            _isRecordingNow = recordNow.equals("1");
        }
        // A missing tzname keeps STANDARD_TIMEZONE, but an empty assignment such as tzname='';
        // replaces it with an empty string.
        if (tzName != null) {
            _tzName = tzName;
        }
        if (tzOffset != null) {
            // Throws on a non-numeric offset, like the other integer fields.
            _tzOffset = Integer.parseInt(tzOffset);
        }

        // These three stay null when their keys are absent, unlike the typed fields, which keep
        // defaults.
        _systemVersion = sysversion;
        _appVersion = appversion;
        _alias = alias;
        // Status 2 is set only after every conversion succeeded; an exception above leaves the
        // status from the default constructor.
        _status = ConnectionStatus.SUCCESSFUL;
    }

    /**
     * System version string.
     * @return Version string.
     */
    public String getSystemVersion() {
        return _systemVersion;
    }

    /**
     * Application version string.
     * @return Version string.
     */
    public String getAppVersion() {
        return _appVersion;
    }

    /**
     * Alias name
     * @return Name
     */
    public String getAlias() {
        return _alias;
    }

    /**
     * SD feature.
     * @return Flag.
     */
    public boolean isSD() {
        return _isSD;
    }

    /**
     * HD feature.
     * @return Flag.
     */
    public boolean isHD() {
        return _isHD;
    }

    /**
     * Video recording is available.
     * @return Flag.
     */
    public boolean isRecordAvailable() {
        return _recordAvailable;
    }

    /**
     * Video recording is active.
     * @return Flag.
     */
    public boolean isRecordingNow() {
        return _isRecordingNow;
    }

    /**
     * Device Identifier
     * @return ID
     */
    public String getId() {
        return _id;
    }

    /**
     * Alarm status
     * @return Status.
     */
    public int getStatusAlarm() {
        return _statusAlarm;
    }

    /**
     * DDNS status
     * @return Flag.
     */
    public boolean getStatusDdns() {
        return _statusDdns;
    }

    /**
     * UPNP status
     * @return Flag.
     */
    public boolean getStatusUpnp() {
        return _statusUpnp;
    }

    /**
     * Network status
     * @return connection mode
     */
    public int getStatusNetwork() {
        return _statusNetwork;
    }

    /**
     * Timezone name
     * @return Name
     */
    public String getTzName() {
        return _tzName;
    }

    /**
     * Timezone offset
     * @return offset
     */
    public int getTzOffset() {
        return _tzOffset;
    }
}
