package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.userinterface.adapters.TimeZoneAdapter;

import java.util.ArrayList;

/**
 * Second step of timezone picking: shows locations of one area and returns the full zone string
 * chosen.
 */
public class TimeZoneLocationListActivity extends BaseActivity 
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
	private ArrayList<String> _timezones;
	private ArrayList<String> _locationList;
	
	// UI Elements
	private ListView _timezoneListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		FrameLayout _uiLayoutContent = (FrameLayout)this.findViewById(R.id.content_frame);
	    getLayoutInflater().inflate(R.layout.timezone_list, _uiLayoutContent);

	    _timezoneListView = (ListView)findViewById(R.id.listViewTimeZones);
	    
	    _timezoneListView.setOnItemClickListener(locationClicked);
	    
	    // Requires the extras bundle and list, otherwise this throws.
	    ArrayList<String> timeZoneList = getIntent().getExtras().getStringArrayList(EXTRA_TIMEZONELIST);
	    
	    extractLocations(timeZoneList);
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
	 * Builds the list of location names from the given timezones
	 */
	private void extractLocations(ArrayList<String> timeZoneList)
	{
		_timezones = timeZoneList;
		_locationList = new ArrayList<String>();
		
		for (String timezone : _timezones)
		{
					
			// Everything after the first segment is kept, so "America/Argentina/Buenos_Aires" shows as
			// "Argentina/Buenos Aires"; a zone without "/", e.g. "UTC", shows as itself.
			String locationtmp = timezone.substring(timezone.indexOf('/') + 1).replace("_", " ");
					
			_locationList.add(locationtmp);
		}
		
		TimeZoneAdapter timezoneAdapter = new TimeZoneAdapter(this, _locationList);
		_timezoneListView.setAdapter(timezoneAdapter);
	}
	
	/**
     * The onItemclicklistener if a location is clicked
     */
    AdapterView.OnItemClickListener locationClicked = new AdapterView.OnItemClickListener() 
    {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
       {	
    	   // Pass back the timezone string to the calling activity
    	   String timezone = _timezones.get(position);
    	   
    	   Intent returnIntent = new Intent();
    	   Bundle extras = new Bundle();
    	   extras.putString(EXTRA_TIMEZONE_RESULT, timezone);
    	   returnIntent.putExtras(extras);
    	   setResult(RESULT_OK, returnIntent);
			
	       finish();
       	}
    };
}
