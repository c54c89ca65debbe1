package com.zentaro.megracloud;

/**
 * Completion of UpdateAccessor.setCertificate, posted to the caller's Handler.
 * error is null on success and carries the error text otherwise.
 */
public interface UpdateSetCertificateCompletion {

    /**
     * Setting the certificate returns no data; a null error reports success.
     */
    void onSetCertificateCompletion(String error);

}
