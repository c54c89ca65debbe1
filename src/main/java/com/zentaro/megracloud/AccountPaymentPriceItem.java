/*
 * Holds one account payment price entry as an immutable value: the constructor takes all nine
 * values in a fixed order, and the getters return them unchanged, with no validation and no
 * setters.
 */
package com.zentaro.megracloud;

public class AccountPaymentPriceItem {

    private String _itemIdentifier;
    private String _currencySymbol;
    private int _amount;
    private int _lengthQuantity;
    private int _lengthUnit;
    private int _renewalQuantity;
    private int _renewalUnit;
    private long _dateValidFrom;
    private long _dateValidTo;

    /**
     * Arguments are stored as given, with no range or null checks. The four int length and renewal
     * values are adjacent and share a type, so swapped quantity and unit arguments still compile
     * without any warning.
     */
    public AccountPaymentPriceItem(String itemIdentifier, String currencySymbol, int amount, int lengthQuantity, int lengthUnit, int renewalQuantity, int renewalUnit, long dateValidFrom, long dateValidTo) {
        this._itemIdentifier = itemIdentifier;
        this._currencySymbol = currencySymbol;
        this._amount = amount;
        this._lengthQuantity = lengthQuantity;
        this._lengthUnit = lengthUnit;
        this._renewalQuantity = renewalQuantity;
        this._renewalUnit = renewalUnit;
        this._dateValidFrom = dateValidFrom;
        this._dateValidTo = dateValidTo;
    }

    public String getItemIdentifier() {
        return _itemIdentifier;
    }

    public String getCurrencySymbol() {
        return _currencySymbol;
    }

    public int getAmount() {
        return _amount;
    }

    public int getLengthQuantity() {
        return _lengthQuantity;
    }

    public int getLengthUnit() {
        return _lengthUnit;
    }

    public int getRenewalQuantity() {
        return _renewalQuantity;
    }

    public int getRenewalUnit() {
        return _renewalUnit;
    }

    public long getDateValidFrom() {
        return _dateValidFrom;
    }

    public long getDateValidTo() {
        return _dateValidTo;
    }
}
