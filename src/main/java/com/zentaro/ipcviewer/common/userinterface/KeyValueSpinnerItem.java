/*
 * Pairs a key with a shown value; toString returns the value's text, so views printing items
 * display the value.
 */
package com.zentaro.ipcviewer.common.userinterface;

public class KeyValueSpinnerItem<Tk, Tv> {

	private Tk _key;
	private Tv _value;

	public KeyValueSpinnerItem(Tk key, Tv value) {
		_key = key;
		_value = value;
	}

	@Override
	public String toString() {
		return _value.toString();
	}
	
	public Tk getKey() {
		return _key;
	}

	public Tv getValue() {
		return _value;
	}
}
