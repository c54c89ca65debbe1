package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A weekly timetable of NUMBEROFDAYS days by NUMBEROFQUARTERS quarter-hours. Each day packs into
 * NUMBEROFINTSPERDAY ints of 32 bits, since 3 × 32 = 96.
 */
public class Schedule 
{
    @Expose
    public static final int NUMBEROFDAYS = 7;
    @Expose
    public static final int NUMBEROFQUARTERS = 96;
    @Expose
    public static final int NUMBEROFINTSPERDAY = 3;
    @Expose
    private boolean[][] _timetable;
    @Expose
    private final static String KEY_HEADER = "scheduleTime";
    @Expose
    private final static String SEPERATOR = "_";

    /**
     * Constructor
     */
    public Schedule()
    {
        _timetable = new boolean[NUMBEROFDAYS][NUMBEROFQUARTERS];
    }

    /**
     * Constructor
     * @param in Stream to read next object from
     * @throws IOException
     */
    public Schedule(ObjectInputStream in) throws IOException
    {
        this();
        if(in == null)
            throw new NullPointerException("Argument is null");
        _timetable = new boolean[NUMBEROFDAYS][NUMBEROFQUARTERS];
        NameValuePair nameValuePair;
        boolean readNextPair = true;

        do
        {
            nameValuePair = new NameValuePair(in);

            if(nameValuePair.hasData())
            {
                // Keys have the form "scheduleTime_<day>_<quarter>"; other names are skipped.
                if(nameValuePair.getName().startsWith(KEY_HEADER))
                {
                    addTime(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            else
            {
                readNextPair = false;
            }
        } while(readNextPair);


    }
    
    /**
     * Constructor for a setting a new schedule
     * @param Timetable A int[][] with the schedule time
     * @throws Exception 
     */
    public Schedule(int[][] Timetable) throws Exception
    {
        if(Timetable == null)
            throw new NullPointerException("Argument is null");
        if(Timetable.length != NUMBEROFDAYS)
            throw new ArrayIndexOutOfBoundsException();
            
        for(int i = 0; i < NUMBEROFDAYS; i++)
            if(Timetable[i].length != NUMBEROFINTSPERDAY)
                throw new ArrayIndexOutOfBoundsException();
            
        boolean[][] temptable = new boolean[NUMBEROFDAYS][NUMBEROFQUARTERS];
        
        for(int day = 0; day < NUMBEROFDAYS; day++)
        {
            for(int setint = 0; setint < NUMBEROFINTSPERDAY; setint++)
            {
                // Bit time of int setint is quarter setint*32+time. For example bit 0 of the
                // second int is quarter 32.
                for(int time = 0; time < 32; time++)
                {
                    temptable[day][setint*32+time] = ((Timetable[day][setint] & (1<<time)) != 0);
                }
            }
        }
        
        _timetable = temptable;
    }

    /**
     * Writes the schedule to the passed stream
     * @param out Stream to write class to
     * @throws IOException
     */
    public void encode(ObjectOutputStream out) throws IOException
    {
        if(out == null)
            throw new NullPointerException("Argument is null");
        for(int day = 0; day < NUMBEROFDAYS; day++)
            for(int quarter = 0; quarter < NUMBEROFQUARTERS; quarter++)
                new NameValuePair(getKeyString(day, quarter), Boolean.toString(_timetable[day][quarter])).encode(out);
        // The empty pair ends the schedule for the reader.
        new NameValuePair().encode(out);
    }

    /**
     * Adds a time from a given string
     * @param key Key to parse
     * @param value True/False String
     */
    private void addTime(String key, String value)
    {
        if(key == null)
            return;
        if(value == null)
            return;

        String [] contents = null;

        contents = key.split(SEPERATOR);

        if(contents == null)
            return;

        // A non-numeric index throws NumberFormatException; indexes out of range are ignored.
        if(contents.length > 2)
        {
            int i = Integer.parseInt(contents[1]);
            int j = Integer.parseInt(contents[2]);
            if(i >= 0 && i < NUMBEROFDAYS && j >= 0 && j < NUMBEROFQUARTERS)
                _timetable[i][j] = Boolean.parseBoolean(value);
        }
    }

    /**
     * Returns the key for a given row and column
     * @param row Row index
     * @param column Column index
     * @return Key as string
     */
    private String getKeyString(int row, int column)
    {
        StringBuilder stringBuilder = new StringBuilder(KEY_HEADER);
        stringBuilder.append(SEPERATOR);
        stringBuilder.append(row);
        stringBuilder.append(SEPERATOR);
        stringBuilder.append(column);

        return stringBuilder.toString();
    }
    
    /**
     * Constructor for setting a timetable
     * @param Timetable boolean[7][96] timetable
     */
    public Schedule(boolean[][] Timetable)
    {
        this();
        if(Timetable == null)
            throw new NullPointerException("Argument is null");
        setTimetable(Timetable);
    }

    /**
     * @description
     * Returns the current timetable
     * 
     * @return 
     * Timetable as boolean array
     */
    public boolean[][] getTimetable()
    {
        // The live array is returned; changes to it change the schedule.
        return _timetable;
    }
    
    /**
     * @description
     * Returns a copy of the timetable
     * 
     * @return 
     * Timetable as boolean array
     */
    public boolean[][] getTimetableCopy()
    {
        boolean[][] temp = new boolean[NUMBEROFDAYS][NUMBEROFQUARTERS];
        
        for(int day = 0; day < NUMBEROFDAYS; day++)
            for(int quarter = 0; quarter < NUMBEROFQUARTERS; quarter++)
                temp[day][quarter] = _timetable[day][quarter];
        
        return temp;
    }

    /**
     * Getter for timetable by a specific day
     * @param Day Requested Day
     * @return Timetable of the requested day
     */
    public boolean[] getTimeTableByDay(int Day)
    {
        // Returns null for a day outside 0..6.
        if(Day >= 0 && Day < _timetable.length)
            return _timetable[Day];
        else
            return null;
    }

    /**
     * Returns the timetable as int array
     * @return Int array with the timetable
     */
    public int[][] getTimetableInt()
    {
        if(_timetable == null)
            return null;
        
        int[][] result = new int[NUMBEROFDAYS][NUMBEROFINTSPERDAY];
        
        for(int day = 0; day < NUMBEROFDAYS; day++)
        {
            for(int setint = 0; setint < NUMBEROFINTSPERDAY; setint++)
            {
                int temp = 0;
                for(int time = 0; time < 32; time++)
                    temp |= _timetable[day][setint*32+time] == true ? 1<<time : 0;
                result[day][setint] = temp;
            }
        }
        
        return result;
    }
    
    /**
     * Sets the timetable
     * @param Timetable the new timetable
     */
    public void setTimetable(boolean [][] Timetable)
    {
        if(Timetable == null)
            throw new NullPointerException("Argument is null");
        // A table of the wrong shape is ignored without an error and leaves the current one
        // unchanged.
        if(Timetable.length != _timetable.length)
            return;
        
        for(int i = 0; i < Timetable.length; i++)
            if(Timetable[i].length != _timetable[i].length)
                return;
            
        for(int day = 0; day < NUMBEROFDAYS; day++)
            for(int quarter = 0; quarter < NUMBEROFQUARTERS; quarter++)
                _timetable[day][quarter] = Timetable[day][quarter];
    }
    
}
