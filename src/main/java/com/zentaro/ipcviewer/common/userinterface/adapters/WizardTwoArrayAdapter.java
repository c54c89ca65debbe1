package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.megracloud.DiscoveryWifiItem;

import java.util.List;

/**
 * Lists scanned Wi-Fi networks with SSID, BSSID and a lock icon.
 */
public class WizardTwoArrayAdapter extends ArrayAdapter<DiscoveryWifiItem>{
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param wifologyCodeList
	 */
	public WizardTwoArrayAdapter(Context context, List<DiscoveryWifiItem> wifologyCodeList) {
		// Super constructor
		super(context, R.layout.list_wifi, wifologyCodeList);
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
			convertView = inflater.inflate(R.layout.list_wifi, parent, false);
		}
		
		// Assign wifiItem
		DiscoveryWifiItem wifiItem = getItem(position);
		
		// Assign views
		TextView uiLabelSSID = (TextView) convertView.findViewById(R.id.labelMainItem);
		TextView uiLabelBSSID = (TextView) convertView.findViewById(R.id.labelSubItem);
		ImageView uiIconLock = (ImageView) convertView.findViewById(R.id.imageSecure);
		
		// Set label text
		uiLabelSSID.setText(wifiItem.getSsid());
		uiLabelBSSID.setText(wifiItem.getBssid());
		
		// Set securety icon
		if(wifiItem.getSecurity() != 1){
			uiIconLock.setVisibility(View.VISIBLE);
		} else {
			uiIconLock.setVisibility(View.INVISIBLE);
		}
		
		// Return initialised cell layout
		return convertView;
	}
}
