package com.lorlerix.jsdk.api.model.request.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every API request. Sent as JSON whose "requestType" is the type's wire name; the
 * headers and the timeout go with the HTTP call, not in the body.
 */
public abstract class ApiRequest {

    /**
     * Sent as the text form of the type, through getRequestType.
     */
    private final ApiRequestType requestType;
    private String userKey;
    private String apiKey;
    /**
     * Sent as HTTP headers by RestCaller, never in the JSON body.
     */
    @JsonIgnore
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Used as both the connect and the read timeout, in milliseconds. The default of 0 waits
     * without limit.
     */
    @JsonIgnore
    private int timeout;

    public ApiRequest(ApiRequestType requestType) {
        this.requestType = requestType;
    }

    public String getRequestType() {
        return requestType.toString();
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @JsonIgnore
    public Map<String, String> getHeaders() {
        return headers;
    }

    @JsonIgnore
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The class that the answer's JSON body is read into.
     */
    public abstract Class<? extends ApiResponse> responseClassType();
}
