/*
 * Shows how full a camera's memory card is and lets the user erase it. Each onResume runs
 * updateData, which hides both panels, gets a connection from the application's connection factory
 * and chains queryUser, queryStatus and queryRecorderList. Each query starts only after the
 * previous callback reports success. The answers lead to the capacity container, an info text for
 * a missing card or no support, or an error report that closes the screen. The delete link asks
 * for confirmation, sends queryRecorderDeleteMemoryCard over a newly produced connection, and on
 * success reruns updateData once the info dialog is clicked.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionRecorderResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.communications.ConnectionStatusResponse;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;

public class EditStorageActivity extends BaseActivity {

	public static final String EXTRA_CAMERAIDX = "c";
	/**
	 * Values that showContent reads to decide which of the delete container and the info text is
	 * visible.
	 */
	private static int SHOW_ID_CONTAINER = 0;
	private static int SHOW_ID_INFO_TEXT = 1;
	private static int SHOW_ID_HIDE_ALL = 2;

	/**
	 * Created in onCreate and passed to every connection call along with its callback.
	 */
	private Handler _hdl;
	/**
	 * Kept so the anonymous listeners can pass the activity to AlertDialog and ErrorHelper.
	 */
	private AppCompatActivity _context;
	private int _cameraIdx;
	private Camera _camera;
	private ImageView _uiCapacityBar;
	private ImageView _uiCapacityBarBottom;
	private TextView _uiCapacityText;
	private TextView _uiInfoText;
	private RelativeLayout _uiDeleteContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout fl = findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_edit_storage, fl);

		_cameraIdx = getIntent().getIntExtra(EXTRA_CAMERAIDX, -1);
		_camera = null;
		_camera = ApplicationEx.getApplication().getModel().getCameras().get(_cameraIdx);
		_hdl = new Handler();
		_context = this;

		_uiCapacityBar = findViewById(R.id.storage_capacity_sd_card_bar);
		_uiCapacityBarBottom = findViewById(R.id.storage_capacity_sd_card_bar_bottom);
		_uiCapacityText = findViewById(R.id.storage_capacity_sd_card_text);
		_uiInfoText = findViewById(R.id.storage_delete_info_text);
		_uiDeleteContainer = findViewById(R.id.storage_delete_container);
		TextView textView = findViewById(R.id.storage_delete_sd_card);
		textView.setText(Branding.getString(R.string.StorageSettings_Delete_Title));
		textView.setOnClickListener(deleteSdCard);
		textView.setTextColor(ActivityCompat.getColor(this, R.color.branding_color_focus));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the card figures whenever the screen returns, and
		// updateData hides the old content first.
		updateData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending requests keep running; several callbacks below check isVisible() before touching
		// the UI.
		hideWaitIndicator();
	}

	private void updateData() {
		// Both panels stay hidden until a result decides which one to show.
		showContent(SHOW_ID_HIDE_ALL);

		if (_camera != null) {
			showWaitIndicator();

			ApplicationEx.getApplication().getConnectionFactory()
												 .produce(_hdl, _camera, new ConnectionFactoryCompletion() {
													 @Override
													 public void onCompleted(String sResult, final Connection con) {
														 // If the screen is no longer visible when the
														 // connection arrives, the chain stops here and no
														 // query is sent.
														 if (!isVisible()) {
															 return;
														 }

														 // A non-empty sResult is treated as a failure to
														 // connect, while null or empty means con can be
														 // used.
														 if (sResult != null && sResult.length() > 0) {
															 hideWaitIndicator();
															 ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.StorageSettings_Error_Loading_Settings, null);
														 } else {

															 // ask the current user
															 con.queryUser(_hdl, new CompletionDelegate() {
																 public void onCompleted(Object result) {

																	 ConnectionBaseResponse response = (ConnectionBaseResponse) result;
																	 if (response.getStatus() == ConnectionStatus.SUCCESSFUL) {
																		 // Each successful response calls extendCache for
																		 // this camera before the next query is sent.
																		 ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

																		 con.queryStatus(_hdl, new CompletionDelegate() {
																			 @Override
																			 public void onCompleted(Object result) {
																				 // The wait indicator is hidden as soon as the status
																				 // arrives, even though queryRecorderList may still
																				 // follow.
																				 hideWaitIndicator();
																				 ConnectionBaseResponse response = (ConnectionBaseResponse) result;
																				 if (response.getStatus() == ConnectionStatus.SUCCESSFUL) {

																					 ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

																					 // The status response picks the path. Without record
																					 // support, only the no-support text is shown and no
																					 // recorder query is made.
																					 if (((ConnectionStatusResponse) result).isRecordAvailable()) {
																						 // Camera is support deleting recorded files
																						 con.queryRecorderList(_hdl, new CompletionDelegate() {
																							 @Override
																							 public void onCompleted(Object result) {
																								 if (!isVisible()) {
																									 return;
																								 }

																								 hideWaitIndicator();
																								 ConnectionBaseResponse response = (ConnectionBaseResponse) result;
																								 if (response.getStatus() == ConnectionStatus.SUCCESSFUL) {
																									 ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);

																									 // totalSize receives getDiskSpaceAvailable and
																									 // availableSize receives getDiskSpaceTotal, and
																									 // setCapacityText and setCapacityBar take them in
																									 // that order.
																									 int totalSize = ((ConnectionRecorderResponse) result).getRecorderList().getDiskSpaceAvailable();
																									 int availableSize = ((ConnectionRecorderResponse) result).getRecorderList().getDiskSpaceTotal();

																									 boolean isMounted = ((ConnectionRecorderResponse) result).getRecorderList().getMounted();

																									 // An unmounted card shows the no-card text instead
																									 // of capacity figures.
																									 if (isMounted) {
																										 setCapacityText(totalSize, availableSize);
																										 setCapacityBar(totalSize, availableSize);
																										 showContent(SHOW_ID_CONTAINER);
																									 } else {
																										 showInfoText(Branding.getString(R.string.StorageSettings_No_Card));
																									 }
																								 } else {
																									 ErrorHelper.reportErrorAndClose(_context,
																											 R.string.Common_Error,
																											 R.string.StorageSettings_Error_Loading_Settings, null);
																								 }
																							 }
																						 });
																					 } else {
																						 // Camera is NOT support deleting recorded files
																						 showInfoText(Branding.getString(R.string.StorageSettings_Delete_No_Support));
																					 }
																				 } else {
																					 // Only this failure passes the resolved status to
																					 // ErrorHelper; the other loading errors pass null.
																					 ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.StorageSettings_Error_Loading_Settings, ConnectionStatus.resolve(response.getStatus()));
																				 }
																			 }
																		 });
																	 } else {
																		 ErrorHelper.reportErrorAndClose(_context, R.string.Common_Error, R.string.StorageSettings_Error_Loading_Settings, null);
																	 }
																 }
															 });
														 }
													 }
												 });
		}
	}

	private void setCapacityBar(int totalSize, int availableSize) {
		double usedPercentage = getUsedPercentage(totalSize, availableSize);
		// The width is the used fraction times the bottom bar's measured width, so 0.75 of 400 px
		// gives 300 px. getMeasuredWidth is 0 until the bottom bar has been laid out, which would
		// give the bar a width of 0.
		int correctWidth = (int) (usedPercentage * (_uiCapacityBarBottom.getMeasuredWidth()));

		// Changing the layout params alone does not re-lay out the view; requestLayout applies the
		// new width.
		_uiCapacityBar.getLayoutParams().width = correctWidth;
		_uiCapacityBar.requestLayout();
	}

	private void setCapacityText(int totalSize, int availableSize) {

		double usedPercentage = getUsedPercentage(totalSize, availableSize);
		String free = Branding.getString(R.string.StorageSettings_free_text);

		// Shows the first argument, then the branded free label, then the second. In the order
		// updateData uses, that is the free space followed by the total.
		String text = String.format("%s %s %s", getFormattedDataSize(totalSize), free, getFormattedDataSize(availableSize));

		_uiCapacityText.setText(text);
	}

	/**
	 * With totalSize holding the free space and availableSize the total, the difference is the
	 * used space, and the result is a fraction from 0 to 1 rather than a percentage. For example,
	 * totalSize 250 and availableSize 1000 give 750 / 1000.0 = 0.75. Multiplying by 1.0 forces
	 * floating-point division.
	 */
	private double getUsedPercentage(int totalSize, int availableSize) {
		int usedSize = availableSize - totalSize;
		double usedPercentage = (usedSize / (availableSize * 1.0));
		return usedPercentage;
	}

	private String getFormattedDataSize(int number) {
		int reduced = number;
		int unitCount = 0;

		// Counts how often the value can be divided by 1024 while it stays above 1024, with kB as
		// the base unit. For example, 3500000 becomes 3417 and then 3, so unitCount is 2 (GB) and
		// the result is 3500000 / 1024^2 = 3.34 GB. Exactly 1024 stays at unitCount 0 and prints
		// as 1024.00 kB.
		while (reduced > 1024) {
			reduced = reduced / 1024;
			unitCount++;
		}

		String id = "kB";
		switch (unitCount) {
			case 0:
				id = "kB";
				break;
			case 1:
				id = "MB";
				break;
			case 2:
				id = "GB";
				break;
			case 3:
				id = "TB";
				break;
		}

		String formatString = "%.2f %s";
		// Divides the original number rather than the truncated reduced value, so the two decimals
		// keep the remainder.
		String formattedNumber = String.format(formatString, number / Math.pow(1024, unitCount), id);
		return formattedNumber;
	}

	/**
	 * INVISIBLE keeps each view's layout space; any value other than the three SHOW_ID constants
	 * leaves visibility unchanged.
	 */
	private void showContent(int indexOfCase) {

		if (indexOfCase == SHOW_ID_CONTAINER) {
			_uiDeleteContainer.setVisibility(View.VISIBLE);
			_uiInfoText.setVisibility(View.INVISIBLE);
		} else if (indexOfCase == SHOW_ID_INFO_TEXT) {
			_uiDeleteContainer.setVisibility(View.INVISIBLE);
			_uiInfoText.setVisibility(View.VISIBLE);
		} else if (indexOfCase == SHOW_ID_HIDE_ALL) {
			_uiDeleteContainer.setVisibility(View.INVISIBLE);
			_uiInfoText.setVisibility(View.INVISIBLE);
		}

	}

	private void showInfoText(String s) {
		_uiInfoText.setText(s);
		showContent(SHOW_ID_INFO_TEXT);
	}

	/**
	 * A click only opens a confirmation. Nothing is sent until the positive button is pressed, and
	 * Cancel closes the dialog with no action.
	 */
	View.OnClickListener deleteSdCard = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setMessage(getString(R.string.StorageSettings_Dialog_Delete_Info));
			builder.setPositiveButton(Branding.getString(R.string.Common_Ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					showWaitIndicator();
					// The delete produces a new connection rather than reusing the one from
					// updateData.
					ApplicationEx.getApplication().getConnectionFactory()
														 .produce(_hdl, _camera, new ConnectionFactoryCompletion() {
															 @Override
															 public void onCompleted(String sResult, final Connection con) {
																 if (!isVisible()) {
																	 return;
																 }

																 if (sResult != null && sResult.length() > 0) {
																	 hideWaitIndicator();
																	 // Unlike loading failures, delete errors use
																	 // reportError and leave the screen open.
																	 ErrorHelper.reportError(_context, R.string.Common_Error, R.string.StorageSettings_Error_Loading_Settings, null);

																 } else {

																	 //delete sd card
																	 con.queryRecorderDeleteMemoryCard(_hdl, new CompletionDelegate() {
																		 public void onCompleted(Object result) {
																			 if (!isVisible()) {
																				 return;
																			 }

																			 ConnectionBaseResponse response = (ConnectionBaseResponse) result;
																			 // When the screen is not visible, the callback
																			 // returns before this line; onPause has already
																			 // called hideWaitIndicator in that case.
																			 hideWaitIndicator();
																			 if (response.getStatus() == ConnectionStatus.SUCCESSFUL) {
																				 ApplicationEx.getApplication().getConnectionFactory()
																										.extendCache(_camera);
																				 ErrorHelper.reportError(_context, R.string.Common_Info,
																												 R.string.StorageSettings_Delete_Successful, null, new DialogInterface.OnClickListener() {
																													 @Override
																													 public void onClick(DialogInterface dialog, int which) {
																														 // Refreshes the capacity figures only after the user
																														 // dismisses the success message.
																														 updateData();
																													 }
																												 }
																										 );
																			 } else {
																				 ErrorHelper.reportError(_context, R.string.Common_Error, R.string.StorageSettings_Delete_Not_Successful, null);
																			 }
																		 }
																	 });
																 }
															 }
														 });
				}
			});

			builder.setNegativeButton(Branding.getString(R.string.Common_Cancel), null).show();
		}
	};
}
