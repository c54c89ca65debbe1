package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.megracloud.DiscoveryDeviceItem;

import java.util.HashMap;
import java.util.List;

/**
 * Lists discovered devices by identifier. The sub label comes from a name map keyed by the
 * device's index written as a decimal string.
 */
public class WizardOneArrayAdapter extends ArrayAdapter<DiscoveryDeviceItem>{
	
	private HashMap<String, String> _nameList;

	/**
	 * Costructor
	 * 
	 * @param context
	 * @param discoverItemList
	 * @param cloudNameList
	 */
	public WizardOneArrayAdapter(Context context, List<DiscoveryDeviceItem> discoverItemList, HashMap<String, String> cloudNameList) {
		// Super constructor
		super(context, R.layout.list_device, discoverItemList);
		
		// Stored as passed in. Later changes to the map appear at the next redraw.
		_nameList = cloudNameList;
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
			convertView = inflater.inflate(R.layout.list_device, parent, false);
		}

		// Assign cloudDevice
		DiscoveryDeviceItem discoveryItem = getItem(position);

		// Assign views
		TextView uiLabelMainItem = (TextView) convertView.findViewById(R.id.labelMainItem);
		TextView uiLabelSubItem = (TextView) convertView.findViewById(R.id.labelSubItem);

		// Set label text
		uiLabelMainItem.setText(discoveryItem.getIdentifier());
		// A device index missing from the map gives a null lookup, which leaves the sub label
		// empty.
		uiLabelSubItem.setText(_nameList.get(Integer.toString(discoveryItem.getIndex())));

		// Return initialised cell layout
		return convertView;
	}
}
