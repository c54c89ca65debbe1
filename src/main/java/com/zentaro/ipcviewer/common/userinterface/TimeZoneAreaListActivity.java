package com.zentaro.ipcviewer.common.userinterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.userinterface.adapters.TimeZoneAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * First step of timezone picking: lists the distinct areas (text before the first "/"), then
 * forwards the location screen's choice to this activity's caller.
 */
public class TimeZoneAreaListActivity extends BaseActivity 
{	
	/**
	 * This is the extra key for the incoming timezone list
	 */
	public static final String EXTRA_TIMEZONELIST = "timezoneList";
	
	/**
	 * This is the extra key for the resulting timezone selected by the user
	 */
	public static final String EXTRA_TIMEZONE_RESULT = "timezoneResult";

	// Local Data
	private ArrayList<String> _areaList;
	private ArrayList<String> _locationList;
	private ArrayList<String> _timezoneList;
	private Context _context;
	
	// UI Elements
	private ListView _timezoneListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		FrameLayout _uiLayoutContent = (FrameLayout)this.findViewById(R.id.content_frame);
	    getLayoutInflater().inflate(R.layout.timezone_list, _uiLayoutContent);

	    _timezoneListView = (ListView)findViewById(R.id.listViewTimeZones);
	    
	    _context = this;
	    _areaList = new ArrayList<String>();
	    _locationList = new ArrayList<String>();
	    
	    // The list is required; a missing extra makes extractTimezoneList fail on iteration.
	    ArrayList<String> timeZones = getIntent().getStringArrayListExtra(EXTRA_TIMEZONELIST);
	    _timezoneListView.setOnItemClickListener(areaClicked);
	    
	    extractTimezoneList(timeZones);
	    
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled location screen leaves this list open so another area can be chosen.
		if (resultCode == RESULT_OK)
		{
			// Retrieve the selected timezone and pass it to the caller
			String timezone = data.getStringExtra(EXTRA_TIMEZONE_RESULT);
			
			Intent returnIntent = new Intent();
			Bundle extras = new Bundle();
			extras.putString(EXTRA_TIMEZONE_RESULT, timezone);
			returnIntent.putExtras(extras);
			setResult(RESULT_OK, returnIntent);
			finish();			
		}
	}
		
	/**
	 * OnResume Function
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * OnPause Function
	 */
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Sets up the list of available areas and creates the area list
	 */
	private void extractTimezoneList(ArrayList<String> timezones)
	{
		_timezoneList = timezones;
		
		HashSet<String> hashSetTimeZonesCountry = new HashSet<String>();
		for (String timezone : timezones)
		{
			String[] timezoneArea = timezone.split("/");
			
			// The area is the first part of the zone description
			hashSetTimeZonesCountry.add(timezoneArea[0]);
		}
		
		// The set removes duplicates but has no order, hence the case-insensitive sort, e.g.
		// "Africa", "america", "Europe".
		_areaList.addAll(hashSetTimeZonesCountry);
		Collections.sort(_areaList, new Comparator<String>()
		{
			@Override
			public int compare(String lhs, String rhs)
			{
				return lhs.compareToIgnoreCase(rhs);
			}
		});
		
		TimeZoneAdapter timezoneAdapter = new TimeZoneAdapter(_context, _areaList);
		_timezoneListView.setAdapter(timezoneAdapter);
	}
	
	/**
     * The onItemclicklistener if an area is clicked
     */
    AdapterView.OnItemClickListener areaClicked = new AdapterView.OnItemClickListener() 
    {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
       {
    	   	// Start locationlist activity for the selected timezoneArea
    	    Intent timeZonesLocationActivity = new Intent(_context, TimeZoneLocationListActivity.class);
    	    
    	    // Locate the timezones for the selected [position]
    	    String selectedTimeZoneArea = _areaList.get(position);
    	    
    	    // Reused list, cleared so results from an earlier click do not accumulate.
    	    _locationList.clear();
			for (String timezone : _timezoneList)
			{
				// Prefix match, not whole-area match: area "America" also picks up zones starting
				// "AmericaX", and a slash-free area like "UTC" passes its own entry along too.
				if (timezone.startsWith(selectedTimeZoneArea))
				{	
					_locationList.add(timezone);
				}
			}
			
			timeZonesLocationActivity.putStringArrayListExtra(TimeZoneLocationListActivity.EXTRA_TIMEZONELIST, _locationList);
			startActivityForResult(timeZonesLocationActivity, 0);
       	}
    };
}
