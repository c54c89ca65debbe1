package com.zentaro.ipcviewer.common.model;

/**
 * The container type of a recorded file, as RecorderFile derives it from the file name.
 */
public class FileType {

    public static final int ASF = 0;
    public static final int FLV = 1;
    public static final int UNKNOWN = 2;

    private FileType() {}
}
