package com.zentaro.ipcviewer.common.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A clip on the recorder, with type and capture date derived from its file name.
 */
public class RecorderFile 
{
    private String _fileName;
    private int _fileType;
    private int _captureType;
    private Date _captureDate;

    /**
     * Constructor for a recorderfile
     * @param Filename Unique filename on the clip store
     */
    public RecorderFile(String Filename)
    {
        if(Filename == null)
            throw new NullPointerException("Argument is null");
        setFilename(Filename);
    }

    /**
     * Sets the filename of the recorder file
     * @param Filename Unique file name on the clip store
     */
    public void setFilename(String Filename)
    {
        if(Filename == null)
            throw new NullPointerException("Argument is null");
        _fileName = Filename;
        
        // The derived fields are recomputed on every name change so they stay in step with the
        // name.
        extractFileType();
        extractCaptureType();
        extractDate();
    }

    /**
     * Getter for the unique filename
     * @return The unique filename of the recording file
     */
    public String getFilename()
    {
        return _fileName;
    }
    
    /**
     * Getter for the type of the recording
     * @return The recording type
     */
    public int getFileType()
    {
        return _fileType;
    }
    
    /**
     * Getter for the capture type of the recording
     * @return Capture type as int
     */
    public int getCaptureType()
    {
        return _captureType;
    }
    
    /**
     * Getter for the capture date of the recording
     * @return Capture date of the recording
     */
    public Date getCaptureDate()
    {
        return _captureDate;
    }
    
    /**
     * Getter for the formatted capture date
     * @return Formatted capture date
     */
    public String getCaptureDateFormatted()
    {
        if(_captureDate != null)
        {
            DateFormat df = DateFormat.getInstance();
            return df.format(_captureDate);
        }
        return "";
    }
    
    /**
     * Extracts the file type from the filename
     */
    private void extractFileType()
    {
        if(_fileName.contains("asf"))
            _fileType = FileType.ASF;
        else if(_fileName.contains("flv"))
            _fileType = FileType.FLV;
        else
            _fileType = FileType.UNKNOWN;
    }
    
    /**
     * Extracts the capture type from the filename
     */
    private void extractCaptureType()
    {
        // Checks run in this order, so a name holding several keywords gets the first one matched.
        // 4 means none matched.
        if(_fileName.contains("MANUAL"))
            _captureType = 0;
        else if(_fileName.contains("EXTERNAL"))
            _captureType = 2;
        else if(_fileName.contains("MOTION"))
            _captureType = 1;
        else if(_fileName.contains("SOUND"))
            _captureType = 3;
        else
            _captureType = 4;
    }
    
    /**
     * Extracts the date from the filename
     */
    private void extractDate()
    {
        String[] contents = _fileName.split("_");
        
        // The date is taken from the text before the first "_", for example "20240101120000_x"
        // gives that time. A name without "_" leaves the date null. A text that cannot be parsed
        // gives the current time instead.
        if(contents.length > 1)
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            
            try
            {
                _captureDate = simpleDateFormat.parse(contents[0]);
            }
            catch(Exception ex)
            {
                _captureDate = new Date();
            }
        }
    }
}
