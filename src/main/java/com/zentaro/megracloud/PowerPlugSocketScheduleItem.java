/*
 * Serializable holder for one socket schedule entry, with the same fields and order as
 * PowerPlugGroupScheduleItem: a name, four int codes, and a from and to date, all fixed at
 * construction.
 */
package com.zentaro.megracloud;

import java.io.Serializable;

public class PowerPlugSocketScheduleItem implements Serializable {

    private static final long serialVersionUID = 1;

    private String _name;
    /**
     * Days, time, action and type are kept as raw ints; this class does not decode or validate
     * them.
     */
    private int _days;
    private int _time;
    private int _action;
    private int _type;
    private long _dateFrom;
    private long _dateTo;

    public PowerPlugSocketScheduleItem(String name, int days, int time, int action, int type, long dateFrom, long dateTo) {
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
