package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;

import java.util.List;

/**
 * Plain camera list showing only each camera's name in the list_main layout.
 */
public class MainArrayAdapter extends ArrayAdapter<Camera> {

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param cameras
	 */
	public MainArrayAdapter(Context context, List<Camera> cameras) {
		// Super constructor.
		super(context, R.layout.list_main, cameras);
	}

	/**
	 * Adapter view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check for existing view.
		if (convertView == null) {
			// Instantiate view group context.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Set view from layout.
			convertView = inflater.inflate(R.layout.list_main, parent, false);
		}

		// Assign device.
		Camera device = getItem(position);

		// Assign view.
		TextView uiMainItemText = (TextView) convertView.findViewById(R.id.labelMainItem);

		// Set text.
		uiMainItemText.setText(device.getName());

		// Return initialised cell layout.
		return convertView;
	}
}
