/*
 * Holds one update entry built by UpdateAccessor.onCtrlInfo: its index, product name, importance
 * flag, version, description and address. All fields are set once in the constructor and exposed
 * only through getters. The callback's important, version, description and address arguments
 * become the package fields here. Unlike RedirectorDeviceItem, this class is not Serializable.
 */
package com.zentaro.megracloud;

public class UpdateInfoItem {

    private int _index;
    private String _productName;
    private boolean _packageImportant;
    private long _packageVersion;
    private String _packageDescription;
    private String _packageAddress;

    public UpdateInfoItem(int index, String productName, boolean packageImportant, long packageVersion, String packageDescription, String packageAddress) {

        this._index = index;
        this._productName = productName;
        this._packageImportant = packageImportant;
        this._packageVersion = packageVersion;
        this._packageDescription = packageDescription;
        this._packageAddress = packageAddress;
    }

    public int getIndex() { return this._index; }
    public String getProductName() { return this._productName; }
    public boolean getPackageImportant() { return this._packageImportant; }
    public long getPackageVersion() { return this._packageVersion; }
    public String getPackageDescription()  { return this._packageDescription; }
    public String getPackageAddress() { return this._packageAddress; }
}
