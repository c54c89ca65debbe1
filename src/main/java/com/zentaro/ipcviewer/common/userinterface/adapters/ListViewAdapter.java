package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;

import java.util.List;

/**
 * Camera list showing each camera's name and a cloud icon.
 */
public class ListViewAdapter extends ArrayAdapter<Camera> {

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param cameras
	 */
	public ListViewAdapter(Context context, List<Camera> cameras) {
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
		Camera camera = getItem(position);

		// Assign view.
		TextView uiMainItemText = (TextView) convertView.findViewById(R.id.labelMainItem);
		ImageView imageCloud = (ImageView) convertView.findViewById(R.id.imageMainCloud);
		
		// Set text.
		uiMainItemText.setText(null);
		uiMainItemText.setText(camera.getName());
		
		// Mode 2: cloud camera.
		if(camera.getMode() == 2){
			imageCloud.setImageResource(R.drawable.ic_cloud);
		}else{
			imageCloud.setImageResource(R.drawable.ic_no_cloud);
		}
		
		// Return initialised cell layout.
		return convertView;
	}
}
