/*
 * Parses a camera's recording listing into a RecorderList holding the mount state, total and free
 * kilobytes, and the recorded file entries. After the 200 and content-type checks it decodes the
 * body as US-ASCII, reads four required numbers, and then looks up one file entry per index up to
 * the stated count.
 */
package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.compat.HttpResponse;
import com.zentaro.ipcviewer.common.model.RecorderFile;
import com.zentaro.ipcviewer.common.model.RecorderList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ConnectionRecorderResponse extends ConnectionBaseResponse {

    private RecorderList _recorderList = null;

    public ConnectionRecorderResponse() {
    }

    public ConnectionRecorderResponse(int status) {
        this();
        _status = status;
    }

    public ConnectionRecorderResponse(HttpResponse response) {
        this();

        if (ConnectionSupport.validateStatusCode(response, 200)) {
            if (ConnectionSupport.validateContentType(response, "text/plain")
                    || ConnectionSupport.validateContentType(response, "text/javascript")
                    || ConnectionSupport.validateContentType(response, "application/x-packed")) {
                String script = "";

                try {
                    script = new String(response.getBody(), "us-ascii");
                } catch (UnsupportedEncodingException exception) {
                }

                String mounted    = ConnectionSupport.extractJavascriptValue(script, "mounted");
                String kbytes_total = ConnectionSupport.extractJavascriptValue(script, "kb_total");
                String kbytes_free  = ConnectionSupport.extractJavascriptValue(script, "kb_available");
                String total      = ConnectionSupport.extractJavascriptValue(script, "rec_number");

                // These parses sit outside any try block, so a missing or non-numeric mounted,
                // rec_number, kb_total or kb_available value throws NumberFormatException out of
                // this constructor instead of setting a status.
                int mountedValue    = Integer.parseInt(mounted);
                int totalValue      = Integer.parseInt(total);
                int kbytes_total_number = Integer.parseInt(kbytes_total);
                int kbytes_free_number  = Integer.parseInt(kbytes_free);
                ArrayList<RecorderFile> files = new ArrayList<RecorderFile>();

                // Entries rec_file[0] to rec_file[n-1] are read by index and missing ones are
                // skipped, so with rec_number 3 and no rec_file[1] the list holds two files; a
                // rec_number of zero or less gives an empty list.
                for (int i = 0; i < totalValue; i++) {
                    String file = ConnectionSupport.extractJavascriptValue(script, "rec_file[" + i + "]");
                    if (file != null) {
                        files.add(new RecorderFile(file));
                    }
                }

                boolean recorderMounted = false;
                // Any positive mounted value counts as mounted; zero and negative values do not.
                if (mountedValue > 0) {
                    recorderMounted = true;
                }

                _recorderList = new RecorderList(recorderMounted, kbytes_total_number, kbytes_free_number, files);
                _status = ConnectionStatus.SUCCESSFUL;
            } else {
                _status = ConnectionStatus.NOCAMERA;
            }
        } else {
            _status = ConnectionStatus.NOCAMERA;
        }
    }

    public RecorderList getRecorderList() {
        return _recorderList;
    }
}
