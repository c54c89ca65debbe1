/*
 * Holds a 6-row by 8-column grid of motion flags and converts it between three forms: a boolean
 * table, one int per row with column j in bit j, and a stream of name/value pairs. Encoding writes
 * one pair per cell, keyed by row and column, with a "true" or "false" value, and ends with an
 * empty pair. The stream constructor reads pairs until that empty pair and sets only cells whose
 * key parses to an in-range row and column. toIntArray reverses the int-array constructor, and
 * getCopyOfTable and setMotionsSections copy cell by cell, so the caller's array and the internal
 * one stay separate.
 */
package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MotionSections
{
    /**
     * Indexed [row][column]. Every constructor allocates it at ROWS x COLUMNS, and
     * setMotionsSections overwrites it in place.
     */
    @Expose
    private boolean _motionSections[][];
    @Expose
    public final static int MOTIONSECTION_COLUMNS = 8;
    @Expose
    public final static int MOTIONSECTION_ROWS = 6;
    @Expose
    private final static String KEY_HEADER = "motionSection";
    @Expose
    private final static String SEPERATOR = "_";

    /**
     * Constructor
     */
    public MotionSections()
    {
        _motionSections = new boolean[MOTIONSECTION_ROWS][MOTIONSECTION_COLUMNS];
    }
    
    /**
     * Constructor
     * @param MotionSections Integer array with the motionsections
     */
    public MotionSections(int[] MotionSections)
    {
        if(MotionSections == null)
            throw new NullPointerException("Argument is null");
        // Only the row count is checked. Each int supplies columns from bits 0 to 7 and ignores
        // higher bits, so a row value of 5 sets columns 0 and 2.
        if(MotionSections.length != MOTIONSECTION_ROWS)
            throw new ArrayIndexOutOfBoundsException();
        
        _motionSections = new boolean[MOTIONSECTION_ROWS][MOTIONSECTION_COLUMNS];
        
        for(int i = 0; i < MOTIONSECTION_ROWS; i++)
            for(int j = 0; j < MOTIONSECTION_COLUMNS; j++)
                _motionSections[i][j] = ((MotionSections[i] & (1<<j)) != 0);
    }

    /**
     * Constructor
     * @param in Stream to read next object from
     * @throws IOException
     */
    public MotionSections(ObjectInputStream in) throws IOException
    {
        this();
        if(in == null)
            throw new NullPointerException("Argument is null");
        // Cells that no pair in the stream names stay false.
        _motionSections = new boolean[MOTIONSECTION_ROWS][MOTIONSECTION_COLUMNS];

        NameValuePair nameValuePair;
        // The loop stops at the first pair without data, which encode writes last. Pairs whose
        // names lack the header are read and skipped.
        boolean readNextPair = true;

        do
        {
            nameValuePair = new NameValuePair(in);

            if(nameValuePair.hasData())
            {
                if(nameValuePair.getName().startsWith(KEY_HEADER))
                {
                    addMotion(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            else
            {
                readNextPair = false;
            }
        } while(readNextPair);


    }

    /**
     * Writes the motion sections to the passed stream
     * @param out Stream to write class to
     * @throws IOException
     */
    public void encode(ObjectOutputStream out) throws IOException
    {
        if(out == null)
            throw new NullPointerException("Argument is null");
        // Writes 48 pairs, row by row, each keyed like "motionSection_2_5".
        for(int i = 0; i < MOTIONSECTION_ROWS; i++)
            for(int j = 0; j < MOTIONSECTION_COLUMNS; j++)
                new NameValuePair(getKeyString(i,j), Boolean.toString(_motionSections[i][j])).encode(out);
        new NameValuePair().encode(out);
    }

    /**
     * Adds a motion from a given string
     * @param key Key to parse
     * @param value True/False String
     */
    private void addMotion(String key, String value)
    {
        if(key == null)
            return;
        if(value == null)
            return;

        String [] contents = null;

        // For "motionSection_2_5" the split gives three parts, so row 2 and column 5. A
        // non-numeric part makes parseInt throw NumberFormatException, which leaves the stream
        // constructor.
        contents = key.split(SEPERATOR);

        if(contents == null)
            return;

        if(contents.length > 2)
        {
            int i = Integer.parseInt(contents[1]);
            int j = Integer.parseInt(contents[2]);
            // Indexes outside the grid are dropped without error.
            if(i >= 0 && i < MOTIONSECTION_ROWS && j >= 0 && j < MOTIONSECTION_COLUMNS)
                _motionSections[i][j] = Boolean.parseBoolean(value);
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
     * Returns the motions section as integer array
     * @return Motionsections as int[]
     */
    public int[] toIntArray()
    {
        int[] result = new int[MOTIONSECTION_ROWS];
        
        for(int i = 0; i < MOTIONSECTION_ROWS; i++)
            for(int j = 0; j < MOTIONSECTION_COLUMNS; j++)
                result[i] |= (_motionSections[i][j] == true ? 1 : 0)<<j;
        
        return result;
    }
    
    /**
     * Returns a boolean[][] copy of the motionsections
     * @return Copy
     */
    public boolean[][] getCopyOfTable()
    {
        boolean[][] temp = new boolean[MOTIONSECTION_ROWS][MOTIONSECTION_COLUMNS];
        
        for(int i = 0; i < MOTIONSECTION_ROWS; i++)
            for(int j = 0; j < MOTIONSECTION_COLUMNS; j++)
                temp[i][j] = _motionSections[i][j];
        
        return temp;
    }
    
    /**
     * Sets the motionsections
     * @param MotionSections New motionsections as boolean[][]
     */
    public void setMotionsSections(boolean[][] MotionSections)
    {
        if(MotionSections == null)
            throw new NullPointerException("Argument is null");
        if(MotionSections.length != MOTIONSECTION_ROWS)
            throw new ArrayIndexOutOfBoundsException();
        
        // Every row's length is checked before any cell is copied, so a malformed argument throws
        // and leaves the table unchanged.
        for(int i = 0; i < MOTIONSECTION_ROWS; i++)
            if(MotionSections[i].length != MOTIONSECTION_COLUMNS)
                throw new ArrayIndexOutOfBoundsException();
        
        for(int i = 0; i < MOTIONSECTION_ROWS; i++)
            for(int j = 0; j < MOTIONSECTION_COLUMNS; j++)
                _motionSections[i][j] = MotionSections[i][j];
    }
}
