// Stand-in for the IP camera's HTTP interface (its CGI pages, snapshot, live ASF stream and SD-card
// recordings), which is not here: an HTTP server on 127.0.0.1 answering the pages that the app's
// communications/Connection and codec/AsfReceiverConnection request, in the formats their parsers
// read. Users, settings, pan/tilt head and recorder files are kept in memory.
package com.zentaro.ipcviewer.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zentaro.megracloud.jni.FrontendRedirector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Camera on loopback. Every page but /~~~ (the encrypted "ppack" probe, answered 404 so the app
 * falls back to plain HTTP) needs user/pwd (or an ssoticket the cloud handed out) in the query string; GET and
 * POST are treated alike and a request body is drained.
 */
public class CameraStandIn {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
	private static final String[] TIMEZONES = {"Europe/Berlin", "Europe/London", "Europe/Paris", "Europe/Madrid",
		"Europe/Rome", "Europe/Vienna", "Europe/Zurich", "Europe/Moscow", "America/New_York", "America/Chicago",
		"America/Denver", "America/Los_Angeles", "America/Sao_Paulo", "Asia/Tokyo", "Asia/Shanghai",
		"Asia/Kolkata", "Asia/Dubai", "Australia/Sydney", "Africa/Cairo", "Pacific/Auckland", "UTC"};
	private static final String[] IMAGE_PARAMS = {"resolution", "brightness", "contrast", "mode", null, "flip"};
	private static final int FILE_KB = 2048;
	private static final int FRAME_MS = 200;
	private static final double HEAD_STEP = 5;
	private static final double HEAD_SPEED = 20;

	// page -> privilege needed (0 visitor, 1 operator, 2 admin)
	private static final Map<String, Integer> PAGES = new HashMap<String, Integer>();
	// set page -> prefix of the kept keys it changes
	private static final Map<String, String> SET_PREFIXES = new HashMap<String, String>();
	static {
		for(String page: new String[] {"check_user.cgi", "get_status.cgi", "get_push.cgi", "get_timezones.cgi",
				"get_camera_params.cgi", "get_recorder_list.cgi", "snapshot.cgi", "videostream.asf", "get_recorder_stream.cgi"}) {
			PAGES.put(page, 0);
		}
		for(String page: new String[] {"decoder_control.cgi", "camera_control.cgi", "play_sound.cgi", "recorder_control.cgi"}) {
			PAGES.put(page, 1);
		}
		for(String page: new String[] {"get_params.cgi", "set_users.cgi", "upgrade_firmware.cgi", "upgrade_htmls.cgi"}) {
			PAGES.put(page, 2);
		}
		SET_PREFIXES.put("set_alarm.cgi", "alarm_");
		SET_PREFIXES.put("set_ftp.cgi", "ftp_");
		SET_PREFIXES.put("set_mail.cgi", "mail_");
		SET_PREFIXES.put("set_datetime.cgi", "datetime_");
		SET_PREFIXES.put("set_head.cgi", "head_");
		SET_PREFIXES.put("set_misc.cgi", "");
		for(String page: SET_PREFIXES.keySet()) {
			PAGES.put(page, 2);
		}
	}

	private final HttpServer _server;
	private final ExecutorService _executor;
	private volatile boolean _running = true;
	private volatile boolean _audio = true;

	private final Map<String, String> _values = new LinkedHashMap<String, String>();
	private final List<String> _statusKeys = new ArrayList<String>();
	private final List<String> _paramsKeys = new ArrayList<String>();
	private final List<String> _imageKeys = new ArrayList<String>();
	private final List<String[]> _users = new ArrayList<String[]>();
	private final List<String> _files = new ArrayList<String>();
	private long _recordStart;
	private int _frames;

	// pan (0) and tilt (1) in 0..100, their speed per second, patrol flags and presets 1-4
	private final double[] _head = {50, 50};
	private final double[] _headSpeed = {0, 0};
	private final boolean[] _headPatrol = {false, false};
	private final double[][] _presets = new double[4][];
	private long _headTime = System.currentTimeMillis();

	private CameraStandIn(int port, String user, String password) throws IOException {
		_users.add(new String[] {user, password, "2"});
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "camera-standin");
			t.setDaemon(true);
			return t;
		});
		_server.setExecutor(_executor);
		_server.createContext("/", this::handle);
		initValues();
	}

	/**
	 * Starts a camera on 127.0.0.1.
	 * @param port port, 0 for any free one
	 * @param user name of the admin user
	 * @param password its password
	 */
	public static CameraStandIn start(int port, String user, String password) throws IOException {
		CameraStandIn camera = new CameraStandIn(port, user, password);
		camera._server.start();
		return camera;
	}

	public static void main(String[] args) throws Exception {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
		String user = (args.length > 1) ? args[1] : "admin";
		String password = (args.length > 2) ? args[2] : "admin";
		CameraStandIn camera = start(port, user, password);
		System.out.println("camera stand-in on http://127.0.0.1:" + camera.getPort() + "/ user " + user);
		Thread.currentThread().join();
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_running = false;
		_server.stop(0);
		_executor.shutdownNow();
	}

	/**
	 * Audio on (the default) or off: with audio off the streams declare and carry video alone.
	 */
	public void setAudio(boolean audio) {
		_audio = audio;
	}

	/**
	 * Current value of a kept key: the get_status, get_params and get_camera_params keys (e.g.
	 * "status_record", "alarm_motion_armed", "brightness"), "mounted", "kb_total", "ptz_pan",
	 * "ptz_tilt", "ptz_patrol_rate", and the byte counts "play_sound_bytes",
	 * "upgrade_firmware_bytes", "upgrade_htmls_bytes".
	 */
	public synchronized String getValue(String key) {
		return _values.get(key);
	}

	/**
	 * Sets a kept key, e.g. "feature_hd" or "mounted", as the camera's own state.
	 */
	public synchronized void setValue(String key, String value) {
		_values.put(key, value);
	}

	public synchronized boolean isRecording() {
		return "1".equals(_values.get("status_record"));
	}

	public synchronized List<String> getRecorderFiles() {
		return new ArrayList<String>(_files);
	}

	// - (state) -

	private void initValues() {
		define(_statusKeys, "id", String.format("00A0B1%06d", getPort()), "sys_ver", "1.2.3", "app_ver", "2.0.1",
			"alias", "Camera", "feature_sd", "1", "feature_hd", "0", "feature_record", "1", "status_record", "0",
			"status_alarm", "0", "status_ddns", "0", "status_upnp", "0", "status_network", "0",
			"tzname", "Europe/Berlin", "tzoffset", "3600");
		define(_paramsKeys, "alarm_motion_armed", "0", "alarm_motion_sensitivity", "5", "alarm_input_armed", "0",
			"alarm_input_level", "0", "alarm_output_linkage", "0", "alarm_output_level", "0", "alarm_mail_linkage", "0",
			"alarm_ftp_linkage", "0", "alarm_ftp_duration", "10", "alarm_http_linkage", "0", "alarm_http_url", "",
			"alarm_recorder_linkage", "0", "alarm_recorder_duration", "30", "alarm_scheduler_enabled", "0");
		defineSchedule("alarm_scheduler_");
		define(_paramsKeys, "alarm_push_linkage", "0", "alarm_sound_armed", "0", "alarm_sound_sensitivity", "5",
			"alarm_motion_section_enabled", "0");
		for(int i = 0; i < 6; i++) {
			define(_paramsKeys, "alarm_motion_section_row_" + i, "255");
		}
		define(_paramsKeys, "alarm_motion_compensation", "0", "alarm_loginfailure_armed", "0", "alarm_inhibition", "0",
			"alarm_pir_armed", "0",
			"ftp_enabled", "0", "ftp_server", "", "ftp_port", "21", "ftp_username", "", "ftp_password", "", "ftp_mode", "0",
			"ftp_dir", "/", "ftp_filename", "", "ftp_periodic_enabled", "0", "ftp_periodic_interval", "60",
			"ftp_scheduler_enabled", "0");
		defineSchedule("ftp_scheduler_");
		define(_paramsKeys, "mail_enabled", "0", "mail_server", "", "mail_port", "25", "mail_tls", "0", "mail_username", "",
			"mail_password", "", "mail_sender", "", "mail_receiver1", "", "mail_receiver2", "", "mail_receiver3", "",
			"mail_receiver4", "", "mail_inet_ip", "0",
			"datetime_tzname", "Europe/Berlin", "datetime_ntp_enabled", "1", "datetime_ntp_server", "pool.ntp.org",
			"head_preset", "0", "head_speed_manual", "4", "head_led", "1");
		define(_imageKeys, "resolution", "32", "brightness", "128", "contrast", "3", "mode", "0", "flip", "0");
		define(new ArrayList<String>(), "mounted", "1", "kb_total", "31166976", "ptz_pan", "50", "ptz_tilt", "50",
			"ptz_patrol_rate", "5", "play_sound_bytes", "0", "upgrade_firmware_bytes", "0", "upgrade_htmls_bytes", "0");

		// a few recordings spread over today
		Calendar day = Calendar.getInstance();
		long now = day.getTimeInMillis();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		String[] types = {"MOTION", "SOUND", "MANUAL"};
		for(int i = 0; i < types.length; i++) {
			long at = day.getTimeInMillis() + (now - day.getTimeInMillis()) * (i + 1) / (types.length + 1);
			_files.add(fileStamp().format(new Date(at)) + "_" + types[i] + ".asf");
		}
	}

	private void define(List<String> keys, String... pairs) {
		for(int i = 0; i < pairs.length; i += 2) {
			keys.add(pairs[i]);
			_values.put(pairs[i], pairs[i + 1]);
		}
	}

	private void defineSchedule(String prefix) {
		for(String day: DAYS) {
			for(int i = 0; i < 3; i++) {
				define(_paramsKeys, prefix + day + "_" + i, "0");
			}
		}
	}

	private static SimpleDateFormat fileStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss");
	}

	private String[] authenticate(Map<String, String> query) {
		String ticket = query.get("ssoticket");
		if((ticket != null) && FrontendRedirector.isTicketIssued(ticket)) {
			return new String[] {"sso", "", "2"};
		}
		for(String[] user: _users) {
			if(user[0].equals(query.get("user")) && user[1].equals(query.get("pwd"))) {
				return user;
			}
		}
		return null;
	}

	// - (http) -

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String page = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			Integer privilege = PAGES.get(page);
			if(privilege == null) {
				send(exchange, 404, "text/plain", "not found");
				return;
			}
			String[] user;
			synchronized(this) {
				user = authenticate(query);
			}
			if(page.equals("check_user.cgi")) {
				// the app reads a negative privilege as "authentication failed"
				String name = (user != null) ? user[0] : query.getOrDefault("user", "");
				send(exchange, 200, "text/plain", script("user", name, "pri", (user != null) ? user[2] : "-1"));
				return;
			}
			if((user == null) || (Integer.parseInt(user[2]) < privilege)) {
				send(exchange, 401, "text/plain", "unauthorized");
				return;
			}
			if(page.equals("videostream.asf")) {
				streamLive(exchange, size("8".equals(query.get("resolution")) ? 8 : 32));
				return;
			}
			if(page.equals("get_recorder_stream.cgi")) {
				streamFile(exchange, query.get("file"));
				return;
			}
			if(page.equals("snapshot.cgi")) {
				byte[] jpeg;
				synchronized(this) {
					jpeg = render(size(Integer.parseInt(_values.get("resolution"))), "CAMERA STAND-IN", new Date());
				}
				send(exchange, 200, "image/jpeg", jpeg);
				return;
			}
			String reply;
			synchronized(this) {
				reply = answer(page, query, body);
			}
			if(reply == null) {
				send(exchange, 404, "text/plain", "not found");
			}
			else {
				send(exchange, 200, "text/plain", reply);
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * Text pages; null for a recorder file that does not exist.
	 */
	private String answer(String page, Map<String, String> query, byte[] body) {
		switch(page) {
		case "get_status.cgi":
			_values.put("tzname", _values.get("datetime_tzname"));
			_values.put("tzoffset", Integer.toString(TimeZone.getTimeZone(_values.get("tzname")).getOffset(System.currentTimeMillis()) / 1000));
			return script(_statusKeys);
		case "get_params.cgi":
			return script(_paramsKeys);
		case "get_camera_params.cgi":
			return script(_imageKeys);
		case "get_push.cgi":
			return script("linkage", _values.get("alarm_push_linkage"), "topic", "ipc-" + _values.get("id"),
				"authenticatorsubscription", Integer.toHexString(_values.get("id").hashCode()) + getPort());
		case "get_timezones.cgi": {
			StringBuilder s = new StringBuilder();
			for(int i = 0; i < TIMEZONES.length; i++) {
				s.append(script("tznames[" + i + "]", TIMEZONES[i]));
			}
			return s.toString();
		}
		case "get_recorder_list.cgi": {
			boolean mounted = "1".equals(_values.get("mounted"));
			List<String> files = mounted ? _files : new ArrayList<String>();
			int total = mounted ? Integer.parseInt(_values.get("kb_total")) : 0;
			StringBuilder s = new StringBuilder(script("mounted", mounted ? "1" : "0", "kb_total", Integer.toString(total),
				"kb_available", Integer.toString(Math.max(0, total - files.size() * FILE_KB)),
				"rec_number", Integer.toString(files.size())));
			for(int i = 0; i < files.size(); i++) {
				s.append(script("rec_file[" + i + "]", files.get(i)));
			}
			return s.toString();
		}
		case "recorder_control.cgi":
			return recorder(query.get("command"), query.get("file"));
		case "decoder_control.cgi":
			return decoder(Integer.parseInt(query.get("command"))) ? "ok." : "error.";
		case "camera_control.cgi": {
			int param = Integer.parseInt(query.get("param"));
			if((param < 0) || (param >= IMAGE_PARAMS.length) || (IMAGE_PARAMS[param] == null)) {
				return "error.";
			}
			_values.put(IMAGE_PARAMS[param], query.get("value"));
			return "ok.";
		}
		case "set_users.cgi": {
			List<String[]> users = new ArrayList<String[]>();
			for(int i = 1; i <= 8; i++) {
				String name = query.get("user" + i);
				if((name != null) && (name.length() > 0)) {
					String pri = query.get("pri" + i);
					users.add(new String[] {name, query.getOrDefault("pwd" + i, ""), ((pri == null) || pri.isEmpty()) ? "0" : pri});
				}
			}
			if(users.isEmpty()) {
				return "error.";
			}
			_users.clear();
			_users.addAll(users);
			return "ok.";
		}
		case "play_sound.cgi":
		case "upgrade_firmware.cgi":
		case "upgrade_htmls.cgi": {
			String key = page.substring(0, page.length() - 4) + "_bytes";
			_values.put(key, Long.toString(Long.parseLong(_values.get(key)) + body.length));
			if(!page.equals("play_sound.cgi")) {
				return install(page.equals("upgrade_firmware.cgi") ? "sys_ver" : "app_ver", body);
			}
			return "ok.";
		}
		default: {
			String prefix = SET_PREFIXES.get(page);
			for(Map.Entry<String, String> param: query.entrySet()) {
				if(_values.containsKey(prefix + param.getKey())) {
					_values.put(prefix + param.getKey(), param.getValue());
				}
			}
			return "ok.";
		}
		}
	}

	/**
	 * An upgrade page installs the update package in the uploaded form, "FW <product> <version>"
	 * (see FrontendUpdate), as the new firmware or web interface version, e.g. 3000000 as "3.0.0".
	 */
	private String install(String versionKey, byte[] body) {
		Matcher m = Pattern.compile("FW \\S+ (\\d+)").matcher(new String(body, StandardCharsets.US_ASCII));
		if(!m.find()) {
			return "error.";
		}
		long version = Long.parseLong(m.group(1));
		_values.put(versionKey, String.format("%d.%d.%d", version / 1000000, version / 1000 % 1000, version % 1000));
		return "ok.";
	}

	/**
	 * recorder_control.cgi: 1 start, 2 stop (the recording becomes a MANUAL file), 3 delete a
	 * file, 4 wipe the card.
	 */
	private String recorder(String command, String file) {
		boolean mounted = "1".equals(_values.get("mounted"));
		switch((command == null) ? "" : command) {
		case "1":
			if(!mounted) {
				return "error.";
			}
			if(!isRecording()) {
				_recordStart = System.currentTimeMillis();
				_values.put("status_record", "1");
			}
			return "ok.";
		case "2":
			if(isRecording()) {
				_values.put("status_record", "0");
				_files.add(fileStamp().format(new Date(_recordStart)) + "_MANUAL.asf");
			}
			return "ok.";
		case "3":
			return _files.remove(file) ? "ok." : null;
		case "4":
			_files.clear();
			return "ok.";
		default:
			return "error.";
		}
	}

	/**
	 * decoder_control.cgi: moves start with one step and go on until stop (1); patrols turn at
	 * the ends; 25 centres; 30/32/34/36 save and 31/33/35/37 go to preset 1-4.
	 */
	private boolean decoder(int command) {
		updateHead();
		int[] direction = null;
		switch(command) {
		case 0: direction = new int[] {0, -1}; break;
		case 2: direction = new int[] {0, 1}; break;
		case 4: direction = new int[] {-1, 0}; break;
		case 6: direction = new int[] {1, 0}; break;
		case 90: direction = new int[] {-1, -1}; break;
		case 91: direction = new int[] {1, -1}; break;
		case 92: direction = new int[] {-1, 1}; break;
		case 93: direction = new int[] {1, 1}; break;
		case 1:
			stopHead(0);
			stopHead(1);
			break;
		case 25:
			stopHead(0);
			stopHead(1);
			_head[0] = 50;
			_head[1] = 50;
			break;
		case 26:
		case 28:
			_headPatrol[(command == 26) ? 1 : 0] = true;
			_headSpeed[(command == 26) ? 1 : 0] = HEAD_SPEED;
			break;
		case 27:
		case 29:
			stopHead((command == 27) ? 1 : 0);
			break;
		default:
			if((command < 30) || (command > 37)) {
				return false;
			}
			if((command % 2) == 0) {
				_presets[(command - 30) / 2] = _head.clone();
			}
			else if(_presets[(command - 31) / 2] != null) {
				stopHead(0);
				stopHead(1);
				System.arraycopy(_presets[(command - 31) / 2], 0, _head, 0, 2);
			}
		}
		if(direction != null) {
			for(int i = 0; i < 2; i++) {
				_headPatrol[i] = false;
				_headSpeed[i] = direction[i] * HEAD_SPEED;
			}
			moveHead(HEAD_STEP / HEAD_SPEED);
		}
		moveHead(0);
		return true;
	}

	private void stopHead(int axis) {
		_headSpeed[axis] = 0;
		_headPatrol[axis] = false;
	}

	private void updateHead() {
		long now = System.currentTimeMillis();
		moveHead(Math.max(0, now - _headTime) / 1000.0);
		_headTime = now;
	}

	private void moveHead(double seconds) {
		for(int i = 0; i < 2; i++) {
			double position = _head[i] + _headSpeed[i] * seconds;
			if((position < 0) || (position > 100)) {
				position = Math.max(0, Math.min(100, position));
				_headSpeed[i] = _headPatrol[i] ? -_headSpeed[i] : 0;
			}
			_head[i] = position;
		}
		_values.put("ptz_pan", Long.toString(Math.round(_head[0])));
		_values.put("ptz_tilt", Long.toString(Math.round(_head[1])));
	}

	// - (streams) -

	private void streamLive(HttpExchange exchange, int[] size) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "video/x-ms-asf");
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		AsfWriter asf = new AsfWriter(out);
		try {
			asf.writeHeader(size[0], size[1], _audio);
			for(int frame = 0; _running; frame++) {
				byte[] jpeg;
				synchronized(this) {
					updateHead();
					jpeg = render(size, "CAMERA STAND-IN", new Date());
				}
				asf.writeObject(AsfWriter.STREAM_VIDEO, jpeg, frame * FRAME_MS);
				if(_audio) {
					asf.writeObject(AsfWriter.STREAM_AUDIO, tone(frame), frame * FRAME_MS);
				}
				out.flush();
				Thread.sleep(FRAME_MS);
			}
		} catch(IOException | InterruptedException ex) {
			// the viewer went away or the camera stopped
		}
	}

	/**
	 * A recorded file: a few seconds of frames stamped with the time its name gives.
	 */
	private void streamFile(HttpExchange exchange, String file) throws IOException {
		Date start;
		synchronized(this) {
			if(!_files.contains(file)) {
				send(exchange, 404, "text/plain", "not found");
				return;
			}
		}
		try {
			start = fileStamp().parse(file.substring(0, 14));
		} catch(ParseException | IndexOutOfBoundsException ex) {
			start = new Date();
		}
		int[] size = size(32);
		exchange.getResponseHeaders().set("Content-Type", "video/x-ms-asf");
		exchange.sendResponseHeaders(200, 0);
		AsfWriter asf = new AsfWriter(exchange.getResponseBody());
		asf.writeHeader(size[0], size[1], _audio);
		for(int frame = 0; frame < 25; frame++) {
			byte[] jpeg;
			synchronized(this) {
				jpeg = render(size, file, new Date(start.getTime() + frame * FRAME_MS));
			}
			asf.writeObject(AsfWriter.STREAM_VIDEO, jpeg, frame * FRAME_MS);
			if(_audio) {
				asf.writeObject(AsfWriter.STREAM_AUDIO, tone(frame), frame * FRAME_MS);
			}
		}
	}

	/**
	 * One frame's worth of 8 kHz unsigned 8-bit samples: a quiet 440 Hz tone.
	 */
	private static byte[] tone(int frame) {
		byte[] samples = new byte[8 * FRAME_MS];
		for(int i = 0; i < samples.length; i++) {
			long n = (long)frame * samples.length + i;
			samples[i] = (byte)(128 + Math.round(16 * Math.sin(2 * Math.PI * 440 * n / 8000.0)));
		}
		return samples;
	}

	private static int[] size(int resolution) {
		return (resolution == 8) ? new int[] {320, 240} : new int[] {640, 480};
	}

	/**
	 * Draws the scene as the head sees it (a grid that shifts with pan and tilt, a bar moving
	 * from frame to frame, title, time, head position, REC while recording), with brightness,
	 * contrast and flip of the image settings, and encodes it as JPEG.
	 */
	private byte[] render(int[] size, String title, Date when) {
		int width = size[0];
		int height = size[1];
		int brightness = Math.max(0, Math.min(255, Integer.parseInt(_values.get("brightness"))));
		int contrast = Math.max(0, Integer.parseInt(_values.get("contrast")));
		int line = Math.max(0, Math.min(255, (brightness < 128) ? brightness + 40 + 20 * contrast : brightness - 40 - 20 * contrast));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(brightness / 2, brightness * 3 / 4, brightness));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(line, line, line));
		int offsetX = (int)(_head[0] * 4) % 64;
		int offsetY = (int)(_head[1] * 3) % 64;
		for(int x = -offsetX; x < width; x += 64) {
			g.drawLine(x, 0, x, height);
		}
		for(int y = -offsetY; y < height; y += 64) {
			g.drawLine(0, y, width, y);
		}
		g.setColor(Color.ORANGE);
		g.fillRect((_frames++ * 8) % width, height - height / 8, width / 16, height / 16);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, height / 16));
		g.drawString(title, width / 32, height / 10);
		g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when), width / 32, height / 5);
		g.drawString(String.format("PAN %d TILT %d", Math.round(_head[0]), Math.round(_head[1])), width / 32, height * 3 / 10);
		if(isRecording()) {
			g.setColor(Color.RED);
			g.fillOval(width - width / 5, height / 20, height / 16, height / 16);
			g.drawString("REC", width - width / 8, height / 10);
		}
		g.dispose();

		// flip: bit 0 upside down, bit 1 mirrored
		int flip = Integer.parseInt(_values.get("flip"));
		if(flip != 0) {
			BufferedImage flipped = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D f = flipped.createGraphics();
			boolean mirror = (flip & 2) != 0;
			boolean upside = (flip & 1) != 0;
			f.drawImage(image, mirror ? width : 0, upside ? height : 0, mirror ? 0 : width, upside ? 0 : height, 0, 0, width, height, null);
			f.dispose();
			image = flipped;
		}

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", jpeg);
		} catch(IOException ex) {
			throw new IllegalStateException(ex);
		}
		return jpeg.toByteArray();
	}

	// - (format) -

	private String script(List<String> keys) {
		StringBuilder s = new StringBuilder();
		for(String key: keys) {
			s.append(script(key, _values.get(key)));
		}
		return s.toString();
	}

	/**
	 * One "var key='value';" line per pair, LF ended, as ConnectionSupport reads them.
	 */
	private static String script(String... pairs) {
		StringBuilder s = new StringBuilder();
		for(int i = 0; i < pairs.length; i += 2) {
			s.append("var ").append(pairs[i]).append("='").append(pairs[i + 1]).append("';\n");
		}
		return s.toString();
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> result = new HashMap<String, String>();
		if(query == null) {
			return result;
		}
		for(String part: query.split("&")) {
			int pos = part.indexOf('=');
			String name = (pos < 0) ? part : part.substring(0, pos);
			String value = (pos < 0) ? "" : part.substring(pos + 1);
			result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return result;
	}

	private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}
}
