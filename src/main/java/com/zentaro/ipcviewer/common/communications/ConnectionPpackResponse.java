/*
 * Reduces a reply to a status alone: HTTP 200 gives SUCCESSFUL and anything else NOCAMERA, without
 * reading the body or content type.
 */
package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.compat.HttpResponse;

public class ConnectionPpackResponse extends ConnectionBaseResponse {

    public ConnectionPpackResponse() {
    }

    public ConnectionPpackResponse(int status) {
        this();
        _status = status;
    }

    public ConnectionPpackResponse(HttpResponse response) {
        this();

        if (ConnectionSupport.validateStatusCode(response, 200)) {
            _status = ConnectionStatus.SUCCESSFUL;
        } else {
            _status = ConnectionStatus.NOCAMERA;
        }
    }

}
