package com.zentaro.megracloud.jni;

/**
 * Handler to signal the range of the history of a producer.
 */
public interface FrontendRecorderCtrlHistoryRangeCb {

    /** Handler function to signal the range, 0 and 0 when empty.
     *
     * @param dateRecordedFrom first recording in seconds
     * @param dateRecordedTo   last recording in seconds
     */
    void onCtrlHistoryRange(long dateRecordedFrom, long dateRecordedTo);

}
