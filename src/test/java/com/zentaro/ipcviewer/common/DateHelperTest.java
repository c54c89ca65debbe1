package com.zentaro.ipcviewer.common;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The day arithmetic of the event list and the timeline on the days Berlin changes to and from
 * summer time (30 March 2025: 02:00 CET becomes 03:00 CEST; 26 October 2025: 03:00 CEST becomes
 * 02:00 CET).
 */
public class DateHelperTest {

    private static long utc(int month, int day, int hour, int minute) {
        // Gives epoch milliseconds of a wall-clock time read as UTC. It serves both for real
        // instants and for DateHelper's local milliseconds.
        return LocalDateTime.of(2025, month, day, hour, minute).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    @Test
    public void dayBoundariesAndLocalTimeAroundDaylightSavingChanges() {
        TimeZone zone = TimeZone.getDefault();
        // The zone is swapped for the process and restored in finally, so other tests keep their
        // own.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            DateHelper helper = new DateHelper();
            // Local midnight is 23:00 UTC under CET (UTC+1) and 22:00 UTC under CEST (UTC+2).
            long march30 = utc(3, 29, 23, 0), march31 = utc(3, 30, 22, 0);
            long october26 = utc(10, 25, 22, 0), october27 = utc(10, 26, 23, 0);

            // the 23 and the 25 hour day begin at their local midnight
            assertEquals(march30, helper.getBeginOfDayInMillis(utc(3, 30, 12, 0)));
            // The last millisecond of the 23-hour day still belongs to that day.
            assertEquals(march30, helper.getBeginOfDayInMillis(march31 - 1));
            assertEquals(march31, helper.getBeginOfDayInMillis(march31));
            assertEquals(october26, helper.getBeginOfDayInMillis(october27 - 1));
            assertEquals(october27, helper.getBeginOfDayInMillis(october27));

            // local milliseconds are the wall clock, so both days have 24 local hours
            assertEquals(utc(3, 30, 12, 0), helper.getLocalTimeMillis(utc(3, 30, 10, 0)));
            // The day is 23 real hours, yet the local difference is a full 24 hours.
            assertEquals(utc(3, 31, 0, 0) - utc(3, 30, 0, 0), helper.getLocalTimeMillis(march31) - helper.getLocalTimeMillis(march30));
            assertEquals(utc(10, 27, 0, 0) - utc(10, 26, 0, 0), helper.getLocalTimeMillis(october27) - helper.getLocalTimeMillis(october26));

            // back to real time next to the changes (01:59 CET, 03:00 CEST; 01:59 CEST, 02:00 CET)
            for (long real : new long[] {march30, utc(3, 30, 0, 59), utc(3, 30, 1, 0), october26, utc(10, 25, 23, 59), utc(10, 26, 1, 0), october27})
                assertEquals(real, helper.getUtcTimeMillis(helper.getLocalTimeMillis(real)));
            // the skipped 02:30 is taken as 03:30 CEST, the repeated 02:30 as its second time (CET)
            assertEquals(utc(3, 30, 1, 30), helper.getUtcTimeMillis(utc(3, 30, 2, 30)));
            // The second 02:30 under CET is 01:30 UTC.
            assertEquals(utc(10, 26, 1, 30), helper.getUtcTimeMillis(utc(10, 26, 2, 30)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
