package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;

import java.util.List;

/**
 * Two-line list. Each item is a String array whose index 0 holds the main label and index 1 the
 * sub label.
 */
public class SetupModeAdapter extends ArrayAdapter<String[]>{

	/**
	 * Costructor
	 * 
	 * @param context
	 * @param devices
	 */
	public SetupModeAdapter(Context context, List<String[]> devices) {
		// Super constructor
		super(context, R.layout.list_setup_mode, devices);
	}

	/**
	 * Adapter view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check for existing view
		if (convertView == null) {
			// Instantiate view group context
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Set view from layout
			convertView = inflater.inflate(R.layout.list_setup_mode, parent, false);
		}

		// Assign modes for obtaining the required information
		String[] mode = getItem(position);

		// Assign views
		TextView uiLabelMainItem = (TextView) convertView.findViewById(R.id.labelMainItem);
		TextView uiLabelSubItem = (TextView) convertView.findViewById(R.id.labelSubItem);

		// Set label text
		uiLabelMainItem.setText(mode[0]);
		uiLabelSubItem.setText(mode[1]);

		// Return initialised cell layout
		return convertView;
	}
}
