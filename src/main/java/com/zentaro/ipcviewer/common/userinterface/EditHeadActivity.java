package com.zentaro.ipcviewer.common.userinterface;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionParamsResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.HeadSettings;

import java.util.ArrayList;
import java.util.List;

public class EditHeadActivity extends BaseActivity {

	/***
	 * Extra parameter to pass the index of the camera in the application
	 * cameralist to be edited.
	 */
	public static final String EXTRA_CAMERAIDX = "c";

	/**
	 * Max levels of manual speed
	 */
	private static final int MANUALSPEEDLEVELS = 10;

	/*** UI Preset label */
	private TextView _uiPreSetLabel;
	/*** UI Preset select spinner */
	private Spinner _uiPreSetChooser;
	/*** UI Manual speed label */
	private TextView _uiManualSpeedLabel;
	/*** UI Manual speed select spinner */
	private Spinner _uiManualSpeedChooser;
	/*** UI Enable LED switch */
	private Switch _uiEnableLED;

	/*** Internal main handler */
	private Handler _hdl;
	private boolean _loaded;

	/*** The camera to be modified. **/
	private Camera _camera;

	/*** Saved camera index for later use */
	private int _cameraIndex;

	/*** Saved context for later use */
	private AppCompatActivity _context;

	/**
	 * Initialization of the activity: Create the user interface elements,
	 * restore the selected camera for editing from the intent extra data and
	 * fill the spinners with their choices.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout fl = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_edit_head, fl);

		// The extras must hold the camera index. A missing bundle or an index outside the camera
		// list fails here, before any UI exists.
		_cameraIndex = getIntent().getExtras().getInt(EditHeadActivity.EXTRA_CAMERAIDX);

		_camera = ApplicationEx.getApplication().getModel().getCameras().get(_cameraIndex);

		_hdl = new Handler();

		_context = this;

		_uiPreSetLabel = (TextView) findViewById(R.id.preSetLabel);
		_uiPreSetChooser = (Spinner) findViewById(R.id.preSetChooser);
		_uiManualSpeedLabel = (TextView) findViewById(R.id.manualSpeedLabel);
		_uiManualSpeedChooser = (Spinner) findViewById(R.id.manualSpeedChooser);
		_uiEnableLED = (Switch) findViewById(R.id.ledEnable);


		String[] l1 = this.getResources().getStringArray(R.array.HeadSettings_PreSetList);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, l1);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_uiPreSetChooser.setAdapter(dataAdapter);

		// The speed choices are the integers 0..MANUALSPEEDLEVELS-1, so the position of an item
		// equals its speed value.
		List<Integer> l2 = new ArrayList<>();
		for (int i = 0; i < MANUALSPEEDLEVELS; i++)
			l2.add(i);

		ArrayAdapter<Integer> dataAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, l2);
		_uiManualSpeedChooser.setAdapter(dataAdapter2);
	}

	/**
	 * Overriding the onResume() method to retrieve the data from the camera
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (_loaded)
			return;

		// The wait indicator is hidden on every path that reports a result, except when the
		// activity is no longer visible.
		showWaitIndicator();

		ApplicationEx app = ApplicationEx.getApplication();
		app.getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {

			public void onCompleted(final String error, final Connection con) {
				// The activity may have been left while the connection was being produced.
				// Callbacks that arrive after that do nothing, so no UI is touched on a hidden
				// screen.
				if (!isVisible())
					return;

				if (error != null && error.length() > 0) {
					hideWaitIndicator();
					ErrorHelper.reportErrorAndClose(_context,
							R.string.Common_Error,
							R.string.HeadSettings_Error, error);
					return;
				}

				// The user query runs first, and only on its success are the parameters fetched.
				// The two requests are chained, so the form is never filled from an
				// unauthenticated connection.
				con.queryUser(_hdl, new CompletionDelegate() {

					@Override
					public void onCompleted(Object response) {
						if (!isVisible())
							return;

						hideWaitIndicator();
						ConnectionBaseResponse r = (ConnectionBaseResponse) response;
						// Status 2 is the only value treated as success here; any other status is
						// turned into text by ConnectionStatus.resolve and reported.
						if (r.getStatus() == ConnectionStatus.SUCCESSFUL) {
							ApplicationEx app = ApplicationEx.getApplication();
							// Each successful reply extends the cached connection for this camera,
							// so the next request can reuse it instead of reconnecting.
							app.getConnectionFactory().extendCache(_camera);



							con.queryGetParams(_hdl, new CompletionDelegate() {

								@Override
								public void onCompleted(Object response) {
									if (!isVisible())
										return;

									ConnectionBaseResponse r = (ConnectionBaseResponse) response;
									hideWaitIndicator();
									if (r.getStatus() == ConnectionStatus.SUCCESSFUL) {
										ApplicationEx app = ApplicationEx.getApplication();
										app.getConnectionFactory().extendCache(_camera);

										ConnectionParamsResponse pr = (ConnectionParamsResponse) response;
										// All settings groups are written back together, even
										// though this screen only edits the head settings.
										_camera.setSettings(
												pr.getAlarmSetting(),
												pr.getFtpSettings(),
												pr.getMailSettings(),
												pr.getDateSettings(),
												pr.getHeadSettings()
										);

										putDataInFields();
										_loaded = true;
									} else {
										ErrorHelper.reportErrorAndClose(
												_context,
												R.string.Common_Error,
												R.string.HeadSettings_Error,
												ConnectionStatus.resolve(r.getStatus()));
									}
								}
							});


						} else {
							ErrorHelper.reportErrorAndClose(_context,
									R.string.Common_Error,
									R.string.HeadSettings_Error,
									ConnectionStatus.resolve(r.getStatus()));
						}
					}
				});

			}
		});
	}

	private void putDataInFields() {
		HeadSettings hs = _camera.getHeadSettings();

		// A negative preset means the camera reported none. The spinner keeps its default position
		// instead of getting an invalid index.
		if (hs.getPreSet() > -1)
			_uiPreSetChooser.setSelection(hs.getPreSet());

		// The manual speed is used directly as a spinner position. It is only valid within 0 to
		// MANUALSPEEDLEVELS-1, e.g. 0..9.
		if (hs.getManualSpeed() > -1)
			_uiManualSpeedChooser.setSelection(hs.getManualSpeed());

		_uiEnableLED.setChecked(hs.getEnableLED());
	}

	/**
	 * Inflate the menu; this adds items to the action bar if it is present.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
		return true;
	}

	/**
	 * Prepare the menu items for view.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.mnuSave);
		item.setIcon(R.drawable.symbol_save);

		return true;
	}

	/**
	 * Handle action bar item clicks here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.mnuSave) {
			goSave();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Gets called when the user presses the save button: writes the form data
	 * to the camera object, obtains a connection and - if that was
	 * successful - transfers the updated head settings to the camera.
	 */
	private void goSave() {
		// Form values are copied into the camera's HeadSettings before connecting, so querySetHead
		// sends the edited values.
		saveData();

		showWaitIndicator();

		ApplicationEx app = ApplicationEx.getApplication();
		app.getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {

			public void onCompleted(final String error, final Connection con) {
				if (!isVisible())
					return;

				// A non-empty error string means no connection was produced. The error is reported
				// and the screen closes, so con is never used in that case.
				if (error != null && error.length() > 0) {
					hideWaitIndicator();
					ErrorHelper.reportErrorAndClose(_context,
							R.string.Common_Error,
							R.string.HeadSettings_Error, error);
					return;
				}

					con.querySetHead(_hdl, onCompletedSave, _camera.getHeadSettings());

			}
		});
	}

	/**
	 * Completion handler for calling the querySetHead firmware function.
	 */
	CompletionDelegate onCompletedSave = new CompletionDelegate() {

		@Override
		public void onCompleted(Object response) {
			if (!isVisible())
				return;

			ConnectionBaseResponse r = (ConnectionBaseResponse) response;
			hideWaitIndicator();
			// Only a successful save closes the activity. On failure the error is reported without
			// closing, so the user can retry with the form intact.
			if (r.getStatus() == ConnectionStatus.SUCCESSFUL) {
				ApplicationEx app = ApplicationEx.getApplication();
				app.getConnectionFactory().extendCache(_camera);
				finish();
			} else {
				ErrorHelper.reportError(
						_context,
						R.string.Common_Error,
						R.string.HeadSettings_Error,
						ConnectionStatus.resolve(r.getStatus()));
			}
		}
	};

	/**
	 * Write the data in the form fields back to the Camera object.
	 */
	private void saveData() {
		HeadSettings hs = _camera.getHeadSettings();

		// Spinner positions are stored as values. This relies on the preset array order and the
		// 0-based speed list matching the camera's numbering.
		hs.setPreSet(_uiPreSetChooser.getSelectedItemPosition());
		hs.setManualSpeed(_uiManualSpeedChooser.getSelectedItemPosition());
		hs.setEnableLED(_uiEnableLED.isChecked());
	}
}
