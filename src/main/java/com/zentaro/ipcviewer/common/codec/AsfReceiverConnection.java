package com.zentaro.ipcviewer.common.codec;

import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Represents an asf stream receiver connection.
 */
public class AsfReceiverConnection {
	// url, results, delegate
	private String _url;
	private Handler _handler;
	private AsfReceiverDelegate _delegate;

	// api connection & result
	private boolean _canceled;
	private HttpURLConnection _con;
	
	// worker
	private Runnable receiver = new Runnable() {
		@Override
		public void run() {
			connectionHandler();
		}
	};

	
	/**
	 * Constructor
	 * @param url components
	 * @param handler for response handling
	 * @param delegate for receiving notifications
	 * @throws IllegalArgumentException parameter is null
	 */
	public AsfReceiverConnection(String url, Handler handler, AsfReceiverDelegate delegate) {
		// parameter check
		if (url == null || handler == null || delegate == null) {
			throw new IllegalArgumentException();
		}

		// initialize
		_canceled = false;
		_con = null;

		// reset previous connection
		cancel();
		
		// save parameter
		_url = url;
		_handler = handler;
		_delegate = delegate;
		
		// start connection worker
		_canceled = false;
		try {
			// open connection
			_con = (HttpURLConnection)new URL(url).openConnection();

			// start receiver
			(new Thread(receiver)).start();
		} catch (Exception ex) {
			// error
			ex.printStackTrace();
			
			// reset indications
			_con = null;

			// notify closed
			delegate.onClosed();
		} 
	}
	
	/**
	 * Cancels the current connection.
	 * The event onClosed will not be invoked.
	 */
	public void cancel() {
		// check state
		if (_canceled) {
			return;
		}
		// A connection that failed to open has nothing to disconnect.
		if (_con == null) {
			return;
		}

		// cancel connection
		_canceled = true;
		try {
			// Disconnecting makes a blocked read on the worker fail, which ends its loop without
			// onClosed because _canceled is set.
			_con.disconnect();
		} catch (Exception ex) {
			// error
			ex.printStackTrace();
		}
	}
	
	/**
	 * Worker method.
	 */
	private void connectionHandler() {
		// configure connection
		_con.setAllowUserInteraction(false);
		_con.setUseCaches(false);
		_con.setInstanceFollowRedirects(false);
		_con.setConnectTimeout(10000);
		_con.setReadTimeout(10000);
		_con.setDoInput(true);
		// Input and output are configured before getErrorStream/getInputStream, which open the
		// connection.
		_con.setDoOutput(false);
		
		try {
			// get stream, preferring the error stream if present
			InputStream is = _con.getErrorStream();
			if (is == null) {
				is = _con.getInputStream();
			}

			// read stream content
			byte[] buffer = new byte[1024];
			try {
				for (;;) {
					// read part of stream
					int len = is.read(buffer);
					// A read of 0 or -1 ends the stream and leads to onClosed unless the
					// connection was canceled.
					if (len <= 0) {
						break;
					}
					
					// notify
					if (!_canceled) {
						invokeData(buffer, 0, len);
					}
				}
			} catch (Exception ex) {
				// ignore error
			}
			
			// reset indications
			_con = null;

			// notify closed
			if (!_canceled) {
				invokeClosed();
			}
		} catch (Exception ex) {
			// error
			ex.printStackTrace();
			
			// reset indications
			_con = null;

			// notify closed
			if (!_canceled) {
				invokeClosed();
			}
		}
	}

	/**
	 * Invokes the delegate's data event asynchronously.
	 * @param buffer content buffer
	 * @param index start
	 * @param count length
	 */
	private void invokeData(byte[] buffer, int index, int count) {
		// create a clone of the specified buffer as the caller will reuse it
		final byte[] data;
		try {
			// clone to avoid conflicts
			data = buffer.clone();
		} catch (Exception ex) {
			// skip this data
			return;
		}

		_handler.post(new Runnable() {
			public void run() {
				try {
					_delegate.onData(data, index, count);
				} catch (Exception ex) {
					// error
					if (!_canceled) {
						invokeError(ex.getMessage());
					}
					// After a delegate failure, later data and the closed event are suppressed and
					// only one error is reported.
					_canceled = true;
				}
			}
		});
	}
	
	/**
	 * Invokes the delegate's closed event asynchronously.
	 */
	private void invokeClosed() {
		_handler.post(new Runnable() {
			public void run() {
				_delegate.onClosed();
			}
		});
	}

	/**
	 * Invokes the delegate's error event asynchronously.
	 */
	private void invokeError(final String error) {
		_handler.post(new Runnable() {
			public void run() {
				_delegate.onError(error);
			}
		});
	}
}
