package com.zentaro.ipcviewer.common.model;

import java.util.Calendar;

/**
 * @description
 * Enum for days when using schedules
 */
public class ScheduleDay 
{
    /**
     * private constructor to avoid instantiation (class is a namespace for the enum)
     */
    private ScheduleDay()
    {}

    /**
     * Calendar.MONDAY is 2, so MON is 0 and the days run 0..6 from Monday to Sunday, matching the
     * day index of Schedule.
     */
    public static int MON = Calendar.MONDAY - 2; //0
    public static int TUE = MON + 1; //1
    public static int WED = MON + 2; //2
    public static int THU = MON + 3; //3
    public static int FRI = MON + 4; //4
    public static int SAT = MON + 5; //5
    public static int SUN = MON + 6; //6
}
