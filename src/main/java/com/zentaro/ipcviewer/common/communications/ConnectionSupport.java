package com.zentaro.ipcviewer.common.communications;

import android.util.Log;

import com.zentaro.ipcviewer.common.compat.HttpResponse;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class containing support functions and data conversion helpers
 */
public class ConnectionSupport {

    /**
     * Retrieve status code.
     * @param response Response.
     * @return HTTP response status code.
     */
    public static int getStatusCode(HttpResponse response) {
        return response.getStatusCode();
    }

    /**
     * Get value of header with given name, compared case-insensitively.
     * If several headers match, the last one iterated is returned.
     * @param response Http response to work on.
     * @param header Header name requested.
     * @return Header value or null if not found.
     */
    public static String getHeaderRaw(HttpResponse response, String header) {
        if (response == null) {
            throw new NullPointerException("response is null for getHeaderRaw");
        }
        if (header == null) {
            throw new NullPointerException("header is null for getHeaderRaw");
        }

        String value = null;
        // Scans every key rather than calling get, because Hashtable lookups are case-sensitive
        // while header names are not.
        Set<String> keys = response.getHeaders().keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if ((key != null) && key.equalsIgnoreCase(header)) {
                // No break, so with duplicate keys differing only in case the result depends on
                // Hashtable iteration order.
                value = response.getHeaders().get(key);
            }
        }

        return value;
    }

    /**
     * Get first value of header portions with given name.
     * @param response Http response to work on.
     * @param header Header name requested.
     * @return Header first value or null if not found.
     */
    public static String getHeaderValue(HttpResponse response, String header) {
        if (response == null) {
            throw new NullPointerException("response is null for getHeaderValue");
        }
        if (header == null) {
            throw new NullPointerException("header is null for getHeaderValue");
        }

        String value = ConnectionSupport.getHeaderRaw(response, header);
        if (value == null) {
            return null;
        }

        // Drops parameters after the first ';', e.g. "text/plain; charset=utf-8" gives
        // "text/plain".
        int pos = value.indexOf(";");
        if (pos >= 0) {
            value = value.substring(0, pos);
        }

        return value;
    }

    /**
     * Get the rest of the header after the ";name=" portion.
     * @param response Http response to work on.
     * @param header Header name requested.
     * @param name Name of the additional header portion.
     * @return Text following the portion or null if not found.
     */
    public static String getHeaderAux(HttpResponse response, String header, String name) {
        if (response == null) {
            throw new NullPointerException("response is null for getHeaderAux");
        }
        if (header == null) {
            throw new NullPointerException("header is null for getHeaderAux");
        }
        if (name == null) {
            throw new NullPointerException("name is null for getHeaderAux");
        }

        String value = ConnectionSupport.getHeaderRaw(response, header);
        if (value == null) {
            return null;
        }

        // The match needs ";name=" with no space, so "text/plain; charset=x" is not found for name
        // "charset".
        String pattern = String.format(";%s=", name);
        int pos = value.indexOf(pattern);
        if (pos == -1) {
            return null;
        }

        // Returns everything after "=", including any later parameters, e.g. "a;b=1;c=2" with name
        // "b" gives "1;c=2".
        value = value.substring(pos + pattern.length());
        return value;
    }

    /**
     * Check response for correct status code.
     * @param response Response.
     * @param status Expected status.
     * @return true if status matches.
     */
    public static boolean validateStatusCode(HttpResponse response, int status) {
        if (response == null) {
            throw new NullPointerException("response is null for validateStatusCode");
        }

        final int code = ConnectionSupport.getStatusCode(response);
        final boolean valid = (code == status);

        if (!valid) {
            Log.d(
                ConnectionSupport.class.getName(),
                String.format("status code mismatch: %d / %d", status, code)
            );
        }

        return valid;
    }

    /**
     * Check response for correct content type.
     * @param response Response.
     * @param contentType Expected content type.
     * @return true if content type matches.
     */
    public static boolean validateContentType(HttpResponse response, String contentType) {
        if (response == null) {
            throw new NullPointerException("response is null for validateContentType");
        }
        if (contentType == null) {
            throw new NullPointerException("contentType is null for validateContentType");
        }

        final String value = ConnectionSupport.getHeaderValue(response, "content-type");
        // Compared without trimming, so a value with trailing whitespace before ';' does not
        // match.
        final boolean valid = (value != null) && value.equalsIgnoreCase(contentType);
        if (!valid) {
            Log.d(
                ConnectionSupport.class.getName(),
                String.format("content type mismatch: %s / %s", contentType, value)
            );
        }

        return valid;
    }

    /**
     * Extract value of variable from a javascript variable assignment syntax text.
     * May contain a "var " prefix too.
     * @param script Script contents to search in.
     * @param variable Variable name.
     * @return Value if variable found in script and has a simple string value or null.
     */
    public static String extractJavascriptValue(String script, String variable) {
        if (script == null) {
            throw new NullPointerException("script is null for extractJavascriptValue");
        }
        if (variable == null) {
            throw new NullPointerException("variable is null for extractJavascriptValue");
        }

        // Each assignment must start a line, end with ';' and hold no quote or ';' in its value;
        // group 1 keeps any spaces before '=', so "id = 5;" never matches "id".
        String matcherStr = "^(?:var )?([^=]+)=['\"]?([^'\";]*)['\"]?;";
        // The pattern is recompiled on every call; callers looping over many keys pay that cost
        // each time.
        Pattern pattern = Pattern.compile(matcherStr, Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(script);

        String value = null;
        while (matcher.find()) {
            String var = matcher.group(1);
            String val = matcher.group(2);
            // The first matching assignment wins, unlike getHeaderRaw, where the last match wins.
            if ((var != null) && (var.equals(variable))) {
                value = val;
                break;
            }
        }

        return value;
    }

    /**
     * Hidden constructor.
     */
    private ConnectionSupport() {
    }
}
