/*
 * Holds a received HTTP reply, meaning status code, header map and raw body bytes, as built by
 * HttpUrlConnection and read by the response classes.
 */
package com.zentaro.ipcviewer.common.compat;

import java.util.Hashtable;

public class HttpResponse {

    private int _statusCode;
    /**
     * One value per header name; HttpUrlConnection stores a single value for each name.
     */
    private java.util.Hashtable<String, String> _headers;
    private byte[] _body;

    /**
     * Leaves the status at 0 and headers and body null, so the setters must fill them before
     * header lookups or body decoding touch the object.
     */
    public HttpResponse() {
        this._statusCode = 0;
        this._headers = null;
        this._body = null;
    }

    /**
     * Unlike the request, a body is required here; an empty reply is an empty array, not null.
     */
    public HttpResponse(int statusCode, java.util.Hashtable<String, String> headers, byte[] body) {
        if (headers == null) {
            throw new NullPointerException("headers is null for HttpRequest");
        }

        if (body == null) {
            throw new NullPointerException("body is null for HttpRequest");
        }

        this._statusCode = statusCode;
        this._headers = headers;
        this._body = body;
    }

    public void setStatusCode(int value) {
        this._statusCode = value;
    }

    public int getStatusCode() {
        return this._statusCode;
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

    public void setBody(byte[] value) {
        if (value == null) {
            throw new NullPointerException("body is null for HttpRequest");
        }

        this._body = value;
    }

    public byte[] getBody() {
        return this._body;
    }
}
