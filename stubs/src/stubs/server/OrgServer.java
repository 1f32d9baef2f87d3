// Stand-in for the organization's server (its API and its agent service), which cannot be had here.
// Keeps organizations, products and projects in memory, loaded from a JSON data file, and answers
// the API requests posted to /api/v1.4; the agent service on /agent is AgentServiceHandler.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlerix.jsdk.api.model.request.common.ModelConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * Every request type reaches one synchronized handler, which parses the body and picks the
 * organization by its apiKey or orgToken plus a member userKey; getAllProjects finds it through
 * the product token instead. Answers are built from the shared JSON tree, and changes are made to
 * it in place, so new organizations, settings, deletion dates, external issues and recorded
 * changes last only as long as the process.
 */
public class OrgServer {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] CHANGE_FILTERS = {"changeCategory", "changeScope", "changeScopeId", "changeClass", "changeAspect"};

    private final JsonArray organizations;

    private OrgServer(JsonArray organizations) {
        this.organizations = organizations;
    }

    /**
     * Usage: OrgServer port [dataFile] (default stubs/data/org-server.json).
     */
    public static void main(String[] args) throws IOException {
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/data/org-server.json");
        start(Integer.parseInt(args[0]), dataFile);
        System.out.println("Organization server stand-in listening on http://localhost:" + args[0]
                + " (API " + ModelConstants.API_V_1_4 + ", agent service /agent), data from " + dataFile);
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        JsonArray organizations;
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            organizations = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("organizations");
        }
        OrgServer orgServer = new OrgServer(organizations);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(ModelConstants.API_V_1_4, orgServer::handle);
        server.createContext("/agent", new AgentServiceHandler(dataFile.resolveSibling("agent-resources.json")));
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            answer = answer(JsonParser.parseReader(reader).getAsJsonObject());
            answer.addProperty("message", "success");
        } catch (ApiError e) {
            status = e.status;
            answer = error(e.getMessage(), e.data);
        } catch (RuntimeException e) {
            status = 400;
            answer = error("Bad request", e.toString());
        }
        send(exchange, status, answer);
    }

    /**
     * Sends the answer as the JSON body with the status; AgentServiceHandler answers through it too.
     */
    static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
    }

    private JsonObject answer(JsonObject request) {
        String requestType = text(request, "requestType");
        JsonObject answer = new JsonObject();
        if ("getAllProjects".equals(requestType)) {
            for (JsonElement org : organizations) {
                for (JsonElement product : org.getAsJsonObject().getAsJsonArray("products")) {
                    if (product.getAsJsonObject().get("productToken").getAsString().equals(text(request, "productToken"))) {
                        checkUser(request, org.getAsJsonObject());
                        answer.add("projects", pick(product.getAsJsonObject().getAsJsonArray("projects"), "projectName", "projectToken"));
                        return answer;
                    }
                }
            }
            throw new ApiError(403, "Invalid product token", "No product has the token '" + text(request, "productToken") + "'");
        }
        JsonObject org = organization(request);
        switch (String.valueOf(requestType)) {
            case "getAllProducts":
                answer.add("products", pick(org.getAsJsonArray("products"), "productName", "productToken"));
                break;
            case "createOrganization":
                answer = createOrganization(request);
                break;
            case "markOrganizationForDeletion":
                JsonObject target = org;
                if (text(request, "orgToken") != null) {
                    target = find(organizations, "orgToken", text(request, "orgToken"), 404, "Unknown organization");
                    checkUser(request, target);
                }
                target.addProperty("dueDate", DATE_TIME.format(dateOf(request.get("dueDate"))));
                recordChange(target, "DELETION", "Organization marked for deletion on " + text(target, "dueDate"));
                break;
            case "updateSystemSettingRule":
                if (!org.has("systemSettings")) {
                    org.add("systemSettings", new JsonObject());
                }
                org.getAsJsonObject("systemSettings").add(text(request, "settingType"), request.get("ruleJson"));
                recordChange(org, text(request, "settingType"), "System setting rule set to " + request.get("ruleJson"));
                break;
            case "fetchProjectPolicyIssues":
                answer.add("projectPolicyIssues", policyIssuesPage(org, request));
                break;
            case "updateExternalIntegrationIssues":
                JsonObject issue = find(policyIssues(project(org, request)), "wsPolicyIssueItemUuid",
                        text(request, "wsPolicyIssueItemUuid"), 404, "Unknown policy issue");
                issue.addProperty("issueTrackerType", text(request, "issueTrackerType"));
                issue.add("externalIssues", request.get("externalIssues"));
                answer.add("externalIssues", issue.get("externalIssues"));
                break;
            case "getChangesReport":
                answer.add("changes", changes(org, request));
                break;
            case "getComponentsStats":
                answer.add("componentsStats", componentsStats(org, request));
                break;
            case "getOrganizationEffectiveUsageAnalysis":
                effectiveUsageAnalysis(org, answer);
                break;
            default:
                throw new ApiError(400, "Unknown request type", "The server does not serve the request type '" + requestType + "'");
        }
        return answer;
    }

    /**
     * The organization of the request's key (apiKey) or, without one, of its orgToken; the user
     * key must belong to it.
     */
    private JsonObject organization(JsonObject request) {
        String token = text(request, "apiKey") != null ? text(request, "apiKey") : text(request, "orgToken");
        JsonObject org = find(organizations, "orgToken", token, 403, "Invalid organization token");
        checkUser(request, org);
        return org;
    }

    private void checkUser(JsonObject request, JsonObject org) {
        String userKey = text(request, "userKey");
        for (JsonElement key : org.getAsJsonArray("userKeys")) {
            if (key.getAsString().equals(userKey)) {
                return;
            }
        }
        throw new ApiError(403, "Invalid user key", "The user key '" + userKey + "' is not a member of the organization '" + text(org, "orgName") + "'");
    }

    private JsonObject createOrganization(JsonObject request) {
        if (text(request, "orgName") == null) {
            throw new ApiError(400, "Missing organization name", "createOrganization needs an orgName");
        }
        JsonObject org = new JsonObject();
        org.addProperty("orgName", text(request, "orgName"));
        org.addProperty("orgToken", UUID.randomUUID().toString());
        JsonArray userKeys = new JsonArray();
        userKeys.add(text(request, "userKey"));
        org.add("userKeys", userKeys);
        org.addProperty("userEmail", text(request, "userEmail"));
        org.add("entitlements", request.get("entitlements"));
        org.add("generalSettings", request.get("generalSettings"));
        org.add("products", new JsonArray());
        org.add("changes", new JsonArray());
        organizations.add(org);
        JsonObject answer = new JsonObject();
        answer.addProperty("orgName", text(org, "orgName"));
        answer.addProperty("orgToken", text(org, "orgToken"));
        return answer;
    }

    /**
     * Records a settings change of the organization, which its changes report then shows.
     */
    private static void recordChange(JsonObject org, String aspect, String description) {
        JsonObject change = new JsonObject();
        change.addProperty("changeDateTime", DATE_TIME.format(LocalDateTime.now(ZoneOffset.UTC)));
        change.addProperty("changeCategory", "SETTINGS");
        change.addProperty("changeScope", "ORGANIZATION");
        change.addProperty("changeScopeId", text(org, "orgToken"));
        change.addProperty("changeClass", "UPDATE");
        change.addProperty("changeAspect", aspect);
        change.addProperty("description", description);
        org.getAsJsonArray("changes").add(change);
    }

    private JsonArray policyIssuesPage(JsonObject org, JsonObject request) {
        String actionType = text(request, "policyActionType");
        LocalDateTime from = request.has("fromDateTime") && !request.get("fromDateTime").isJsonNull() ? dateOf(request.get("fromDateTime")) : null;
        LocalDateTime to = request.has("toDateTime") && !request.get("toDateTime").isJsonNull() ? dateOf(request.get("toDateTime")) : null;
        int page = request.get("page").getAsInt();
        int pageSize = request.get("pageSize").getAsInt();
        JsonArray matching = new JsonArray();
        for (JsonElement element : policyIssues(project(org, request))) {
            JsonObject issue = element.getAsJsonObject();
            LocalDateTime created = LocalDateTime.parse(text(issue, "createdDateTime"), DATE_TIME);
            if ((actionType == null || actionType.equals(text(issue, "policyActionType")))
                    && (from == null || !created.isBefore(from)) && (to == null || !created.isAfter(to))) {
                matching.add(issue);
            }
        }
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < matching.size() && i < page * pageSize; i++) {
            result.add(matching.get(i));
        }
        return result;
    }

    private JsonArray changes(JsonObject org, JsonObject request) {
        String start = text(request, "startDateTime");
        LocalDateTime startDateTime = start == null ? null
                : start.length() == 10 ? LocalDate.parse(start).atStartOfDay() : LocalDateTime.parse(start, DATE_TIME);
        JsonArray result = new JsonArray();
        for (JsonElement element : org.getAsJsonArray("changes")) {
            JsonObject change = element.getAsJsonObject();
            boolean matches = startDateTime == null || !LocalDateTime.parse(text(change, "changeDateTime"), DATE_TIME).isBefore(startDateTime);
            for (String filter : CHANGE_FILTERS) {
                matches &= text(request, filter) == null || text(request, filter).equals(text(change, filter));
            }
            if (matches) {
                result.add(change);
            }
        }
        return result;
    }

    /**
     * For the sha1 and each child hash: its library name and how many projects and products use it.
     */
    private JsonArray componentsStats(JsonObject org, JsonObject request) {
        JsonArray hashes = new JsonArray();
        hashes.add(request.get("sha1"));
        if (request.has("childHashes") && !request.get("childHashes").isJsonNull()) {
            hashes.addAll(request.getAsJsonArray("childHashes"));
        }
        JsonArray result = new JsonArray();
        for (JsonElement hash : hashes) {
            JsonObject stats = new JsonObject();
            int projects = 0;
            int products = 0;
            for (JsonElement product : org.getAsJsonArray("products")) {
                int before = projects;
                for (JsonElement project : product.getAsJsonObject().getAsJsonArray("projects")) {
                    for (JsonElement library : libraries(project.getAsJsonObject())) {
                        if (hash.getAsString().equals(text(library.getAsJsonObject(), "sha1"))) {
                            stats.addProperty("name", text(library.getAsJsonObject(), "name"));
                            projects++;
                            break;
                        }
                    }
                }
                products += projects > before ? 1 : 0;
            }
            stats.addProperty("sha1", hash.getAsString());
            stats.addProperty("projects", projects);
            stats.addProperty("products", products);
            result.add(stats);
        }
        return result;
    }

    /**
     * A project counts as analyzed when one of its libraries carries an "effective" result.
     */
    private void effectiveUsageAnalysis(JsonObject org, JsonObject answer) {
        int totalProjects = 0;
        int analyzedProjects = 0;
        int effective = 0;
        int notEffective = 0;
        for (JsonElement product : org.getAsJsonArray("products")) {
            for (JsonElement project : product.getAsJsonObject().getAsJsonArray("projects")) {
                totalProjects++;
                boolean analyzed = false;
                for (JsonElement library : libraries(project.getAsJsonObject())) {
                    JsonElement result = library.getAsJsonObject().get("effective");
                    if (result != null) {
                        analyzed = true;
                        if (result.getAsBoolean()) {
                            effective++;
                        } else {
                            notEffective++;
                        }
                    }
                }
                analyzedProjects += analyzed ? 1 : 0;
            }
        }
        answer.addProperty("totalProjects", totalProjects);
        answer.addProperty("analyzedProjects", analyzedProjects);
        answer.addProperty("effectiveLibraries", effective);
        answer.addProperty("notEffectiveLibraries", notEffective);
    }

    private JsonObject project(JsonObject org, JsonObject request) {
        JsonArray projects = new JsonArray();
        for (JsonElement product : org.getAsJsonArray("products")) {
            projects.addAll(product.getAsJsonObject().getAsJsonArray("projects"));
        }
        return find(projects, "projectToken", text(request, "projectToken"), 404, "Unknown project");
    }

    private static JsonArray policyIssues(JsonObject project) {
        return project.has("policyIssues") ? project.getAsJsonArray("policyIssues") : new JsonArray();
    }

    private static JsonArray libraries(JsonObject project) {
        return project.has("libraries") ? project.getAsJsonArray("libraries") : new JsonArray();
    }

    private static JsonObject find(JsonArray items, String key, String value, int status, String message) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().has(key) && item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        throw new ApiError(status, message, "No entry has the " + key + " '" + value + "'");
    }

    private static JsonArray pick(JsonArray items, String... keys) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            JsonObject picked = new JsonObject();
            for (String key : keys) {
                picked.add(key, item.getAsJsonObject().get(key));
            }
            result.add(picked);
        }
        return result;
    }

    /**
     * A date sent as epoch milliseconds (how the client writes a java.util.Date), read in UTC.
     */
    private static LocalDateTime dateOf(JsonElement millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis.getAsLong()), ZoneOffset.UTC);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static JsonObject error(String message, String data) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("data", data);
        return error;
    }

    private static class ApiError extends RuntimeException {
        private final int status;
        private final String data;

        ApiError(int status, String message, String data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }
}
