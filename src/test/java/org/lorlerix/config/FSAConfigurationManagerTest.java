/*
 * Checks how FSAConfigurationManager builds its settings from a properties file given with "-c"
 * plus command-line options. The file and command-line values end up merged into the WssProxy
 * stored under "proxyConfig". A path it cannot read becomes an entry in getErrors() rather than an
 * exception.
 */
package org.lorlerix.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.utils.net.WssProxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FSAConfigurationManagerTest {

    @Test
    void commandLineProxyValuesWinOverTheFiles(@TempDir Path folder) throws IOException {
        Path config = folder.resolve("wss.config");
        Files.writeString(config, "apiKey=token \nproxy.host=file-host\nproxy.port=1111\n");
        // "-proxy.port" replaces the file's 1111 with 2222, and "-proxy.user" adds a value the
        // file does not have, while proxy.host still comes from the file.
        FSAConfigurationManager manager = new FSAConfigurationManager(new String[]{"-c", config.toString(),
                "-proxy.port", "2222", "-proxy.user", "cli-user"});

        assertEquals(List.of(), manager.getErrors());
        assertEquals("token", manager.getPropertyAsString("apiKey"));
        WssProxy proxy = (WssProxy) manager.getPropertiesMap().get("proxyConfig");
        assertEquals(List.of("file-host", "2222", "cli-user"), List.of(proxy.getProxyHost(), proxy.getProxyPort(), proxy.getProxyUser()));
        assertNull(proxy.getProxyPass());
        // The port string "2222" reaches the java.net.Proxy address as the integer port.
        assertEquals(2222, ((InetSocketAddress) proxy.getProxy().address()).getPort());
    }

    @Test
    void unreadableConfigurationGivesAnErrorAndAnEmptyProxy(@TempDir Path folder) {
        // The temporary folder itself is passed as the configuration path, so reading it as a file
        // fails.
        FSAConfigurationManager manager = new FSAConfigurationManager(new String[]{"-c", folder.toString()});

        assertEquals(1, manager.getErrors().size());
        // The single error message names the path that failed.
        assertTrue(manager.getErrors().get(0).contains(folder.toString()));
        // Even after the failure a WssProxy object is stored, but its getProxy() is null.
        assertNull(((WssProxy) manager.getPropertiesMap().get("proxyConfig")).getProxy());
    }
}
