package com.app.request;

/**
 * The interface in which specifies the base configuration about the WebService such as the url to
 * send the request to and other web request configuration
 *
 */
public interface NetworkConfig {
    /**
     * Gets the base url for the WebService
     *
     * @return the base url for the WebService
     */
    String getBaseUrl();

    /**
     * Gets the initial timeout of a request
     *
     * @return the timeout in milliseconds
     */
    int getTimeoutMs();

    /**
     * Gets the maximum retries
     *
     * @return the maximum retries
     */
    int getMaxRetries();

    /**
     * Gets the backoff multiplier
     *
     * @return the backoff multiplier
     */
    float getBackoffMultiplier();

    /**
     * Max cache size of the storage .bytes
     * @return the total cache size in bytes
     */
    int getCacheSizeBytes();

    /**
     * Gets the User-Agent which is sent with the requests
     * @return the User-Agent
     */
    String getUserAgent();
}
