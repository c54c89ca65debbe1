/*
 * Feeds a grid view with 48 cells laid out 6 rows by 8 columns, each coloured by whether the
 * matching entry of the motion-section array is set. Cell size starts at zero, so
 * setMotionSectionsSize must run with the grid's pixel size before cells show at a visible size;
 * getView applies the stored size to every cell it binds.
 */
package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.zentaro.ipcviewer.common.R;

public class MotionSectionAdapter extends BaseAdapter {

	// Data holder.
	private boolean 	_motionsSections[][];

	// Context.
	private Context 	_context;

	// Section view sizes.
	private int			_motionSectionWidth;
	private int			_motionSectionHeight;

	public MotionSectionAdapter(Context context, boolean motionSections[][]) {
		// Check arguments.
		if (context == null || motionSections == null) {
			// Rejects a null context or array up front, since getView dereferences both.
			throw new NullPointerException();
		}

		// Assign members.
		_motionsSections 		= motionSections;
		_context 				= context;

		// Set section size.
		_motionSectionWidth 	= 0;
		_motionSectionHeight 	= 0;
	}

	/**
	 * 6 rows by 8 columns of motion sections.
	 */
	@Override
	public int getCount() {
		return _motionsSections != null ? 48 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Init view.
		if (convertView == null) {
			LayoutInflater inflater 	= (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView 				= inflater.inflate(R.layout.motion_section, parent, false);
		}
		
		// Init position.
		int row = position / 8;
		// E.g. position 13 gives row 1, column 5; rows reach 5, so the array needs at least 6 by 8
		// entries.
		int col = position % 8;

		// Get motion detection state for current section.
		boolean motion = _motionsSections[row][col];

		// Set grid element size.
		android.widget.RelativeLayout.LayoutParams params = 
				new android.widget.RelativeLayout.LayoutParams(_motionSectionWidth, _motionSectionHeight);
		RelativeLayout motionSectionContainer = (RelativeLayout) convertView.findViewById(R.id.motionSectionsContainer);
		motionSectionContainer.setLayoutParams(params);
		
		// Init color view.
		View motionSectionColorView = convertView.findViewById(R.id.motionSectionView);

		// Set section color.
		if (motion) {
			// Motion detected.
			motionSectionColorView.setBackgroundResource(R.color.common_legend_field_bright);
		}
		else {
			// Idle.
			motionSectionColorView.setBackgroundResource(R.color.common_legend_field_dark);
		}

		return convertView;
	}

	public void setMotionSectionsSize(int width, int height) {
		// Splits the grid into per-cell sizes, e.g. 800 by 600 pixels gives 100 by 100 cells;
		// cells already bound keep their old size until rebound.
		_motionSectionWidth = width / 8;
		_motionSectionHeight = height / 6;
	}
}
