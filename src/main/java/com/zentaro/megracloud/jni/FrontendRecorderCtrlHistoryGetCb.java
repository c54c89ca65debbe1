package com.zentaro.megracloud.jni;

/**
 * Handler to signal arrival of the history of a producer.
 */
public interface FrontendRecorderCtrlHistoryGetCb {

    /** Handler function to signal arrival of a recorded stream.
     *
     * @param handle   address of the stream
     * @param dateFrom start in seconds
     * @param dateTo   end in seconds
     */
    void onCtrlHistoryGetStream(String handle, long dateFrom, long dateTo);

    /** Handler function to signal arrival of a snapshot.
     *
     * @param handle address of the image
     * @param date   recording date in seconds
     */
    void onCtrlHistoryGetSnapshot(String handle, long date);

    /** Handler function to signal arrival of an event.
     *
     * @param type type of the event
     * @param date date of the event in seconds
     */
    void onCtrlHistoryGetEvent(int type, long date);

}
