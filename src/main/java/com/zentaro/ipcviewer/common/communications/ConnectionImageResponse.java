/*
 * Reads the image settings reported by a camera into five integer fields. It sets SUCCESSFUL when
 * the reply is a 200 with an accepted content type, and NOCAMERA otherwise.
 */
package com.zentaro.ipcviewer.common.communications;

import com.zentaro.ipcviewer.common.compat.HttpResponse;

import java.io.UnsupportedEncodingException;

public class ConnectionImageResponse extends ConnectionBaseResponse {
	private int _imageResolution;
	private int _imageBrightness;
	private int _imageContrast;
	private int _imageFrequency;
	private int _imageFlip;
	
	/**
	 * These defaults stay for any setting the reply omits, and stay entirely when the reply is
	 * rejected.
	 */
	public ConnectionImageResponse()
	{
		super();
		_imageResolution = 8;
		_imageBrightness = 0;
		_imageContrast = 0;
		_imageFrequency = 0;
		_imageFlip = 0;
	}
	
	public ConnectionImageResponse(int status)
	{
		this();
		_status = status;
	}
	
	public ConnectionImageResponse(HttpResponse response)
	{
		this();
		// Accepts plain text, JavaScript or x-packed bodies; anything else, or a non-200 status,
		// keeps the defaults and reports NOCAMERA.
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
			
			String resolution = ConnectionSupport.extractJavascriptValue(body, "resolution");
			String brightness = ConnectionSupport.extractJavascriptValue(body, "brightness");
			String contrast = ConnectionSupport.extractJavascriptValue(body, "contrast");
			// The frequency setting is read from the key mode, not frequency.
			String frequency = ConnectionSupport.extractJavascriptValue(body, "mode");
			String flip = ConnectionSupport.extractJavascriptValue(body, "flip");
			
			// Each key is parsed only if present, so a missing key keeps its default; a present
			// but non-numeric value makes parseInt throw NumberFormatException out of the
			// constructor.
			if(resolution != null)
			{
				_imageResolution = Integer.parseInt(resolution);
			}
			if(brightness != null)
			{
				_imageBrightness = Integer.parseInt(brightness);
			}
			if(contrast != null)
			{
				_imageContrast = Integer.parseInt(contrast);
			}
			if(frequency != null)
			{
				_imageFrequency = Integer.parseInt(frequency);
			}
			if(flip != null)
			{
				_imageFlip = Integer.parseInt(flip);
			}
			
			// Success does not require any key to be found; a body with none still reports
			// SUCCESSFUL with all defaults.
			_status = ConnectionStatus.SUCCESSFUL;
		}
		else
		{
			_status = ConnectionStatus.NOCAMERA;
		}
	}

	public int get_imageResolution() {
		return _imageResolution;
	}

	public int get_imageBrightness() {
		return _imageBrightness;
	}

	public int get_imageContrast() {
		return _imageContrast;
	}

	public int get_imageFrequency() {
		return _imageFrequency;
	}
	
	public int get_imageFlip()
	{
		return _imageFlip;
	}
}
