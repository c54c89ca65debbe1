package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zentaro.ipcviewer.common.userinterface.KeyValueSpinnerItem;

/**
 * Spinner adapter over key/value pairs. The lookups below search linearly and return -1 when
 * nothing matches.
 */
public class KeyValueSpinnerAdapter<Tk, Tv> extends ArrayAdapter<KeyValueSpinnerItem<Tk, Tv>> {

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param textViewResourceId
	 */
	public KeyValueSpinnerAdapter(Context context, int textViewResourceId) {
		// Super constructor.
		super(context, textViewResourceId);
	}

	public void add(Tk key, Tv value) {
		// Add item.
		add(new KeyValueSpinnerItem<Tk, Tv>(key, value));
	}

	/**
	 *
	 * 
	 * @param index
	 * 
	 * @return The key of the index.
	 */
	public Tk getKey(int index) {
		return getItem(index).getKey();
	}

	/**
	 *
	 * 
	 * @param index
	 * 
	 * @return The value of the index.
	 */
	public Tv getValue(int index) {
		return getItem(index).getValue();
	}

	/**
	 *
	 * 
	 * @param key
	 * 
	 * @return The index of the key position.
	 */
	public int getPositionOfKey(Tk key) {
		// Iterate all values.
		for (int i = 0; i < getCount(); i++) {
			// Found value?
			if (key == null ? getItem(i).getKey() == null : key.equals(getItem(i).getKey())) {
				// Return index.
				return i;
			}
		}

		// Value not found.
		return -1;
	}

	/**
	 *
	 * 
	 * @param value
	 * 
	 * @return The index of the value position.
	 */
	public int getPositionOfValue(Tv value) {
		// Iterate all values.
		for (int i = 0; i < getCount(); i++) {
			// Found value?
			if (value == null ? getItem(i).getValue() == null : value.equals(getItem(i).getValue())) {
				// Return index.
				return i;
			}
		}

		// Value not found.
		return -1;
	}
}
