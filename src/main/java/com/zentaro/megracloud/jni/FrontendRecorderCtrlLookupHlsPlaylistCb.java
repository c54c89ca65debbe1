package com.zentaro.megracloud.jni;

/**
 * Handler to signal a looked up playlist.
 */
public interface FrontendRecorderCtrlLookupHlsPlaylistCb {

    /** Handler function to signal the playlist address.
     *
     * @param url address of the playlist
     */
    void onCtrlLookupHlsPlaylist(String url);

}
