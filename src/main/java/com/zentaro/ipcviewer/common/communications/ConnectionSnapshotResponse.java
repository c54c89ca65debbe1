/*
 * Turns a camera's snapshot reply into both the raw image bytes and a decoded Android Bitmap.
 * Success needs status 200, one of the two accepted content types, and bytes that BitmapFactory
 * can decode.
 */
package com.zentaro.ipcviewer.common.communications;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentaro.ipcviewer.common.compat.HttpResponse;

public class ConnectionSnapshotResponse extends ConnectionBaseResponse {

    private byte[] _blob  = null;
    private Bitmap _image = null;

    public ConnectionSnapshotResponse() {
    }

    public ConnectionSnapshotResponse(int status) {
        this();
        _status = status;
    }

    public ConnectionSnapshotResponse(HttpResponse response) {
        this();

        if (ConnectionSupport.validateStatusCode(response, 200)) {
            if ((ConnectionSupport.validateContentType(response, "image/jpeg") ||
                    ConnectionSupport.validateContentType(response, "application/x-packed"))) {
                _blob = response.getBody();
                // BitmapFactory.decodeByteArray returns null for data it cannot decode, which the
                // check below relies on; _blob keeps the raw bytes even then, so getBlob can
                // return data while the status is NOCAMERA.
                _image = BitmapFactory.decodeByteArray(_blob, 0, _blob.length);
                if (_image != null) {
                    _status = ConnectionStatus.SUCCESSFUL;
                } else {
                    _status = ConnectionStatus.NOCAMERA;
                }
            } else {
                _status = ConnectionStatus.NOCAMERA;
            }
        } else {
            _status = ConnectionStatus.NOCAMERA;
        }
    }

    public byte[] getBlob() {
        return _blob;
    }

    public Bitmap getImage() {
        return _image;
    }
}
