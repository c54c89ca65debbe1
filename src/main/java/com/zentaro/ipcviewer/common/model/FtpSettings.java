/*
 * Holds FTP upload settings and converts them to and from a stream of name/value pairs. The
 * reading constructor applies the defaults first, then overwrites each field whose key it meets.
 * Keys absent from the stream keep their defaults, and unknown keys are skipped. encode writes
 * every scalar field as text, then a schedule marker pair followed directly by the Schedule's own
 * encoding, then an argument-less closing pair. The reader relies on that layout to know where the
 * Schedule data begins.
 */
package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FtpSettings {

    @Expose
    private boolean _useFtp;
    @Expose
    private String _server;
    @Expose
    private int _port;
    @Expose
    private String _username;
    @Expose
    private String _password;
    @Expose
    private String _path;
    @Expose
    private int _mode;
    @Expose
    private boolean _useInterval;
    @Expose
    private int _interval;
    @Expose
    private boolean _useFilename;
    @Expose
    private String _filename;
    @Expose
    private boolean _useSchedule;
    @Expose
    private Schedule _schedule;

    /**
     * These are the names written to and matched from the stream. Renaming one makes older streams
     * lose that field on read, because unmatched names fall through the switch.
     */
    @Expose
    private static final String KEY_USEFTP = "ftpUseFtp";
    @Expose
    private static final String KEY_SERVER = "ftpServer";
    @Expose
    private static final String KEY_PORT = "ftpPort";
    @Expose
    private static final String KEY_USERNAME = "ftpUsername";
    @Expose
    private static final String KEY_PASSWORD = "ftpPassword";
    @Expose
    private static final String KEY_PATH = "ftpPath";
    @Expose
    private static final String KEY_MODE = "ftpMode";
    @Expose
    private static final String KEY_USEINTERVAL = "ftpUseInterval";
    @Expose
    private static final String KEY_INTERVAL = "ftpInterval";
    @Expose
    private static final String KEY_USEFILENAME = "ftpUseFilename";
    @Expose
    private static final String KEY_FILENAME = "ftpFilename";
    @Expose
    private static final String KEY_USESCHEDULE = "ftpUseSchedule";
    @Expose
    private static final String KEY_SCHEDULE = "ftpSchedule";

    /**
     * The defaults here also seed the reading constructor. Strings start empty rather than null,
     * in line with the null checks in the other constructor and the setters.
     */
    public FtpSettings() {
        _useFtp = false;
        _server = "";
        _port = 0;
        _username = "";
        _password = "";
        _path = "";
        _mode = 1;
        _useInterval = false;
        _interval = 0;
        _useFilename = false;
        _filename = "";
        _useSchedule = false;
        // A fresh Schedule means encode can call _schedule.encode without a null check.
        _schedule = new Schedule();
    }

    /**
     * The parameters take path before username and password, which differs from the field order. A
     * null object argument throws before any field is assigned, and the primitive values are
     * stored without range checks.
     */
    public FtpSettings(boolean useFtp, String server, int port, String path, String username, String password, int transferMode, boolean useInterval, int interval, boolean useFilename, String filename, boolean useSchedule, Schedule schedule) {
        if (server == null || path == null || username == null || password == null || filename == null || schedule == null)
            throw new NullPointerException();

        _useFtp = useFtp;
        _server = server;
        _port = port;
        _path = path;
        _username = username;
        _password = password;
        _mode = transferMode;
        _useInterval = useInterval;
        _interval = interval;
        _useFilename = useFilename;
        _filename = filename;
        _useSchedule = useSchedule;
        _schedule = schedule;
    }

    public FtpSettings(ObjectInputStream objectInputStream) throws IOException {
        // this() runs first so every field holds its default before pairs are applied.
        this();
        if (objectInputStream == null)
            throw new NullPointerException();

        // Reading continues until a pair reports no data. If a key appears twice, the later value
        // overwrites the earlier one.
        while (true) {
            NameValuePair nameValuePair = new NameValuePair(objectInputStream);
            if (!nameValuePair.hasData())
                break;
            // The switch has no default, so a pair with an unknown name is consumed and ignored.
            switch (nameValuePair.getName()) {
                case KEY_USEFTP:
                    try {
                        // parseBoolean returns true only for "true" in any letter case. Any other
                        // text, including null, gives false without throwing.
                        _useFtp = Boolean.parseBoolean(nameValuePair.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case KEY_SERVER:
                    // The string values are stored as getValue returns them, without the null
                    // check the setters apply.
                    _server = nameValuePair.getValue();
                    break;
                case KEY_PORT:
                    try {
                        // Integer.parseInt turns "21" into 21. For text such as "21a", or for
                        // null, it throws NumberFormatException; the catch prints it, _port keeps
                        // its previous value (0 from the defaults), and reading goes on.
                        _port = Integer.parseInt(nameValuePair.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case KEY_USERNAME:
                    _username = nameValuePair.getValue();
                    break;
                case KEY_PASSWORD:
                    _password = nameValuePair.getValue();
                    break;
                case KEY_PATH:
                    _path = nameValuePair.getValue();
                    break;
                case KEY_MODE:
                    try {
                        // The same pattern applies here: on a parse failure the mode stays at its
                        // default of 1, or at an earlier value read from the stream.
                        _mode = Integer.parseInt(nameValuePair.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case KEY_USEINTERVAL:
                    try {
                        _useInterval = Boolean.parseBoolean(nameValuePair.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case KEY_INTERVAL:
                    try {
                        _interval = Integer.parseInt(nameValuePair.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case KEY_USEFILENAME:
                    try {
                        _useFilename = Boolean.parseBoolean(nameValuePair.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case KEY_FILENAME:
                    _filename = nameValuePair.getValue();
                    break;
                case KEY_USESCHEDULE:
                    try {
                        _useSchedule = Boolean.parseBoolean(nameValuePair.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case KEY_SCHEDULE:
                    // The schedule data follows its marker pair directly in the stream
                    _schedule = new Schedule(objectInputStream);
                    break;
            }
        }
    }

    /**
     * The write order is fixed. The reader matches scalar keys by name, but it needs the Schedule
     * bytes to come right after their marker.
     */
    public void encode(ObjectOutputStream objectOutputStream) throws IOException {
        if (objectOutputStream == null)
            throw new NullPointerException();

        // The booleans and ints are written as text, so the reader's parseBoolean and parseInt
        // calls can restore them.
        new NameValuePair(KEY_USEFTP, Boolean.toString(_useFtp)).encode(objectOutputStream);
        new NameValuePair(KEY_SERVER, _server).encode(objectOutputStream);
        new NameValuePair(KEY_PORT, Integer.toString(_port)).encode(objectOutputStream);
        new NameValuePair(KEY_USERNAME, _username).encode(objectOutputStream);
        new NameValuePair(KEY_PASSWORD, _password).encode(objectOutputStream);
        new NameValuePair(KEY_PATH, _path).encode(objectOutputStream);
        new NameValuePair(KEY_MODE, Integer.toString(_mode)).encode(objectOutputStream);
        new NameValuePair(KEY_USEINTERVAL, Boolean.toString(_useInterval)).encode(objectOutputStream);
        new NameValuePair(KEY_INTERVAL, Integer.toString(_interval)).encode(objectOutputStream);
        new NameValuePair(KEY_USEFILENAME, Boolean.toString(_useFilename)).encode(objectOutputStream);
        new NameValuePair(KEY_FILENAME, _filename).encode(objectOutputStream);
        new NameValuePair(KEY_USESCHEDULE, Boolean.toString(_useSchedule)).encode(objectOutputStream);
        // The marker carries a null value, and the schedule encoding must follow it at once. Any
        // write placed between the two would make the reader build the Schedule from the wrong
        // data.
        new NameValuePair(KEY_SCHEDULE, null).encode(objectOutputStream);
        _schedule.encode(objectOutputStream);
        // The reading loop stops at the first pair that reports no data. This argument-less pair
        // marks the end of these settings in the stream.
        new NameValuePair().encode(objectOutputStream);
    }

    public void setUseFtp(boolean useFtp) {
        _useFtp = useFtp;
    }

    /**
     * Rejecting null keeps the string fields non-null, which encode relies on when it writes them.
     */
    public void setServer(String server) {
        if (server == null)
            throw new NullPointerException();
        _server = server;
    }

    /**
     * There is no range check, so any int, including 0 or a negative value, is stored and later
     * written out.
     */
    public void setPort(int port) {
        _port = port;
    }

    public void setUsername(String username) {
        if (username == null)
            throw new NullPointerException();
        _username = username;
    }

    public void setPassword(String password) {
        if (password == null)
            throw new NullPointerException();
        _password = password;
    }

    public void setPath(String path) {
        if (path == null)
            throw new NullPointerException();
        _path = path;
    }

    /**
     * The value is stored in _mode and written under the key "ftpMode".
     */
    public void setTransferMode(int transferMode) {
        _mode = transferMode;
    }

    public void setUseInterval(boolean useInterval) {
        _useInterval = useInterval;
    }

    public void setInterval(int interval) {
        _interval = interval;
    }

    public void setUseFilename(boolean useFilename) {
        _useFilename = useFilename;
    }

    public void setFilename(String filename) {
        if (filename == null)
            throw new NullPointerException();
        _filename = filename;
    }

    public void setUseSchedule(boolean useSchedule) {
        _useSchedule = useSchedule;
    }

    /**
     * The Schedule reference is kept as given, so changes the caller makes to it afterwards show
     * up in later encode output.
     */
    public void setSchedule(Schedule schedule) {
        if (schedule == null)
            throw new NullPointerException();
        _schedule = schedule;
    }

    public boolean getUseFtp() {
        return _useFtp;
    }

    public String getServer() {
        return _server;
    }

    public int getPort() {
        return _port;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }

    public String getPath() {
        return _path;
    }

    public int getTransferMode() {
        return _mode;
    }

    public boolean getUseInterval() {
        return _useInterval;
    }

    public int getInterval() {
        return _interval;
    }

    public boolean getUseFilename() {
        return _useFilename;
    }

    public String getFilename() {
        return _filename;
    }

    public boolean getUseSchedule() {
        return _useSchedule;
    }

    /**
     * Returns the live Schedule. Changes made through it are written by the next encode.
     */
    public Schedule getSchedule() {
        return _schedule;
    }
}
