/*
 * Lets the user edit a camera's alarm or FTP schedule as a grid of on/off cells. onCreate picks
 * the schedule from the type extra and takes a copy of its timetable. It hands that same array to
 * the grid adapter, so changes the click listener makes to _timetable appear after
 * notifyDataSetChanged. Clicks on header cells toggle a whole column, a whole row or the full
 * table. Nothing reaches the Schedule until the save menu item calls goSave, which writes the copy
 * back and closes the screen.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.ipcviewer.common.model.Schedule;
import com.zentaro.ipcviewer.common.userinterface.adapters.EditScheduleAdapter;

public class EditScheduleActivity extends BaseActivity {

	private Model _model;

	private Camera _camera;
	private int _scheduleType;
	private Schedule _schedule;
	/**
	 * Indexed [column][row], with 7 columns and 96 rows as in the loop bounds below, and shared by
	 * reference with _scheduleAdapter.
	 */
	private boolean[][] _timetable;

	private GridView _mainGridView;
	private EditScheduleAdapter _scheduleAdapter;

	private View _viewLegendActive;
	private View _viewLegendInactive;
	private TextView _literalLegendActive;
	private TextView _literalLegendInactive;

	public static final String EXTRA_CAMERAIDX = "c";
	public static final String EXTRA_SCHEDULETYPE = "s";

	public static final int SCHEDULETYPE_ALARM = 0;
	public static final int SCHEDULETYPE_FTP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		FrameLayout fl = findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_edit_schedule, fl);

		_model = ApplicationEx.getApplication().getModel();

		// Callers must supply a valid index; if the extra is missing, the default of -1 makes
		// List.get throw.
		int cameraIdx = getIntent().getIntExtra(EXTRA_CAMERAIDX, -1);
		_camera = _model.getCameras().get(cameraIdx);
		_scheduleType = getIntent().getIntExtra(EXTRA_SCHEDULETYPE, -1);

		if (_scheduleType == SCHEDULETYPE_ALARM) {
			_schedule = _camera.getAlarmSettings().getSchedule();
		} else if (_scheduleType == SCHEDULETYPE_FTP) {
			_schedule = _camera.getFtpSettings().getSchedule();
		}

		// For any other schedule type, _schedule stays null, the adapter stays null and the grid
		// shows no items.
		if (_schedule != null) {

			// Working on a copy keeps edits out of the camera's schedule until goSave.
			_timetable = _schedule.getTimetableCopy();
			_scheduleAdapter = new EditScheduleAdapter(this, _timetable);
		}

		_mainGridView = findViewById(R.id.timeTable);
		_mainGridView.setOnItemClickListener(listClicked);
		_mainGridView.setAdapter(_scheduleAdapter);

		_viewLegendActive = findViewById(R.id.legendViewActive);
		_viewLegendInactive = findViewById(R.id.legendViewInactive);

		_literalLegendActive = findViewById(R.id.legendLiteralActive);
		_literalLegendInactive = findViewById(R.id.legendLiteralInactive);

		_viewLegendActive.setBackgroundResource(R.color.common_legend_field_dark);
		_viewLegendInactive.setBackgroundResource(R.color.common_legend_field_bright);

		_literalLegendActive.setText(Branding.getString(R.string.Legend_Active));
		_literalLegendInactive.setText(Branding.getString(R.string.Legend_Inactive));

	}

	private AdapterView.OnItemClickListener listClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

			// The grid is 8 cells wide and its row 0 and column 0 are headers, so data cells are
			// offset by one. For example, position 19 gives col 3, row 2 and toggles
			// _timetable[2][1]. Position 5 toggles column 4, position 16 toggles row 1 and
			// position 0 toggles the whole table.
			int colOld = i % 8;
			int rowOld = i / 8;
			int col = colOld;
			int row = rowOld;

			if (row > 0 && col > 0) {

				row--;
				col--;
				_timetable[col][row] = !_timetable[col][row];
			} else if (row == 0 && col > 0) {

				col--;
				// A header sets every cell to off when all of them are on, and to on otherwise.
				setColumnComplete(col, !isColumnCompleteOn(col));
			} else if (col == 0 && row > 0) {

				row--;
				setRowComplete(row, !isRowCompleteOn(row));
			} else {

				setTableComplete(!isTableCompleteOn());
			}

			// Required because the adapter reads the array directly and will not redraw on its
			// own.
			_scheduleAdapter.notifyDataSetChanged();
		}
	};

	private void setRowComplete(int row, boolean value) {

		for (int ix = 0; ix < 7; ix++) {

			_timetable[ix][row] = value;
		}
	}

	private void setColumnComplete(int col, boolean value) {

		for (int ix = 0; ix < 96; ix++) {

			_timetable[col][ix] = value;
		}
	}

	private void setTableComplete(boolean value) {

		for (int ixCol = 0; ixCol < 7; ixCol++) {

			for (int ixRow = 0; ixRow < 96; ixRow++) {

				_timetable[ixCol][ixRow] = value;
			}
		}
	}

	/**
	 * Starts true and ANDs in each cell, so one off cell makes the result false.
	 */
	private boolean isRowCompleteOn(int row) {

		boolean result = true;

		for (int col = 0; col < 7; col++) {

			result &= _timetable[col][row];
		}

		return result;
	}

	private boolean isColumnCompleteOn(int col) {

		boolean result = true;

		for (int row = 0; row < 96; row++) {

			result &= _timetable[col][row];
		}

		return result;
	}

	private boolean isTableCompleteOn() {

		boolean result = true;

		for (int ixCol = 0; ixCol < 7; ixCol++) {

			for (int ixRow = 0; ixRow < 96; ixRow++) {

				result &= _timetable[ixCol][ixRow];
			}
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_legacy, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Save is enabled each time the menu is prepared, whether or not anything changed.
		menu.findItem(R.id.mnuSave).setEnabled(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.mnuSave) {

			goSave();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void goSave() {

		// Writes the edited copy to the schedule chosen in onCreate and then closes the editor;
		// _schedule must be non-null here.
		_schedule.setTimetable(_timetable);
		finish();
	}
}
