package com.zentaro.ipcviewer.common;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time helpers of the app.
 * The timeline works in "local" milliseconds: the wall clock time of the device time zone stored
 * as if it were an epoch value in UTC (e.g. 10:00 in Berlin summer time is stored as 10:00 UTC).
 * Every local day then has exactly 24 hours, also on the days of a daylight saving change.
 */
public class DateHelper {

    public DateHelper() {
    }

    /**
     * start of the day (local midnight) that contains the given time
     * @param millis real epoch milliseconds
     * @return real epoch milliseconds of 00:00 of that day in the device time zone
     */
    public long getBeginOfDayInMillis(long millis) {
        // Calendar.getInstance uses the device default time zone, so the result follows it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * date and time text in the device locale, e.g. for the date buttons of the event list
     * @param millis real epoch milliseconds
     * @return short date with medium time
     */
    public String getFormattedDateTimeString(long millis) {
        // A new formatter on each call, because DateFormat instances are not thread-safe; it also
        // picks up the current locale.
        DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        return dateFormatter.format(new Date(millis));
    }

    /**
     * converts a real epoch time into local (wall clock) milliseconds
     * @param utcMillis real epoch milliseconds
     * @return local milliseconds
     */
    public long getLocalTimeMillis(long utcMillis) {
        // The offset is taken at the real time. For example, 08:00 UTC in Berlin summer time adds
        // 7,200,000 ms and gives a local value of 10:00.
        return utcMillis + TimeZone.getDefault().getOffset(utcMillis);
    }

    /**
     * converts local (wall clock) milliseconds back into a real epoch time
     * @param localMillis local milliseconds
     * @return real epoch milliseconds
     */
    public long getUtcTimeMillis(long localMillis) {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset belongs to the real time, which is not known yet: a first guess with the
        // offset taken at the local value is corrected with the offset at the guess. This is exact
        // next to a daylight saving change too; a wall clock time in the skipped hour ends up one
        // hour later, one in the repeated hour at its second occurrence.
        long guess = localMillis - timeZone.getOffset(localMillis);
        // For example, local 10:00 in Berlin summer time: the guess is 08:00 UTC, its offset is
        // 7,200,000 ms, so 08:00 UTC comes back.
        return localMillis - timeZone.getOffset(guess);
    }

    /**
     * time text in the device locale, e.g. for the label under a snapshot
     * @param utcMillis real epoch milliseconds
     * @return medium time (with seconds)
     */
    public String getTimeString(long utcMillis) {
        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        return timeFormatter.format(new Date(utcMillis));
    }
}
