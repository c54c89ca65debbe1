package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.EventFile;
import com.zentaro.ipcviewer.common.userinterface.EventDevice;

import java.util.List;

/**
 * List adapter for event files. Each row shows the date, type icon and cloud state, and optionally
 * a selection checkbox.
 */
public class EventViewAdapter extends ArrayAdapter<EventFile> {
	// Data holder
	private boolean _downloadSnapshots = false;
	/**
	 * Read on every getView call. The list must be redrawn after this changes.
	 */
	public boolean _showCheckboxes;

	// Context.
	private Context 	_context;

	public EventViewAdapter(Context context, List<EventFile> data, boolean downloadSnapshots) {

		// Super constructor.
		super(context, R.layout.event_device, data);

		// Set item data
		_downloadSnapshots 	= downloadSnapshots;
		_showCheckboxes 	= false;

		// Context.
		_context 			= context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Init layout manager.
		EventDevice uiEventDevice 		= null;
		// 0: unknown / manual, 1: motion, 2: extern, 3: audio.
		int 		intEventType 		= 0;

		// Reuse dialogue view if not null.
		uiEventDevice = (EventDevice) convertView;
		// Reuses convertView directly, so the list must only ever hand back views this adapter
		// created. Otherwise the cast fails.
		if (uiEventDevice == null) {
			// New view.
			uiEventDevice = new EventDevice(_context);
		}

		// Assign events data.
		EventFile eventFile = getItem(position);

		// The snapshot view is tagged with the current position, so a recycled row can tell which
		// item it now shows.
		uiEventDevice._uiSnapshotView.setCustomTag(position);
		ImageView imageCloud = (ImageView) uiEventDevice.findViewById(R.id.eventImageCloud);

		// Set date and type.
		uiEventDevice._uiDateText.setText(eventFile.getCaptureDateFormatted());

		// Capture types outside 1 to 3 fall through to 0 and are shown as manual events.
		switch (eventFile.getCaptureType()) {
			case 1: {
				// Motion.
				intEventType = 1;
				break;
			}
			case 2: {
				// Extern.
				intEventType = 2;
				break;
			}
			case 3: {
				// Audio.
				intEventType = 3;
				break;
			}
			default:
				break;
		}
		
		// Clear image.
		uiEventDevice._uiSnapshotView.setImageDrawable(null);
		
		if(eventFile.isCloudFile()){
			imageCloud.setImageResource(R.drawable.ic_cloud);
		}else {
			imageCloud.setImageResource(R.drawable.ic_no_cloud);
		}

		// Load snapshot for cloud files.
		if (eventFile.isCloudFile()) {
			// Cloud file - Display image.
			if (_downloadSnapshots && eventFile.getSnapshotURL() != null) {
				// Check if url has been changed since last loading.
				if (eventFile.getSnapshotURL() != uiEventDevice._lastImageUrl) {
					// New url - Load image.
					uiEventDevice.downloadSnapshot(eventFile.getSnapshotURL());
				}
				else {
					// Same url - set last image.
					uiEventDevice.setLastImage();
				}
			}
		}

		// Set icon.
		switch (intEventType) {
			case 1: {
				// Motion.
				uiEventDevice._uiImageView.setImageResource(R.drawable.symbol_event_motion);
				uiEventDevice._uiEventText.setText(Branding.getString(R.string.Stream_EventTypeMotion));
				break;
			}
			case 2: {
				// Extern.
				uiEventDevice._uiImageView.setImageResource(R.drawable.symbol_event_extern);
				uiEventDevice._uiEventText.setText(Branding.getString(R.string.Stream_EventTypeExternal));
				break;
			}
			case 3: {
				// Audio.
				uiEventDevice._uiImageView.setImageResource(R.drawable.symbol_event_audio);
				uiEventDevice._uiEventText.setText(Branding.getString(R.string.Stream_EventTypeSound));
				break;
			}
			case 0:
			default: {
				// Default: Unknown / manual.
				uiEventDevice._uiImageView.setImageResource(R.drawable.symbol_event_manual);
				uiEventDevice._uiEventText.setText(Branding.getString(R.string.Stream_EventTypeManual));
				break;
			}
		}

		// When hidden, the checkbox is set to GONE rather than INVISIBLE, so it takes no space in
		// the row.
		if (_showCheckboxes) {
			// Show checkbox.
			uiEventDevice._uiCheckBoxView.setVisibility(View.VISIBLE);
			if (eventFile._isSelected) {
				// Checked.
				uiEventDevice._uiCheckBoxView.setImageResource(R.drawable.symbol_check_active);
			}
			else {
				// Not checked.
				uiEventDevice._uiCheckBoxView.setImageResource(R.drawable.symbol_check_inactive);
			}
		}
		else {
			// Hide checkbox.
			uiEventDevice._uiCheckBoxView.setVisibility(View.GONE);
		}

		return uiEventDevice;
	}
}
