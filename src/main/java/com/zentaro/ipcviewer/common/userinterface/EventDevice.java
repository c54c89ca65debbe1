/*
 * Compound view for one event entry. Every constructor inflates the same layout through sharedInit
 * and stores the child views in public fields for callers to fill. downloadSnapshot records the
 * URL and starts a SnapshotDownloaderTask that targets _uiSnapshotView and keeps the resulting
 * bitmap in _lastImage. setLastImage later puts that bitmap back on the view.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.delegates.SnapshotDownloaderDelegate;
import com.zentaro.ipcviewer.common.timeline.SnapshotDownloaderTask;
import com.zentaro.ipcviewer.common.timeline.SnapshotImageView;

/**
 * This UI element displays an event with its date, type and snapshot.
 */
public class EventDevice extends RelativeLayout {

	public TextView _uiDateText;
	public TextView _uiEventText;
	public ImageView _uiImageView;
	public ImageView _uiCheckBoxView;
	public SnapshotImageView _uiSnapshotView;
	public ImageView _uiImageCloud;
	public Bitmap _lastImage;
	public String _lastImageUrl;

	/**
	 * standard constructor
	 */
	public EventDevice(Context context) {
		super(context);
		sharedInit(context);
	}

	/**
	 * standard constructor
	 */
	@TargetApi(21)
	public EventDevice(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		sharedInit(context);
	}

	/**
	 * standard constructor
	 */
	public EventDevice(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedInit(context);
	}

	/**
	 * standard constructor
	 */
	public EventDevice(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sharedInit(context);
	}

	/**
	 * Standard layout initializer
	 */
	private void sharedInit(Context context) {
		// Inflating with this as the root attaches the layout as children, so the findViewById
		// calls that follow find views inside this element.
		inflate(context, R.layout.event_device, this);

		_uiDateText = findViewById(R.id.eventElementTextDate);
		_uiEventText = findViewById(R.id.eventElementTextCaptureType);
		_uiImageView = findViewById(R.id.eventElementImage);
		_uiSnapshotView = findViewById(R.id.eventSnapshotImage);
		_uiCheckBoxView = findViewById(R.id.eventCheck);
		_uiImageCloud = findViewById(R.id.eventImageCloud);
		_lastImageUrl = "";
	}

	public void downloadSnapshot(String url) {

		_lastImageUrl = url;

		SnapshotDownloaderTask updater = new SnapshotDownloaderTask(_uiSnapshotView, 0.25f, new SnapshotDownloaderDelegate() {
			@Override
			public void didDownloadComplete(Bitmap snapshot) {
				// Only caches the bitmap; putting it back on the view later is left to
				// setLastImage.
				_lastImage = snapshot;
			}
		});

		updater.execute(_lastImageUrl);
	}

	public void setLastImage() {

		// _lastImage is null until a download has completed, and setImageBitmap(null) clears the
		// view.
		_uiSnapshotView.setImageBitmap(_lastImage);
	}
}
