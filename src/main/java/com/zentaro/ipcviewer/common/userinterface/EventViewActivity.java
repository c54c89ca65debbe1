/*
 * Lists a camera's recorded events from two sources, the camera's own recorder and the cloud
 * recorder service, in one date-filtered, sorted list. updateData clears the list and queries the
 * camera in turn: connection, user check, status, then the recorder file list. On each path it
 * then calls startCloudRequest, unless a callback finds the activity no longer visible.
 * startCloudRequest logs in, resolves the camera's tag and producer, and fetches cloud history for
 * the chosen date range. Both sources share _eventList, the date-picker bounds and the adapter,
 * and each source replaces only its own entries. Tapping an event opens a player, and download and
 * delete modes let the user select events and confirm a batch action, which is reported to the
 * delegate.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.DateHelper;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionRecorderResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatusResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.delegates.DateTimeDelegate;
import com.zentaro.ipcviewer.common.delegates.EventViewDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.EventFile;
import com.zentaro.ipcviewer.common.model.EventFileComparator;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.ipcviewer.common.model.RecorderFile;
import com.zentaro.ipcviewer.common.timeline.SeekBarDay;
import com.zentaro.ipcviewer.common.userinterface.adapters.EventViewAdapter;
import com.zentaro.megracloud.AccountLoginCompletion;
import com.zentaro.megracloud.AccountTagGetCompletion;
import com.zentaro.megracloud.AccountTagItem;
import com.zentaro.megracloud.RecorderCompilationCreateCompletion;
import com.zentaro.megracloud.RecorderHistoryDeleteCompletion;
import com.zentaro.megracloud.RecorderHistoryEventItem;
import com.zentaro.megracloud.RecorderHistoryGetCompletion;
import com.zentaro.megracloud.RecorderHistoryRangeCompletion;
import com.zentaro.megracloud.RecorderHistorySnapshotItem;
import com.zentaro.megracloud.RecorderHistoryStreamItem;
import com.zentaro.megracloud.RecorderLoginCompletion;
import com.zentaro.megracloud.RecorderLookupHlsPlaylistCompletion;
import com.zentaro.megracloud.RecorderProducerGetCompletion;
import com.zentaro.megracloud.RecorderProducerItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

/**
 *	Displays the recorded local and cloud events of a specific camera.
 */
public class EventViewActivity extends BaseActivity
{
	/**
	 * Intent extra key for the camera's index into the model's camera list; onCreate reads it from
	 * the parent activity's intent and goAd forwards it to SpaceviewActivity.
	 */
	public static final String EXTRA_CAMERAIDX = "c";
	 
	/**
	 * Tell setDateButtonText which button and which of _dateFrom or _dateTo to update; any other
	 * value is ignored there.
	 */
	private static final int BUTTON_DATE_FROM = 1;
	private static final int BUTTON_DATE_TO = 2;
	/**
	 * Modes for showInfoOrData: MAIN hides the info text, PRODUCER_TEXT shows a message, and
	 * PRODUCER_AD calls goAd.
	 */
	private static int VISIBLE_MAIN = 	0;
	private static int VISIBLE_PRODUCER_TEXT = 1;
	private static int VISIBLE_PRODUCER_AD = 2;
	/**
	 * Decide what a list tap does: in NONE it opens the player, otherwise it toggles the event's
	 * selection; confirm picks download or delete from this value.
	 */
	private static int EVENTMODE_NONE = 0;
	private static int EVENTMODE_DOWNLOAD = 1;
	private static int EVENTMODE_DELETE = 2;

	private Model _model;
	private Camera _camera;
	/**
	 * Backs the adapter directly and holds camera files and cloud events together; each source
	 * removes only its own kind before adding.
	 */
	private ArrayList<EventFile> _eventList;
	/**
	 * Work queues for a batch delete, filled from the selection and consumed front first, one
	 * entry per completed request.
	 */
	private ArrayList<EventFile> _deleteCloudEvents;
	private ArrayList<EventFile> _deleteLocalEvents;
	private int _cameraIdx;
	private AppCompatActivity _context;
	private ListView _uiEventListView;
	private TextView _uiEventText;
	private Button _uiEventDateFromButton;
	private Button _uiEventDateToButton;
	private int _eventMode;
	/**
	 * Flipped by selectAll so that successive calls alternately select and clear every event;
	 * reset to false whenever a mode opens.
	 */
	private boolean _selectAllFlag;
	boolean _isRecorder;
	private Handler _hdl;
	private EventViewDelegate _del;
	private EventViewAdapter _eventViewAdapter;
	/**
	 * Filter window in epoch milliseconds, inclusive at both ends; the cloud history query sends
	 * these values divided by 1000.
	 */
	private long _dateFrom;
	private long _dateTo;
	/**
	 * Range the date picker allows, widened from camera file dates and the cloud history range;
	 * starting at MAX and MIN lets the first real date replace both.
	 */
	private long _datePickerFromBound;
	private long _datePickerToBound;
	private ProgressBar _loadingBar;
	private RelativeLayout _eventContainer;
	private RecorderProducerItem _producer;
	/**
	 * Cloud producer handle used by the history, playlist, delete and compilation requests; null
	 * until a producer is found.
	 */
	private String _producerHandle;
	/**
	 * Set only when the camera returned a non-empty file list, so noCloudRecording can choose
	 * between the not-found text and goAd.
	 */
	private boolean _localEventDataReceived;
	
	//request for all files in camera
	CompletionDelegate recorderInfoReceived = new CompletionDelegate()
	{
		// Runs after the camera's recorder list request; on success it merges the files into the
		// list, then it continues with the cloud request, so the two sources load one after the
		// other.
		public void onCompleted(Object response)
		{
			// A response arriving while isVisible() is false is dropped, and the cloud request is
			// not started.
			if(!isVisible()) {return;}
			
			if(((ConnectionBaseResponse)response).getStatus() == ConnectionStatus.SUCCESSFUL)
			{
				ConnectionRecorderResponse recResp = (ConnectionRecorderResponse)response;
				addRecorderFilesFromCamera(recResp.getRecorderList().getFileList());
				_eventViewAdapter.notifyDataSetChanged();
			}
			
			startCloudRequest();
		}
	};
	
	/**
	 *	Initialized all UI elements and all required data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_view);
        
        _uiEventListView = (ListView)findViewById(R.id.eventList);
        _uiEventText = (TextView)findViewById(R.id.eventText);
        _loadingBar = (ProgressBar)findViewById(R.id.eventLoadingBar);
        
        _hdl = new Handler();
        // The index is read from the parent activity's intent, not from this activity's own
        // intent.
        _cameraIdx = getParent().getIntent().getExtras().getInt(EXTRA_CAMERAIDX);
        _model = ApplicationEx.getApplication().getModel();
        
    	// An index outside the camera list finishes the activity and leaves _context null, which
    	// onResume checks before loading.
    	if(_model.getCameras().size() != 0 && _cameraIdx < _model.getCameras().size())
    	{
			_camera = _model.getCameras().get(_cameraIdx);
			_context = this;
			_producer = null;
			_producerHandle = null;
			_datePickerFromBound = Long.MAX_VALUE;
			_datePickerToBound = Long.MIN_VALUE;
			_eventList = new ArrayList<EventFile>();
			// Snapshots load by default; only on a mobile connection does the global setting
			// decide.
			boolean loadCloudSnapshots = true;
			
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	        
	        if(activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
	        {
	        	loadCloudSnapshots = ApplicationEx.getApplication().getModel().getGlobalSettings().getSnapshotWithMobileConnection();
	        }
			
			// The adapter reads _eventList itself, so each change to the list is followed by
			// notifyDataSetChanged.
			_eventViewAdapter = new EventViewAdapter(_context, _eventList, loadCloudSnapshots);
			
			_uiEventListView.setAdapter(_eventViewAdapter);		
			_uiEventListView.setOnItemClickListener(listClicked);
			
			registerForContextMenu(_uiEventListView);
			
			_uiEventDateFromButton = (Button)findViewById(R.id.eventDateFrom);
			_uiEventDateFromButton.setOnClickListener(dateClicked);
			_uiEventDateToButton = (Button)findViewById(R.id.eventDateTo);
			_uiEventDateToButton.setOnClickListener(dateClicked);
			
			_eventContainer = (RelativeLayout)findViewById(R.id.eventContainer);
			
			// The info text and the event container stay hidden until one of the sources delivers
			// data.
			showInfoOrData(VISIBLE_MAIN, "", false);
			_localEventDataReceived = false;

			// Default window runs from DateHelper's beginning-of-day value for now up to now;
			// setDateButtonText also stores both values in _dateFrom and _dateTo.
			long dateNow = new Date().getTime();
			DateHelper dateHelper = ApplicationEx.getApplication().getDateHelper();
			setDateButtonText(BUTTON_DATE_FROM, dateHelper.getBeginOfDayInMillis(dateNow));
			setDateButtonText(BUTTON_DATE_TO, dateNow);
    	}
    	else
    	{
    		finish();
    	}
	}
	
	/**
	 *	When view becomes active, request a camera re-check to ensure, the camera is active, and check the camera for its recorded local files.
	 */
	public void onResume()
	{
		super.onResume();

		// _context is set only when onCreate found a valid camera; without it there is nothing to
		// load.
		if (_context == null)
		{
			return;
		}
		
		
		updateData();
		
	}
	
	public void onPause()
	{
	    super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	}
	
	/**
	 * Clears the list and starts the load chain: produce a connection, check the user, query the
	 * status and, if recording is available, fetch the recorder list. Connection errors, a failed
	 * user or status check and a camera without a recorder all fall through to startCloudRequest,
	 * so cloud events still load without camera access.
	 */
	private void updateData()
	{
		setLoadingBarVisible(true);
		
        showInfoOrData(VISIBLE_MAIN, "", false);
		_localEventDataReceived = false;
		// Both sources are cleared here, so changing a date always refetches rather than
		// refiltering what is already shown.
		_eventList.clear();
		_eventViewAdapter.notifyDataSetChanged();
        
		ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion()
		{
			public void onCompleted(String error, final Connection connection)
			{
				if(error == null || error.length() <= 0)
				{
					//check user
					connection.queryUser(_hdl, new CompletionDelegate()
					{
						public void onCompleted(Object response)
						{
							if(!isVisible()) {return;}
							
							if(((ConnectionBaseResponse)response).getStatus() == ConnectionStatus.SUCCESSFUL)
							{
								//check availability of recorder
								ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
								connection.queryStatus(_hdl, new CompletionDelegate()
								{
									public void onCompleted(Object response)
									{
										if(!isVisible()) {return;}
										if(((ConnectionBaseResponse)response).getStatus() == ConnectionStatus.SUCCESSFUL)
 										{
 											ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
 											ConnectionStatusResponse response2 = (ConnectionStatusResponse)response;
 											// The status response decides whether there is a local
 											// recorder list to request.
 											_isRecorder = response2.isRecordAvailable();
 											
 											if(_isRecorder)
 											{
 												connection.queryRecorderList(_hdl, recorderInfoReceived);
 											}
 											else
 											{
 												startCloudRequest();
 											}
 										}
										else
										{
											startCloudRequest();
										}
									}
								});
							}
							else
							{
								//requesting cloud drops here -> doesn't need camera access
								startCloudRequest();
							}
						}
					});
				}
				else
				{
					//requesting cloud drops here -> doesn't need camera access
					startCloudRequest();
				}
			}
		});
	}
	
	
	/**
	 * Chains the cloud steps: recorder login, account login, tag lookup for the camera's endpoint,
	 * producer lookup, two history-range queries, then the history fetch for the filter window.
	 * Each step reports errors through handleSaveError and hides the loading bar. An empty tag or
	 * producer list, or a missing username, ends in noCloudRecording.
	 */
	private void startCloudRequest()
	{
		// Copied into finals so the nested callbacks can use them.
		final Camera fCam = _camera;
		final String fMegracloudUsername = _model.getMegraCloudUsername();
		final String fMegracloudPassword = _model.getMegraCloudPassword();
		
		// Without a stored cloud username the cloud is skipped, and only camera results remain.
		if(_model.getMegraCloudUsername() == null || _model.getMegraCloudUsername().length() <= 0)
		{
			noCloudRecording();
			return;
		}
		
		ApplicationEx.getApplication().getMcRecorder().setCredentials(_model.getMegraCloudUsername(), _model.getMegraCloudPassword());
		ApplicationEx.getApplication().getMcRecorder().login(_hdl, new RecorderLoginCompletion()
		{
			public void onLoginCompletion(String error)
			{
				if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
				{
					setLoadingBarVisible(false);
					return;
				}
				
				ApplicationEx.getApplication().getMcAccount().setCredentials(fMegracloudUsername, fMegracloudPassword);
				ApplicationEx.getApplication().getMcAccount().login(_hdl, new AccountLoginCompletion()
				{
					public void onLoginCompletion(String error)
					{
						if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
						{
							setLoadingBarVisible(false);
							return;
						}
						
						ApplicationEx.getApplication().getMcAccount().tagGet(TimelineViewActivity.MASTER_TAG_GROUPNAME, fCam.getMegraCloudEndpoint(), _hdl, new AccountTagGetCompletion()
						{
							public void onTagGetCompletion(String error, ArrayList<AccountTagItem> tags)
							{
								if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
								{
									setLoadingBarVisible(false);
									return;
								}
								
								// Only the first tag and the first producer are used; an empty
								// list counts as no cloud recording, and so does a camera without
								// an endpoint (its lookup is unfiltered and lists every camera's tag).
								if(!tags.isEmpty() && fCam.getMegraCloudEndpoint() != null && fCam.getMegraCloudEndpoint().length() > 0)
								{
									AccountTagItem producerTag = tags.get(0);
									ApplicationEx.getApplication().getMcRecorder().producerGet(producerTag.getValue(), null, _hdl, new RecorderProducerGetCompletion()
									{
										public void onProducerGetCompletion(String error, ArrayList<RecorderProducerItem> producers)
										{
											if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
											{
												setLoadingBarVisible(false);
												return;
											}
											
											_producerHandle = null;
											
											if(!producers.isEmpty())
											{
												_producer = producers.get(0);
												_producerHandle = _producer.getHandle();
												
												ApplicationEx.getApplication().getMcRecorder().historyRange(_producerHandle, _hdl, new RecorderHistoryRangeCompletion()
												{
													public void onHistoryRangeCompletion(String error, long rangeStart, long rangeEnd)
													{
														if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
														{
															setLoadingBarVisible(false);
															return;
														}
														
														// The service gives seconds; scaling to milliseconds
														// matches the picker bounds, e.g. 1700000000 becomes
														// 1700000000000.
														rangeStart *= 1000;
														rangeEnd *= 1000;
														
														// A zero start is ignored, so an empty history
														// cannot pull the lower bound down to epoch zero.
														if(rangeStart > 0 && rangeStart < _datePickerFromBound)
														{
															_datePickerFromBound = rangeStart;
														}
														if(rangeEnd > _datePickerToBound)
														{
															_datePickerToBound = rangeEnd;
														}
														
														ApplicationEx.getApplication().getMcRecorder().historyRange(_producerHandle, _hdl, new RecorderHistoryRangeCompletion()
														{
															public void onHistoryRangeCompletion(String error, long rangeStart, long rangeEnd)
															{
																if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
																{
																	setLoadingBarVisible(false);
																	return;
																}
																
																// A range of 0 to 0 means there is no cloud history;
																// the not-found text then shows only if the list is
																// also empty.
																if(rangeStart == 0 && rangeEnd == 0)
																{
																	setLoadingBarVisible(false);
																	showNoEventsOutput();
																	return;
																}
																
																// The millisecond window is sent in seconds, e.g.
																// 1700000000999 ms becomes 1700000000.
																ApplicationEx.getApplication().getMcRecorder().historyGet(_producerHandle, _dateFrom / 1000, _dateTo / 1000, true, false, false, _hdl, new RecorderHistoryGetCompletion()
																{
																	public void onHistoryGetCompletion(String error, ArrayList<RecorderHistoryStreamItem> streamsList, ArrayList<RecorderHistorySnapshotItem> snapshotsList, ArrayList<RecorderHistoryEventItem> eventsList)
																	{
																		// The loading bar is hidden before the error check,
																		// so it clears on success and on failure alike.
																		setLoadingBarVisible(false);
																		if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
																		{
																			return;
																		}
																		
																		addRecorderFilesFromCloud(eventsList, snapshotsList);
																	}
																});
															}
														});
													}
												});
											}
											else
											{
												noCloudRecording();
											}
										}
									});
								}
								else
								{
									noCloudRecording();
								}
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Ends loading when the cloud yields nothing. If camera files arrived but none fell in the
	 * window, the not-found text shows; if the camera returned no files, goAd replaces this
	 * activity. A list that still holds events is left as it is.
	 */
	private void noCloudRecording()
	{
		setLoadingBarVisible(false);

		if(_eventList.isEmpty())
		{
			if(_localEventDataReceived)
			{
				showInfoOrData(VISIBLE_PRODUCER_TEXT, Branding.getString(R.string.Stream_InfoNotFound), true);
			}
			else
			{
				showInfoOrData(VISIBLE_PRODUCER_AD, Branding.getString(R.string.Stream_InfoNotSupported), false);
			}
		}
	}
	
	/**
	 *	Open the selected recording file.
	 */
	private void goEventPlayer(int position)
	{
		final EventFile ef = _eventList.get(position);
		
		// Camera files stream through the camera's get_recorder_stream.cgi request, while cloud
		// events need an HLS playlist looked up around the capture time.
		if(!ef.isCloudFile())
		{
			ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion()
			{
				public void onCompleted(String error,Connection connection)
				{
					// closeOnError is true here, so a connection failure reports the error and
					// closes the activity.
					if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, true))
					{
						return;
					}
					
					Hashtable<String, String> h = new Hashtable<String, String>();
					h.put("file", ef.getFilename());
					h.put("poutsup", "1");

					String url = connection.buildRequest("get_recorder_stream.cgi", h, null, null).getUrl();

					openEventPlayer(url, ef.getCaptureDateFormatted(), false);
				}
			});
		}
		else
		{
			final EventFile fEf = ef;
			// The playlist window covers 30 minutes from the capture, in seconds: a capture at
			// 1700000000 asks for 1700000000 to 1700001800.
			long startDate = 0;
			Calendar c = Calendar.getInstance();
			c.setTime(ef.getCaptureDate());
			startDate = c.getTimeInMillis()/1000;
			long endDate = startDate + (30*60); //30mins in future
			ApplicationEx.getApplication().getMcRecorder().lookupHlsPlaylist(_producerHandle, startDate, endDate, false, _hdl, new RecorderLookupHlsPlaylistCompletion()
			{
				public void onLookupHlsPlaylistCompletion(String error, String playlistUrl)
				{
					if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
					{
						return;
					}
					openEventPlayer(playlistUrl, fEf.getCaptureDateFormatted(), true);
				}
			});
		}
	}
	
	/**
	 * Passes the URL, header text and source flag as extras under these keys to
	 * EventPlayerActivity.
	 */
	private void openEventPlayer(String url, String eventHeaderText, boolean isCloudUrl)
	{
		Intent i = new Intent(this, EventPlayerActivity.class);
		i.putExtra("isCloudUrl", isCloudUrl);
		i.putExtra("eventURL", url);
		i.putExtra("eventHeaderText", eventHeaderText);
		startActivity(i);
	}
	
	
	private AdapterView.OnItemClickListener listClicked = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(_eventMode == EVENTMODE_NONE)
			{
				goEventPlayer(position);
			}
			else
			{
				// The selection lives on the EventFile itself, so it survives adapter refreshes
				// but is lost when updateData rebuilds the list.
				_eventList.get(position)._isSelected = !_eventList.get(position)._isSelected;
				_eventViewAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Replaces the camera entries: it removes existing non-cloud files, then converts each dated
	 * RecorderFile, filters it by the window, and sorts the whole list. Each dated file widens the
	 * picker bounds, even one the filter drops, so the picker can reach dates outside the current
	 * window.
	 */
	private void addRecorderFilesFromCamera(ArrayList<RecorderFile> files)
	{
		// An empty list leaves _localEventDataReceived false, which later leads noCloudRecording
		// to goAd.
		if(files.isEmpty()) {return;}
		
		_localEventDataReceived = true;
		
		deleteFileFromEventList(false);
		
		for(int i = 0; i < files.size(); i++)
        {
        	RecorderFile rf = files.get(i);
        	if(rf != null && rf.getCaptureDate() != null)
        	{
        		long dateMillis = rf.getCaptureDate().getTime();
        		// A dated first entry resets both bounds, discarding those of an earlier load;
        		// later entries only widen them. E.g. dates 5, 2, 9 give from 2 and to 9.
        		if(i == 0)
	        	{
	        		_datePickerFromBound = dateMillis;
	        		_datePickerToBound = dateMillis;
	        	}
        		else
        		{
        			if(dateMillis < _datePickerFromBound)
        			{
        				_datePickerFromBound = dateMillis;
        			}
        			else if(dateMillis > _datePickerToBound)
        			{
        				_datePickerToBound = dateMillis;
        			}
        		}
        		EventFile ef = new EventFile(rf);
        		addEventFileWithDateFilter(ef);
        	}
        }
		
		showInfoOrData(VISIBLE_MAIN, "", true);
		
		Collections.sort(_eventList, new EventFileComparator());
		_eventViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes the entries of one source only, cloud when the flag is true and camera when it is
	 * false, through the iterator so removing while looping is allowed.
	 */
	private void deleteFileFromEventList(boolean cloudFile)
	{
		if(!_eventList.isEmpty())
		{
			Iterator<EventFile> it = _eventList.iterator();
			while(it.hasNext())
			{
				EventFile ef = it.next();
				if(ef.isCloudFile() == cloudFile)
				{
					it.remove();
				}
			}
		}
		_eventViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps an event only if its capture time lies in [_dateFrom, _dateTo]; with a window of 1000
	 * to 2000 ms, 2000 is kept and 2001 dropped.
	 */
	private void addEventFileWithDateFilter(EventFile eventFile)
	{

		long time = eventFile.getCaptureDate().getTime();

		if(time >= _dateFrom && time <= _dateTo)
		{
			_eventList.add(eventFile);
		}
		_eventViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the not-found text only when the list is empty, so camera results already shown stay
	 * in place.
	 */
	private void showNoEventsOutput()
	{
		if(_eventList.isEmpty())
		{
			showInfoOrData(VISIBLE_PRODUCER_TEXT, Branding.getString(R.string.Stream_InfoNotFound), true);
		}
	}
	
	/**
	 * Replaces the cloud entries: event times arrive in seconds and are scaled to milliseconds,
	 * each event is paired with a nearby snapshot, then filtered and sorted together with the
	 * camera files. An empty event list returns before the removal, so existing cloud entries
	 * stay.
	 */
	private void addRecorderFilesFromCloud(ArrayList<RecorderHistoryEventItem> eventsList, ArrayList<RecorderHistorySnapshotItem> snapshotsList)
	{
		if(eventsList.isEmpty())
		{
			showNoEventsOutput();
			return;
		}
		
		deleteFileFromEventList(true);
		
		for(int i = 0; i < eventsList.size(); i++)
        {
        	RecorderHistoryEventItem item = eventsList.get(i);
        	long captureDate = item.getDateRecorded();
        	
        	captureDate *= 1000;
        	int fileType = item.getType();
        	RecorderHistorySnapshotItem snapshot = getSnapshotFromList(item, snapshotsList);
        	EventFile eventFile = new EventFile(fileType, captureDate, snapshot);
        	addEventFileWithDateFilter(eventFile);
        }
		
		showInfoOrData(VISIBLE_MAIN, "", true);
		
		Collections.sort(_eventList, new EventFileComparator());
		_eventViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the first snapshot strictly within SeekBarDay.SNAPSHOT_RANGE_EVENTVIEW_SECONDS of
	 * the event, both times in seconds, or null. It removes that snapshot from the caller's list,
	 * so no two events share it. With a range of 10, an event at 1000 takes a snapshot at 991 but
	 * not one at 990.
	 */
	private RecorderHistorySnapshotItem getSnapshotFromList(RecorderHistoryEventItem eventItem, ArrayList<RecorderHistorySnapshotItem> snapshotsList)
	{
		if(snapshotsList.isEmpty())
		{
			return null;
		}
		
		long eventDate = eventItem.getDateRecorded();
		
		Iterator<RecorderHistorySnapshotItem> it = snapshotsList.iterator();
		while(it.hasNext())
		{
			RecorderHistorySnapshotItem item = it.next();
			if(item.getDateRecorded() > (eventDate - SeekBarDay.SNAPSHOT_RANGE_EVENTVIEW_SECONDS) && item.getDateRecorded() < (eventDate + SeekBarDay.SNAPSHOT_RANGE_EVENTVIEW_SECONDS))
			{
				it.remove();
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns true only when the activity is visible and the error is null or empty, and callers
	 * go on only on true. A non-empty error is shown through ErrorHelper, which also closes the
	 * activity when closeOnError is set.
	 */
	private boolean handleSaveError(int alertID, int errID, String error, boolean closeOnError)
	{
		if(!isVisible())
		{
			return false;
		}
		if ((error != null) && (error.length() > 0))
		{
			if (closeOnError)
			{
				ErrorHelper.reportErrorAndClose(_context, alertID, errID, error);
			}
			else
			{
				ErrorHelper.reportError(_context, alertID, errID, error);
			}

			return false;
		}

		return true;
	}
	
	/**
	 * Sets the info text for the given mode and shows the event container only when loadedData is
	 * true; the null check skips the container if the layout lacks it.
	 */
	private void showInfoOrData(int visible, String text, boolean loadedData)
	{
		if(visible == VISIBLE_PRODUCER_TEXT)
		{
			_uiEventText.setVisibility(View.VISIBLE);
			_uiEventText.setText(text);
		}
		else if(visible == VISIBLE_PRODUCER_AD)
		{
			goAd();
		}
		else
		{
			_uiEventText.setVisibility(View.INVISIBLE);
		}
		
		if(_eventContainer != null)
		{
			if(loadedData)
			{
				_eventContainer.setVisibility(View.VISIBLE);
			}
			else
			{
				_eventContainer.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setLoadingBarVisible(boolean visible)
	{
		if(visible == true)
		{
			_loadingBar.setVisibility(View.VISIBLE);
		}
		else
		{
			_loadingBar.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Stores the time in the matching filter field and shows it formatted on that button.
	 */
	private void setDateButtonText(int btnType, long mills)
	{
		DateHelper dh = ApplicationEx.getApplication().getDateHelper();
		if(btnType == BUTTON_DATE_FROM)
		{
			_dateFrom = mills;
			_uiEventDateFromButton.setText(dh.getFormattedDateTimeString(mills));
		}
		else if(btnType == BUTTON_DATE_TO)
		{
			_dateTo = mills;
			_uiEventDateToButton.setText(dh.getFormattedDateTimeString(mills));
		}
	}
	
	/**
	 * Either button opens the picker seeded with its current value; a pick stores the new bound
	 * and reloads both sources through updateData.
	 */
	View.OnClickListener dateClicked = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(v.getId() == R.id.eventDateFrom)
			{
				openDateTimeDialog(_dateFrom, new DateTimeDelegate()
				{
					public void onDateTimeSelected(long mills)
					{
						// The reload is posted with runOnUiThread because it changes views and
						// adapter data.
						_dateFrom = mills;
						setDateButtonText(BUTTON_DATE_FROM, _dateFrom);
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								updateData();
							}
						});
					}
				});
			}
			else if(v.getId() == R.id.eventDateTo)
			{
				openDateTimeDialog(_dateTo, new DateTimeDelegate()
				{
					public void onDateTimeSelected(long mills)
					{
						_dateTo = mills;
						setDateButtonText(BUTTON_DATE_TO, _dateTo);
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								updateData();
							}
						});
					}
				});
			}
		}
	};
	
	
	/**
	 * Builds a date and time picker limited to the known recording range and preselected from
	 * mills. OK combines the date, hour and minute in the default time zone and passes the result
	 * to del, with seconds set to zero, e.g. 10:15:42 becomes 10:15:00.
	 */
	private void openDateTimeDialog(long mills, final DateTimeDelegate del)
	{
		final View dateTimeView = View.inflate(_context, R.layout.date_time_picker, null);
		final Button setDateTimeButton = (Button) dateTimeView.findViewById(R.id.date_time_picker_button);
		setDateTimeButton.setText(R.string.Common_Ok);
		
		
		//set time
		TimePicker timePicker = (TimePicker) dateTimeView.findViewById(R.id.date_time_picker_time);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(_context));
		
		//set date
		DatePicker datePicker = (DatePicker) dateTimeView.findViewById(R.id.date_time_picker_date);
		
		long d1 = _datePickerFromBound;
		long d2 = _datePickerToBound;
		
		// A lower bound above the upper one is lowered to it, so the picker never gets a minimum
		// greater than its maximum.
		if(d1 > d2)
		{
			_datePickerFromBound = d2;
		}
		// If setting the minimum first throws, the maximum is set first and the minimum is tried
		// again.
		try
		{
			datePicker.setMinDate(_datePickerFromBound);
			datePicker.setMaxDate(_datePickerToBound);
		}
		catch(Exception e)
		{
			datePicker.setMaxDate(_datePickerToBound);
			datePicker.setMinDate(_datePickerFromBound);
		}
		
		//preselect
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mills);
		int pickYear = c.get(Calendar.YEAR);
		int pickMonth = c.get(Calendar.MONTH);
		int pickDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		int pickHour = c.get(Calendar.HOUR_OF_DAY);
		int pickMinute = c.get(Calendar.MINUTE);
		datePicker.updateDate(pickYear, pickMonth, pickDayOfMonth);
		// API levels above 22 use setHour and setMinute; older ones use setCurrentHour and
		// setCurrentMinute.
		if (Build.VERSION.SDK_INT > 22)
		{
			timePicker.setHour(pickHour);
			timePicker.setMinute(pickMinute);
		}
		else
		{
			timePicker.setCurrentHour(pickHour);
			timePicker.setCurrentMinute(pickMinute);
		}
		
		
		//hide title
		TextView title = (TextView) dateTimeView.findViewById(R.id.date_time_picker_title);
		title.setVisibility(View.GONE);
		
		
		
		//create dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		final AlertDialog dialog = builder.create();
		dialog.setView(dateTimeView);
		dialog.show();
		
		setDateTimeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DatePicker datePicker = (DatePicker) dateTimeView.findViewById(R.id.date_time_picker_date);
				TimePicker timePicker = (TimePicker) dateTimeView.findViewById(R.id.date_time_picker_time);
				int hour;
				int minute;
				if(Build.VERSION.SDK_INT > 22)
				{
					hour = timePicker.getHour();
					minute = timePicker.getMinute();
				}
				else
				{
					hour = timePicker.getCurrentHour();
					minute = timePicker.getCurrentMinute();
				}
				
				Calendar c = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), hour, minute);
				del.onDateTimeSelected(c.getTimeInMillis());
				dialog.dismiss();
			}
		});
	}
	
	
	
	
	
	/**
	 * Starts SpaceviewActivity for the same camera index and finishes this activity.
	 */
	private void goAd()
	{
		Intent i = new Intent(this, SpaceviewActivity.class);
		i.putExtra(EXTRA_CAMERAIDX, _cameraIdx);
		startActivity(i);
		finish();
	}
	
	/**
	 * Shows checkboxes and enters download mode; taps or selectAll mark events, and confirm then
	 * runs downloadEvents.
	 */
	public void openDownload()
	{
		_eventViewAdapter._showCheckboxes = true;
		_eventViewAdapter.notifyDataSetChanged();
		_eventMode = EVENTMODE_DOWNLOAD;
		_selectAllFlag = false;
	}
	
	public void openDeleteMode()
	{
		_eventViewAdapter._showCheckboxes = true;
		_eventViewAdapter.notifyDataSetChanged();
		_eventMode = EVENTMODE_DELETE;
		_selectAllFlag = false;
	}
	
	/**
	 * Leaves any mode, hiding the checkboxes and clearing every selection.
	 */
	public void resetMode()
	{
		_eventViewAdapter._showCheckboxes = false;
		resetSelection();
		_eventViewAdapter.notifyDataSetChanged();
		_eventMode = EVENTMODE_NONE;
	}
	
	/**
	 * Runs the action for the current mode; in NONE it only refreshes the adapter.
	 */
	public void confirm()
	{
		if(_eventMode == EVENTMODE_DOWNLOAD)
		{
			downloadEvents();
		}
		else if(_eventMode == EVENTMODE_DELETE)
		{
			deleteEvents();
		}
		_eventViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets every event to the opposite of the flag, then flips the flag: the first call selects
	 * all and the next clears all, whatever taps happened in between.
	 */
	public void selectAll()
	{
		Iterator<EventFile> it = _eventList.iterator();
		while(it.hasNext())
		{
			EventFile ef = it.next();
			ef._isSelected = !_selectAllFlag;
		}
		_selectAllFlag = !_selectAllFlag;
		_eventViewAdapter.notifyDataSetChanged();
	}
	
	public void setEventViewDelegate(EventViewDelegate d)
	{
		_del = d;
	}
	
	private void resetSelection() 
	{
		Iterator<EventFile> it = _eventList.iterator();
        while(it.hasNext())
        {
        	EventFile ef = it.next();
        	ef._isSelected = false;
        }
	}
	
	/**
	 * Asks for confirmation, then splits the selected events into cloud and camera queues and
	 * starts deleteCloudEvents, which empties the cloud queue before the camera one. Nothing is
	 * sent when no event is selected.
	 */
	private void deleteEvents()
	{
		if(_eventList.isEmpty()) {return;}
		
		_deleteCloudEvents = new ArrayList<EventFile>();
		_deleteLocalEvents = new ArrayList<EventFile>();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(Branding.getString(R.string.Stream_EventDeleteTitle));
		builder.setMessage(Branding.getString(R.string.Stream_EventDeleteInfo));
		
		// OK sits on the negative button and Cancel on the positive one, so the negative button is
		// the one that deletes.
		builder.setNegativeButton(Branding.getString(R.string.Common_Ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialogInterface, int which)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Iterator<EventFile> it = _eventList.iterator();
				        while(it.hasNext())
				        {
				        	EventFile ef = it.next();
				        	if(ef._isSelected)
				        	{
				        		if(ef.isCloudFile())
				        		{
				        			_deleteCloudEvents.add(ef);
				        		}
				        		else
				        		{
				        			_deleteLocalEvents.add(ef);
				        		}
				        	}
				        }
				        if(_deleteCloudEvents.size() > 0 || _deleteLocalEvents.size() > 0)
						{
				        	showWaitIndicator();
				        	deleteCloudEvents();
						}
					}
				});
			}
		});

		builder.setPositiveButton(Branding.getString(R.string.Common_Cancel), null);
		builder.show();
	}
	
	/**
	 * Deletes queued cloud events one at a time, each from 5 s before to 60 s after its capture; a
	 * capture at 1700000000 s deletes 1699999995 to 1700000060. Each completion removes the head
	 * and recurses, and moves on to deleteLocalEvents once the queue is empty. An error hides the
	 * wait indicator and stops the batch.
	 */
	private void deleteCloudEvents()
	{
		if(_deleteCloudEvents.size() > 0)
		{
			final EventFile fEf = _deleteCloudEvents.get(0);
			
			long startDate = fEf.getCaptureDate().getTime()/1000 - 5;
			long endDate = fEf.getCaptureDate().getTime()/1000 + 60;
			ApplicationEx.getApplication().getMcRecorder().historyDelete(_producerHandle, startDate, endDate, _hdl, new RecorderHistoryDeleteCompletion()
			{
				public void onHistoryDeleteCompletion(String error)
				{
					if(!isVisible()) {return;}
					
					if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
					{
						hideWaitIndicator();
						return;
					}
					
					_deleteCloudEvents.remove(fEf);
					if(_deleteCloudEvents.size() > 0)
					{
						deleteCloudEvents();
					}
					else
					{
						deleteLocalEvents();
					}
				}
			});
		}
		else
		{
			deleteLocalEvents();
		}
		
		_eventViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Deletes queued camera files one per connection; each successful status removes the head and
	 * recurses, and a status that is not successful ends the chain without a message. On each
	 * call, hiding the indicator, notifying the delegate and reloading run right after the request
	 * is issued.
	 */
	private void deleteLocalEvents()
	{
		if(_deleteLocalEvents.size() > 0)
		{
			final EventFile fEf = _deleteLocalEvents.get(0);
			ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion()
			{
				public void onCompleted(String error, final Connection connection)
				{
					if(!isVisible()) {return;}
					
					if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
					{
						hideWaitIndicator();
						return;
					}
					
					CompletionDelegate compl = new CompletionDelegate()
					{
						public void onCompleted(Object statusResponse)
						{
							if(!isVisible()) {return;}
							
							if(((ConnectionStatusResponse)statusResponse).getStatus() == ConnectionStatus.SUCCESSFUL)
							{
								ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
								_deleteLocalEvents.remove(fEf);
								deleteLocalEvents();
							}
						}
					};

					connection.queryRecorderFileDelete(_hdl, compl, fEf.getFilename());
				}
			});
		}
		hideWaitIndicator();
		_del.didCompleted();
		updateData();
	}
	
	/**
	 * Gathers only selected cloud events, leaving camera files out; with none selected the
	 * delegate is told at once. Otherwise the events are sorted with EventFileComparator, and a
	 * dialog asks for a compilation name before one is created on the cloud recorder.
	 */
	private void downloadEvents()
	{
		final ArrayList<EventFile> fCloudEvents = new ArrayList<EventFile>();
		Iterator<EventFile> it = _eventList.iterator();
        while(it.hasNext())
        {
        	EventFile ef = it.next();
        	if(ef._isSelected)
        	{
    			if(ef.isCloudFile())
        		{
    				fCloudEvents.add(ef);
        		}
        	}
        }
        _eventViewAdapter.notifyDataSetChanged();
        if(fCloudEvents.size() == 0) {_del.didCompleted(); return;}
        
        Collections.sort(fCloudEvents, new EventFileComparator());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Branding.getString(R.string.Stream_EventDownloadTitle));
		builder.setMessage(Branding.getString(R.string.Stream_EventDownloadInfo));

		// Set up the input
		final EditText input = new EditText(this);
		// Specify the type of input expected
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText(Branding.getString(R.string.Stream_EventDownloadDefaultInput));
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton(Branding.getString(R.string.Common_Ok), new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which)
		    {
		        runOnUiThread(new Runnable()
				{
					public void run()
					{
						showWaitIndicator();
						// The span comes from the two ends of the sorted list, e.g. first at
						// 1700000100 and last at 1700000000 gives 1699999995 to 1700000160.
						Date captureDateStart = fCloudEvents.get(0).getCaptureDate();
				        Date captureDateEnd = fCloudEvents.get((fCloudEvents.size()-1)).getCaptureDate();
				        
						long startDate = captureDateEnd.getTime()/1000 - 5; //last date minus 5 seconds
						long endDate = captureDateStart.getTime()/1000 + 60; //first date plus 60 seconds
						String compilationName = input.getText().toString();
						
						TimeZone javaTimeZone = TimeZone.getDefault();
						Calendar calendar = GregorianCalendar.getInstance(javaTimeZone);
						// The offset is taken for the current instant, so it includes any daylight
						// saving shift in effect.
						int offsetInMillis = javaTimeZone.getOffset(calendar.getTimeInMillis());
						
						
						// Offset is sent in whole seconds: a zone at UTC+2 gives 7200000 ms, which
						// becomes 7200.
						ApplicationEx.getApplication().getMcRecorder().compilationCreate(_producerHandle, compilationName, offsetInMillis/1000, 2, startDate, endDate, _hdl, new RecorderCompilationCreateCompletion()
						{
							public void onCompilationCreateCompletion(String error, String url)
							{
								if(!isVisible()) {return;}
								hideWaitIndicator();
								if(!handleSaveError(R.string.Stream_Error_Title, R.string.Stream_Error, error, false))
								{
									return;
								}
								_del.didCompleted();
							}
						});
					}
				});
		    }
		});
		builder.setNegativeButton(Branding.getString(R.string.Common_Cancel), null);

		builder.show();
	}
}
