// Stand-in for the agent service of the organization's server, which cannot be had here.
// Answers the getDependencyData request that LorlerixService POSTs: the resources of its data file
// whose sha1 matches a dependency of the request's projects.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/**
 * Any request other than a POSTed GET_DEPENDENCY_DATA gets a 400. Only resources whose sha1 equals
 * a dependency sha1 of some project are returned, in data-file order, and dependencies without a
 * sha1 match nothing.
 */
public class AgentServiceHandler implements HttpHandler {

    private final JsonArray resources;

    public AgentServiceHandler(Path resourcesFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(resourcesFile)) {
            resources = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("resources");
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = JsonParser.parseReader(reader).getAsJsonObject();
            JsonElement requestType = request.get("requestType");
            if (!"POST".equals(exchange.getRequestMethod()) || requestType == null || !"GET_DEPENDENCY_DATA".equals(requestType.getAsString())) {
                status = 400;
                answer.addProperty("message", "Unknown request");
                answer.addProperty("data", "The agent service answers only a POSTed GET_DEPENDENCY_DATA request");
            } else {
                answer.add("resources", matching(request.getAsJsonArray("projects")));
            }
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("message", "Bad request");
            answer.addProperty("data", e.toString());
        }
        OrgServer.send(exchange, status, answer);
    }

    private JsonArray matching(JsonArray projects) {
        Set<String> sha1s = new HashSet<>();
        for (JsonElement project : projects) {
            JsonArray dependencies = project.getAsJsonObject().getAsJsonArray("dependencies");
            if (dependencies != null) {
                for (JsonElement dependency : dependencies) {
                    JsonElement sha1 = dependency.getAsJsonObject().get("sha1");
                    if (sha1 != null && !sha1.isJsonNull()) {
                        sha1s.add(sha1.getAsString());
                    }
                }
            }
        }
        JsonArray found = new JsonArray();
        for (JsonElement resource : resources) {
            if (sha1s.contains(resource.getAsJsonObject().get("sha1").getAsString())) {
                found.add(resource);
            }
        }
        return found;
    }
}
