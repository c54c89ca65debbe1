/*
 * Performs one HTTP request on a background thread and reports the outcome through an
 * HttpUrlDelegate, where a null response signals failure. The constructor opens the connection and
 * starts a receiver thread that configures it, sends any post body, reads the whole reply into an
 * HttpResponse and hands it over. _con doubles as the activity flag and is cleared once the
 * exchange ends, while _canceled keeps a canceled request from being reported.
 */
package com.zentaro.ipcviewer.common.compat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HttpUrlConnection {

    private HttpRequest _request;
    private HttpUrlDelegate _delegate;
    private HttpURLConnection _con;
    private boolean _canceled;

    public HttpUrlConnection(HttpRequest request, HttpUrlDelegate delegate) {
        if (request == null) {
            throw new NullPointerException("request is null for HttpUrlConnection");
        }

        if (delegate == null) {
            throw new NullPointerException("delegate is null for HttpUrlConnection");
        }

        this._canceled = false;
        this.cancel();

        this._request = request;
        this._delegate = delegate;
        this._canceled = false;
        try {
            URL url = new URL(request.getUrl());
            this._con = (HttpURLConnection)url.openConnection();
            // From here the work runs on the new thread; the constructor returns without waiting,
            // and the delegate is called from that thread.
            Thread receiverThread = new Thread(this.receiver);
            receiverThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            this._con = null;
            // Failures while opening, such as a malformed URL, are reported on the caller's thread
            // before the constructor returns.
            delegate.completed(null);
        }
    }

    public void cancel() {
        if (!this._canceled) {
            if (this._con != null) {
                // The flag is set before disconnecting so that a receiver reaching its check
                // afterwards skips the completed call.
                this._canceled = true;
                this._con.disconnect();
            }
        }
    }

    /**
     * False once the reply or the failure has been handed to the delegate.
     */
    public boolean isActive() {
        return this._con != null;
    }

    private Runnable receiver = new Runnable() {
        @Override
        public void run() {
            connectionHandler();
        }
    };

    private void connectionHandler() {
        this._con.setAllowUserInteraction(false);
        this._con.setUseCaches(false);
        this._con.setInstanceFollowRedirects(false);
        this._con.setDoInput(true);
        // Output is enabled only for requests with a post body.
        this._con.setDoOutput(this._request.getPost() != null);
        // Connecting may take 10 s; reads wait 10 s for plain requests and 90 s when a body is
        // posted.
        this._con.setConnectTimeout(10000);
        if (this._request.getPost() == null) {
            this._con.setReadTimeout(10000);
        } else {
            this._con.setReadTimeout(90000);
        }
        for (String key1 : this._request.getHeaders().keySet()) {
            this._con.setRequestProperty(key1, this._request.getHeaders().get(key1));
        }

        try {
            this._con.connect();

            byte[] post = this._request.getPost();
            if (post != null) {
                OutputStream os = this._con.getOutputStream();
                os.write(post);
                os.flush();
                os.close();
            }

            // When the connection offers an error stream its bytes become the body; otherwise the
            // normal input stream is read.
            InputStream is = this._con.getErrorStream();
            if (is == null) {
                is = this._con.getInputStream();
            }

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] tmp = new byte[1024];
            int chunk = 0;
            while((chunk = is.read(tmp)) > 0) {
                buffer.write(tmp, 0, chunk);
            }

            Hashtable<String, String> headers = new Hashtable<String, String>();
            Map<String, List<String>> kvp = this._con.getHeaderFields();
            for (String key : kvp.keySet()) {
                // HttpURLConnection lists the status line under a null key; it is skipped because
                // a Hashtable rejects null keys.
                if (key == null) {
                    continue;
                }

                // getHeaderField returns a single value per name, so repeated headers collapse
                // into one entry.
                headers.put(key, this._con.getHeaderField(key));
            }

            HttpResponse response = new HttpResponse(this._con.getResponseCode(), headers, buffer.toByteArray());
            // Cleared before the callback, so isActive already reports false while the delegate
            // runs.
            this._con = null;

            if (!this._canceled) {
                this._delegate.completed(response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this._con = null;
            if (!this._canceled) {
                this._delegate.completed(null);
            }
        }
    }
}
