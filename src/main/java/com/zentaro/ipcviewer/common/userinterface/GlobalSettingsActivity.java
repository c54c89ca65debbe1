/*
 * Edits app-wide settings: two switches and a choice of up to four widget cameras. On each resume
 * the stored settings are copied into the switches and into each Camera's widget flag, and the
 * camera rows are rebuilt from those flags. Tapping a row toggles the flag on its Camera. Saving
 * collects each flagged camera's cloud endpoint or manual host, stores a new GlobalSettings in the
 * model, asks home screen widgets to update and closes.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.GlobalSettings;
import com.zentaro.ipcviewer.common.userinterface.adapters.GlobalSettingsWidgetAdapter;
import com.zentaro.ipcviewer.common.userinterface.widget.WidgetProvider;

import java.util.ArrayList;

public class GlobalSettingsActivity extends BaseActivity {

	private Switch _enableSnapshotMobileConnection;
	private Switch _enableDisplayAlwayOnLiveView;
	private LinearLayout _widgetContainer;
	private TextView _widgetLabel;
	private TextView _widgetInfo;
	private LinearLayout _widgetList;
	private GlobalSettingsWidgetAdapter _widgetListAdapter;
	/**
	 * The widget flags on these Camera objects hold the working selection that the rows show and
	 * goSave reads.
	 */
	private ArrayList<Camera> _cameras;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_global_settings, frameLayout);

		TextView lblGlobalSettings = ((TextView) findViewById(R.id.labelGlobalSettings));
		this._enableSnapshotMobileConnection = ((Switch) findViewById(R.id.enableSnapshotMobileConnection));
		this._enableDisplayAlwayOnLiveView = ((Switch) findViewById(R.id.enableDisplayAlwaysOnLiveView));
		this._widgetContainer = ((LinearLayout) findViewById(R.id.widgetContainer));
		this._widgetLabel = ((TextView) findViewById(R.id.widgetLabel));
		this._widgetInfo = ((TextView) findViewById(R.id.widgetInfo));
		this._widgetList = (LinearLayout) findViewById(R.id.widgetList);

		// Labels come through Branding rather than straight from resources.
		lblGlobalSettings.setText(Branding.getString(R.string.GlobalSettings_Title));

		this._enableSnapshotMobileConnection.setText(Branding.getString(R.string.GlobalSettings_SnapshotMobileConnection));
		this._enableDisplayAlwayOnLiveView.setText(Branding.getString(R.string.GlobalSettings_DisplayAlwaysOnLiveView));
		this._widgetLabel.setText(Branding.getString(R.string.GlobalSettings_WidgetHeader));
		this._widgetInfo.setText(Branding.getString(R.string.GlobalSettings_WidgetInfo));

		this._cameras = ApplicationEx.getApplication().getModel().getCameras();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading on every resume replaces any unsaved toggles with the stored selection.
		loadSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the save item of this menu is handled here; other items go to the base class.
		getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mnuSave) {
			goSave();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void goSave() {

		ArrayList<String> widgetCameras = new ArrayList<String>();
		
		// A flagged camera is stored by its cloud endpoint if that is non-empty, otherwise by its
		// manual host; a camera with neither is left out. loadSettings matches saved strings
		// against these same two fields.
		for (Camera camera : this._cameras) {
			if(camera.getIsWidgetCamera()) {
				if ( camera.getMegraCloudEndpoint() != null && camera.getMegraCloudEndpoint().length() > 0 ) {
					widgetCameras.add(camera.getMegraCloudEndpoint());
				} else if ( camera.getManualHost() != null && camera.getManualHost().length() > 0 ) {
					widgetCameras.add(camera.getManualHost());
				}
			}
		}

		GlobalSettings gs = new GlobalSettings(this._enableSnapshotMobileConnection.isChecked(), this._enableDisplayAlwayOnLiveView.isChecked(), widgetCameras);

		ApplicationEx.getApplication().getModel().setGlobalSettings(gs);
		ApplicationEx.getApplication().setModel();

		// ask all home screen widgets to refresh with the new camera list
		new Handler().post(new Runnable() {
			public void run() {
				Intent intent = new Intent(GlobalSettingsActivity.this, WidgetProvider.class);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				// The broadcast carries the ids of every placed WidgetProvider widget, as the
				// update action expects; with none placed the array is empty.
				int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				sendBroadcast(intent);
			}
		});

		// The posted broadcast runs after this method returns, so it still fires after finish is
		// called.
		finish();
	}

	private void loadSettings() {
		GlobalSettings gs = ApplicationEx.getApplication().getModel().getGlobalSettings();
		this._enableSnapshotMobileConnection.setChecked(gs.getSnapshotWithMobileConnection());
		this._enableDisplayAlwayOnLiveView.setChecked(gs.getDisplayAlwaysOnLiveView());

		ArrayList<String> widgetCameras = ApplicationEx.getApplication().getModel().getGlobalSettings().getWidgetCameraList();

		// For each camera the inner loop stops at the first saved string equal to its endpoint or
		// host, leaving the flag true. Each string that doesn't match sets the flag false, so a
		// camera matching none ends false. With an empty saved list the flag is left as it was.
		for (Camera camera : this._cameras) {
			for(String s : widgetCameras) {
				String endpoint = camera.getMegraCloudEndpoint();
				String host = camera.getManualHost();
				
				if(s.equals(endpoint)){
					camera.setIsWidgetCamera(true);
					break;
				} else if(s.equals(host)) {
					camera.setIsWidgetCamera(true);
					break;
				}
				
				camera.setIsWidgetCamera(false);
			}
		}

		widgetListChanged();
	}

	private void widgetListChanged() {
		final Context activity = this;

		// With no cameras the whole widget section is hidden.
		if(this._cameras == null || this._cameras.size() <= 0){
			this._widgetContainer.setVisibility(View.GONE);
		} else {
			// The rebuild is posted to the main looper and runs after the current call returns.
			new Handler(getMainLooper()).post(new Runnable() {
				public void run() {
					GlobalSettingsWidgetAdapter adapter = new GlobalSettingsWidgetAdapter(activity, GlobalSettingsActivity.this._cameras); 
					// All rows are removed and re-created from the adapter each time, so they show
					// the current widget flags. Each row carries its Camera as its tag for the
					// click handler.
					GlobalSettingsActivity.this._widgetList.removeAllViews();
					for (int i = 0; i < GlobalSettingsActivity.this._cameras.size(); i++){
						Camera camera = GlobalSettingsActivity.this._cameras.get(i);
						View view = adapter.getView(i, null, GlobalSettingsActivity.this._widgetList);
						view.setTag(camera);
						view.setOnClickListener(widgetListClicked);
						GlobalSettingsActivity.this._widgetList.addView(view);
					}
				}
			});
		}
	};
	
	View.OnClickListener widgetListClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Flags are counted afresh on each click, so no separate counter has to be kept in
			// step.
			int numberOfSelectedWidgetCameras = 0;
			
			for ( int i = 0; i < GlobalSettingsActivity.this._cameras.size(); i++ ) {
				Camera c = GlobalSettingsActivity.this._cameras.get(i);
				
				if( c.getIsWidgetCamera() ) {
					numberOfSelectedWidgetCameras++;
				}
			}
			
			// at most four cameras can be selected; deselecting is always allowed
			if(numberOfSelectedWidgetCameras >= 4 && !((Camera)v.getTag()).getIsWidgetCamera()) {
				return;
			}
			
			// For example, with four cameras flagged, tapping an unflagged row returns above,
			// while tapping a flagged one drops the count to three. Nothing is stored until save
			// is chosen from the menu.
			Camera camera = (Camera) v.getTag();
			camera.setIsWidgetCamera(!camera.getIsWidgetCamera());
			GlobalSettingsActivity.this.widgetListChanged();
		}
	};
}
