package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * @description
 * model class
 */
public class Model
{
	@Expose
	private String _megraCloudUsername = null;
	/** property used to store the password for the megra cloud. */
	@Expose
	private String _megraCloudPassword = null;
	/** property used to store the cameras. */
	@Expose
	private ArrayList<Camera> _cameras = new ArrayList<Camera>();
	@Expose
	private boolean _passwordNotice = false;
	/** property used to store the device token. */
	@Expose
	private String _deviceToken = null;
	/** property used to store the global settings. */
	@Expose
	private GlobalSettings _globalSettings = new GlobalSettings();
	/** Property used to store the rate date */
    @Expose
    private long _rateDate = 0;
	/** Property used to store the hide control head value of the last selected device model */
    @Expose
    private int _lastSelectedDeviceModelHideControlHead = 0;
	
	/**
	 * These keys are the names written to the stream; renaming one makes existing saved data
	 * unreadable.
	 */
	@Expose
	private static final String KEY_GLOBAL_SETTINGS = "globalSettings";
	@Expose
	private static final String KEY_CAMERA = "camera";
	@Expose
    private static final String KEY_MEGRACLOUDUSERNAME = "megraCloudUsername";
    @Expose
    private static final String KEY_MEGRACLOUDPASSWORD = "megraCloudPassword";
	@Expose
    private static final String KEY_PASSWORDNOTICE = "passwordNotice";
	@Expose
    private static final String KEY_DEVICETOKEN = "deviceToken";
	@Expose
    private static final String KEY_RATE_DATE = "rateDate";
	@Expose
    private static final String KEY_LAST_SELECTED_DEVICEMODEL_HIDE_CONTROL_HEAD = "lastSelectedDeviceModelHideControlHead";

	//######################################################################################################
	// constructors
	//######################################################################################################

	/**
	 * default constructor
	 */
	public Model()
	{}

	/**
	 * constructor
	 * 
	 * @param in
	 * 
	 * @throws IOException
	 */
    public Model(ObjectInputStream in) throws IOException
    {
        this();
        if(in == null)
            throw new NullPointerException("Argument is null");
        // Kept even when the stream has no global settings pair, so getGlobalSettings is not null
        // after reading.
        _globalSettings = new GlobalSettings();
        boolean readNextPair = true;
        NameValuePair valuePair;

        do
        {
            valuePair = new NameValuePair(in);

            if(valuePair.hasData())
            {
                switch(valuePair.getName())
                {
                    // For the global settings and camera keys the pair is only a marker. The
                    // nested object's own pairs follow in the stream and are read here, up to its
                    // own end marker.
                    case KEY_GLOBAL_SETTINGS:
                    {
                        _globalSettings = new GlobalSettings(in);    
                        break;
                    }
                    // Each camera marker adds one camera, so the list order matches the write
                    // order.
                    case KEY_CAMERA:
                    {
                        _cameras.add(new Camera(in));
                        break;
                    }
                    case KEY_MEGRACLOUDUSERNAME:
                    {
                        _megraCloudUsername = valuePair.getValue();
                        break;
                    }
                    case KEY_MEGRACLOUDPASSWORD:
                    {
                        _megraCloudPassword = valuePair.getValue();
                        break;
                    }
                    case KEY_PASSWORDNOTICE:
                    {
                        _passwordNotice = Boolean.parseBoolean(valuePair.getValue());
                        break;
                    }
                    case KEY_DEVICETOKEN:
                    {
                        _deviceToken = valuePair.getValue();
                        break;
                    }
                    case KEY_RATE_DATE:
                    {
                        // A non-numeric value throws NumberFormatException and ends the read.
                        _rateDate = Long.parseLong(valuePair.getValue());
                        break;
                    }
                    case KEY_LAST_SELECTED_DEVICEMODEL_HIDE_CONTROL_HEAD:
                    {
                        _lastSelectedDeviceModelHideControlHead = Integer.parseInt(valuePair.getValue());
                        break;
                    }
                }
            }
            else
            {
                // An empty pair ends the model; pairs with unknown names are skipped.
                readNextPair = false;
            }
        } while(readNextPair);
    }

	//######################################################################################################
	// methods that write
	//######################################################################################################

	/**
	 * @description
	 * write model object
	 * 
	 * @param out
	 * stream to write to
	 * 
	 * @throws IOException
	 */
    public void encode(ObjectOutputStream out) throws IOException
    {
        if(out == null)
            throw new NullPointerException("Argument is null");
        //write cloud information
        NameValuePair valuePair = new NameValuePair(KEY_MEGRACLOUDUSERNAME, _megraCloudUsername);
        valuePair.encode(out); 
        valuePair = new NameValuePair(KEY_MEGRACLOUDPASSWORD, _megraCloudPassword);
        valuePair.encode(out); 

        //write cameras
        int size = (_cameras != null ? _cameras.size() : 0);

        if(size > 0)
            for (int i = 0; i < size; i++)
            {
                // Each camera is written as a marker pair with no value followed by the camera's
                // own pairs, matching what the reading constructor expects.
                valuePair = new NameValuePair(KEY_CAMERA, null);
                valuePair.encode(out);
                _cameras.get(i).encode(out);
            }

        valuePair = new NameValuePair(KEY_PASSWORDNOTICE, Boolean.toString(_passwordNotice));
        valuePair.encode(out);
              
        valuePair = new NameValuePair(KEY_DEVICETOKEN, _deviceToken);
        valuePair.encode(out);  
 
        //write global settings
        valuePair = new NameValuePair(KEY_GLOBAL_SETTINGS, null);
        valuePair.encode(out); 
        // Throws NullPointerException if setGlobalSettings was given null.
        _globalSettings.encode(out);
        
        //write rate date
        valuePair = new NameValuePair(KEY_RATE_DATE, Long.toString(_rateDate));
        valuePair.encode(out); 

        //write control head hide
        valuePair = new NameValuePair(KEY_LAST_SELECTED_DEVICEMODEL_HIDE_CONTROL_HEAD, String.valueOf(_lastSelectedDeviceModelHideControlHead));
        valuePair.encode(out);

        //End this model
        valuePair = new NameValuePair();
        valuePair.encode(out);
   }

	//######################################################################################################
	// getter
	//######################################################################################################

	/**
	 * @description
	 * returns the megra cloud username
	 * 
	 * @return
	 * megra cloud username
	 */
	public String getMegraCloudUsername() {
		return _megraCloudUsername;
    }

	/**
	 * @description
	 * set the megra cloud username
	 * @param megraCloudUsername
	 */
    public void setMegraCloudUsername(String megraCloudUsername) {
        this._megraCloudUsername = megraCloudUsername;
    }
    /**
	 * @description
	 * returns the megra cloud password
	 * 
	 * @return
	 * megra cloud password
	 */
	public String getMegraCloudPassword() {
		return _megraCloudPassword;
    }
	/**
	 * @description
	 * set the megra cloud password
	 * @param megraCloudPassword
	 */
    public void setMegraCloudPassword(String megraCloudPassword) {
        this._megraCloudPassword = megraCloudPassword;
    }

	/**
	 * @description
	 * returns list of cameras
	 * 
	 * @return
	 * list of cameras
	 */
    public ArrayList<Camera>getCameras()
	{
		// The live list is returned; changes to it change the model.
		return _cameras;
	}

    public void setPasswordNotice(boolean passwordNotice)
    {
        this._passwordNotice = passwordNotice;
    }
    public boolean getPasswordNotice()
    {
        return _passwordNotice;
    }
    public void setDeviceToken(String deviceToken)
    {
        this._deviceToken = deviceToken;
    }
    public String getDevicetoken()
    {
        return _deviceToken;
    }
	/**
	 * @description
	 * set global settings
	 * 
	 * @param globalSettings
	 */
	public void setGlobalSettings(GlobalSettings globalSettings)
	{
		_globalSettings = globalSettings;
	}
	/**
	 * @description
	 * returns global settings
	 * 
	 * @return
	 * global settings
	 */
	public GlobalSettings getGlobalSettings()
	{
		return _globalSettings;
    }
    
	/**
	 * @description
	 * returns rate date
	 * 
	 * @return
	 * long value
	 */
	public long getRateDate()
	{
		return _rateDate;
	}
	/**
	 * @description
	 * set rate date
	 * 
	 * @param rateDate
	 */
	public void setRateDate(long rateDate)
	{
        this._rateDate = rateDate;
    }


	/**
	 * @description
	 * set hide control head value of the last selected device model
	 *
	 * @param showControlHead
	 */
	public void setLastSelectedDeviceModelHideControlHead(int showControlHead)
	{
        this._lastSelectedDeviceModelHideControlHead = showControlHead;
    }

	/**
	 * @description
	 * returns hide control head value of the last selected device model
	 *
	 * @return
	 * int value
	 */
	public int getLastSelectedDeviceModelHideControlHead()
	{
		return _lastSelectedDeviceModelHideControlHead;
    }
}
