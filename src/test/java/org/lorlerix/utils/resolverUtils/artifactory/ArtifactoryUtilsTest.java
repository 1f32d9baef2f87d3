/*
 * Checks ArtifactoryUtils against a local HTTP server that ArtifactoryServer starts from a JSON
 * data file, with the ArtifactoryClient singleton pointed at that server. The one test lists all
 * repositories, tells a Docker repository from another, resolves the local members of a virtual
 * repository, and walks one repository's files through ANT include and exclude patterns.
 */
package org.lorlerix.utils.resolverUtils.artifactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.model.File;
import org.jfrog.artifactory.client.model.LightweightRepository;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lorlerix.utils.files.patterns.PathMatcherUtils;
import stubs.artifactory.ArtifactoryServer;

class ArtifactoryUtilsTest {

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
     * its own server from this initializer, and stop() shuts it down afterwards.
     */
    private final HttpServer server = ArtifactoryServer.start(0, Paths.get("stubs/data/artifactory/artifactory.json"));

    /**
     * The constructor must declare the checked exception because the field initializer above runs
     * inside it.
     */
    ArtifactoryUtilsTest() throws Exception {
    }

    @AfterEach
    void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    void listsRepositoriesAndWalksOneThroughPatterns() {
        ArtifactoryClient client = ArtifactoryClient.getInstance();
        // The URL uses the port the server actually bound, read back from its address, not the 0
        // passed to start.
        client.buildArtifactoryClient("http://localhost:" + server.getAddress().getPort() + "/artifactory", "admin", "password", null);
        Artifactory artifactory = client.getArtifactory();

        List<LightweightRepository> repositories = ArtifactoryUtils.getAllRepositories(artifactory);
        // The comparison is between Lists, so the order of the repositories matters as well as
        // their keys.
        assertEquals(List.of("docker-local", "libs-release-local", "libs-release", "all-releases"),
                repositories.stream().map(LightweightRepository::getKey).collect(Collectors.toList()));
        assertTrue(ArtifactoryUtils.isDockerRepository(artifactory.repository("docker-local")));
        assertFalse(ArtifactoryUtils.isDockerRepository(artifactory.repository("libs-release")));
        // a virtual member of a virtual repository is left out
        assertEquals(List.of("libs-release-local"), ArtifactoryUtils.getVirtualRepositoryIncludedLocalRepositories(artifactory, repositories.get(3))
                .stream().map(handle -> handle.get().getKey()).collect(Collectors.toList()));

        // Both pattern lists are copied into ArrayLists. The expected result below holds only .jar
        // paths, none ending in -sources.jar.
        List<PathMatcher> includes = new ArrayList<>(PathMatcherUtils.toMatchers(new String[]{"**/*.jar"}, "ANT", true));
        List<PathMatcher> excludes = new ArrayList<>(PathMatcherUtils.toMatchers(new String[]{"**/*-sources.jar"}, "ANT", true));
        List<File> files = new ArrayList<>();
        // Matching files are appended to the given list rather than returned. The walk starts from
        // the root folder's info, with "/" as the current path.
        ArtifactoryUtils.getArtifactoryFilesFromRepo(artifactory, artifactory.repository("libs-release-local").folder("/").info(),
                files, "/", "libs-release-local", includes, excludes);
        // The path with a space checks that such names survive the walk unchanged.
        assertEquals(List.of("/com/acme/text-utils/2.3/text-utils-2.3.jar", "/org/example/greeter/1.0/greeter-1.0.jar",
                        "/org/example/greeter/1.1/greeter-1.1.jar", "/third party/legacy-parser-0.9.jar"),
                files.stream().map(File::getPath).collect(Collectors.toList()));
        // Index 1 is greeter-1.0.jar, so this checks that its checksum is carried into the File
        // model.
        assertEquals("b6fcdb6cbc75a8779df87b553a3d79c67cfec6cf", files.get(1).getChecksums().getSha1());
    }
}
