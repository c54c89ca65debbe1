/*
 * Holds one payment item from onCtrlPaymentItemGet: identifier, description and charging mode.
 * Each value is set in the constructor, and the charging mode is kept as a raw int.
 */
package com.zentaro.megracloud;

public class AccountPaymentItemItem
{
	private String _identifier;
	private String _description;
	private int _chargingMode;

	public AccountPaymentItemItem(String identifier, String description, int chargingMode)
	{
		_identifier = identifier;
		_description = description;
		_chargingMode = chargingMode;
	}

	public String getIdentifier()
	{
		return _identifier;
	}

	public String getDescription()
	{
		return _description;
	}

	public int getChargingMode()
	{
		return _chargingMode;
	}
}
