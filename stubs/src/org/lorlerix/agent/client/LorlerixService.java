// Stand-in for the outside agent API library (org.lorlerix.agent): the client of the organization's
// agent service. Each request is POSTed as JSON to the service URL; the JSON answer is read back.
package org.lorlerix.agent.client;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import org.lorlerix.agent.api.dispatch.GetDependencyDataRequest;
import org.lorlerix.agent.api.dispatch.GetDependencyDataResult;

public class LorlerixService {

    private final String url;
    private final Gson gson = new Gson();

    public LorlerixService(String url) {
        this.url = url;
    }

    public GetDependencyDataResult getDependencyData(GetDependencyDataRequest request) throws WssServiceException {
        return post(gson.toJson(request), GetDependencyDataResult.class);
    }

    private <T> T post(String body, Class<T> resultType) throws WssServiceException {
        try {
            HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            HttpResponse<String> response = HttpClient.newHttpClient().send(httpRequest, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new WssServiceException("Agent service " + url + " answered " + response.statusCode() + ": " + response.body());
            }
            return gson.fromJson(response.body(), resultType);
        } catch (IOException | IllegalArgumentException | JsonParseException e) {
            throw new WssServiceException("Failed to call agent service " + url + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new WssServiceException("Interrupted while calling agent service " + url, e);
        }
    }
}
