package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter for the grid view. Displays camera snapshots.
 */
public class GridViewAdapter extends ArrayAdapter<Camera> {

	private Context				_context;

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param cameras
	 */
	public GridViewAdapter(Context context, List<Camera> cameras) {
		// Super constructor.
		super(context, R.layout.grid_device, cameras);

		// Assign context.
		_context = context;
	}

	/**
	 * Adapter view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Init layout elements.
		View gridElementView = null;

		// Check for existing view.
		if (convertView == null) {
			// Instantiate view group context.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Set view from layout.
			gridElementView = inflater.inflate(R.layout.grid_device, parent, false);
		}
		else {
			// Existing view.
			gridElementView = convertView;
		}

		// Assign device.
		Camera camera = getItem(position);

		// Assign views.
		TextView uiCameraText = (TextView) gridElementView.findViewById(R.id.gridElementTextName);
		TextView uiDateText = (TextView) gridElementView.findViewById(R.id.gridElementTextDate);
		ProgressBar uiProgressBar = (ProgressBar) gridElementView.findViewById(R.id.progressBar);
		ImageView uiCameraImage = (ImageView) gridElementView.findViewById(R.id.gridElementImage);
		LinearLayout uiOfflineLayout = (LinearLayout) gridElementView.findViewById(R.id.layoutOffline);

		// Set camera text.
		uiCameraImage.setVisibility(View.INVISIBLE);
		uiCameraText.setText((camera.getName() != null ? camera.getName() : ""));

		// Get snapshot and its date.
		Bitmap bitmap = camera.getSnapshot();
		String date = "";
		try {
			// Get date format.
			SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
				DateFormat.SHORT,
				DateFormat.MEDIUM,
				Locale.getDefault()
			);
			dateFormat.setTimeZone(TimeZone.getDefault());

			// A snapshot date of 0 or less is treated as "no picture", and the branded text is
			// shown instead.
			date = camera.getSnapshotDate() > 0 ?
				dateFormat.format(camera.getSnapshotDate()) :
				Branding.getString(R.string.Main_NoPicture);
		}
		catch (Exception ex) {
			// Date not set.
			date = "";
		}

		// Display offline image.
		if (camera.getIsOffline()) {
			// Reset image and set progress visibility.
			uiProgressBar.setVisibility(View.INVISIBLE);
			uiCameraImage.setVisibility(View.INVISIBLE);

			// Display offline image.
			uiOfflineLayout.setVisibility(View.VISIBLE);
			uiDateText.setText(date);
		}
		else if (bitmap == null) {
			// Online without snapshot yet, show progress.
			uiOfflineLayout.setVisibility(View.INVISIBLE);
			uiProgressBar.setVisibility(View.VISIBLE);
			uiDateText.setText(date);
		}

		// Display possible bitmap.
		if (bitmap != null) {
			// Set image and display it.
			uiProgressBar.setVisibility(View.INVISIBLE);
			uiOfflineLayout.setVisibility(View.INVISIBLE);
			uiCameraImage.setImageBitmap(bitmap);
			uiCameraImage.setVisibility(View.VISIBLE);
			uiDateText.setText(date);
		}

		// Return iinitialised element.
		return gridElementView;
	}
}
