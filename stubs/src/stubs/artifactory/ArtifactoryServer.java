// Stand-in for a JFrog Artifactory server, which cannot be had here.
// Serves the REST calls that ArtifactoryClient and ArtifactoryUtils make, in the JSON forms that the
// JFrog client reads: local repositories are the folders of a repositories folder on disk, virtual ones
// come from the configuration file, and properties set by the metadata PATCH are kept in memory.
package stubs.artifactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Requests are handled one at a time through a synchronized handler: paths outside the context
 * path get an HTML 404, any call it does not serve gets a JSON 404, and a body or path it cannot
 * read gets a 400.
 */
public class ArtifactoryServer {

    private final JsonObject config;
    private final Path repositoriesFolder;
    private final String contextPath;
    // "<repo>/<path>" -> property name -> values
    private final Map<String, Map<String, List<String>>> properties = new HashMap<>();

    private ArtifactoryServer(JsonObject config, Path repositoriesFolder) {
        this.config = config;
        this.repositoriesFolder = repositoriesFolder;
        this.contextPath = config.get("contextPath").getAsString();
    }

    /**
     * Usage: ArtifactoryServer port [configFile] (default stubs/data/artifactory/artifactory.json).
     */
    public static void main(String[] args) throws IOException {
        Path configFile = Paths.get(args.length > 1 ? args[1] : "stubs/data/artifactory/artifactory.json");
        HttpServer server = start(Integer.parseInt(args[0]), configFile);
        System.out.println("Artifactory stand-in listening on http://localhost:" + server.getAddress().getPort()
                + JsonParser.parseReader(Files.newBufferedReader(configFile)).getAsJsonObject().get("contextPath").getAsString()
                + ", configuration " + configFile);
    }

    public static HttpServer start(int port, Path configFile) throws IOException {
        JsonObject config;
        try (Reader reader = Files.newBufferedReader(configFile)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        ArtifactoryServer artifactory = new ArtifactoryServer(config, configFile.resolveSibling(config.get("repositoriesFolder").getAsString()));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", artifactory::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        if (!path.startsWith(contextPath + "/")) {
            send(exchange, 404, "text/html", "<!doctype html><html><body><h1>404 Not Found</h1><p>" + path + "</p></body></html>");
            return;
        }
        // Every request here must carry valid credentials, with no anonymous access such as an
        // Artifactory instance can allow; a bearer token passes only if it equals one of the
        // configured strings.
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Artifactory Realm\"");
            sendError(exchange, 401, "Bad credentials");
            return;
        }
        String apiPath = path.substring(contextPath.length());
        String query = exchange.getRequestURI().getQuery();
        String method = exchange.getRequestMethod();
        try {
            if ("GET".equals(method) && apiPath.replaceAll("/$", "").equals("/api/repositories")) {
                sendJson(exchange, listRepositories(query, baseUrl(exchange)));
            } else if ("GET".equals(method) && apiPath.startsWith("/api/repositories/")) {
                sendJson(exchange, repositoryConfiguration(apiPath.substring("/api/repositories/".length())));
            } else if ("GET".equals(method) && apiPath.startsWith("/api/storage/")) {
                sendJson(exchange, storage(apiPath.substring("/api/storage/".length()), query, baseUrl(exchange)));
            } else if ("PATCH".equals(method) && apiPath.startsWith("/api/metadata/")) {
                JsonObject body;
                try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    body = JsonParser.parseReader(reader).getAsJsonObject();
                }
                updateProperties(apiPath.substring("/api/metadata/".length()), query, body);
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                sendError(exchange, 404, "Not Found");
            }
        } catch (ArtifactoryError e) {
            sendError(exchange, e.status, e.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 400, "Bad request: " + e);
        }
    }

    private boolean authorized(String authorization) {
        if (authorization == null) {
            return false;
        }
        if (authorization.startsWith("Bearer ")) {
            for (JsonElement token : config.getAsJsonArray("accessTokens")) {
                if (token.getAsString().equals(authorization.substring("Bearer ".length()))) {
                    return true;
                }
            }
        } else if (authorization.startsWith("Basic ")) {
            String[] user = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8).split(":", 2);
            JsonElement password = config.getAsJsonObject("users").get(user[0]);
            return user.length == 2 && password != null && password.getAsString().equals(user[1]);
        }
        return false;
    }

    // --- repositories ---

    private JsonArray listRepositories(String query, String baseUrl) throws IOException {
        // Only a query that is exactly type=... is read, so other parameters, such as the
        // packageType filter that Artifactory's repository list accepts, are ignored. A type of
        // remote or federated gives an empty list, because this stub has only local and virtual
        // repositories.
        String type = query != null && query.startsWith("type=") ? query.substring("type=".length()) : "";
        JsonArray list = new JsonArray();
        List<String> keys = new ArrayList<>();
        if (type.isEmpty() || type.equals("local")) {
            keys.addAll(localRepositories());
        }
        if (type.isEmpty() || type.equals("virtual")) {
            keys.addAll(config.getAsJsonObject("virtual").keySet());
        }
        for (String key : keys) {
            JsonObject repository = new JsonObject();
            repository.addProperty("key", key);
            repository.addProperty("type", isVirtual(key) ? "VIRTUAL" : "LOCAL");
            repository.addProperty("url", baseUrl + "/" + key);
            repository.addProperty("packageType", packageType(key));
            list.add(repository);
        }
        return list;
    }

    /**
     * The configuration holds only key, packageType, rclass and, for virtual repositories, their
     * member list; Artifactory's full repository configuration carries many more fields.
     */
    private JsonObject repositoryConfiguration(String key) throws IOException {
        JsonObject repository = new JsonObject();
        repository.addProperty("key", key);
        repository.addProperty("packageType", packageType(key));
        if (isVirtual(key)) {
            repository.addProperty("rclass", "virtual");
            repository.add("repositories", config.getAsJsonObject("virtual").getAsJsonObject(key).get("repositories"));
        } else if (localRepositories().contains(key)) {
            repository.addProperty("rclass", "local");
        } else {
            throw new ArtifactoryError(400, "Repository " + key + " does not exist");
        }
        return repository;
    }

    private List<String> localRepositories() throws IOException {
        try (Stream<Path> folders = Files.list(repositoriesFolder)) {
            return folders.filter(Files::isDirectory).map(folder -> folder.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    private boolean isVirtual(String key) {
        return config.getAsJsonObject("virtual").has(key);
    }

    private String packageType(String key) {
        JsonElement packageType = isVirtual(key) ? config.getAsJsonObject("virtual").getAsJsonObject(key).get("packageType")
                : config.getAsJsonObject("packageTypes").get(key);
        return packageType == null ? "generic" : packageType.getAsString();
    }

    // --- storage and properties ---

    private JsonObject storage(String repoPath, String query, String baseUrl) throws IOException {
        Item item = item(repoPath);
        String uri = baseUrl + "/api/storage/" + item.repo + item.path;
        JsonObject answer = new JsonObject();
        if (query != null && (query.equals("properties") || query.startsWith("properties="))) {
            List<String> names = List.of(query.replaceFirst("^properties=?", "").split(","));
            JsonObject found = new JsonObject();
            properties.getOrDefault(item.key(), Map.of()).forEach((name, values) -> {
                if (names.contains("") || names.contains(name)) {
                    JsonArray array = new JsonArray();
                    values.forEach(array::add);
                    found.add(name, array);
                }
            });
            if (found.size() == 0) {
                throw new ArtifactoryError(404, "No properties could be found");
            }
            answer.add("properties", found);
            answer.addProperty("uri", uri);
            return answer;
        }
        String modified = date(Files.getLastModifiedTime(item.file).toMillis());
        answer.addProperty("repo", item.repo);
        answer.addProperty("path", item.path);
        // The creation, modification and update times all come from the file's modification time,
        // and the users are always admin, whereas Artifactory records when and by whom the item
        // was actually deployed and changed.
        answer.addProperty("created", modified);
        answer.addProperty("createdBy", "admin");
        answer.addProperty("lastModified", modified);
        answer.addProperty("modifiedBy", "admin");
        answer.addProperty("lastUpdated", modified);
        if (Files.isDirectory(item.file)) {
            JsonArray children = new JsonArray();
            try (Stream<Path> files = Files.list(item.file)) {
                for (Path child : files.sorted().collect(Collectors.toList())) {
                    JsonObject childItem = new JsonObject();
                    childItem.addProperty("uri", "/" + child.getFileName());
                    childItem.addProperty("folder", Files.isDirectory(child));
                    children.add(childItem);
                }
            }
            answer.add("children", children);
        } else {
            byte[] content = Files.readAllBytes(item.file);
            String mimeType = URLConnection.guessContentTypeFromName(item.file.getFileName().toString());
            answer.addProperty("downloadUri", baseUrl + "/" + item.repo + item.path);
            answer.addProperty("mimeType", mimeType == null ? "application/octet-stream" : mimeType);
            answer.addProperty("size", String.valueOf(content.length));
            JsonObject checksums = new JsonObject();
            checksums.addProperty("sha1", digest("SHA-1", content));
            checksums.addProperty("md5", digest("MD5", content));
            checksums.addProperty("sha256", digest("SHA-256", content));
            answer.add("checksums", checksums);
            answer.add("originalChecksums", checksums);
        }
        answer.addProperty("uri", uri);
        return answer;
    }

    private void updateProperties(String repoPath, String query, JsonObject body) throws IOException {
        Item item = item(repoPath);
        List<Item> items = new ArrayList<>();
        items.add(item);
        if (Files.isDirectory(item.file) && query != null && query.contains("recursiveProperties=1")) {
            try (Stream<Path> files = Files.walk(item.file)) {
                files.skip(1).forEach(file -> items.add(new Item(item.repo, (item.path.equals("/") ? "" : item.path) + "/" + item.file.relativize(file).toString().replace('\\', '/'), file)));
            }
        }
        for (Map.Entry<String, JsonElement> property : body.getAsJsonObject("props").entrySet()) {
            for (Item target : items) {
                Map<String, List<String>> itemProperties = properties.computeIfAbsent(target.key(), any -> new TreeMap<>());
                if (property.getValue().isJsonNull()) {
                    itemProperties.remove(property.getKey());
                } else {
                    // Artifactory properties can hold several values, but here each one is stored
                    // as a one-element list of its string form; a JSON array with more than one
                    // value throws and gets a 400.
                    itemProperties.put(property.getKey(), List.of(property.getValue().getAsString()));
                }
            }
        }
    }

    private Item item(String repoPath) throws IOException {
        String[] parts = repoPath.split("/", 2);
        String path = parts.length > 1 && !parts[1].isEmpty() ? "/" + parts[1].replaceAll("/$", "") : "/";
        if (!localRepositories().contains(parts[0])) {
            throw new ArtifactoryError(404, "Repository " + parts[0] + " does not hold items");
        }
        Path root = repositoriesFolder.resolve(parts[0]).normalize();
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.exists(file)) {
            throw new ArtifactoryError(404, "Unable to find item");
        }
        return new Item(parts[0], path, file);
    }

    // --- helpers ---

    private String baseUrl(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + contextPath;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String digest(String algorithm, byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        send(exchange, status, "application/json", answer.toString());
    }

    private static void sendJson(HttpExchange exchange, JsonElement answer) throws IOException {
        send(exchange, 200, "application/json", answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
    }

    private static class Item {
        final String repo;
        final String path;
        final Path file;

        Item(String repo, String path, Path file) {
            this.repo = repo;
            this.path = path;
            this.file = file;
        }

        String key() {
            return repo + path;
        }
    }

    private static class ArtifactoryError extends RuntimeException {
        final int status;

        ArtifactoryError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
