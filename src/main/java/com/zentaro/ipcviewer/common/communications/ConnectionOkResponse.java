/*
 * Turns a camera's reply to a command into a status: SUCCESSFUL only for a 200 reply with an
 * accepted content type whose body contains OK, and NOCAMERA otherwise.
 */
package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.compat.HttpResponse;

import java.io.UnsupportedEncodingException;

public class ConnectionOkResponse extends ConnectionBaseResponse {
	public ConnectionOkResponse()
	{
		super();
	}
	
	public ConnectionOkResponse(int status)
	{
		this();
		_status = status;
	}
	
	public ConnectionOkResponse(HttpResponse response)
	{
		this();
		if(ConnectionSupport.validateStatusCode(response, 200) && (ConnectionSupport.validateContentType(response, "text/javascript") || ConnectionSupport.validateContentType(response, "text/plain") || ConnectionSupport.validateContentType(response, "application/x-packed")))
		{
			String body = "";
			try
			{
				body = new String(response.getBody(), "us-ascii");
			}
			catch(UnsupportedEncodingException ex)
			{
			}
			// The match ignores case and may occur anywhere in the body, so ok or Result: Ok both
			// succeed, while an empty body fails.
			if(body.toUpperCase().indexOf("OK") >= 0)
			{
				_status = ConnectionStatus.SUCCESSFUL;
			}
			else
			{
				_status = ConnectionStatus.NOCAMERA;
			}
		}
		else
		{
			_status = ConnectionStatus.NOCAMERA;
		}
	}
}
