package com.zentaro.megracloud;

/**
 * Completion of RecorderAccessor.lookupHlsPlaylist, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface RecorderLookupHlsPlaylistCompletion {

    /**
     * Use url only after checking that error is null.
     */
    void onLookupHlsPlaylistCompletion(String error, String url);

}
