/*
 * Checks HttpApiQuery.getHttpResponse against an embedded com.sun.net.httpserver server that
 * records each request. One test sends directly and one goes through a WssProxy. A request map is
 * sent as a JSON body, a JSON answer is parsed even when it has an error status, and no listener
 * at all gives null.
 */
package org.lorlerix.utils;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.lorlerix.utils.net.WssProxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class HttpApiQueryTest {

    /**
     * A server that answers every request with the given status and body, and records the request
     * line and body.
     */
    private static HttpServer server(int status, String answer, List<String> received) throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The request URI and body are read before the response is sent, so the later checks
            // can see exactly what the client posted.
            received.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is given so the client receives a fixed-length body.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    void errorStatusBodyIsReturnedAndNoAnswerGivesNull() throws IOException {
        List<String> received = new ArrayList<>();
        HttpServer server = server(403, "{\"message\":\"Invalid organization token\",\"data\":\"why\"}", received);
        String url = "http://localhost:" + server.getAddress().getPort() + "/api/v1.4";
        try {
            // The map becomes the JSON body, and a null WssProxy means the request is sent
            // directly.
            JsonElement answer = HttpApiQuery.getHttpResponse(url, Map.of("requestType", "getAllProducts"), HttpApiQueryType.POST, null);
            // Although the status is 403, the JSON body is returned and parsed instead of null.
            assertEquals("Invalid organization token", answer.getAsJsonObject().get("message").getAsString());
            assertEquals(List.of("/api/v1.4 {\"requestType\":\"getAllProducts\"}"), received);
        } finally {
            // Stopping the server here leaves nothing listening on that port for the last call.
            server.stop(0);
        }
        // With no listener the connection fails, and getHttpResponse returns null instead of
        // throwing.
        assertNull(HttpApiQuery.getHttpResponse(url, Map.of(), HttpApiQueryType.POST, null));
    }

    @Test
    void requestGoesThroughTheProxy() throws IOException {
        List<String> received = new ArrayList<>();
        HttpServer proxy = server(200, "{\"message\":\"success\"}", received);
        int unusedPort;
        // The socket is closed at once, so the port was free but has no listener, and a successful
        // answer can only come through the proxy.
        try (ServerSocket socket = new ServerSocket(0)) {
            unusedPort = socket.getLocalPort();
        }
        try {
            // The proxy has no user or password.
            WssProxy wssProxy = new WssProxy("localhost", String.valueOf(proxy.getAddress().getPort()), null, null);
            JsonElement answer = HttpApiQuery.getHttpResponse("http://localhost:" + unusedPort + "/api/v1.4", Map.of(), HttpApiQueryType.POST, wssProxy);
            assertEquals("success", answer.getAsJsonObject().get("message").getAsString());
            // The proxy receives the absolute target URL in the request line, as an HTTP proxy
            // does, and an empty map is sent as "{}".
            assertEquals(List.of("http://localhost:" + unusedPort + "/api/v1.4 {}"), received);
        } finally {
            proxy.stop(0);
        }
    }
}
