package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;

import java.util.List;

/**
 * Lists cameras with a checkbox icon showing whether each one is a widget camera.
 */
public class GlobalSettingsWidgetAdapter extends ArrayAdapter<Camera> {

	private Context 			_context;

	/**
	 *
	 * @param context
	 * @param cameras
	 */
	public GlobalSettingsWidgetAdapter(Context context, List<Camera> cameras) {
		// Super constructor.
		super(context, R.layout.event_device, cameras);
		// Kept for ImageTools calls in getView.
		_context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check for existing view.
		if (convertView == null) {
			// Instantiate view group context.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Set view from layout.
			convertView = inflater.inflate(R.layout.globalsettings_widget_list, parent, false);
		}

		// Assign device.
		Camera device = getItem(position);

		// Assign views.
		TextView uiLabelView = (TextView) convertView.findViewById(R.id.widgetListText);
		ImageView uiChecboxView = (ImageView) convertView.findViewById(R.id.widgetListImage);

		// Set label text.
		uiLabelView.setText(device.getName());

		// Set icon.
		if(device.getIsWidgetCamera()){
			// Special icon for widget cameras
			uiChecboxView.setImageDrawable(ImageTools.getDeviceDrawableById(_context, R.drawable.symbol_check_active));
		}else{
			uiChecboxView.setImageDrawable(ImageTools.getDeviceDrawableById(_context, R.drawable.symbol_check_inactive));
		}

		// Return initialised cell layout.
		return convertView;
	}
}
