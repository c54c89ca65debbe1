/*
 * Holds the status code that subclasses set; the no-argument constructor starts it at UNKNOWN.
 */
package com.zentaro.ipcviewer.common.communications;

public class ConnectionBaseResponse {
	protected int _status;
	
	public ConnectionBaseResponse()
	{
		_status = ConnectionStatus.UNKNOWN;
	}
	
	public ConnectionBaseResponse(int status)
	{
		_status = status;
	}
	
	public int getStatus()
	{
		return _status;
	}
}
