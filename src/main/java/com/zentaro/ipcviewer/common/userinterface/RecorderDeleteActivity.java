/*
 * Shows a delete button, asks for confirmation in a dialog and then asks the cloud recorder to
 * delete the producer named by the handle in the intent. A missing handle closes the screen with
 * an error right away. The wait indicator stays up from the request until its completion, which
 * runs on the Handler made in onCreate. On an error the message is shown and the screen stays open
 * for another try; success closes it.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.megracloud.RecorderProducerDeleteCompletion;

/**
 * Deletes the cloud recorder (producer) of a camera together with its recordings. The recorder
 * login is the one EditMcActivity made before it opened this screen.
 */
public class RecorderDeleteActivity extends BaseActivity {

	public static final String EXTRA_PRODUCERHANDLE = "producerHandle";

	private String _producerHandle;
	private Handler _hdl;
	/**
	 * Kept so the anonymous listeners below can pass the activity to the dialog builder and the
	 * error helper.
	 */
	private AppCompatActivity _context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout fl = findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_recorder_delete, fl);

		_hdl = new Handler();
		_context = this;

		findViewById(R.id.recorderDeleteButton).setOnClickListener(onClickedDelete);

		// The handle is null when EditMcActivity's producer lookup had not finished.
		_producerHandle = getIntent().getStringExtra(EXTRA_PRODUCERHANDLE);
		if (_producerHandle == null)
			ErrorHelper.reportErrorAndClose(this, R.string.Common_Error, R.string.RecorderDelete_Error, null);
	}

	View.OnClickListener onClickedDelete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setMessage(getString(R.string.RecorderDelete_Dialog_Info));
			builder.setPositiveButton(Branding.getString(R.string.Common_Ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goDelete();
				}
			});
			// Cancel has no listener, so it only closes the dialog.
			builder.setNegativeButton(Branding.getString(R.string.Common_Cancel), null).show();
		}
	};

	/**
	 * Reached only from the dialog's OK button, so nothing is deleted until the user confirms.
	 */
	private void goDelete() {
		showWaitIndicator();

		ApplicationEx.getApplication().getMcRecorder().producerDelete(_producerHandle, _hdl, new RecorderProducerDeleteCompletion() {
			@Override
			public void onProducerDeleteCompletion(String error) {
				// If the screen is no longer visible the result is dropped, and the wait indicator
				// is left as it is.
				if (!isVisible())
					return;

				hideWaitIndicator();
				if (error != null && error.length() > 0) {
					ErrorHelper.reportError(_context, R.string.Common_Error, R.string.RecorderDelete_Error, error);
					return;
				}

				// EditMcActivity looks the producer up again when it comes back.
				finish();
			}
		});
	}
}
