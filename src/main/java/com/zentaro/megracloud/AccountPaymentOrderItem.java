/*
 * Holds one payment order from onCtrlPaymentOrderGet: id, type code and creation time, all fixed
 * at construction.
 */
package com.zentaro.megracloud;

public class AccountPaymentOrderItem
{
	private int _id;
	private int _type;
	private long _dateCreated;

	public AccountPaymentOrderItem(int id, int type, long dateCreated)
	{
		_id = id;
		_type = type;
		_dateCreated = dateCreated;
	}

	public int getId()
	{
		return _id;
	}

	public int getType()
	{
		return _type;
	}

	public long getDateCreated()
	{
		return _dateCreated;
	}
}
