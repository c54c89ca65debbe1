package com.zentaro.ipcviewer.common.model;

/**
 * All three codes are 0, so they cannot be told apart from one another.
 */
public class FileType {

    public static final int ASF = 0;
    public static final int FLV = 0;
    public static final int UNKNOWN = 0;

    private FileType() {}
}
