/*
 * Turns one ApiRequest into an HTTP POST of its JSON body to the versioned API url, and maps the
 * answer onto the response class the caller names. Each call builds its own request factory and
 * RestTemplate from the request's timeout, its headers and the optional proxy, so nothing carries
 * over between calls.
 */
package com.lorlerix.jsdk.api.utils;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ModelConstants;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * POSTs a request as JSON to the server's API and reads the answer as the request's response type.
 */
public class RestCaller {

    private final String apiUrl;
    private final WsProxy proxy;

    public RestCaller(String baseUrl, WsProxy proxy) {
        // The API path constant is appended to the base url exactly as given.
        this.apiUrl = baseUrl + ModelConstants.API_V_1_4;
        this.proxy = proxy;
    }

    public ResponseEntity<?> performRequest(ApiRequest request, Class<? extends ApiResponse> responseType) throws WsApiException {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // One timeout serves both connect and read, in milliseconds. Left unset it is 0, which
        // means waiting without limit.
        requestFactory.setConnectTimeout(request.getTimeout());
        requestFactory.setReadTimeout(request.getTimeout());
        // A streamed body cannot be sent again when the proxy asks for its credentials (407).
        requestFactory.setOutputStreaming(false);
        if (proxy != null && proxy.getProxy() != null) {
            requestFactory.setProxy(proxy.getProxy());
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Applied after the content type, so a request header with the same name replaces it.
        request.getHeaders().forEach(headers::set);
        try {
            return new RestTemplate(requestFactory).postForEntity(apiUrl, new HttpEntity<>(request, headers), responseType);
        } catch (RestClientException e) {
            // Error statuses and connection failures both end up here. The message is prefixed
            // with the request's wire type, as "<type> failed: ...".
            throw new WsApiException(request.getRequestType() + " failed: " + e.getMessage());
        }
    }
}
