/*
 * Orders event files newest first by negating the capture-date comparison.
 */
package com.zentaro.ipcviewer.common.model;

import java.util.Comparator;

public class EventFileComparator implements Comparator<EventFile> {

    @Override
    public int compare(EventFile lhs, EventFile rhs) {
        return lhs.getCaptureDate().compareTo(rhs.getCaptureDate()) * -1;
    }
}
