package com.zentaro.megracloud;

/**
 * Created Push Topic Item
 * Will be returned after topic creation, includes GUID and authenticators which can be used to send messages
 * This informations should not be made public for security reasons!
 *
 */
public class PushCreatedTopicItem {

    private String _guid;
    private String _authenticatorSending;
    private String _authenticatorSubscription;

    /**
     * Nulls are stored as given; nothing is checked.
     */
    public PushCreatedTopicItem(String guid, String authenticatorSending, String authenticatorSubscription) {
        _guid = guid;
        _authenticatorSending = authenticatorSending;
        _authenticatorSubscription = authenticatorSubscription;
    }

    /**
     * Getter
     *
     * @return Topic GUID
     */
    public String getGuid() { return _guid; }

    /**
     * Getter
     *
     * @return Topic authenticator for sending
     */
    public String getAuthenticatorSending() {
        return _authenticatorSending;
    }

    /**
     * Getter
     *
     * @return Topic authenticator for subscription
     */
    public String getAuthenticatorSubscription() {
        return _authenticatorSubscription;
    }

}
