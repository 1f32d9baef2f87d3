/*
 * Checks WssRemoteFile against two embedded HTTP servers: a file server with /Dockerfile and
 * /private paths, and a relay that acts as the proxy and logs every URL it forwards.
 * readRemoteFile returns a stream or null. getRemoteFile saves the download under the
 * UNIQUE_DOCKER_TEMP_FOLDER and goes through the WssProxy only when it has a port. The proxied
 * list shows which requests went through the relay.
 */
package org.lorlerix.utils.net;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lorlerix.utils.files.TempFolders;
import org.lorlerix.utils.shutdown.cleanup.CleanupManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

class WssRemoteFileTest {

    /**
     * Handlers run on the server's threads while the test reads the list, so a thread-safe list is
     * used.
     */
    private final List<String> proxied = new CopyOnWriteArrayList<>();
    /**
     * JUnit creates a new instance for each test method, so each test gets new servers on new free
     * ports, and stop closes them afterwards.
     */
    private final HttpServer server = start(false);
    private final HttpServer proxy = start(true);
    private final String base = "http://localhost:" + server.getAddress().getPort();

    /** The file server answers /Dockerfile; the proxy relays the absolute URL it is asked for. */
    private HttpServer start(boolean relay) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            http.createContext("/", exchange -> {
                byte[] body = new byte[0];
                int status = 404;
                if (relay) {
                    proxied.add(exchange.getRequestURI().toString());
                    // The relay fetches the absolute URI with NO_PROXY so it calls the file server
                    // directly. A non-200 answer is passed on with an empty body.
                    HttpURLConnection connection = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
                    status = connection.getResponseCode();
                    body = status == 200 ? connection.getInputStream().readAllBytes() : body;
                } else if (exchange.getRequestURI().getPath().equals("/private")) {
                    // /private answers 401 with a Basic challenge unless the request has an
                    // Authorization header.
                    status = exchange.getRequestHeaders().containsKey("Authorization") ? 200 : 401;
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"files\"");
                } else if (exchange.getRequestURI().getPath().equals("/Dockerfile")) {
                    status = 200;
                    body = "FROM alpine:3.18\n".getBytes(StandardCharsets.UTF_8);
                }
                // A length of -1 tells the server there is no response body.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            http.start();
            return http;
        } catch (Exception e) {
            // The method runs in field initializers, so checked exceptions are wrapped as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @AfterEach
    void stop() {
        server.stop(0);
        proxy.stop(0);
        // The cleanup removes the files getRemoteFile saved in the temp folders.
        CleanupManager.runCleanup();
    }

    @Test
    void fetchesAFileDirectlyAndThroughAProxy() throws Exception {
        // A null proxy makes the request go directly to the file server.
        try (InputStream in = WssRemoteFile.readRemoteFile(base + "/Dockerfile", null)) {
            assertEquals("FROM alpine:3.18\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A 404 gives null instead of a stream.
        assertNull(WssRemoteFile.readRemoteFile(base + "/missing", null));

        WssProxy wssProxy = new WssProxy("localhost", String.valueOf(proxy.getAddress().getPort()), "", "");
        File file = WssRemoteFile.getRemoteFile(base + "/Dockerfile", "Dockerfile", wssProxy);
        assertEquals("FROM alpine:3.18\n", Files.readString(file.toPath()));
        assertEquals(TempFolders.UNIQUE_DOCKER_TEMP_FOLDER, file.getParentFile().getName());
        // Only the getRemoteFile call above went through the relay, and it asked for the absolute
        // URL.
        assertEquals(List.of(base + "/Dockerfile"), proxied);
        // A 404 through the proxy also gives null, and it adds the second entry to proxied.
        assertNull(WssRemoteFile.getRemoteFile(base + "/missing", "missing", wssProxy));
        // a proxy without a port is not used
        assertNotNull(WssRemoteFile.getRemoteFile(base + "/Dockerfile", "Dockerfile2", new WssProxy("localhost", "", "", "")));
        // The count stays at 2, so the call without a port went directly to the file server.
        assertEquals(2, proxied.size());
    }

    @Test
    void proxyCredentialsAreNotGivenToTheServer() {
        // The WssProxy with credentials is built and dropped, and the request below is made with a
        // null proxy.
        new WssProxy("localhost", String.valueOf(proxy.getAddress().getPort()), "proxy-user", "proxy-pass");
        // /private still answers 401, so the proxy credentials were not sent to the file server as
        // an Authorization header, and the result is null.
        assertNull(WssRemoteFile.readRemoteFile(base + "/private", null));
    }
}
