/*
 * Parses a camera's user-check reply into a user name and privilege level and maps it to a
 * ConnectionStatus. A 200 reply with an accepted content type gives SUCCESSFUL for a non-negative
 * level and AUTHFAILED for a negative one; any other reply gives NOCAMERA.
 */
package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.compat.HttpResponse;

import java.io.UnsupportedEncodingException;

public class ConnectionCheckUserResponse extends ConnectionBaseResponse {
	private String _user;
	private int _pri;
	
	public ConnectionCheckUserResponse()
	{
		super();
		_user = null;
		_pri = 0;
	}
	
	/**
	 * Reports a status without parsing a reply, leaving the user null and the privilege 0.
	 */
	public ConnectionCheckUserResponse(int status)
	{
		this();
		_status = status;
	}
	
	public ConnectionCheckUserResponse(HttpResponse response)
	{
		this();
		if(ConnectionSupport.validateStatusCode(response, 200) && (ConnectionSupport.validateContentType(response, "text/plain") || ConnectionSupport.validateContentType(response, "text/javascript") || ConnectionSupport.validateContentType(response, "application/x-packed")))
		{
			String body = "";
			try
			{
				body = new String(response.getBody(), "us-ascii");
			}
			catch(UnsupportedEncodingException ex)
			{
			}
			
			_user = ConnectionSupport.extractJavascriptValue(body, "user");
			String status = ConnectionSupport.extractJavascriptValue(body, "status");
			String pri = ConnectionSupport.extractJavascriptValue(body, "pri");
			
			// The privilege level is reported either as "status" or as "pri"
			if(status != null)
			{
				// status wins when both keys appear. With neither key, _pri stays 0 and the check
				// counts as successful; a value of -1 gives AUTHFAILED. A non-numeric value makes
				// parseInt throw NumberFormatException out of the constructor.
				_pri = Integer.parseInt(status);
			}
			else if(pri != null)
			{
				_pri = Integer.parseInt(pri);
			}
			
			if(_pri >= 0)
			{
				_status = ConnectionStatus.SUCCESSFUL;
			}
			else
			{
				_status = ConnectionStatus.AUTHFAILED;
			}
		}
		else
		{
			_status = ConnectionStatus.NOCAMERA;
		}
	}
	
	public String getUser()
	{
		return _user;
	}
	
	public int getPri()
	{
		return _pri;
	}
}
