/*
 * Starts the local OrgServer on a free port and writes an agent config whose URL points at it.
 * Builds a two-module setup in memory and runs ViaMultiModule with capture mode new. Checks that
 * the run returns 0 and that the log folder holds exactly two module log files. The program
 * module's log carries the new_ prefix and the examples module's log does not. The server is
 * stopped in finally, so a failed assertion still frees the port.
 */
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.server.OrgServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Capture mode "new" through ViaMultiModule, against the organization's server stand-in and the
 * built agent stand-in jar: a module whose name exists in the product runs as new_<name>.
 */
class CaptureModeIT {

    @Test
    void newModePrefixesModulesThatExistOnTheServer(@TempDir Path folder) throws Exception {
        // Binding port 0 lets the OS choose a free port, and closing the socket releases it for
        // the server to bind.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpServer server = OrgServer.start(port, Paths.get("stubs/data/org-server.json"));
        try {
            Path config = folder.resolve("capture.config");
            // The config sends agent calls to the local server and names the product whose
            // projects the module names are compared with.
            Files.writeString(config, "wss.url=http://localhost:" + port + "/agent\napiKey=example-org-token\n"
                    + "userKey=example-user-key\nproductName=multi-module-analyzer\n");
            File logs = Files.createDirectory(folder.resolve("logs")).toFile();
            String repo = Paths.get("").toAbsolutePath().toString();
            Properties setup = new Properties();
            setup.setProperty("ProjectFolderPath1", repo + "/stubs/data");
            setup.setProperty("AppPath1", repo + "/pom.xml");
            setup.setProperty("altName1", "program");
            setup.setProperty("ProjectFolderPath2", repo + "/examples");
            setup.setProperty("AppPath2", repo + "/pom.xml");
            setup.setProperty("altName2", "examples");
            CommandLineArgs args = new CommandLineArgs();
            args.parseCommandLine(new String[]{"-fsaJarPath", repo + "/target/multi-module-analyzer-agent-standin.jar",
                    "-c", config.toString(), "-captureMode", "new"});

            assertEquals(0, new ViaMultiModule(args, true, setup, logs.getPath()).runAllModules());
            // Only names ending in Logs.txt are counted, so other files written to the folder do
            // not change the expected count of two.
            String[] moduleLogs = logs.list((dir, name) -> name.endsWith("Logs.txt"));
            assertEquals(2, moduleLogs.length, Arrays.toString(moduleLogs));
            assertTrue(Arrays.stream(moduleLogs).anyMatch(name -> name.endsWith("-new_programLogs.txt")), Arrays.toString(moduleLogs));
            assertTrue(Arrays.stream(moduleLogs).anyMatch(name -> name.endsWith("-examplesLogs.txt")), Arrays.toString(moduleLogs));
        } finally {
            server.stop(0);
        }
    }
}
