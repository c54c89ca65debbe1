/*
 * Turns a camera's parameter script, fetched over HTTP, into alarm, FTP, mail, date and head
 * settings objects plus two feature flags. The HttpResponse constructor checks for status 200 and
 * one of three accepted content types, decodes the body as UTF-8, and then runs the five private
 * extractors in a fixed order. Each extractor reads named values out of the script through
 * ConnectionSupport.extractJavascriptValue and builds one model object. Any exception from an
 * extractor ends parsing and sets the status to NOCAMERA, and only a complete pass through all
 * five sets SUCCESSFUL. Callers read the results through the getters after construction and should
 * check the inherited status first.
 */
package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.compat.HttpResponse;
import com.zentaro.ipcviewer.common.model.AlarmSettings;
import com.zentaro.ipcviewer.common.model.DateSettings;
import com.zentaro.ipcviewer.common.model.FtpSettings;
import com.zentaro.ipcviewer.common.model.HeadSettings;
import com.zentaro.ipcviewer.common.model.MailSettings;
import com.zentaro.ipcviewer.common.model.MotionSections;
import com.zentaro.ipcviewer.common.model.Schedule;
import com.zentaro.ipcviewer.common.model.ScheduleDay;

import java.io.UnsupportedEncodingException;

/**
 * The status is kept in the inherited _status field, and each settings field stays null until its
 * extractor has returned.
 */
public class ConnectionParamsResponse extends ConnectionBaseResponse {

    private AlarmSettings _alarmSettings = null;
    private FtpSettings   _ftpSettings   = null;
    private MailSettings  _mailSettings  = null;
    private DateSettings  _dateSettings  = null;
    private HeadSettings  _headSettings  = null;
    /**
     * _fw167 becomes true only when the script carries an alarm_inhibition value, and _fw168 only
     * when it carries alarm_pir_armed; both stay false on every failure path.
     */
    private boolean       _fw167         = false;
    private boolean       _fw168         = false;

    public ConnectionParamsResponse() {
    }

    /**
     * Carries a given status with every settings getter returning null and both flags false, so a
     * caller can report an outcome without any HTTP reply.
     */
    public ConnectionParamsResponse(int status) {
        this();
        _status = status;
    }

    public ConnectionParamsResponse(HttpResponse response) {
        this();

        // A non-200 reply, or a content type outside the three accepted ones, skips parsing
        // entirely and leaves all settings null with status NOCAMERA.
        if (ConnectionSupport.validateStatusCode(response, 200)) {
            if (ConnectionSupport.validateContentType(response, "text/plain")
                    || ConnectionSupport.validateContentType(response, "text/javascript")
                    || ConnectionSupport.validateContentType(response, "application/x-packed")) {
                String script = "";

                try {
                    // If UTF-8 were unsupported the script would stay empty, and the first
                    // required lookup would then fail into the catch below.
                    script = new String(response.getBody(), "UTF-8");
                } catch (UnsupportedEncodingException exception) {
                }

                // The extractors write their fields one by one, so if a later one throws, the
                // earlier fields keep their parsed objects while the status is still NOCAMERA; for
                // example, a good alarm section followed by a bad FTP section leaves
                // getAlarmSetting non-null.
                try {
                    _alarmSettings = extractAlarmSettings(script);
                    _ftpSettings   = extractFtpSettings(script);
                    _mailSettings  = extractMailSettings(script);
                    _dateSettings  = extractDateSettings(script);
                    _headSettings = extractHeadSettings(script);

                    // Only the presence of the key decides the flag here; its numeric value is
                    // read separately by extractAlarmSettings as the inhibition setting.
                    if (null != ConnectionSupport.extractJavascriptValue(script, "alarm_inhibition"))
                        _fw167 = true;

                    if (null != ConnectionSupport.extractJavascriptValue(script, "alarm_pir_armed"))
                        _fw168 = true;

                    // Reached only when all five extractors returned without throwing.
                    _status = ConnectionStatus.SUCCESSFUL;
                } catch (Exception exception) {
                    _status = ConnectionStatus.NOCAMERA;
                }
            } else {
                _status = ConnectionStatus.NOCAMERA;
            }
        } else {
            _status = ConnectionStatus.NOCAMERA;
        }
    }

    /**
     * Treats every FTP key as required: a missing boolean or numeric key throws and the
     * constructor turns that into NOCAMERA. A boolean key counts as true only when its value is
     * exactly "1", so "0", "true" or " 1" all give false.
     */
    private FtpSettings extractFtpSettings(String script) throws Exception {
        String server          = ConnectionSupport.extractJavascriptValue(script, "ftp_server");
        String username        = ConnectionSupport.extractJavascriptValue(script, "ftp_username");
        String password        = ConnectionSupport.extractJavascriptValue(script, "ftp_password");
        String directory       = ConnectionSupport.extractJavascriptValue(script, "ftp_dir");
        String filename        = ConnectionSupport.extractJavascriptValue(script, "ftp_filename");
        // Seven rows by three columns, indexed by the ScheduleDay constants and a slot number from
        // 0 to 2, filled from 21 keys running from ftp_scheduler_sun_0 to ftp_scheduler_sat_2.
        int[][] scheduler_ftp = new int[7][3];

        boolean enabled         = ConnectionSupport.extractJavascriptValue(script, "ftp_enabled").equals("1");
        int     port            = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_port"));
        int     mode            = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_mode"));
        boolean timerEnabled    = ConnectionSupport.extractJavascriptValue(script, "ftp_periodic_enabled").equals("1");
        int     timerInterval   = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_periodic_interval"));
        boolean scheduleEnabled = ConnectionSupport.extractJavascriptValue(script, "ftp_scheduler_enabled").equals("1");

        for (int i = 0; i < 3; i++) {
            scheduler_ftp[ScheduleDay.SUN][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_scheduler_sun_" + i));
            scheduler_ftp[ScheduleDay.MON][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_scheduler_mon_" + i));
            scheduler_ftp[ScheduleDay.TUE][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_scheduler_tue_" + i));
            scheduler_ftp[ScheduleDay.WED][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_scheduler_wed_" + i));
            scheduler_ftp[ScheduleDay.THU][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_scheduler_thu_" + i));
            scheduler_ftp[ScheduleDay.FRI][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_scheduler_fri_" + i));
            scheduler_ftp[ScheduleDay.SAT][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "ftp_scheduler_sat_" + i));
        }

        Schedule ftpScheduler = new Schedule(scheduler_ftp);
        // The filename flag is derived from the text: an empty ftp_filename gives false, any other
        // text gives true, and a missing ftp_filename throws on equals.
        return new FtpSettings(enabled, server, port, directory, username, password,
                mode, timerEnabled, timerInterval, !filename.equals(""), filename, scheduleEnabled, ftpScheduler);
    }

    /**
     * Reads the alarm keys in three tiers: a core set that must all be present, two optional
     * groups whose marker keys are tested first, and two single optional values with defaults. A
     * missing core key throws and the whole response becomes NOCAMERA.
     */
    private AlarmSettings extractAlarmSettings(String script) throws Exception {
        String  httpUrl = ConnectionSupport.extractJavascriptValue(script, "alarm_http_url");
        boolean moarm  = ConnectionSupport.extractJavascriptValue(script, "alarm_motion_armed").equals("1");
        int     msens  = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_motion_sensitivity"));
        boolean iarm   = ConnectionSupport.extractJavascriptValue(script, "alarm_input_armed").equals("1");
        boolean ilevel = ConnectionSupport.extractJavascriptValue(script, "alarm_input_level").equals("1");
        boolean olink  = ConnectionSupport.extractJavascriptValue(script, "alarm_output_linkage").equals("1");
        boolean olevel = ConnectionSupport.extractJavascriptValue(script, "alarm_output_level").equals("1");
        boolean mlink  = ConnectionSupport.extractJavascriptValue(script, "alarm_mail_linkage").equals("1");
        boolean flink  = ConnectionSupport.extractJavascriptValue(script, "alarm_ftp_linkage").equals("1");
        int     fdur   = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_ftp_duration"));
        boolean hlink  = ConnectionSupport.extractJavascriptValue(script, "alarm_http_linkage").equals("1");
        boolean rlink  = ConnectionSupport.extractJavascriptValue(script, "alarm_recorder_linkage").equals("1");
        int     rdur   = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_recorder_duration"));
        boolean sarm   = ConnectionSupport.extractJavascriptValue(script, "alarm_scheduler_enabled").equals("1");
        // Same seven-by-three layout as the FTP schedule, filled from the alarm_scheduler_ keys.
        int[][] scheduler = new int[7][3];

        for (int i = 0; i < 3; i++) {
            scheduler[ScheduleDay.SUN][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_scheduler_sun_" + i));
            scheduler[ScheduleDay.MON][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_scheduler_mon_" + i));
            scheduler[ScheduleDay.TUE][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_scheduler_tue_" + i));
            scheduler[ScheduleDay.WED][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_scheduler_wed_" + i));
            scheduler[ScheduleDay.THU][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_scheduler_thu_" + i));
            scheduler[ScheduleDay.FRI][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_scheduler_fri_" + i));
            scheduler[ScheduleDay.SAT][i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_scheduler_sat_" + i));
        }

        Schedule motionScheduler = new Schedule(scheduler);

        // Defaults for a script without the push group: every flag false, the sound sensitivity
        // zero, and sections six zeros, which still go into MotionSections below.
        boolean pushSupported       = false;
        boolean soundAlarmArmed     = false;
        int     soundAlarmSens      = 0;
        boolean pushLinkage         = false;
        boolean motionSectionArmed  = false;
        int[] sections = new int[6];

        // The alarm_push_linkage key marks the whole group; once it is present, the sound,
        // section-enabled and six row keys become required, and a missing one throws rather than
        // falling back to the defaults.
        if (null != ConnectionSupport.extractJavascriptValue(script, "alarm_push_linkage")) {
            pushSupported      = true;
            soundAlarmArmed    = ConnectionSupport.extractJavascriptValue(script, "alarm_sound_armed").equals("1");
            soundAlarmSens     = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_sound_sensitivity"));
            pushLinkage        = ConnectionSupport.extractJavascriptValue(script, "alarm_push_linkage").equals("1");
            motionSectionArmed = ConnectionSupport.extractJavascriptValue(script, "alarm_motion_section_enabled").equals("1");

            // Keys alarm_motion_section_row_0 to alarm_motion_section_row_5 fill sections[0] to
            // sections[5] as integers.
            for (int i = 0; i < 6; i++)
                sections[i] = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "alarm_motion_section_row_" + i));
        }

        boolean motionCompensationSupported = false;
        boolean motionCompensationArmed     = false;
        boolean loginFailureAlarmArmed      = false;

        // Both keys must be present for the group to count as supported; if only one appears, all
        // three flags stay false.
        if (null != ConnectionSupport.extractJavascriptValue(script, "alarm_motion_compensation")
                && null != ConnectionSupport.extractJavascriptValue(script, "alarm_loginfailure_armed")) {
            motionCompensationSupported = true;
            motionCompensationArmed = ConnectionSupport.extractJavascriptValue(script, "alarm_motion_compensation").equals("1");
            loginFailureAlarmArmed  = ConnectionSupport.extractJavascriptValue(script, "alarm_loginfailure_armed").equals("1");
        }

        MotionSections ms = new MotionSections(sections);

        String inhibition = ConnectionSupport.extractJavascriptValue(script, "alarm_inhibition");
        // Example: an alarm_inhibition of "30" gives 30 and an absent key gives 0, while a present
        // but non-numeric value still throws.
        int  uiInhibition = (inhibition != null) ? Integer.parseInt(inhibition) : 0;

        boolean pirArmed = false;
        // pirArmed stays false when the key is absent and is true only for the value "1".
        if (null != ConnectionSupport.extractJavascriptValue(script, "alarm_pir_armed"))
            pirArmed = ConnectionSupport.extractJavascriptValue(script, "alarm_pir_armed").equals("1");

        // The argument order must match the AlarmSettings constructor exactly; many neighbouring
        // parameters are booleans, so a swapped pair would still compile.
        return new AlarmSettings(moarm, msens, sarm, motionScheduler, iarm,
                ilevel, olink,  olevel, mlink, flink, fdur, hlink, httpUrl, rlink,
                rdur, motionSectionArmed, ms, pushSupported, soundAlarmArmed,
                soundAlarmSens, pushLinkage, motionCompensationSupported,
                motionCompensationArmed, loginFailureAlarmArmed, uiInhibition, pirArmed);
    }

    /**
     * Declares no checked exceptions, but a missing mail_enabled, mail_port, mail_tls,
     * mail_inet_ip or mail_username still throws unchecked and is caught by the constructor.
     */
    private MailSettings extractMailSettings(String script) {
        String server    = ConnectionSupport.extractJavascriptValue(script, "mail_server");
        String username  = ConnectionSupport.extractJavascriptValue(script, "mail_username");
        String password  = ConnectionSupport.extractJavascriptValue(script, "mail_password");
        String sender    = ConnectionSupport.extractJavascriptValue(script, "mail_sender");
        String receiver1 = ConnectionSupport.extractJavascriptValue(script, "mail_receiver1");
        String receiver2 = ConnectionSupport.extractJavascriptValue(script, "mail_receiver2");
        String receiver3 = ConnectionSupport.extractJavascriptValue(script, "mail_receiver3");
        String receiver4 = ConnectionSupport.extractJavascriptValue(script, "mail_receiver4");

        boolean enabled  = ConnectionSupport.extractJavascriptValue(script, "mail_enabled").equals("1");
        int port         = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "mail_port"));
        int encryption   = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "mail_tls"));
        boolean inetIP   = ConnectionSupport.extractJavascriptValue(script, "mail_inet_ip").equals("1");

        // Receivers keep their order 1 to 4, and a null lookup result goes into the array as null
        // because these keys are not checked.
        String[] receivers = { receiver1, receiver2, receiver3, receiver4 };
        // The authentication flag is true exactly when mail_username is non-empty.
        return new MailSettings(enabled, server, port, encryption, !username.equals(""), username, password, sender, receivers, inetIP);
    }

    private DateSettings extractDateSettings(String script) {
        String timeZone  = ConnectionSupport.extractJavascriptValue(script, "datetime_tzname");
        String ntpServer = ConnectionSupport.extractJavascriptValue(script, "datetime_ntp_server");
        boolean ntpTime  = ConnectionSupport.extractJavascriptValue(script, "datetime_ntp_enabled").equals("1");

        // Only the time zone gets a default: a missing datetime_tzname becomes an empty string, a
        // null ntp server passes through as null, and a missing datetime_ntp_enabled has already
        // thrown above.
        if (timeZone == null)
            timeZone = "";
        return new DateSettings(timeZone, ntpTime, ntpServer);
    }

    /**
     * All three head keys are required; head_led counts as on only for the value "1".
     */
    private HeadSettings extractHeadSettings(String script) {
        int preset  = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "head_preset"));
        int speed_manual = Integer.parseInt(ConnectionSupport.extractJavascriptValue(script, "head_speed_manual"));
        boolean statusLED = ConnectionSupport.extractJavascriptValue(script, "head_led").equals("1");

        return new HeadSettings(preset, speed_manual, statusLED);
    }

    /**
     * Each settings getter returns the field as parsed, so null means its extractor never
     * completed.
     */
    public AlarmSettings getAlarmSetting() {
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

    /**
     * True means the script carried alarm_inhibition; false means it did not, or that parsing
     * stopped before that check.
     */
    public boolean getFirmware167() {
        return _fw167;
    }

    public boolean getFirmware168() {
        return _fw168;
    }
}
