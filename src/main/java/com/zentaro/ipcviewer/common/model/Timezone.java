/*
 * A fixed, ordered lookup table from human-readable GMT offset labels to integer offsets in
 * seconds. The integer sign is the opposite of the label's sign: zones west of GMT are positive
 * and zones east are negative. For example, "(GMT -05:00)" maps to 18000, which is 5 × 3600, and
 * "(GMT +05:30)" maps to -19800, which is -(5 × 3600 + 30 × 60). The table is filled once, in a
 * static initializer, when the class is first used.
 */
package com.zentaro.ipcviewer.common.model;

import java.util.LinkedHashMap;

public class Timezone {
    /**
     * LinkedHashMap keeps insertion order, so iterating the keys lists the zones from GMT -11:00
     * in the west to GMT +12:00 in the east. A HashMap would scramble that order.
     */
    public final static LinkedHashMap<String, Integer> Timezones;

    static {
        // Half-hour zones such as Newfoundland (12600 = 3.5 × 3600) and Tehran (-12600) use the
        // same seconds scale. Each label's text is its key, so labels must stay unique or a later
        // put overwrites the earlier entry.
        Timezones = new LinkedHashMap<>();
        Timezones.put("(GMT -11:00) Midway Islands, Samoa Islands", 39600);
        Timezones.put("(GMT -10:00) Hawaii", 36000);
        Timezones.put("(GMT -09:00) Alaska Standard", 32400);
        Timezones.put("(GMT -08:00) Pacific Standard", 28800);
        Timezones.put("(GMT -07:00) Mountain Standard(USA and Canada)", 25200);
        Timezones.put("(GMT -06:00) Central Standard(USA and Canada), Mexico City", 21600);
        Timezones.put("(GMT -05:00) Eastern Standard(USA and Canada), Lima, Bogota", 18000);
        Timezones.put("(GMT -04:00) Atlantic Standard (Canada), Santiago, La Paz", 14400);
        Timezones.put("(GMT -03:30) Newfoundland", 12600);
        Timezones.put("(GMT -03:00) Brasilia, Buenos Aires, Georgetown", 10800);
        Timezones.put("(GMT -02:00) South Geogia I.", 7200);
        Timezones.put("(GMT -01:00) Reykjavik", 3600);
        Timezones.put("(GMT) Greenwich mean time; London, Lisbon, Casablanca", 0);
        Timezones.put("(GMT +01:00) Brussels, Paris, Berlin, Rome, Madrid, Stockholm, Beograd", -3600);
        Timezones.put("(GMT +02:00) Athens, Jerusalem, Cairo, Helsinki", -7200);
        Timezones.put("(GMT +03:00) Nairobi, Riyadh, Moscow", -10800);
        Timezones.put("(GMT +03:30) Tehran", -12600);
        Timezones.put("(GMT +04:00) Baku, Tbilisi, Abu Dhabi, Muscat", -14400);
        Timezones.put("(GMT +04:30) Kabul", -16200);
        Timezones.put("(GMT +05:00) Islamabad, Karachi, Tashkent", -18000);
        Timezones.put("(GMT +05:30) Bombay, Calcutta, Madras, New Delhi", -19800);
        Timezones.put("(GMT +06:00) Astana, Almaty, Dhaka, Colombo", -21600);
        Timezones.put("(GMT +07:00) Bangkok, Hanoi, Jakarta", -25200);
        Timezones.put("(GMT +08:00) Beijing, Singapore, Taipei", -28800);
        Timezones.put("(GMT +09:00) Seoul, Yakutsk, Tokyo", -32400);
        Timezones.put("(GMT +09:30) Darwin", -34200);
        Timezones.put("(GMT +10:00) Guam, Melbourne, Sydney, Port Moresby, Vladivostok", -36000);
        Timezones.put("(GMT +11:00) Magadan, Solomon Islands, New Calenonia", -39600);
        Timezones.put("(GMT +12:00) Auckland, Wellington, Fiji Islands", -43200);

    }

}
