/*
 * Holds one payment offer row from onCtrlPaymentOfferGet. It records the offer id, the item and
 * currency it refers to, the price amount with its length and renewal terms, two token strings, a
 * state code and a creation time. Every field is set in the constructor and is only read through
 * getters, so an instance does not change after it reaches a completion. Units, state and time are
 * kept as the raw numbers passed in.
 */
package com.zentaro.megracloud;

public class AccountPaymentOfferItem
{
	private int _id;
	private String _itemIdentifier;
	private String _currencySymbol;
	private int _priceAmount;
	private int _priceLengthQuantity;
	private int _priceLengthUnit;
	private int _priceRenewalQuantity;
	private int _priceRenewalUnit;
	private String _tokenCharge;
	private String _tokenPayment;
	/**
	 * Raw state code; no meaning is given to its values here.
	 */
	private int _state;
	private long _dateCreated;

	public AccountPaymentOfferItem(int id, String itemIdentifier, String currencySymbol, int priceAmount, int priceLengthQuantity, int priceLengthUnit, int priceRenewalQuantity, int priceRenewalUnit, String tokenCharge, String tokenPayment, int state, long dateCreated)
	{
		_id = id;
		_itemIdentifier = itemIdentifier;
		_currencySymbol = currencySymbol;
		_priceAmount = priceAmount;
		_priceLengthQuantity = priceLengthQuantity;
		_priceLengthUnit = priceLengthUnit;
		_priceRenewalQuantity = priceRenewalQuantity;
		_priceRenewalUnit = priceRenewalUnit;
		_tokenCharge = tokenCharge;
		_tokenPayment = tokenPayment;
		_state = state;
		_dateCreated = dateCreated;
	}

	public int getId()
	{
		return _id;
	}

	public String getItemIdentifier()
	{
		return _itemIdentifier;
	}

	public String getCurrencySymbol()
	{
		return _currencySymbol;
	}

	public int getPriceAmount()
	{
		return _priceAmount;
	}

	public int getPriceLengthQuantity()
	{
		return _priceLengthQuantity;
	}

	public int getPriceLengthUnit()
	{
		return _priceLengthUnit;
	}

	public int getPriceRenewalQuantity()
	{
		return _priceRenewalQuantity;
	}

	public int getPriceRenewalUnit()
	{
		return _priceRenewalUnit;
	}

	public String getTokenCharge()
	{
		return _tokenCharge;
	}

	public String getTokenPayment()
	{
		return _tokenPayment;
	}

	public int getState()
	{
		return _state;
	}

	public long getDateCreated()
	{
		return _dateCreated;
	}
}
