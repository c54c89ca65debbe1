/*
 * Loads the chosen camera's motion-section table into a boolean array, shows it as a clickable
 * grid over the camera's snapshot and flips one cell per tap. The grid's cell size follows the
 * snapshot view: MotionSectionsImageView reports each size change to a delegate set in onCreate,
 * which resizes the adapter's cells. A fresh snapshot is fetched in the background through a
 * connection, and both steps post back on the Handler made in onCreate. Save hands the array back
 * to the alarm settings and returns RESULT_OK; leaving any other way drops the edits.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionSnapshotResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.delegates.MotionSectionsImageViewDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.MotionSections;
import com.zentaro.ipcviewer.common.userinterface.adapters.MotionSectionAdapter;

/**
 * Edits a copy of the camera's alarm motion sections in a 6 by 8 grid laid over a snapshot and
 * writes it back to the alarm settings only when Save is chosen; EditAlarmActivity sends it.
 */
public class MotionSectionActivity extends BaseActivity {

	/**
	 * Intent key for the camera's index in the model's camera list.
	 */
	public static final String EXTRA_CAMERAIDX = "c";

	private Camera _camera;
	/**
	 * The edited table, indexed [row][column]; the adapter is built on this array, and it reaches
	 * the alarm settings only on Save.
	 */
	private boolean[][] _motionSections;

	private MotionSectionsImageView _uiSnapshot;
	private GridView _uiGrid;
	private MotionSectionAdapter _adapter;

	/**
	 * Created on the main thread, so connection and snapshot callbacks posted to it run there and
	 * may touch views.
	 */
	private Handler _hdl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout fl = findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_motion_section, fl);

		_camera = ApplicationEx.getApplication().getModel().getCameras().get(getIntent().getIntExtra(EXTRA_CAMERAIDX, -1));
		_hdl = new Handler();

		_motionSections = _camera.getAlarmSettings().getMotionSections().getCopyOfTable();
		_adapter = new MotionSectionAdapter(this, _motionSections);

		_uiGrid = findViewById(R.id.motionSectionGrid);
		_uiGrid.setAdapter(_adapter);
		_uiGrid.setOnItemClickListener(sectionClicked);

		// The cells take their size from the snapshot the grid lies on.
		_uiSnapshot = findViewById(R.id.motionSectionImage);
		_uiSnapshot.setDelegate(new MotionSectionsImageViewDelegate() {
			@Override
			public void onSizeChanged(int width, int height) {
				_adapter.setMotionSectionsSize(width, height);
				_adapter.notifyDataSetChanged();
			}
		});
		// A stored snapshot is shown at once so the grid gets a size before the fetch ends, or
		// when it fails.
		if (_camera.getSnapshot() != null)
			_uiSnapshot.setImageBitmap(_camera.getSnapshot());

		loadSnapshot();
	}

	/**
	 * Fetches a fresh snapshot as background; without one the last known snapshot stays.
	 */
	private void loadSnapshot() {
		ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion() {
			@Override
			public void onCompleted(String error, Connection con) {
				// A connection error leaves the current image in place without telling the user.
				if (error != null && error.length() > 0)
					return;

				con.querySnapshot(_hdl, new CompletionDelegate() {
					@Override
					public void onCompleted(Object response) {
						// Only a SUCCESSFUL status is cast to a snapshot response; any other
						// status changes nothing.
						if (((ConnectionBaseResponse) response).getStatus() == ConnectionStatus.SUCCESSFUL) {
							ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
							_uiSnapshot.setImageBitmap(((ConnectionSnapshotResponse) response).getImage());
						}
					}
				});
			}
		});
	}

	private AdapterView.OnItemClickListener sectionClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Cells are numbered row by row: with 8 columns, position 13 gives row 1, column 5.
			int row = position / MotionSections.MOTIONSECTION_COLUMNS;
			int col = position % MotionSections.MOTIONSECTION_COLUMNS;
			_motionSections[row][col] = !_motionSections[row][col];
			_adapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the Save item is handled below; other items go to the base class.
		getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mnuSave) {
			_camera.getAlarmSettings().getMotionSections().setMotionsSections(_motionSections);
			// RESULT_OK tells the caller that the table was written back.
			setResult(RESULT_OK);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The snapshot view of the layout; it reports its size so the grid cells can match it.
	 */
	public static class MotionSectionsImageView extends ImageView {

		private MotionSectionsImageViewDelegate _delegate;

		public MotionSectionsImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setDelegate(MotionSectionsImageViewDelegate delegate) {
			_delegate = delegate;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The delegate is null until setDelegate; onCreate sets it before the first layout, so
			// the first real size reaches the grid.
			super.onSizeChanged(w, h, oldw, oldh);
			if (_delegate != null)
				_delegate.onSizeChanged(w, h);
		}
	}
}
