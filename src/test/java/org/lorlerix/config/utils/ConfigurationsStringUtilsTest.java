/*
 * Checks the text that printConfigurationParams makes from a properties map. Keys are grouped
 * under "##### general #####" and "##### proxy #####" headers. Key values are masked, and keys
 * passed in the second argument are treated as defaults and printed commented out with "#". The
 * output lines are joined with OsUtils.NEW_LINE.
 */
package org.lorlerix.config.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.utils.OsUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class ConfigurationsStringUtilsTest {

    @Test
    void printsTheConfigurationBySectionWithSecretsMasked(@TempDir Path folder) throws Exception {
        Path config = folder.resolve("wss.config");
        // productName is padded with spaces and comes out as "My Product", and proxy.pass comes
        // from the file while proxy.user comes from the command line.
        Files.writeString(config, "wss.url=http://localhost:9/agent\napiKey=org-token\nuserKey=user-key\nproductName= My Product \n"
                + "proxy.host=proxy.local\nproxy.port=3128\nproxy.pass=file-pass\n");
        FSAConfigurationManager manager = new FSAConfigurationManager(new String[]{"-c", config.toString(), "-proxy.user", "cli-user"});

        // productToken is absent from the file but listed as a default, so it is still printed, as
        // "#productToken=".
        String printed = ConfigurationsStringUtils.printConfigurationParams(manager.getPropertiesMap(), Set.of("productToken"));
        // The output starts with a line break, so splitting yields an empty first element, and a
        // blank line separates the sections. userKey, apiKey and proxy.pass print as ****** and
        // the keys appear in a fixed order inside each section.
        assertEquals(List.of("", "##### general #####", "wss.url=http://localhost:9/agent", "userKey=******", "productName=My Product",
                "apiKey=******", "#productToken=", "", "##### proxy #####", "proxy.user=cli-user", "proxy.port=3128",
                "proxy.pass=******", "proxy.host=proxy.local"), List.of(printed.split(OsUtils.NEW_LINE)));
    }

    @Test
    void defaultKeysAreMarkedAndNotMasked() {
        // The values are not all strings: one is a List and the port is an Integer.
        Map<String, Object> values = new HashMap<>(Map.of("userKey", "default-user", "productName", List.of("a", "b"), "proxy.port", 8080));
        String printed = ConfigurationsStringUtils.printConfigurationParams(values, Set.of("userKey", "proxy.host"));
        // userKey is masked when printed normally, but as a default it is printed commented out
        // with its real value.
        assertTrue(printed.contains(OsUtils.NEW_LINE + "#userKey=default-user" + OsUtils.NEW_LINE), printed);
        // A List value is joined with commas and no spaces.
        assertTrue(printed.contains(OsUtils.NEW_LINE + "productName=a,b" + OsUtils.NEW_LINE), printed);
        // The proxy section ends the text with a trailing line break. proxy.pass prints masked and
        // proxy.user prints empty even though neither key is in the map. proxy.host, being a
        // default, prints as "#proxy.host=".
        assertTrue(printed.endsWith(String.join(OsUtils.NEW_LINE, "##### proxy #####", "proxy.user=", "proxy.port=8080",
                "proxy.pass=******", "#proxy.host=", "")), printed);
    }
}
