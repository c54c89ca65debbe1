/*
 * Feeds a grid view with an 8-column weekly schedule: row 0 holds day-of-week headers, column 0
 * holds quarter-hour time labels, and every other cell is coloured from the boolean timetable. The
 * constructor precomputes a square cell size for both orientations, and getView picks one by the
 * current orientation. getView maps each position to a row and column, then uses enableContent for
 * visibility and getTimeByRow for labels. Each inflated cell keeps its original background in the
 * schedule view's tag so it can be restored before rebinding.
 */
package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class EditScheduleAdapter extends BaseAdapter {

	Context 													_context;
	int															_gridViewElementSizePortrait;
	int 														_gridViewElementSizeLandscape;
    /**
     * Indexed [day][quarter hour] as read in getView, so it needs at least 7 by 96 entries.
     */
    boolean                                                     _timetable[][];

	public EditScheduleAdapter(Context context, boolean[][] timetable) {

		_context = context;
        _timetable = timetable;
		
		// Calculate gridview element size.
		WindowManager 	windowManager 	= (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display 		display 		= windowManager.getDefaultDisplay();
		// Both sizes are stored so getView can follow a later rotation; e.g. in portrait a width
		// of 1080 gives 135-pixel cells, and the height sets the landscape size.
		if (_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait.
			_gridViewElementSizePortrait 	= display.getWidth() / 8;
			_gridViewElementSizeLandscape 	= display.getHeight() / 8;
		}
		else {
			// Default: Landscape.
			_gridViewElementSizePortrait 	= display.getHeight() / 8;
			_gridViewElementSizeLandscape 	= display.getWidth() / 8;
		}
	}

	/**
	 * 8 columns (time label + 7 days) by 97 rows (day header + 96 quarter hours).
	 */
	@Override
	public int getCount() {
        // 8 times 97 gives 776 cells; a null timetable yields an empty grid, so getView never
        // indexes it.
        return _timetable != null ? 8 * 97 : 0;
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
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView 			= inflater.inflate(R.layout.schedule_element, parent, false);
			View initialScheduleView = convertView.findViewById(R.id.scheduleView);
			// Saves the layout's own background once per inflated view, before any timetable
			// colour replaces it.
			initialScheduleView.setTag(initialScheduleView.getBackground());
		}

		// Assign views.
        TextView 	scheduleText 	= (TextView) convertView.findViewById(R.id.scheduleText);
        View	 	scheduleView 	= convertView.findViewById(R.id.scheduleView);

		// Element size, depending on screen orientation.
		int elementSize = 
			_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
			_gridViewElementSizePortrait : _gridViewElementSizeLandscape;
		
		// Set grid element size.
		android.widget.RelativeLayout.LayoutParams params = 
				new android.widget.RelativeLayout.LayoutParams(elementSize, elementSize);
		RelativeLayout scheduleContainer = (RelativeLayout) convertView.findViewById(R.id.scheduleContainer);
		params.setMargins(5, 5, 5, 5);
		scheduleContainer.setLayoutParams(params);
// Initialize grid element.
		int row = position / 8;
		// E.g. position 17 gives row 2, column 1, which reads _timetable[0][1].
		int col = position % 8;
        
        // Restores the saved background first, since a recycled view may still carry a timetable
        // colour from another cell.
        scheduleView.setBackgroundDrawable((Drawable) scheduleView.getTag());
        if (row == 0) {
        // The top-left corner shows no text, only the schedule field.
        if (col == 0) enableContent(2, scheduleText, scheduleView);
            else if (col > 0)
            {
                // Day of week header, June 2015 starts on a Monday.
                String format = "EE";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                
                // Columns 1 to 7 map to seven consecutive days, so the short weekday names run in
                // order across the header.
                scheduleText.setText(sdf.format(new GregorianCalendar(2015, 5, col, 0, 0).getTime()));

                enableContent(3, scheduleText, scheduleView);
            }
        }
        else
            if (col == 0) {
                scheduleText.setText(getTimeByRow(row));

                enableContent(3, scheduleText, scheduleView);
            } else {
                if (_timetable[col - 1][row - 1] == true) scheduleView.setBackgroundResource(R.color.common_legend_field_dark);
                else scheduleView.setBackgroundResource(R.color.common_legend_field_bright);

                enableContent(2, scheduleText, scheduleView);
            }

        return convertView;
	}
	
	/**
	 * Shows the text (1), the schedule field (2) or both (3).
	 */
	private void enableContent(int mode, TextView textView, View scheduleView) {
	    // Both views are hidden first so a recycled cell keeps no visibility from its previous
	    // mode; an unknown mode leaves both hidden.
	    textView.setVisibility(View.INVISIBLE);
	    scheduleView.setVisibility(View.INVISIBLE);
	    
	    if (mode == 1)
	    {
	        textView.setVisibility(View.VISIBLE);
	    }
	    else if (mode == 2)
	    {
	        scheduleView.setVisibility(View.VISIBLE);
	    }
	    else if (mode == 3)
	    {
	        textView.setVisibility(View.VISIBLE);
            scheduleView.setVisibility(View.VISIBLE);
	    }
	}

    /**
     * Row 1 is midnight and each later row adds 15 minutes; e.g. row 6 gives hour 1, minute 15,
     * shown as 01:15, and row 96 gives 23:45.
     */
    private String getTimeByRow(int row) 
    {
        // row came from looping in a grid view
        int hour = (row-1) / 4; // value from 0 to 23
        int mint = ((row-1) % 4)*15; // value from 0 to 45

        String stringTime = "";
        String format = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // year, month, day, hour and minute
        stringTime = sdf.format(new GregorianCalendar(0,0,0,hour,mint).getTime());

        return stringTime;
    }
}
