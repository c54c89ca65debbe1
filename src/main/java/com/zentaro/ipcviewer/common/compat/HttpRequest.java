/*
 * Holds the parts of an outgoing HTTP call: target URL, request headers and an optional body,
 * which HttpUrlConnection reads when it sends.
 */
package com.zentaro.ipcviewer.common.compat;

import java.util.Hashtable;

public class HttpRequest {

    private String _url;
    /**
     * Each entry becomes a request property on the connection; a Hashtable holds no null keys or
     * values.
     */
    private java.util.Hashtable<String, String> _headers;
    /**
     * A null body means a plain request: HttpUrlConnection then disables output and uses the
     * shorter read timeout.
     */
    private byte[] _post;

    /**
     * The post body may be null, but url and headers must not be.
     */
    public HttpRequest(String url, java.util.Hashtable<String, String> headers, byte[] post) {
        if (url == null) {
            throw new NullPointerException("url is null for HttpRequest");
        }

        if (headers == null) {
            throw new NullPointerException("headers is null for HttpRequest");
        }

        this._url = url;
        this._headers = headers;
        this._post = post;
    }

    public void setUrl(String value) {
        if (this._url == null) {
            throw new NullPointerException("url is null for HttpRequest");
        }

        this._url = value;
    }

    public String getUrl() {
        return this._url;
    }

    public void setHeaders(java.util.Hashtable<String, String> value) {
        if (value == null) {
            throw new NullPointerException("headers is null for HttpRequest");
        }

        this._headers = value;
    }

    public java.util.Hashtable<String, String> getHeaders() {
        return this._headers;
    }

    public void setPost(byte[] value) {
        this._post = value;
    }

    public byte[] getPost() {
        return this._post;
    }
}
