/*
 * Loads a camera's image settings once, shows them in the form, and writes the edited form back to
 * the camera. onResume runs a chain of callbacks: get a connection from the factory, query the
 * user, then query the image settings. It copies the reply into the camera's ImageSettings and
 * then into the widgets. goSave copies the widgets into the same ImageSettings and sends five set
 * commands one after another through a single delegate. On the last success it stores the model
 * and finishes. Every callback first returns early if the activity is no longer visible.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionImageCommand;
import com.zentaro.ipcviewer.common.communications.ConnectionImageResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.ImageSettings;

/**
 * Edits the image settings of a camera: resolution, brightness, contrast, power line frequency
 * and flip.
 */
public class EditImageActivity extends BaseActivity {

	/**
	 * Intent extra holding the camera's position in the model's camera list; onCreate reads it
	 * with getExtras().getInt.
	 */
	public static final String EXTRA_CAMERAIDX = "c";

	/**
	 * Resolution values in the order of R.array.EditImage_ResolutionList (640x480, 320x240).
	 * Frequency and flip are used directly as spinner positions.
	 */
	private static final int[] RESOLUTIONS = {32, 8};

	private Spinner _uiResolutionChooser;
	private SeekBar _uiBrightness;
	private SeekBar _uiContrast;
	private Spinner _uiFrequencyChooser;
	private Spinner _uiFlipChooser;

	/**
	 * Created in onCreate, so it is bound to that thread; it is passed to the factory and to every
	 * query.
	 */
	private Handler _hdl;
	/**
	 * Set only after the image query succeeds and the fields are filled, so a failed load leaves
	 * it false.
	 */
	private boolean _loaded;
	private Camera _camera;
	private AppCompatActivity _context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout fl = findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_edit_image, fl);

		// The camera is the model's own object, so the settings written into it on load and save
		// are the ones setModel stores.
		_camera = ApplicationEx.getApplication().getModel().getCameras().get(getIntent().getExtras().getInt(EXTRA_CAMERAIDX));
		_hdl = new Handler();
		_context = this;

		_uiResolutionChooser = findViewById(R.id.imageResolutionChooser);
		_uiBrightness = findViewById(R.id.imageBrightness);
		_uiContrast = findViewById(R.id.imageContrast);
		_uiFrequencyChooser = findViewById(R.id.imageFrequencyChooser);
		_uiFlipChooser = findViewById(R.id.imageFlipChooser);

		setChoices(_uiResolutionChooser, R.array.EditImage_ResolutionList);
		setChoices(_uiFrequencyChooser, R.array.EditImage_FrequencyList);
		setChoices(_uiFlipChooser, R.array.EditImage_FlipList);
	}

	private void setChoices(Spinner spinner, int arrayId) {
		// Spinner positions equal indexes into the string array, which RESOLUTIONS and the
		// frequency and flip mappings rely on.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(arrayId));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Loads the image settings from the camera: connection, user query, then the image query.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Later resumes, for example after returning from another app, keep what the user has
		// already edited instead of reloading over it.
		if (_loaded)
			return;

		showWaitIndicator();

		ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {

			public void onCompleted(final String error, final Connection con) {
				if (!isVisible())
					return;

				if (error != null && error.length() > 0) {
					hideWaitIndicator();
					// Load failures call reportErrorAndClose; save failures at 213 call
					// reportError instead.
					ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.ImageSettings_Error, error);
					return;
				}

				con.queryUser(_hdl, new CompletionDelegate() {

					@Override
					public void onCompleted(Object response) {
						if (!isVisible())
							return;

						ConnectionBaseResponse r = (ConnectionBaseResponse) response;
						if (r.getStatus() != ConnectionStatus.SUCCESSFUL) {
							hideWaitIndicator();
							ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.ImageSettings_Error, ConnectionStatus.resolve(r.getStatus()));
							return;
						}
						// The factory's cache is extended after each successful reply, here and
						// after every later query.
						ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

						con.queryImage(_hdl, new CompletionDelegate() {

							@Override
							public void onCompleted(Object response) {
								if (!isVisible())
									return;

								// The indicator is hidden before the status check, so both the
								// error path and the success path leave it hidden.
								hideWaitIndicator();
								ConnectionBaseResponse r = (ConnectionBaseResponse) response;
								if (r.getStatus() != ConnectionStatus.SUCCESSFUL) {
									ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.ImageSettings_Error, ConnectionStatus.resolve(r.getStatus()));
									return;
								}
								ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

								// The same response is cast a second time; on success it is
								// expected to be a ConnectionImageResponse carrying the five
								// values.
								ConnectionImageResponse ir = (ConnectionImageResponse) response;
								ImageSettings is = _camera.getImageSettings();
								is.set_resolution(ir.get_imageResolution());
								is.set_brightness(ir.get_imageBrightness());
								is.set_contrast(ir.get_imageContrast());
								is.set_frequency(ir.get_imageFrequency());
								is.set_flip(ir.get_imageFlip());

								putDataInFields();
								_loaded = true;
							}
						});
					}
				});
			}
		});
	}

	private void putDataInFields() {
		ImageSettings is = _camera.getImageSettings();

		// A camera value of 8 matches index 1 and selects the 320x240 entry. A value not in
		// RESOLUTIONS leaves the spinner unchanged.
		for (int i = 0; i < RESOLUTIONS.length; i++)
			if (RESOLUTIONS[i] == is.get_resolution())
				_uiResolutionChooser.setSelection(i);
		// Brightness and contrast go straight into the SeekBars, which clamp the value to their
		// range.
		_uiBrightness.setProgress(is.get_brightness());
		_uiContrast.setProgress(is.get_contrast());
		// Values outside the lists leave the spinner where it is.
		if (is.get_frequency() < _uiFrequencyChooser.getCount())
			_uiFrequencyChooser.setSelection(is.get_frequency());
		if (is.get_flip() < _uiFlipChooser.getCount())
			_uiFlipChooser.setSelection(is.get_flip());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the same menu as the legacy edit screen; only its save item is handled here.
		getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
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

	/**
	 * Copies the form into the camera's image settings and sends them one command after the other;
	 * the camera handles one request at a time.
	 */
	private void goSave() {
		ImageSettings is = _camera.getImageSettings();
		// Position 0 gives 32 and position 1 gives 8. Frequency and flip are sent as their raw
		// spinner positions.
		is.set_resolution(RESOLUTIONS[_uiResolutionChooser.getSelectedItemPosition()]);
		is.set_brightness(_uiBrightness.getProgress());
		is.set_contrast(_uiContrast.getProgress());
		is.set_frequency(_uiFrequencyChooser.getSelectedItemPosition());
		is.set_flip(_uiFlipChooser.getSelectedItemPosition());

		// Each row is a command code and its value; the row order is the send order, starting with
		// resolution.
		final int[][] commands = {
				{ConnectionImageCommand.SET_RESOLUTION, is.get_resolution()},
				{ConnectionImageCommand.SET_BRIGHTNESS, is.get_brightness()},
				{ConnectionImageCommand.SET_CONTRAST, is.get_contrast()},
				{ConnectionImageCommand.SET_FREQUENCY, is.get_frequency()},
				{ConnectionImageCommand.SET_FLIP, is.get_flip()}
		};

		showWaitIndicator();

		ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {

			public void onCompleted(final String error, final Connection con) {
				if (!isVisible())
					return;

				if (error != null && error.length() > 0) {
					hideWaitIndicator();
					// The screen stays open on a save error, so the user can try again. The form
					// values have already been copied into ImageSettings but are not stored by
					// setModel.
					ErrorHelper.reportError(_context, R.string.Common_Error, R.string.ImageSettings_Error, error);
					return;
				}

				con.querySetImage(_hdl, new CompletionDelegate() {

					// Index of the next row to send; row 0 goes with the first call. After the
					// reply to row 4, _next is 5, which equals commands.length, so the chain ends
					// after five replies.
					private int _next = 1;

					@Override
					public void onCompleted(Object response) {
						if (!isVisible())
							return;

						ConnectionBaseResponse r = (ConnectionBaseResponse) response;
						if (r.getStatus() != ConnectionStatus.SUCCESSFUL) {
							hideWaitIndicator();
							ErrorHelper.reportError(_context, R.string.Common_Error, R.string.ImageSettings_Error, ConnectionStatus.resolve(r.getStatus()));
							return;
						}
						ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

						if (_next < commands.length) {
							// Passing this lets the same delegate handle every reply. A failed
							// reply stops the chain, and rows already sent stay applied on the
							// camera.
							con.querySetImage(_hdl, this, commands[_next][0], commands[_next][1]);
							_next++;
							return;
						}

						hideWaitIndicator();
						// The resolution is also the one the live view asks for, so it is stored.
						ApplicationEx.getApplication().setModel();
						// Finishing happens only after all five commands have succeeded and the
						// model has been stored.
						finish();
					}
				}, commands[0][0], commands[0][1]);
			}
		});
	}
}
