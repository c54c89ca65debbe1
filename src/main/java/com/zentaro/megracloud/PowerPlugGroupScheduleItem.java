/*
 * Serializable holder for one group schedule entry: a name, four int codes for days, time, action
 * and type, and a from and to date, fixed at construction.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class PowerPlugGroupScheduleItem implements Serializable {

    private static final long serialVersionUID = 1;

    private String _name;
    /**
     * The four int codes are stored uninterpreted; their meaning and valid range are not checked
     * here.
     */
    private int _days;
    private int _time;
    private int _action;
    private int _type;
    private long _dateFrom;
    private long _dateTo;

    public PowerPlugGroupScheduleItem(String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
        _name = name;
        _days = days;
        _time = time;
        _action = action;
        _type = type;
        _dateFrom = dateFrom;
        _dateTo = dateTo;
    }

    public String getName() {
        return _name;
    }

    public int getDays() {
        return _days;
    }

    public int getTime() {
        return _time;
    }

    public int getAction() {
        return _action;
    }

    public int getType() {
        return _type;
    }

    public long getDateFrom() {
        return _dateFrom;
    }

    public long getDateTo() {
        return _dateTo;
    }
}
