/*
 * Sends typed API requests through a REST caller, first filling in any missing credentials,
 * default headers and timeout from the client. A nested builder gathers base URL, org token, user
 * key, proxy, headers and timeout from setters, a JSON settings file or environment variables. It
 * then cuts the URL down to scheme and authority and creates the client. Building returns null
 * rather than throwing when the URL is blank or malformed. Each call needs the request to name its
 * response class, and the response body is cast to the caller's expected type.
 */
package com.lorlerix.jsdk.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import com.lorlerix.jsdk.api.utils.RestCaller;
import com.lorlerix.jsdk.api.utils.WsApiException;
import com.lorlerix.jsdk.api.utils.WsProxy;
import com.lorlerix.jsdk.api.utils.WsSettings;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;

public class WsApi {

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    public static final int DEFAULT_TIMEOUT = 10 * 60 * 1000;
    private final String wsOrgToken;
    private final String wsUserKey;
    private final RestCaller restCaller;
    /**
     * Default headers merged into every request without overwriting keys the request already
     * carries.
     */
    private final Map<String, String> headers;
    private final int timeout;

    /**
     * Private, so instances come only from Builder.build.
     */
    private WsApi(String wsApiToken, String wsUserKey, Map<String, String> headers, RestCaller restCaller, int timeout) {
        super();
        this.restCaller = restCaller;
        this.wsOrgToken = wsApiToken;
        this.wsUserKey = wsUserKey;
        this.headers = headers;
        this.timeout = timeout;
    }

    /**
     * Returns the response body cast to T; the cast is unchecked, so a T that does not match the
     * request's response class fails with ClassCastException where the caller assigns the result.
     */
    public <T extends ApiResponse> T call(ApiRequest request) throws WsApiException {

        T result = null;

        if (request == null) {
            throw new WsApiException("Request is null");
        }

        // putIfAbsent lets headers set on the request win; client defaults only fill the gaps.
        for (Map.Entry<String, String> e: headers.entrySet()) {
            request.getHeaders().putIfAbsent(e.getKey(), e.getValue());
        }

        //Verify that the request is using proper Credentials.
        if (StringUtils.isBlank(request.getUserKey()))
            request.setUserKey(wsUserKey);

        // Blank means null, empty or whitespace only, so any such key is replaced by the client's
        // credential.
        if (StringUtils.isBlank(request.getApiKey()))
            request.setApiKey(wsOrgToken);

        //Set Request Timeout (if it was not set before)
        if (request.getTimeout() <= 0)
            request.setTimeout(timeout);

        // The request decides which class the body is read into; this is what ties each request
        // type to its response type.
        Class<? extends  ApiResponse> responseType = request.responseClassType();

        //Avoid callers that use request without implementing response type
        if (responseType == null) {
            String msg = "No response type has been implemented for the current request class: " + request.getClass();
            throw new WsApiException(msg);
        }

        ResponseEntity<?> responseEntity = restCaller.performRequest(request, responseType);

        // A null entity and an entity without a body both end in an exception, so call never
        // returns null.
        if (responseEntity != null && responseEntity.getBody() != null) {
            result = (T) responseEntity.getBody();
        } else {
            throw new WsApiException("response is null.");
        }

        return result;

    }

    public static class Builder {

        private final Logger logger = LoggerFactory.getLogger(WsApi.Builder.class);
        private String baseUrl;
        private String wsOrgToken;
        private String wsUserKey;
        private WsProxy wsProxy;
        private Map<String, String> headers;
        /**
         * Starts at the default so a builder that never calls setTimeout still gets ten minutes.
         */
        private int timeout = DEFAULT_TIMEOUT;

        private Builder() {
            headers = new HashMap<>();
        }

        public WsApi.Builder setBaseUrl(String wsApiUri){
            this.baseUrl = wsApiUri;
            return this;
        }

        public WsApi.Builder setOrgToken(String wsOrgToken){
            this.wsOrgToken = wsOrgToken;
            return this;
        }

        public WsApi.Builder setUserKey(String wsUserKey){
            this.wsUserKey = wsUserKey;
            return this;
        }

        /**
         * Zero or negative values are ignored and the previous timeout, initially the default, is
         * kept.
         */
        public WsApi.Builder setTimeout(int timeout){
            if (timeout > 0)
                this.timeout = timeout;

            return this;
        }

        public WsApi.Builder setProxy(WsProxy wssProxy){
            this.wsProxy =  wssProxy;
            return this;
        }

        /**
         * Replaces the map entirely and keeps the caller's reference rather than a copy.
         */
        public WsApi.Builder setHeaders(Map<String, String> headers){
            this.headers =  headers;
            return this;
        }

        public static WsApi.Builder create() {
            return new WsApi.Builder();
        }

        /**
         * Returns null when baseUrl is blank or not a valid URL; isValidUrl also rewrites baseUrl,
         * so any path or query is dropped before the RestCaller is made.
         */
        public WsApi build() {

            if (StringUtils.isNotBlank(baseUrl) && isValidUrl()){
                RestCaller restCaller = new RestCaller(baseUrl, wsProxy);
                return new WsApi(wsOrgToken, wsUserKey, headers, restCaller, timeout);
            }

            return null;
        }

        /**
         * Reads the settings from .ws/config/settings.json under the user's home directory.
         */
        public WsApi buildFromWsSettingsFile() {

            String userHome =  System.getProperty("user.home");
            File file = Paths.get(userHome,".ws", "config", "settings.json").toFile();
            return buildFromWsSettingsFile(file);
        }

        /**
         * If reading or parsing fails, the error is only logged and build runs with whatever was
         * set earlier, so a missing file yields null unless a base URL was already supplied.
         */
        public WsApi buildFromWsSettingsFile(File file) {

            try {
                ObjectMapper objectMapper = new ObjectMapper();
                WsSettings result = objectMapper.readValue(file, WsSettings.class);
                this.wsOrgToken = result.getOrgToken() ;
                this.baseUrl = result.getUrl();
                this.wsUserKey = result.getUserkey();
            } catch (IOException e) {
                logger.error("buildFromWsSettingsFile", e);
            }

            return build();
        }

        /**
         * All three fields are overwritten, with null when a variable is unset, so values from
         * earlier setters are lost and an unset WSJS_BASE_URL makes build return null.
         */
        public WsApi buildFromOsEnv() {

            this.wsOrgToken =  System.getenv("WSJS_ORG_TOKEN");
            this.wsUserKey = System.getenv("WSJS_USER_KEY");
            this.baseUrl = System.getenv("WSJS_BASE_URL");

            return build();
        }

        private boolean isValidUrl() {

            boolean result = false;
            try {
                URL url = new URL(this.baseUrl);

                String protocol = url.getProtocol();
                String authority = url.getAuthority();

                this.baseUrl =  String.format("%s://%s",protocol, authority);

                logger.debug("Base url:'{}' ",this.baseUrl);
                result = true;
            } catch (MalformedURLException  e) {
                // On failure baseUrl is left unchanged and false is returned, which makes build
                // return null.
                logger.error("Url :'{}' is not valid", this.baseUrl ,e);
            }

            return result;
        }
    }
}
