package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;

import java.util.ArrayList;

/**
 * List of time-zone areas or locations, one text per row in the list_main layout. The position
 * of a row is the index into the caller's list.
 */
public class TimeZoneAdapter extends ArrayAdapter<String> {

	public TimeZoneAdapter(Context context, ArrayList<String> items) {
		// ArrayAdapter keeps the caller's list, so edits to it show after notifyDataSetChanged.
		super(context, R.layout.list_main, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; only the text is set again.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_main, parent, false);
		}

		TextView uiMainItemText = (TextView) convertView.findViewById(R.id.labelMainItem);
		uiMainItemText.setText(getItem(position));

		return convertView;
	}
}
