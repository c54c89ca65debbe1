package com.zentaro.ipcviewer.common.userinterface;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.delegates.UpdateManagerDelegate;
import com.zentaro.ipcviewer.common.miscellaneous.UpdateManager;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.DeviceModel;

/**
 * Shows the installed and the newest firmware and web interface of a camera and installs either
 * on request. The update channels come from the catalogue model of the camera's cloud class.
 */
public class UpdateSelectionActivity extends BaseActivity {

	/**
	 * Index into the model's camera list.
	 */
	public static final String EXTRA_CAMERAIDX = "c";

	private TextView _uiSystemCurrent;
	private TextView _uiSystemAvailable;
	private Button _uiSystemInstall;
	private TextView _uiInterfaceCurrent;
	private TextView _uiInterfaceAvailable;
	private Button _uiInterfaceInstall;

	private UpdateManager _updateManager;
	private AppCompatActivity _context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout fl = findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_update_selection, fl);

		// Kept so the delegates can pass the activity as a context.
		_context = this;

		_uiSystemCurrent = findViewById(R.id.updateSystemCurrent);
		_uiSystemAvailable = findViewById(R.id.updateSystemAvailable);
		_uiSystemInstall = findViewById(R.id.updateSystemInstall);
		_uiInterfaceCurrent = findViewById(R.id.updateInterfaceCurrent);
		_uiInterfaceAvailable = findViewById(R.id.updateInterfaceAvailable);
		_uiInterfaceInstall = findViewById(R.id.updateInterfaceInstall);

		_uiSystemInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				install(true);
			}
		});
		_uiInterfaceInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				install(false);
			}
		});

		Camera camera = ApplicationEx.getApplication().getModel().getCameras().get(getIntent().getIntExtra(EXTRA_CAMERAIDX, -1));
		DeviceModel deviceModel = DeviceModel.findByMegraCloudClass(this, camera.getMegraCloudClass());
		// Without a catalogue model there are no update channels to ask.
		if (deviceModel == null) {
			ErrorHelper.reportErrorAndClose(this, R.string.Common_Info, R.string.EditMc_Unsupported, "");
			return;
		}
		_updateManager = new UpdateManager(camera, deviceModel);
	}

	/**
	 * Checks the system first and the web interface after it; each check talks to the camera.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// onResume runs even when onCreate stopped early for an unsupported model.
		if (_updateManager == null)
			return;

		// One indicator covers both checks; it is hidden after the second check or on the first
		// error.
		showWaitIndicator();

		_updateManager.checkSystemUpdate(new UpdateManagerDelegate() {
			@Override
			public void onUpdateAvailable(String error, long version) {
				// A check that arrives after the screen is hidden is ignored.
				if (!isVisible() || !checkError(error))
					return;

				showVersions(_uiSystemCurrent, _uiSystemAvailable, _uiSystemInstall, _updateManager.getCurrentSystemVersion(), version);

				// The interface check starts only after the system check succeeded, so the two
				// never overlap.
				_updateManager.checkUserInterfaceUpdate(new UpdateManagerDelegate() {
					@Override
					public void onUpdateAvailable(String error, long version) {
						if (!isVisible() || !checkError(error))
							return;

						hideWaitIndicator();
						showVersions(_uiInterfaceCurrent, _uiInterfaceAvailable, _uiInterfaceInstall, _updateManager.getCurrentInterfaceVersion(), version);
					}

					@Override
					public void onUpdateComplete(String error) {
					}
				});
			}

			@Override
			public void onUpdateComplete(String error) {
			}
		});
	}

	/**
	 * A failed check closes the screen; returns true when there was no error.
	 */
	private boolean checkError(String error) {
		// An empty error text counts as success, like null.
		if (error != null && error.length() > 0) {
			hideWaitIndicator();
			// Closing here also ends the chain, since the caller returns on false.
			ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.UpdateSelection_Error, error);
			return false;
		}
		return true;
	}

	/**
	 * A newest version of -1 means there is none; the install button shows only for a newer one.
	 */
	private void showVersions(TextView current, TextView available, Button install, long currentVersion, long newestVersion) {
		// Example: newest -1 against current 100 is false, so up to date shows and Install hides.
		boolean newer = newestVersion > currentVersion;

		current.setText(getString(R.string.UpdateSelection_Current, UpdateManager.convertVersionToString(currentVersion)));
		available.setText(newer ? getString(R.string.UpdateSelection_Available, UpdateManager.convertVersionToString(newestVersion))
				: getString(R.string.UpdateSelection_UpToDate));
		install.setVisibility(newer ? View.VISIBLE : View.GONE);
	}

	/**
	 * Downloads the newest package and hands it to the camera; confirming the success closes the
	 * screen.
	 */
	private void install(boolean system) {
		// Final so the anonymous delegate can use it once the install completes.
		final int messageId = system ? R.string.WizardOneProgress_InstalledSystem : R.string.WizardOneProgress_InstalledUserInterface;
		UpdateManagerDelegate del = new UpdateManagerDelegate() {
			@Override
			public void onUpdateAvailable(String error, long version) {
			}

			@Override
			public void onUpdateComplete(String error) {
				if (!isVisible())
					return;

				hideWaitIndicator();
				// A failed install keeps the screen open for another try.
				if (error != null && error.length() > 0)
					ErrorHelper.reportError(_context, R.string.Common_Error, R.string.UpdateSelection_Error, error);
				else
					ErrorHelper.reportErrorAndClose(_context, R.string.WizardOneProgress_Title, messageId, null);
			}
		};

		// Hidden again only by the delegate's onUpdateComplete.
		showWaitIndicator();
		if (system)
			_updateManager.updateSystem(del);
		else
			_updateManager.updateInterface(del);
	}
}
