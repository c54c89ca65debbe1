package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * a bunch of alarm related configuration data
 **/
public class AlarmSettings
{
	@Expose
	private static final String KEY_USEMOTION = "alarmUseMotion";
	@Expose
	private static final String KEY_MOTIONSENSITIVITY = "alarmSensitivity";
	@Expose
	private boolean _useMotion;
	@Expose
	private int _motionSensitivity;

	@Expose
	private static final String KEY_USESCHEDULE = "alarmUseSchedule";
	@Expose
	private static final String KEY_SCHEDULE = "alarmSchedule";
	@Expose
	private boolean _useSchedule;
	@Expose
	private Schedule _schedule;

	@Expose
	private static final String KEY_USEEXTERNALARM = "alarmExternAlarm";
	@Expose
	private static final String KEY_EXTERNLEVEL = "alarmExternLevel";
	@Expose
	private boolean _useExternAlarm;
	@Expose
	private boolean _externLevel;

	@Expose
	private static final String KEY_USESIGNALEXTERNALARM = "alarmSignalExternAlarm";
	@Expose
	private static final String KEY_SIGNALEXTERNLEVEL = "alarmSignalExternLevel";
	@Expose
	private boolean _useSignalExternAlarm;
	@Expose
	private boolean _signalExternLevel;

	@Expose
	private static final String KEY_USESENDINGTOMAIL = "alarmUseSendingToMail";
	@Expose
	private boolean _useSendingToMail;

	@Expose
	private static final String KEY_USESENDINGTOFTP = "alarmUseSendingToFtp";
	@Expose
	private static final String KEY_SENDINGFTPINTERVAL = "alarmSendingFtpInterval";
	@Expose
	private boolean _useSendingToFtp;
	@Expose
	private int _sendingFtpInterval;

	@Expose
	private static final String KEY_USESENDINGTOHTTP = "alarmUseSendingToHttp";
	@Expose
	private static final String KEY_HTTPURL = "alarmHttpUrl";
	@Expose
	private boolean _useSendingToHttp;
	@Expose
	private String _httpUrl;

	@Expose
	private static final String KEY_USERECORDER = "alarmUseRecorder";
	@Expose
	private static final String KEY_RECORDERDURATION = "alarmRecorderDuration";
	@Expose
	private boolean _useRecorder;
	@Expose
	private int _recorderDuration;

	@Expose
	private static final String KEY_USEMOTIONSECTION = "alarmUseMotionSection";
	@Expose
	private static final String KEY_MOTIONSECTIONFLAGS = "alarmMotionSectionFlags";
	@Expose
	private boolean _useMotionSection;
	@Expose
	private MotionSections _motionSections;

	@Expose
	private static final String KEY_USESOUND = "alarmSound";
	@Expose
	private static final String KEY_SOUNDSENSITIVITY = "alarmSoundSensitivity";
	@Expose
	private boolean _useSound;
	@Expose
	private int _soundSensitivity;

	@Expose
	private static final String KEY_PUSHSUPPORTED = "alarmPushSupported";
	@Expose
	private static final String KEY_PUSHLINKAGE = "alarmPush";
	@Expose
	private boolean _fw164;
	@Expose
	private boolean _usePush;

	/* firmware version 1.6.6 */
	@Expose
	private static final String KEY_FW166 = "FirmWare166Supported";
	@Expose
	private static final String KEY_MOTIONCOMPENSATION = "alarmMotionCompensation";
	@Expose
	private static final String KEY_LOGINFAILURE = "alarmLoginFailure";
	@Expose
	private static final String KEY_INHIBITION = "alarmInhibition";
	@Expose
	private boolean _fw166;
	@Expose
	private boolean _useMotionCompensation;
	@Expose
	private boolean _useLoginFailure;
	@Expose
	private int _inhibition;

	@Expose
	private static final String KEY_USEPIR = "alarmPir";
	@Expose
	private boolean _usePir;

	/**
	 * construct new object from stream, reading name value pairs until an empty pair is found
	 *
	 * @param stream stream to read from
	 **/
	public AlarmSettings(final ObjectInputStream stream) throws IOException
	{
		// Chaining to the default constructor first means any key missing from the stream keeps
		// its default. For example, a stream without "alarmPir" leaves _usePir false and _schedule
		// an empty Schedule.
		this();

		if (null == stream)
			throw new NullPointerException();

		while (true)
		{
			// Each pass reads one pair. The loop ends only when a pair without data arrives, so
			// the stream must carry the terminating pair that encode writes last.
			final NameValuePair nvp = new NameValuePair(stream);
			if (!nvp.hasData())
				return;

			// Pairs may arrive in any order. If a name appears twice, the later value overwrites
			// the earlier one. Names this class does not know fall through to the default branch
			// and are skipped, so streams carrying extra keys still load.
			switch (nvp.getName())
			{
			case KEY_USEMOTION:
				// Boolean.parseBoolean yields true only for "true", ignoring case. Any other text,
				// including an empty value, reads as false.
				_useMotion = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_MOTIONSENSITIVITY:
				// Integer.parseInt throws NumberFormatException for text that is not a decimal
				// int. That exception is unchecked, so it leaves this constructor even though only
				// IOException is declared. The same applies to every integer key below.
				_motionSensitivity = Integer.parseInt(nvp.getValue());
				break;
			case KEY_USESCHEDULE:
				_useSchedule = Boolean.parseBoolean(nvp.getValue());
				break;
			// The value of this marker pair is not used. The Schedule block is read right after
			// it, matching encode, which writes the marker and then the schedule. Moving either
			// side alone would make the rest of the stream misread.
			case KEY_SCHEDULE:
				// schedule data follows directly in the stream
				_schedule = new Schedule(stream);
				break;
			case KEY_USEEXTERNALARM:
				_useExternAlarm = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_EXTERNLEVEL:
				_externLevel = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_USESIGNALEXTERNALARM:
				_useSignalExternAlarm = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_SIGNALEXTERNLEVEL:
				_signalExternLevel = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_USESENDINGTOMAIL:
				_useSendingToMail = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_USESENDINGTOFTP:
				_useSendingToFtp = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_SENDINGFTPINTERVAL:
				_sendingFtpInterval = Integer.parseInt(nvp.getValue());
				break;
			case KEY_USESENDINGTOHTTP:
				_useSendingToHttp = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_HTTPURL:
				_httpUrl = nvp.getValue();
				break;
			case KEY_USERECORDER:
				_useRecorder = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_RECORDERDURATION:
				_recorderDuration = Integer.parseInt(nvp.getValue());
				break;
			case KEY_USEMOTIONSECTION:
				_useMotionSection = Boolean.parseBoolean(nvp.getValue());
				break;
			// As with the schedule, the motion section block is read straight after its marker
			// pair. It must stay in step with encode.
			case KEY_MOTIONSECTIONFLAGS:
				// motion section data follows directly in the stream
				_motionSections = new MotionSections(stream);
				break;
			case KEY_USESOUND:
				_useSound = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_SOUNDSENSITIVITY:
				_soundSensitivity = Integer.parseInt(nvp.getValue());
				break;
			// The push-supported key is stored in _fw164; encode writes it back under the same
			// key.
			case KEY_PUSHSUPPORTED:
				_fw164 = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_PUSHLINKAGE:
				_usePush = Boolean.parseBoolean(nvp.getValue());
				break;
			// This flag and the motion compensation, login failure and inhibition keys belong
			// together under the 1.6.6 group. They are read independently, so older streams
			// without them keep the defaults.
			case KEY_FW166:
				_fw166 = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_MOTIONCOMPENSATION:
				_useMotionCompensation = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_LOGINFAILURE:
				_useLoginFailure = Boolean.parseBoolean(nvp.getValue());
				break;
			case KEY_INHIBITION:
				_inhibition = Integer.parseInt(nvp.getValue());
				break;
			case KEY_USEPIR:
				_usePir = Boolean.parseBoolean(nvp.getValue());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * encode data to stream as name value pairs, terminated by an empty pair
	 *
	 * @param stream stream to write to
	 **/
	public void encode(final ObjectOutputStream stream) throws IOException
	{
		// A null stream fails immediately, before any partial output is written.
		if (null == stream)
			throw new NullPointerException();

		// Plain pairs could be reordered without harming the reader, since it matches by name. The
		// two marker pairs, however, must each be directly followed by their data block.
		new NameValuePair(KEY_USEMOTION, Boolean.toString(_useMotion)).encode(stream);
		new NameValuePair(KEY_MOTIONSENSITIVITY, Integer.toString(_motionSensitivity)).encode(stream);

		new NameValuePair(KEY_USESCHEDULE, Boolean.toString(_useSchedule)).encode(stream);
		// The marker carries no value. The schedule data written next is what the reader consumes
		// after seeing this name.
		new NameValuePair(KEY_SCHEDULE, null).encode(stream);
		// This relies on _schedule being non-null, which the constructors and setSchedule enforce.
		_schedule.encode(stream);

		new NameValuePair(KEY_USEEXTERNALARM, Boolean.toString(_useExternAlarm)).encode(stream);
		new NameValuePair(KEY_EXTERNLEVEL, Boolean.toString(_externLevel)).encode(stream);

		new NameValuePair(KEY_USESIGNALEXTERNALARM, Boolean.toString(_useSignalExternAlarm)).encode(stream);
		new NameValuePair(KEY_SIGNALEXTERNLEVEL, Boolean.toString(_signalExternLevel)).encode(stream);

		new NameValuePair(KEY_USESENDINGTOMAIL, Boolean.toString(_useSendingToMail)).encode(stream);

		new NameValuePair(KEY_USESENDINGTOFTP, Boolean.toString(_useSendingToFtp)).encode(stream);
		new NameValuePair(KEY_SENDINGFTPINTERVAL, Integer.toString(_sendingFtpInterval)).encode(stream);

		new NameValuePair(KEY_USESENDINGTOHTTP, Boolean.toString(_useSendingToHttp)).encode(stream);
		new NameValuePair(KEY_HTTPURL, _httpUrl).encode(stream);

		new NameValuePair(KEY_USERECORDER, Boolean.toString(_useRecorder)).encode(stream);
		new NameValuePair(KEY_RECORDERDURATION, Integer.toString(_recorderDuration)).encode(stream);

		new NameValuePair(KEY_USEMOTIONSECTION, Boolean.toString(_useMotionSection)).encode(stream);
		// The marker is followed directly by the motion section block, mirroring the reading side.
		new NameValuePair(KEY_MOTIONSECTIONFLAGS, null).encode(stream);
		// This relies on _motionSections holding an object, as the constructors set it.
		_motionSections.encode(stream);

		new NameValuePair(KEY_USESOUND, Boolean.toString(_useSound)).encode(stream);
		new NameValuePair(KEY_SOUNDSENSITIVITY, Integer.toString(_soundSensitivity)).encode(stream);

		// Written under the push-supported key although the field is named for firmware 1.6.4; the
		// reader maps it back to the same field.
		new NameValuePair(KEY_PUSHSUPPORTED, Boolean.toString(_fw164)).encode(stream);
		new NameValuePair(KEY_PUSHLINKAGE, Boolean.toString(_usePush)).encode(stream);

		new NameValuePair(KEY_FW166, Boolean.toString(_fw166)).encode(stream);
		new NameValuePair(KEY_MOTIONCOMPENSATION, Boolean.toString(_useMotionCompensation)).encode(stream);
		new NameValuePair(KEY_LOGINFAILURE, Boolean.toString(_useLoginFailure)).encode(stream);
		new NameValuePair(KEY_INHIBITION, Integer.toString(_inhibition)).encode(stream);

		new NameValuePair(KEY_USEPIR, Boolean.toString(_usePir)).encode(stream);

		// terminating empty pair
		new NameValuePair().encode(stream);
	}

	/**
	 * construct new default object
	 **/
	public AlarmSettings()
	{
		// set good default values
		_useMotion = false;
		// Numeric settings default to 0 and flags to false. These are the values kept for any key
		// absent from a decoded stream.
		_motionSensitivity = 0;
		_useSchedule = false;
		// The schedule and motion sections start as fresh default objects so that encode can
		// always write their blocks.
		_schedule = new Schedule();
		_useExternAlarm = false;
		_externLevel = false;
		_useSignalExternAlarm = false;
		_signalExternLevel = false;
		_useSendingToMail = false;
		_useSendingToFtp = false;
		_sendingFtpInterval = 0;
		_useSendingToHttp = false;
		// An empty URL rather than null keeps the invariant that _httpUrl is non-null, which
		// setHttpUrl also enforces.
		_httpUrl = "";
		_useRecorder = false;
		_recorderDuration = 0;
		_useMotionSection = false;
		_motionSections = new MotionSections();
		_fw164 = false;
		_useSound = false;
		_soundSensitivity = 0;
		_usePush = false;
		_fw166 = false;
		_useMotionCompensation = false;
		_useLoginFailure = false;
		_inhibition = 0;
		_usePir = false;
	}

	/**
	 * construct new object
	 *
	 * @param useMotion           use motion alarm
	 * @param motionSensitivity   motion alarm sensitivity
	 * @param useSchedule         use alarm schedule
	 * @param schedule            alarm schedule
	 **/
	public AlarmSettings(final boolean useMotion, final int motionSensitivity, final boolean useSchedule, final Schedule schedule, final boolean useExternAlarm, final boolean externLevel,
			final boolean useSignalExternAlarm, final boolean signalExternLevel, final boolean useSendingToMail, final boolean useSendingToFtp, final int sendingFtpInterval,
			final boolean useSendingToHttp, final String httpUrl, final boolean useRecorder, final int recorderDuration, final boolean useMotionSection, final MotionSections motionSections,
			final boolean fw164, final boolean useSound, final int soundSensitivity, final boolean usePush, final boolean fw166, final boolean useMotionCompensation, final boolean useLoginFailure,
			final int inhibition, final boolean usePir)
	{
		// These three references are rejected when null because encode writes them without further
		// checks.
		if ((null == schedule) || (null == httpUrl) || (null == motionSections))
			throw new NullPointerException();

		_useMotion = useMotion;
		_motionSensitivity = motionSensitivity;
		_useSchedule = useSchedule;
		// The passed schedule and motion sections are stored as given, not copied, so later
		// changes made through the caller's references show up here.
		_schedule = schedule;
		_useExternAlarm = useExternAlarm;
		_externLevel = externLevel;
		_useSignalExternAlarm = useSignalExternAlarm;
		_signalExternLevel = signalExternLevel;
		_useSendingToMail = useSendingToMail;
		_useSendingToFtp = useSendingToFtp;
		_sendingFtpInterval = sendingFtpInterval;
		_useSendingToHttp = useSendingToHttp;
		_httpUrl = httpUrl;
		_useRecorder = useRecorder;
		_recorderDuration = recorderDuration;
		_useMotionSection = useMotionSection;
		_motionSections = motionSections;
		_useSound = useSound;
		_soundSensitivity = soundSensitivity;
		_fw164 = fw164;
		_usePush = usePush;
		_fw166 = fw166;
		_useMotionCompensation = useMotionCompensation;
		_useLoginFailure = useLoginFailure;
		_inhibition = inhibition;
		_usePir = usePir;
	}

	/**
	 * flag indicating, if motion detection alarm is to be enabled (or disabled)
	 *
	 * @param value the requested setting
	 **/
	public void setUseMotion(final boolean value)
	{
		_useMotion = value;
	}

	/**
	 * get the current motion alarm setting
	 *
	 * @return the requested setting
	 **/
	public boolean getUseMotion()
	{
		return _useMotion;
	}

	/**
	 * set the motion sensitivity
	 *
	 * @param value the requested sensitivity
	 **/
	public void setMotionSensitivity(final int value)
	{
		_motionSensitivity = value;
	}

	/**
	 * get the current motion alarm sensitivity
	 *
	 * @return the requested sensitivity
	 **/
	public int getMotionSensitivity()
	{
		return _motionSensitivity;
	}

	/**
	 * flag indicating, if schedule timer is to be (de)activated
	 *
	 * @param value the requested setting
	 **/
	public void setUseSchedule(final boolean value)
	{
		_useSchedule = value;
	}

	/**
	 * query, if timer schedule is active
	 *
	 * @return the current setting
	 **/
	public boolean getUseSchedule()
	{
		return _useSchedule;
	}

	/**
	 * update the alarm schedule
	 *
	 * @param value the alarm schedule
	 **/
	public void setSchedule(final Schedule value)
	{
		// Null is rejected to keep _schedule usable by encode.
		if (null == value)
			throw new NullPointerException();

		_schedule = value;
	}

	/**
	 * get the alarm schedule
	 *
	 * @return the current schedule
	 **/
	public Schedule getSchedule()
	{
		return _schedule;
	}

	/**
	 * set, if extern alarm is to work
	 *
	 * @param value setting
	 **/
	public void setUseExternAlarm(final boolean value)
	{
		_useExternAlarm = value;
	}

	/**
	 * query, if extern alarm is to work
	 *
	 * @return false, if extern alarm is to be disabled
	 **/
	public boolean getUseExternAlarm()
	{
		return _useExternAlarm;
	}

	/**
	 * select the extern alarm level
	 *
	 * @param value the level setting
	 **/
	public void setExternLevel(final boolean value)
	{
		_externLevel = value;
	}

	/**
	 * query the extern alarm level
	 *
	 * @return the level setting
	 **/
	public boolean getExternLevel()
	{
		return _externLevel;
	}

	/**
	 * flag signal extern alarm dependance
	 *
	 * @param value if true, react on signals
	 **/
	public void setUseSignalExternAlarm(final boolean value)
	{
		_useSignalExternAlarm = value;
	}

	/**
	 * query signal extern alarm dependence
	 *
	 * @return true if react on signals
	 **/
	public boolean getUseSignalExternAlarm()
	{
		return _useSignalExternAlarm;
	}

	/**
	 * select the signal extern alarm level
	 *
	 * @param value the level setting
	 **/
	public void setSignalExternLevel(final boolean value)
	{
		_signalExternLevel = value;
	}

	/**
	 * query the signal extern alarm level
	 *
	 * @return the level setting
	 **/
	public boolean getSignalExternLevel()
	{
		return _signalExternLevel;
	}

	/**
	 * flag sending alarm data via mail
	 *
	 * @param value if true, sending via mail is enabled
	 **/
	public void setUseSendingToMail(final boolean value)
	{
		_useSendingToMail = value;
	}

	/**
	 * query, if alarm data is to be sent via mail
	 *
	 * @return true if to be sent
	 **/
	public boolean getUseSendingToMail()
	{
		return _useSendingToMail;
	}

	/**
	 * enable or disable sending alarm data via FTP server
	 *
	 * @param value if true, sending via FTP is enabled
	 **/
	public void setUseSendingToFtp(final boolean value)
	{
		_useSendingToFtp = value;
	}

	/**
	 * check if sending via FTP is enabled
	 *
	 * @return true if sending via FTP is enabled
	 **/
	public boolean getUseSendingToFtp()
	{
		return _useSendingToFtp;
	}

	/**
	 * update FTP sending interval
	 *
	 * @param value the interval for sending via FTP
	 **/
	public void setSendingFtpInterval(final int value)
	{
		_sendingFtpInterval = value;
	}

	/**
	 * get interval for sending via FTP
	 *
	 * @return the interval
	 **/
	public int getSendingFtpInterval()
	{
		return _sendingFtpInterval;
	}

	/**
	 * enable or disable sending alarm data to the http url
	 *
	 * @param value if true, sending via http is enabled
	 **/
	public void setUseSendingHttp(final boolean value)
	{
		_useSendingToHttp = value;
	}

	/**
	 * check if sending to the http url is enabled
	 *
	 * @return true if sending via http is enabled
	 **/
	public boolean getUseSendingToHttp()
	{
		return _useSendingToHttp;
	}

	/**
	 * http url to deliver alarm data to
	 *
	 * @param value http url
	 **/
	public void setHttpUrl(final String value)
	{
		// Null is rejected so that _httpUrl keeps the non-null state set by the constructors.
		if (null == value)
			throw new NullPointerException();

		_httpUrl = value;
	}

	/**
	 * get the http url
	 *
	 * @return the http url
	 **/
	public String getHttpUrl()
	{
		return _httpUrl;
	}

	/**
	 * enable or disable recording on alarm
	 *
	 * @param value if true, recording is enabled
	 **/
	public void setUseRecorder(final boolean value)
	{
		_useRecorder = value;
	}

	/**
	 * check, if recording on alarm is enabled
	 *
	 * @return true if recording is enabled
	 **/
	public boolean getUseRecorder()
	{
		return _useRecorder;
	}

	/**
	 * select recording duration
	 *
	 * @param value the duration
	 **/
	public void setRecorderDuration(final int value)
	{
		_recorderDuration = value;
	}

	/**
	 * query recording duration
	 *
	 * @return the duration
	 **/
	public int getRecorderDuration()
	{
		return _recorderDuration;
	}

	/**
	 * enable or disable motion section
	 *
	 * @param value set to true, if motion sections are to be used
	 **/
	public void setUseMotionSection(final boolean value)
	{
		_useMotionSection = value;
	}

	/**
	 * check, if motion sections are used
	 *
	 * @return true if motion sections are used
	 **/
	public boolean getUseMotionSection()
	{
		return _useMotionSection;
	}

	/**
	 * update motion sections
	 *
	 * @param value new motion sections setting
	 **/
	public void setMotionSections(final MotionSections value)
	{
		// The given object is stored as is; encode later writes it directly after the motion
		// section marker.
		_motionSections = value;
	}

	/**
	 * get the current motion sections setting
	 *
	 * @return the current motion sections
	 **/
	public MotionSections getMotionSections()
	{
		return _motionSections;
	}

	/**
	 * enable or disable sound sensor
	 *
	 * @param value set to true, if sound detection is enabled
	 **/
	public void setUseSound(final boolean value)
	{
		_useSound = value;
	}

	/**
	 * check, if sound detection is enabled
	 *
	 * @return true if sound detection is enabled
	 **/
	public boolean getUseSound()
	{
		return _useSound;
	}

	/**
	 * choose the sound detection sensitivity
	 *
	 * @param value the sensitivity value
	 **/
	public void setSoundSensitivity(final int value)
	{
		_soundSensitivity = value;
	}

	/**
	 * query sound detection sensitivity
	 *
	 * @return the sensitivity value
	 **/
	public int getSoundSensitivity()
	{
		return _soundSensitivity;
	}

	/**
	 * (un)set firmware version 1.6.4 support flag
	 *
	 * @param value flag indicating push support
	 **/
	public void setFw164Supported(final boolean value)
	{
		_fw164 = value;
	}

	/**
	 * query firmware version 1.6.4 support flag
	 *
	 * @return flag indicating push support
	 **/
	public boolean getFw164Supported()
	{
		return _fw164;
	}

	/**
	 * update push flag
	 *
	 * @param value true to activate push
	 **/
	public void setUsePush(final boolean value)
	{
		_usePush = value;
	}

	/**
	 * query push flag
	 *
	 * @return true if it is active
	 **/
	public boolean getUsePush()
	{
		return _usePush;
	}

	/**
	 * (un)set firmware version 1.6.6 support flag
	 *
	 * @param value flag indicating 1.6.6 support
	 **/
	public void setFw166Supported(final boolean value)
	{
		_fw166 = value;
	}

	/**
	 * query firmware version 1.6.6 support flag
	 *
	 * @return flag indicating 1.6.6 support
	 **/
	public boolean getFw166Supported()
	{
		return _fw166;
	}

	/**
	 * flag indicating, if motion compensation is to be used during motion detection
	 *
	 * @param value true, if motion compensation is to be used
	 */
	public void setUseMotionCompensation(final boolean value)
	{
		_useMotionCompensation = value;
	}

	/**
	 * query flag indicating, if motion compensation is to be used during motion detection
	 *
	 * @return true, if motion compensation is used
	 */
	public boolean getUseMotionCompensation()
	{
		return _useMotionCompensation;
	}

	/**
	 * flag indicating, if login failures are tracked
	 *
	 * @param value true, if login failures are to be tracked
	 */
	public void setUseLoginFailure(final boolean value)
	{
		_useLoginFailure = value;
	}

	/**
	 * query flag indicating, if login failure tracking is enabled
	 *
	 * @return true, if login failure tracking is enabled
	 */
	public boolean getUseLoginFailure()
	{
		return _useLoginFailure;
	}

	/**
	 * set inhibition period
	 *
	 * @param value the inhibition period
	 */
	public void setInhibition(final int value)
	{
		_inhibition = value;
	}

	/**
	 * query inhibition period
	 *
	 * @return the inhibition period
	 */
	public int getInhibition()
	{
		return _inhibition;
	}

	/**
	 * flag indicating, if PIR alarm is to be enabled
	 *
	 * @param value true, if PIR alarm is to be enabled
	 */
	public void setUsePir(final boolean value)
	{
		_usePir = value;
	}

	/**
	 * query, if PIR alarm is enabled
	 *
	 * @return true, if PIR alarm is enabled
	 */
	public boolean getUsePir()
	{
		return _usePir;
	}
}
