/*
 * Receives produce's result: an error with a null connection, or a null error and a connection.
 */
package com.zentaro.ipcviewer.common.communications;

public interface ConnectionFactoryCompletion {
	void onCompleted(String error, Connection con);
}
