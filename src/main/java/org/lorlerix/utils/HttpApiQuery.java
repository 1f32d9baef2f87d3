/*
 * Performs one blocking HTTP exchange over HttpURLConnection. The string map goes out as a UTF-8
 * JSON object body with the given method, and whatever JSON comes back, whether success or error
 * status, is parsed with Gson. Failures are logged as warnings and returned as null rather than
 * thrown, so callers must handle a null result.
 */
package org.lorlerix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import org.lorlerix.utils.net.WssProxy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the params as one JSON object to an API url and parses the JSON answer.
 */
public class HttpApiQuery {

    private static final Logger logger = LoggerFactory.getLogger(HttpApiQuery.class);

    /**
     * Returns the parsed body, an error status's body too, or null when no answer came.
     */
    public static JsonElement getHttpResponse(String url, Map<String, String> params, HttpApiQueryType type, WssProxy proxy) {
        try {
            URL apiUrl = new URL(url);
            HttpURLConnection connection = proxy != null && proxy.getProxy() != null ?
                    (HttpURLConnection) apiUrl.openConnection(proxy.getProxy()) : (HttpURLConnection) apiUrl.openConnection();
            // The enum constant's name is used as the HTTP method, so it must be a name
            // HttpURLConnection accepts.
            connection.setRequestMethod(type.name());
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Needed before getOutputStream, or the body cannot be written.
            connection.setDoOutput(true);
            try (OutputStream outputStream = connection.getOutputStream()) {
                // A map {a=1} is sent as {"a":"1"}.
                outputStream.write(new Gson().toJson(params).getBytes(StandardCharsets.UTF_8));
            }
            // Sends the request and waits for the status line.
            int status = connection.getResponseCode();
            // For status 400 and above, getInputStream would throw, so the error stream is read
            // and its JSON is returned like a success body.
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream gives null when the server sent no body.
            if (body == null) {
                logger.warn("No answer from {} (status {})", url, status);
                return null;
            }
            try (InputStreamReader reader = new InputStreamReader(body, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader);
            }
        } catch (IOException | JsonParseException e) {
            logger.warn("No answer from {}: {}", url, e.getMessage());
            return null;
        }
    }
}
