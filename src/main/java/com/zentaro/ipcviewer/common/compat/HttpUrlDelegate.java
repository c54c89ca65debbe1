/*
 * Receives the finished HttpResponse, or null when the request failed.
 */
package com.zentaro.ipcviewer.common.compat;

public interface HttpUrlDelegate {

    public void completed(HttpResponse response);
}
