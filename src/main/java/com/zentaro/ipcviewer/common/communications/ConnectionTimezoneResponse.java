package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.compat.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Class for timezone list response container
 */
public class ConnectionTimezoneResponse extends ConnectionBaseResponse {

    private ArrayList<String> _timezonelist = null;

    /**
     * Construct response object with unknown state.
     */
    public ConnectionTimezoneResponse() {
        super();
    }

    /**
     * Construct response object with given state.
     * @param state Error state.
     */
    public ConnectionTimezoneResponse(int state) {
        this();
        _status = state;
    }

    /**
     * Construct response object from http response.
     * If response is invalid, error state will be set.
     * @param response Http response.
     */
    public ConnectionTimezoneResponse(HttpResponse response) {
        this();

        boolean valid = ConnectionSupport.validateStatusCode(response, HttpURLConnection.HTTP_OK);
        if (valid) {
            valid = ConnectionSupport.validateContentType(response, "text/plain")
                || ConnectionSupport.validateContentType(response, "text/javascript")
                || ConnectionSupport.validateContentType(response, "application/x-packed");
        }

        if (!valid) {
            _status = ConnectionStatus.NOCAMERA;
            return;
        }

        String payload;
        try {
            payload = new String(response.getBody(), "us-ascii");
        } catch (UnsupportedEncodingException ex) {
            payload = "";
        }

        //initialize an array list so that no trash arrives in the response
        _timezonelist = new ArrayList<String>();
        int i = 0;

        // Indices are read from 0 upward and stop at the first gap, so tznames[0], tznames[1],
        // tznames[3] yields two entries.
        String tzList = "tznames[" + String.valueOf(i) + "]";
        String tzValue5 = ConnectionSupport.extractJavascriptValue(payload, tzList);

        // Each probe rescans the whole payload, so n zones cost n+1 full regex passes.
        while (tzValue5 != null) {
            _timezonelist.add(tzValue5);
            i++;
            tzList = "tznames[" + String.valueOf(i) + "]";
            tzValue5 = ConnectionSupport.extractJavascriptValue(payload, tzList);
        }

        _status = ConnectionStatus.SUCCESSFUL;
    }

    /**
     * Timezone list
     * @return List of timezone names.
     */
    public ArrayList<String> getTimezoneList() {
        return _timezonelist;
    }
}
