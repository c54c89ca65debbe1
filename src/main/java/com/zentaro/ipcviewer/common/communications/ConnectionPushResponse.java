/*
 * Parses a camera's push-notification reply into a linkage flag, a topic and a subscription
 * string. After the 200 and content-type checks it decodes the body as US-ASCII and reads three
 * values that are all optional, so a reply lacking every one of them still ends as SUCCESSFUL with
 * the defaults.
 */
package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.compat.HttpResponse;

import java.io.UnsupportedEncodingException;

public class ConnectionPushResponse extends ConnectionBaseResponse {

    private boolean _linkage = false;
    private String _topic = null;
    private String _authenticatorSubscription = null;

    public ConnectionPushResponse() {
    }

    public ConnectionPushResponse(int status) {
        this();
        _status = status;
    }

    public ConnectionPushResponse(HttpResponse response) {
        this();

        if (ConnectionSupport.validateStatusCode(response, 200)) {
            if (ConnectionSupport.validateContentType(response, "text/javascript")
                    || ConnectionSupport.validateContentType(response, "text/plain")
                    || ConnectionSupport.validateContentType(response, "application/x-packed")) {
                String script = "";
                try {
                    script = new String(response.getBody(), "us-ascii");
                } catch (UnsupportedEncodingException exception) {
                }

                String linkage = ConnectionSupport.extractJavascriptValue(script, "linkage");
                // A null lookup result is stored unchanged, so callers must handle a null topic or
                // subscription even on SUCCESSFUL.
                _topic = ConnectionSupport.extractJavascriptValue(script, "topic");
                _authenticatorSubscription = ConnectionSupport.extractJavascriptValue(script, "authenticatorsubscription");
                // Linkage stays false when the lookup returns null, and is true only for the value
                // "1".
                if (linkage != null) {
                    _linkage = linkage.equals("1");
                }
                _status = ConnectionStatus.SUCCESSFUL;
            } else {
                _status = ConnectionStatus.NOCAMERA;
            }
        } else {
            _status = ConnectionStatus.NOCAMERA;
        }
    }

    public boolean getLinkage() {
        return _linkage;
    }

    public String getTopic() {
        return _topic;
    }

    public String getAuthenticatorSubscription() {
        return _authenticatorSubscription;
    }
}
