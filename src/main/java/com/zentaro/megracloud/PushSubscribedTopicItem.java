package com.zentaro.megracloud;

/**
 * Subscribed Push Topic Item
 * GUID and authenticator
 * Will be returned after subscription creation / reading
 * This informations should not be made public for security reasons!
 *
 */
public class PushSubscribedTopicItem {

    private String _guid;
    private String _authenticator;

    /**
     * The topic argument is stored as the GUID.
     */
    public PushSubscribedTopicItem(String topic, String authenticator) {
        _guid = topic;
        _authenticator = authenticator;
    }

    /**
     * Getter
     *
     * @return Topic GUID
     */
    public String getGuid() {
        return _guid;
    }

    /**
     * Getter
     *
     * @return Topic authenticator for subscription
     */
    public String getAuthenticator() {
        return _authenticator;
    }

}
