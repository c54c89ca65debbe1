/*
 * Parses decimal text into an int or long, returning 0 instead of throwing when the text is not a
 * valid number.
 */
package com.zentaro.ipcviewer.common.compat;

public class Convert {

    public static int toInt(String x) {
        if (x == null) {
            throw new NullPointerException("data is null for parseInt");
        }

        int value;

        try {
            // Overflow also lands here: "3000000000" is outside the int range, so toInt returns 0,
            // the same result as for "abc" or for "0".
            value = Integer.parseInt(x);
        } catch (NumberFormatException ex) {
            value = 0;
        }

        return value;
    }

    public static int toInt(CharSequence x) {
        if (x == null) {
            throw new NullPointerException("data is null for parseInt");
        }

        // Delegates to the String overload, so the same 0 fallback applies.
        return toInt(x.toString());
    }

    public static long toLong(String x) {
        if (x == null) {
            throw new NullPointerException("data is null for parseLong");
        }

        long value;

        try {
            value = Long.parseLong(x);
        } catch (NumberFormatException ex) {
            value = 0;
        }

        return value;
    }

    public static long toLong(CharSequence x) {
        return toLong(x.toString());
    }

    private Convert() {
    }
}
