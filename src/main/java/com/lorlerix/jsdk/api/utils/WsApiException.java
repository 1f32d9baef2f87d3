package com.lorlerix.jsdk.api.utils;

/**
 * A call of the API that failed or got no answer.
 */
public class WsApiException extends Exception {

    /**
     * Carries only a message text.
     */
    public WsApiException(String message) {
        super(message);
    }
}
