/*
 * Sends one HTTP request at a time to a remote server and hands each reply to a caller's Handler.
 * Every public query runs two guards in a fixed order, and each guard can post a PENDING or
 * NOADDRESS response instead of sending. Otherwise the query fills a parameter table and passes it
 * to buildRequest, which adds the stored credentials and builds the URL. The new HttpUrlConnection
 * is then stored in _con. Its completion callback clears _con, reports a null reply as NORESPONSE,
 * decrypts the body when the ppack flag is set, and posts a typed response wrapped for the
 * delegate.
 */
package com.zentaro.ipcviewer.common.communications;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.compat.CompletionWrapper;
import com.zentaro.ipcviewer.common.compat.HttpRequest;
import com.zentaro.ipcviewer.common.compat.HttpResponse;
import com.zentaro.ipcviewer.common.compat.HttpUrlConnection;
import com.zentaro.ipcviewer.common.compat.HttpUrlDelegate;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.AlarmSettings;
import com.zentaro.ipcviewer.common.model.CameraUser;
import com.zentaro.ipcviewer.common.model.DateSettings;
import com.zentaro.ipcviewer.common.model.FtpSettings;
import com.zentaro.ipcviewer.common.model.HeadSettings;
import com.zentaro.ipcviewer.common.model.MailSettings;
import com.zentaro.ipcviewer.common.model.ScheduleDay;
import com.zentaro.megracloud.jni.FrontendAuxiliary;
import com.zentaro.megracloud.jni.FrontendAuxiliaryEnvStreamOpenCb;
import com.zentaro.megracloud.jni.FrontendAuxiliaryEnvStreamProcessCb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Objects;

/**
 * Holds the settings fixed at construction plus at most one request in flight in _con; a second
 * query while that request is active is refused with a PENDING reply rather than queued.
 */
public class Connection {
	private String _serverAddress;
	private boolean _serverTls;
	/**
	 * When true, buildRequest encrypts the request path and query, the upload queries encrypt
	 * their multipart body, and every callback decrypts the response body before wrapping it.
	 */
	private boolean _serverPpack;
	private String _authUsername;
	private String _authPassword;
	/**
	 * Sent as the ssoticket parameter on every request when non-null, next to user and pwd.
	 */
	private String _authAccessTicket;
	/**
	 * The request currently in flight, or null; each query sets it right after building its
	 * request, and cancel() clears it, which every completion callback calls first.
	 */
	private HttpUrlConnection _con;
	
	/**
	 * Stores the values without checks; a null or empty address is only reported later, when a
	 * query posts NOADDRESS, and a null credential is simply left out of the query string.
	 */
	public Connection(String serverAddress, boolean serverTls, boolean serverPpack, String authUsername, String authPassword, String authAccessTicket) {
		_serverAddress = serverAddress;
		_serverTls = serverTls;
		_serverPpack = serverPpack;
		_authUsername = authUsername;
		_authPassword = authPassword;
		_authAccessTicket = authAccessTicket;
	}

	public String getServerAddress() {
		return _serverAddress;
	}
	
	public boolean getServerTls() {
		return _serverTls;
	}
	
	public boolean getServerPpack() {
		return _serverPpack;
	}
	
	public String getUsername() {
		return _authUsername;
	}
	
	public String getPassword() {
		return _authPassword;
	}
	
	public String getAccessTicket() {
		return _authAccessTicket;
	}
	
	/**
	 * Stops the stored request if there is one and forgets it, so calling it twice or with nothing
	 * running does no harm; completion callbacks call it to free the slot for the next query.
	 */
	public void cancel() {
		if(_con != null) {
			_con.cancel();
		}
		_con = null;
	}

	public HttpRequest buildRequest(String page, Hashtable<String, String> params, String contentType, byte[] content) {
		Objects.requireNonNull(page);
		Objects.requireNonNull(params);
		
		// append authentication information
		if(_authUsername != null) { params.put("user", _authUsername); }
		if(_authPassword != null) { params.put("pwd", _authPassword); }
		if(_authAccessTicket != null) { params.put("ssoticket", _authAccessTicket); }
		
		// build http url
		String _serverUrl;
		// TLS only picks the scheme; the address is pasted in as is, so any port must already be
		// part of it.
		if(_serverTls) {
			_serverUrl = String.format("https://%s", _serverAddress);
		}
		else {
			_serverUrl = String.format("http://%s", _serverAddress);
		}

		// build request path with query string
		String _pagePostData = String.format("/%s", page);
		// first switches the separator from ? to &, so an empty table leaves a bare /page with no
		// query string; the empty page of queryPpack then yields just "/".
		boolean first = true;
		for(final String name: params.keySet()) {
			if(first) {
				_pagePostData += "?";
				first = false;
			}
			else {
				_pagePostData += "&";
			}
			String value = params.get(name);
			_pagePostData += name;
			_pagePostData += "=";
			// Only values are percent-encoded as UTF-8, with spaces becoming +; names are appended
			// raw, so they must already be URL-safe. Hashtable rejects null values at put, so a
			// null setting fails earlier, in the query method.
			_pagePostData += urlEncode(value);
		}
		
		// encrypt payload if required
		if(_serverPpack) {
			try {
				// The whole path and query, credentials included, is encrypted and Base64-encoded
				// without line breaks. It is then sent as the single ppack parameter of the page
				// ~~~, so the real page name and parameters never appear in plain form in the URL.
				byte[] encrypted = encrypt(_pagePostData.getBytes("UTF-8"));
				String encoded = Base64.encodeToString(encrypted, Base64.NO_WRAP);
				
				_pagePostData = String.format("/~~~?ppack=%s", encoded);
			} catch (java.io.UnsupportedEncodingException e) {
				e.printStackTrace();
				// With the path emptied, the URL falls back to the bare server URL.
				_pagePostData = "";
			}
		}
		
		// prepend server url
		String url = _serverUrl + _pagePostData;
		// only the page is logged, the query carries the credentials
		Log.d(Connection.class.getName(), String.format("new request: %s", page));
		
		// build http headers
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// Without a content type no header is set and content is dropped even if given; only the
		// sound and upload queries pass both.
		if(contentType == null) {
			return new HttpRequest(url, headers, null);
		}
		headers.put("Content-Type", contentType);
		return new HttpRequest(url, headers, content);
	}

	/**
	 * Requests the server root with only the credential parameters and wraps the reply as a
	 * ConnectionPpackResponse.
	 */
	public void queryPpack(final Handler target, final CompletionDelegate object) {
		// Both must be non-null before the guards run, because the guards report failures by
		// posting to target for object.
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		HttpRequest req = buildRequest("", new Hashtable<String, String>(), null, null);
		// The callback calls cancel() before posting, so by the time the delegate runs _con is
		// null and the delegate can start the next query without being refused as PENDING.
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				// A null response means no HTTP reply arrived; it is reported as NORESPONSE and no
				// decryption is attempted.
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionPpackResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					// Decryption runs here, before posting, so with ppack on the delegate gets the
					// plain body inside the response object.
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionPpackResponse(res)));
				}
			}
		});
	}
	
	/**
	 * Fetches snapshot.cgi with only the credentials and wraps the body as a
	 * ConnectionSnapshotResponse.
	 */
	public void querySnapshot(final Handler target, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		HttpRequest req = buildRequest("snapshot.cgi", new Hashtable<String, String>(), null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionSnapshotResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionSnapshotResponse(res)));
				}
			}
		});
	}
	
	/**
	 * Fetches get_status.cgi and hands the reply to a ConnectionStatusResponse.
	 */
	public void queryStatus(final Handler target, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		HttpRequest req = buildRequest("get_status.cgi", new Hashtable<String, String>(), null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionStatusResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionStatusResponse(res)));
				}
			}
		});
	}
	
	/**
	 * Fetches get_push.cgi and wraps the reply as a ConnectionPushResponse.
	 */
	public void queryPush(final Handler target, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		HttpRequest req = buildRequest("get_push.cgi", new Hashtable<String, String>(), null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionPushResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionPushResponse(res)));
				}
			}
		});
	}

	/**
	 * Calls check_user.cgi with the stored credentials only; the reply is parsed as a
	 * ConnectionCheckUserResponse.
	 */
	public void queryUser(final Handler target, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		HttpRequest req = buildRequest("check_user.cgi", new Hashtable<String, String>(), null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionCheckUserResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionCheckUserResponse(res)));
				}
			}
		});
	}
	
	/**
	 * Fetches get_timezones.cgi and wraps the reply as a ConnectionTimezoneResponse.
	 */
	public void queryTimezones(final Handler target, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		HttpRequest req = buildRequest("get_timezones.cgi", new Hashtable<String, String>(), null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionTimezoneResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionTimezoneResponse(res)));
				}
			}
		});
	}

	/**
	 * Fetches get_camera_params.cgi and wraps the reply as a ConnectionImageResponse.
	 */
	public void queryImage(final Handler target, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		HttpRequest req = buildRequest("get_camera_params.cgi", new Hashtable<String, String>(), null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionImageResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionImageResponse(res)));
				}
			}
		});
	}

	/**
	 * Sends command as a decimal string to decoder_control.cgi with no range check; the reply is
	 * only checked as a ConnectionOkResponse.
	 */
	public void queryDecoder(final Handler target, final CompletionDelegate object, int command) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("command", Integer.toString(command));
		HttpRequest req = buildRequest("decoder_control.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Sends speed as ptz_patrol_rate through set_misc.cgi, unchecked, and expects a plain ok
	 * reply.
	 */
	public void querySpeed(final Handler target, final CompletionDelegate object, int speed) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("ptz_patrol_rate", Integer.toString(speed));
		HttpRequest req = buildRequest("set_misc.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Fetches get_recorder_list.cgi and wraps the reply as a ConnectionRecorderResponse.
	 */
	public void queryRecorderList(final Handler target, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		HttpRequest req = buildRequest("get_recorder_list.cgi", new Hashtable<String, String>(), null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionRecorderResponse(ConnectionStatus.NORESPONSE)));
				} else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionRecorderResponse(res)));
				}
			}
		});
	}

	public void queryRecording(final Handler target, final CompletionDelegate object, boolean state) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		// true maps to command 1 and false to command 2 on recorder_control.cgi; the delete
		// queries below use 3 and 4 on the same page.
		params.put("command", (state)?("1"):("2"));
		HttpRequest req = buildRequest("recorder_control.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				} else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Posts the pcm bytes as the request body typed audio/x-raw, with no parameters beyond the
	 * credentials.
	 */
	public void queryPlaySound(final Handler target, final byte[] pcm, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(pcm);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		// A fresh table is passed because buildRequest adds the credentials into it.
		HttpRequest req = buildRequest("play_sound.cgi", params, "audio/x-raw", pcm);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Sends command 3 with the file name, which is URL-encoded by buildRequest. The reply is
	 * parsed as a ConnectionStatusResponse, not as the plain ok response that the other recorder
	 * commands use.
	 */
	public void queryRecorderFileDelete(final Handler target, final CompletionDelegate object, final String filename) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		Objects.requireNonNull(filename);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("command", "3");
		params.put("file", filename);
		HttpRequest req = buildRequest("recorder_control.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionStatusResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionStatusResponse(res)));
				}
			}
		});
	}

	/**
	 * Sends command 4 to recorder_control.cgi with no file parameter and expects a plain ok reply.
	 */
	public void queryRecorderDeleteMemoryCard(final Handler target, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("command", "4");
		HttpRequest req = buildRequest("recorder_control.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Fetches get_params.cgi and wraps the reply as a ConnectionParamsResponse.
	 */
	public void queryGetParams(final Handler target, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		HttpRequest req = buildRequest("get_params.cgi", new Hashtable<String, String>(), null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionParamsResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionParamsResponse(res)));
				}
			}
		});
	}
	
	/**
	 * Sends the whole alarm configuration in one set_alarm.cgi request. settings is not
	 * null-checked: a null throws NullPointerException at the first getter, after both guards have
	 * passed, and nothing is posted to the delegate.
	 */
	public void querySetAlarm(final Handler target, final CompletionDelegate object, final AlarmSettings settings) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Booleans are sent as 1 or 0 and numbers as decimal strings, one parameter per setting.
		params.put("motion_armed", (settings.getUseMotion())?("1"):("0"));
		params.put("motion_compensation", (settings.getUseMotionCompensation())?("1"):("0"));
		params.put("motion_sensitivity", Integer.toString(settings.getMotionSensitivity()));
		params.put("motion_section_enabled", (settings.getUseMotionSection())?("1"):("0"));
		// toIntArray() is called once per row and must return at least six entries, for
		// motion_section_row_0 to _5; fewer throws ArrayIndexOutOfBoundsException.
		params.put("motion_section_row_0", Integer.toString(settings.getMotionSections().toIntArray()[0]));
		params.put("motion_section_row_1", Integer.toString(settings.getMotionSections().toIntArray()[1]));
		params.put("motion_section_row_2", Integer.toString(settings.getMotionSections().toIntArray()[2]));
		params.put("motion_section_row_3", Integer.toString(settings.getMotionSections().toIntArray()[3]));
		params.put("motion_section_row_4", Integer.toString(settings.getMotionSections().toIntArray()[4]));
		params.put("motion_section_row_5", Integer.toString(settings.getMotionSections().toIntArray()[5]));
		params.put("sound_armed", (settings.getUseSound())?("1"):("0"));
		params.put("sound_sensitivity", Integer.toString(settings.getSoundSensitivity()));
		params.put("loginfailure_armed", (settings.getUseLoginFailure())?("1"):("0"));
		params.put("input_armed", (settings.getUseExternAlarm())?("1"):("0"));
		params.put("input_level", (settings.getExternLevel())?("1"):("0"));
		params.put("output_linkage", (settings.getUseSignalExternAlarm())?("1"):("0"));
		params.put("output_level", (settings.getSignalExternLevel())?("1"):("0"));
		params.put("mail_linkage", (settings.getUseSendingToMail())?("1"):("0"));
		params.put("ftp_linkage", (settings.getUseSendingToFtp())?("1"):("0"));
		params.put("ftp_duration", Integer.toString(settings.getSendingFtpInterval()));
		params.put("http_linkage", (settings.getUseSendingToHttp())?("1"):("0"));
		// A null getHttpUrl() makes Hashtable.put throw NullPointerException, while an empty
		// string is sent as an empty value.
		params.put("http_url", settings.getHttpUrl());
		params.put("push_linkage", (settings.getUsePush())?("1"):("0"));
		params.put("recorder_linkage", (settings.getUseRecorder())?("1"):("0"));
		params.put("recorder_duration", Integer.toString(settings.getRecorderDuration()));
		params.put("scheduler_enabled", (settings.getUseSchedule()?("1"):("0")));
		// getTimetableInt() is indexed by the ScheduleDay constants and must give at least three
		// values per day, sent as scheduler_<day>_0 to _2, which makes 21 parameters for the week.
		params.put("scheduler_sun_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SUN][0]));
		params.put("scheduler_sun_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SUN][1]));
		params.put("scheduler_sun_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SUN][2]));
		params.put("scheduler_mon_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.MON][0]));
		params.put("scheduler_mon_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.MON][1]));
		params.put("scheduler_mon_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.MON][2]));
		params.put("scheduler_tue_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.TUE][0]));
		params.put("scheduler_tue_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.TUE][1]));
		params.put("scheduler_tue_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.TUE][2]));
		params.put("scheduler_wed_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.WED][0]));
		params.put("scheduler_wed_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.WED][1]));
		params.put("scheduler_wed_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.WED][2]));
		params.put("scheduler_thu_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.THU][0]));
		params.put("scheduler_thu_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.THU][1]));
		params.put("scheduler_thu_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.THU][2]));
		params.put("scheduler_fri_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.FRI][0]));
		params.put("scheduler_fri_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.FRI][1]));
		params.put("scheduler_fri_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.FRI][2]));
		params.put("scheduler_sat_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SAT][0]));
		params.put("scheduler_sat_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SAT][1]));
		params.put("scheduler_sat_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SAT][2]));
		// inhibition and pir_armed come last, but Hashtable iteration decides where they appear in
		// the query.
		params.put("inhibition", Integer.toString(settings.getInhibition()));
		params.put("pir_armed", ((settings.getUsePir())?("1"):("0")));
		HttpRequest req = buildRequest("set_alarm.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Sends FTP settings to set_ftp.cgi with the same weekly scheduler layout as the alarm query.
	 * server, username, password, dir and filename must be non-null for Hashtable.put to accept
	 * them.
	 */
	public void querySetFtp(final Handler target, final CompletionDelegate object, final FtpSettings settings) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("enabled", (settings.getUseFtp())?("1"):("0"));
		params.put("server", settings.getServer());
		params.put("port", Integer.toString(settings.getPort()));
		params.put("username", settings.getUsername());
		params.put("password", settings.getPassword());
		params.put("mode", Integer.toString(settings.getTransferMode()));
		params.put("dir", settings.getPath());
		params.put("filename", settings.getFilename());
		params.put("periodic_enabled", (settings.getUseInterval())?("1"):("0"));
		params.put("periodic_interval", Integer.toString(settings.getInterval()));
		params.put("scheduler_enabled", (settings.getUseSchedule()?("1"):("0")));
		params.put("scheduler_sun_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SUN][0]));
		params.put("scheduler_sun_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SUN][1]));
		params.put("scheduler_sun_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SUN][2]));
		params.put("scheduler_mon_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.MON][0]));
		params.put("scheduler_mon_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.MON][1]));
		params.put("scheduler_mon_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.MON][2]));
		params.put("scheduler_tue_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.TUE][0]));
		params.put("scheduler_tue_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.TUE][1]));
		params.put("scheduler_tue_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.TUE][2]));
		params.put("scheduler_wed_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.WED][0]));
		params.put("scheduler_wed_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.WED][1]));
		params.put("scheduler_wed_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.WED][2]));
		params.put("scheduler_thu_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.THU][0]));
		params.put("scheduler_thu_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.THU][1]));
		params.put("scheduler_thu_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.THU][2]));
		params.put("scheduler_fri_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.FRI][0]));
		params.put("scheduler_fri_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.FRI][1]));
		params.put("scheduler_fri_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.FRI][2]));
		params.put("scheduler_sat_0", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SAT][0]));
		params.put("scheduler_sat_1", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SAT][1]));
		params.put("scheduler_sat_2", Integer.toString(settings.getSchedule().getTimetableInt()[ScheduleDay.SAT][2]));
		HttpRequest req = this.buildRequest("set_ftp.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}
	
	/**
	 * Sends SMTP settings plus the mail texts to set_mail.cgi in a single request.
	 */
	public void querySetMail(final Handler target, final CompletionDelegate object, final MailSettings settings) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("enabled", (settings.getSmtpUse())?("1"):("0"));
		params.put("server", settings.getServer());
		params.put("port", Integer.toString(settings.getPort()));
		// With authentication off, username and password go out as empty strings instead of the
		// stored values.
		params.put("username", (settings.getAuthUse())?(settings.getUsername()):(""));
		params.put("password", (settings.getAuthUse())?(settings.getPassword()):(""));
		params.put("tls", Integer.toString(settings.getEncType()));
		params.put("sender", settings.getSender());
		// getReceiverByIndex must answer for indexes 0 to 3 with non-null strings, which become
		// receiver1 to receiver4.
		params.put("receiver1", settings.getReceiverByIndex(0));
		params.put("receiver2", settings.getReceiverByIndex(1));
		params.put("receiver3", settings.getReceiverByIndex(2));
		params.put("receiver4", settings.getReceiverByIndex(3));
		params.put("inet_ip", (settings.getSendIp())?("1"):("0"));
		// text_customize is fixed at 1, and each subject and body value comes from
		// Branding.getString for its R.string id rather than from settings.
		params.put("text_customize", "1");
		params.put("text_motionsubject", Branding.getString(R.string.smtp_locTextMotionSubject));
		params.put("text_motionbody", Branding.getString(R.string.smtp_locTextMotionBody));
		params.put("text_testsubject", Branding.getString(R.string.smtp_locTextTestSubject));
		params.put("text_testbody", Branding.getString(R.string.smtp_locTextTestBody));
		params.put("text_addresssubject", Branding.getString(R.string.smtp_locTextAddressSubject));
		params.put("text_addressbody", Branding.getString(R.string.smtp_locTextAddressBody));
		params.put("text_externalsubject", Branding.getString(R.string.smtp_locTextExternalSubject));
		params.put("text_externalbody", Branding.getString(R.string.smtp_locTextExternalBody));
		params.put("text_soundsubject", Branding.getString(R.string.smtp_locTextSoundSubject));
		params.put("text_soundbody", Branding.getString(R.string.smtp_locTextSoundBody));
		params.put("text_loginfailuresubject", Branding.getString(R.string.smtp_locTextLoginFailureSubject));
		params.put("text_loginfailurebody", Branding.getString(R.string.smtp_locTextLoginFailureBody));
		HttpRequest req = buildRequest("set_mail.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				} else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Sends the time zone name, the NTP flag and the NTP server to set_datetime.cgi; a null name
	 * or server fails at put.
	 */
	public void querySetDate(final Handler target, final CompletionDelegate object, final DateSettings settings) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("tzname", settings.getTzName());
		params.put("ntp_enabled", (settings.getUseNtp())?("1"):("0"));
		params.put("ntp_server", settings.getServer());
		HttpRequest req = buildRequest("set_datetime.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}
	
	/**
	 * Wraps the firmware as one multipart part under the fixed boundary FWUPDATE, which must match
	 * the boundary named in the Content-Type header.
	 */
	public void queryUpgradeFirmware(final Handler target, final byte[] firmware, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		Objects.requireNonNull(firmware);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		byte[] output = wrapMultipart(firmware, "FWUPDATE");
		if(_serverPpack) {
			// With ppack on, the whole multipart body is encrypted here, separately from the path
			// that buildRequest encrypts, so the header still names the boundary of the plain
			// form.
			output = encrypt(output);
		}
		HttpRequest req = buildRequest("upgrade_firmware.cgi", params, "multipart/form-data; boundary=FWUPDATE", output);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				} else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Same upload steps as the firmware query, aimed at upgrade_htmls.cgi with the same boundary
	 * and body encryption.
	 */
	public void queryUpgradeHtmls(final Handler target, final byte[] htmls, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		Objects.requireNonNull(htmls);
		
		// cancel if there is already a processing request
		if(!this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if(!this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		byte[] output = wrapMultipart(htmls, "FWUPDATE");
		if(_serverPpack) {
			output = this.encrypt(output);
		}
		HttpRequest req = buildRequest("upgrade_htmls.cgi", params, "multipart/form-data; boundary=FWUPDATE", output);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				} else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Sends preset, manual speed and the LED flag as 1 or 0 to set_head.cgi.
	 */
	public void querySetHead(final Handler target, final CompletionDelegate object, final HeadSettings settings) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("preset", Integer.toString(settings.getPreSet()));
		params.put("speed_manual", Integer.toString(settings.getManualSpeed()));
		params.put("led", settings.getEnableLED() ? "1" : "0");
		HttpRequest req = buildRequest("set_head.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}

	/**
	 * Passes param and value unchecked as decimal strings to camera_control.cgi; their meaning is
	 * decided by the server.
	 */
	public void querySetImage(final Handler target, final CompletionDelegate object, int param, int value) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("param", Integer.toString(param));
		params.put("value", Integer.toString(value));
		HttpRequest req = buildRequest("camera_control.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}
	
	/**
	 * Writes user into slot 1 and sends slots 2 to 8 blank, so the request carries one filled
	 * entry. user is not null-checked, and a null throws after the guards with nothing posted.
	 */
	public void querySetUser(final Handler target, final CameraUser user, final CompletionDelegate object) {
		Objects.requireNonNull(target);
		Objects.requireNonNull(object);
		
		// cancel if there is already a processing request
		if( !this.ensureNoConnection(target, object)) {
			return;
		}
		
		// cancel if there is no address
		if( !this.ensureHasAddress(target, object)) {
			return;
		}
		
		// processing request
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("user1", user.get_name());
		params.put("pwd1", user.get_password());
		params.put("pri1", Integer.toString(user.get_permission()));
		
		// delete all other users
		for(int i = 2; i <= 8; ++i) {
			params.put("user" + i, "");
			params.put("pwd" + i, "");
			params.put("pri" + i, "");
		}
		
		// send
		HttpRequest req = buildRequest("set_users.cgi", params, null, null);
		_con = new HttpUrlConnection(req, new HttpUrlDelegate() {
			@Override
			public void completed(HttpResponse res) {
				Connection.this.cancel();
				if(res == null) {
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(ConnectionStatus.NORESPONSE)));
				}
				else {
					if(_serverPpack) {
						res.setBody(decrypt(res.getBody()));
					}
					target.post(CompletionWrapper.wrap(object, new ConnectionOkResponse(res)));
				}
			}
		});
	}
	
	// - (checks) -
	
	private boolean ensureNoConnection(Handler target, CompletionDelegate object) {
		// is a connection active? (a quick reply can clear _con before its request is stored in it,
		// so an answered request may be left here)
		if(_con != null && _con.isActive()) {
			// cancel
			target.post(CompletionWrapper.wrap(object, new ConnectionBaseResponse(ConnectionStatus.PENDING)));
			// Returning false tells the caller to stop. The PENDING reply has already been posted,
			// so the delegate still hears back. An inactive _con left over is not cancelled here;
			// the caller simply replaces it.
			return false;
		}
		
		// success
		return true;
	}
	
	/**
	 * Runs after ensureNoConnection, so a busy instance reports PENDING even when the address is
	 * empty. Both null and "" count as missing, but a whitespace-only address passes.
	 */
	private boolean ensureHasAddress(Handler target, CompletionDelegate object) {
		if((_serverAddress == null) || (_serverAddress.length() == 0)) {
			// cancel
			target.post(CompletionWrapper.wrap(object, new ConnectionBaseResponse(ConnectionStatus.NOADDRESS)));
			return false;
		}
		
		// success
		return true;
	}
	
	// - (format) -
	
	private String urlEncode(String content) {
		// Java always provides UTF-8, so the empty-string fallback is not expected to run.
		try {
			return URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Builds one form-data part named upload.bin around the content. Example: with boundary
	 * FWUPDATE the header is 103 bytes and the trailer 14, so 3 content bytes give a 120-byte
	 * array. Any exception yields an empty array, which is then sent as the body.
	 */
	private byte[] wrapMultipart(byte[] content, String boundary) {
		try {
			final String part1 = String.format("--%s\r\nContent-Disposition: form-data; name=upload.bin\r\nContent-Type: application/octet-stream\r\n\r\n", boundary);
			final String part2 = String.format("\r\n--%s--", boundary);
			
			final byte[] p1 = part1.getBytes("UTF-8");
			final byte[] p2 = part2.getBytes("UTF-8");
			
			final byte[] r = new byte[p1.length + content.length + p2.length];
			
			System.arraycopy(p1, 0, r, 0, p1.length);
			System.arraycopy(content, 0, r, p1.length, content.length);
			System.arraycopy(p2, 0, r, p1.length + content.length, p2.length);
			
			return r;
		} catch(Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
	
	// - (aux) -
	
	private int _cryptoStreamIdentifier;
	/**
	 * Shared by encrypt and decrypt: the open callback stores the stream id in
	 * _cryptoStreamIdentifier and the process callback stores the input and output lengths here.
	 */
	private int _cryptoStreamLengths[];
	/**
	 * Runs one native stream in mode 1 through these steps: init environment, open, process the
	 * whole input in one call, close, destroy. The result is cut to the output length that the
	 * process callback reported.
	 */
	private byte[] encrypt(byte[] input) {
		// Resetting both fields first keeps a stream id or a length from an earlier call from
		// being reused.
		_cryptoStreamIdentifier = 0;
		_cryptoStreamLengths = new int[2];
		// The output buffer is 1024 bytes larger than the input, and the native process call
		// writes into it.
		final byte[] output = new byte[input.length + 1024];
		// A fresh environment is created for each call and released by EnvDestroy only after the
		// stream is closed.
		final long environment = FrontendAuxiliary.EnvInit(true);
		
		// open stream (mode 1)
		FrontendAuxiliary.EnvStreamOpen(environment, 1, "", new FrontendAuxiliaryEnvStreamOpenCb() {
			@Override
			public void onEnvStreamOpen(int streamIdentifier) {
				// Process and close read the stream id from this field, so it is only correct if
				// this callback has run by the time EnvStreamOpen returns; otherwise they receive
				// 0.
				_cryptoStreamIdentifier = streamIdentifier;
			}
		});
		
		// process stream
		FrontendAuxiliary.EnvStreamProcess(environment, _cryptoStreamIdentifier, input, output, new FrontendAuxiliaryEnvStreamProcessCb() {
			@Override
			public void onEnvStreamProcess(long inLength,long outLength) {
				// Both lengths are narrowed to int; only the output length is used, to size the
				// result.
				_cryptoStreamLengths[0] = (int) inLength;
				_cryptoStreamLengths[1] = (int) outLength;
			}
		});
		
		// close stream
		FrontendAuxiliary.EnvStreamClose(environment, _cryptoStreamIdentifier);
		
		// cleanup
		FrontendAuxiliary.EnvDestroy(environment);
		
		// return output
		byte[] result = new byte[_cryptoStreamLengths[1]];
		// Example: 100 input bytes get a 1124-byte buffer; if the callback reports 116 output
		// bytes, the first 116 are returned. If the callback never ran, the length stays 0 and an
		// empty array comes back.
		System.arraycopy(output, 0, result, 0, _cryptoStreamLengths[1]);
		return result;
	}
	
	/**
	 * Mirrors encrypt in mode 2 and is applied to each response body in the callbacks when ppack
	 * is on. It uses the same buffer sizing, the same trimming and the same shared fields.
	 */
	private byte[] decrypt(byte[] input) {
	    _cryptoStreamIdentifier = 0;
	    _cryptoStreamLengths = new int[2];
	    final byte[] output = new byte[input.length + 1024];
	    // The extra 1024 bytes leave room for output larger than the input; the result is trimmed
	    // to the reported length.
	    final long environment = FrontendAuxiliary.EnvInit(true);
	    
	    // open stream (mode 2)
	    FrontendAuxiliary.EnvStreamOpen(environment, 2, "", new FrontendAuxiliaryEnvStreamOpenCb() {
	        @Override
	        public void onEnvStreamOpen(int streamIdentifier) {
	            // Same rule as in encrypt: the process and close calls below use this stored id.
	            _cryptoStreamIdentifier = streamIdentifier;
	        }
	    });
	    
	    // process stream
	    FrontendAuxiliary.EnvStreamProcess(environment, _cryptoStreamIdentifier, input, output, new FrontendAuxiliaryEnvStreamProcessCb() {
	        @Override
	        public void onEnvStreamProcess(long inLength,long outLength) {
	            _cryptoStreamLengths[0] = (int) inLength;
	            _cryptoStreamLengths[1] = (int) outLength;
	        }
	    });
	    
	    // close stream
	    FrontendAuxiliary.EnvStreamClose(environment, _cryptoStreamIdentifier);
	    
	    // cleanup
	    FrontendAuxiliary.EnvDestroy(environment);
	    
	    // return output
	    byte[] result = new byte[_cryptoStreamLengths[1]];
	    // Only the reported output bytes are copied, so an empty or failed pass hands the callback
	    // an empty body.
	    System.arraycopy(output, 0, result, 0, _cryptoStreamLengths[1]);
	    return result;
	}
}
