package com.zentaro.ipcviewer.common.model;

import java.util.ArrayList;

/**
 * The SD card state with its clip list. The list is kept by reference, not copied.
 */
public class RecorderList 
{
    private int _diskSpaceTotal;
    private int _diskSpaceAvailable;
    private ArrayList<RecorderFile> _fileList;
    private boolean _mounted;
    
    /**
     * Constructor
     * @param mounted Is SD card mounted
     * @param diskSpaceTotal Total disk space of the SD card
     * @param diskSpaceAvailable Available disk space of the SD card
     * @param fileList ArrayList of recorderfiles stored on the sd card
     */
    public RecorderList(boolean mounted, int diskSpaceTotal, int diskSpaceAvailable, ArrayList<RecorderFile> fileList)
    {
        if(fileList == null)
            throw new NullPointerException("Argument is null");
        _mounted = mounted;
        _diskSpaceTotal = diskSpaceTotal;
        _diskSpaceAvailable = diskSpaceAvailable;
        _fileList = fileList;
    }
    
    /**
     * Getter for the list of clips on the sd-card
     * @return List of clips on the sd-card
     */
    public ArrayList<RecorderFile> getFileList()
    {
        return _fileList;
    }
    
    /**
     * Getter for total disk space
     * @return Total disk space
     */
    public int getDiskSpaceTotal()
    {
        return _diskSpaceTotal;
    }
    
    /**
     * Getter for available disk space
     * @return available disk space
     */
    public int getDiskSpaceAvailable()
    {
        return _diskSpaceAvailable;
    }
    
    /**
     * Checks if the sdcard is mounted
     * @return True if mounted
     */
    public boolean getMounted()
    {
        return _mounted;
    }
}
