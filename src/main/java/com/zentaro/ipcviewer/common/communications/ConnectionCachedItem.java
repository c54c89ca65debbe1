/*
 * Wraps a non-null value with an absolute expiry in epoch milliseconds; isValid compares it with
 * the current clock, and extend only accepts an expiry that is not already past.
 */
package com.zentaro.ipcviewer.common.communications;

public class ConnectionCachedItem {
	private Object _item;
	private long _expiry;
	
	public ConnectionCachedItem(Object item, long expiry)
	{
		if(item == null)
		{
			throw new NullPointerException();
		}
		_item = item;
		_expiry = expiry;
	}
	
	public Object getItem()
	{
		return _item;
	}
	
	public long getExpiry()
	{
		return _expiry;
	}
	
	public boolean isValid()
	{
		return (_expiry >= System.currentTimeMillis());
	}
	
	public void extend(long expiry)
	{
		if(expiry >= System.currentTimeMillis())
		{
			_expiry = expiry;
		}
	}
}
