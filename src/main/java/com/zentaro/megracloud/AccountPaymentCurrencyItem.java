/*
 * Holds one currency's symbol and name from the payment currency query; both fields are set once
 * and are only read after that.
 */
package com.zentaro.megracloud;

public class AccountPaymentCurrencyItem
{
    private String _symbol;
    private String _name;
    
    public AccountPaymentCurrencyItem(String symbol, String name)
    {
        _symbol = symbol;
        _name = name;
    }
    
    public String getSymbol()
    {
        return _symbol;
    }
    
    public String getName()
    {
        return _name;
    }
}
