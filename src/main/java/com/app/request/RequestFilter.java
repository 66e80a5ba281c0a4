package com.app.request;

/**
 *
 * The request filter that intercept the response from the web request and analyze the result
 * to see if the callback should be invoked
 */
public interface RequestFilter {
    /**
     * Checks on the request object and analyze the response to see if the callback should be invoked
     * @param responseRequest the response request that contains the request object and response from the server
     *                        so that the RequestFilter would use the response to see if it should notify
     *                        the callback
     * @return true to skip notifying the callback, otherwise false and the callback will
     * be called as usual.
     */
    boolean shouldSkip(ApiRequest responseRequest);
}
