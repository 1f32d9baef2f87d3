/*
 * Checks ArtifactoryClient against a local Artifactory server that ArtifactoryServer loads from a
 * JSON data file. buildArtifactoryClient connects with a user and password or an access token and
 * reports success through getValue(). updateProperties takes each project's dependencies, gets
 * their data from the LorlerixService, and writes WSS-* properties onto the matching repository
 * files, together with any policy results. Each test reads the properties back through the same
 * client.
 */
package org.lorlerix.utils.resolverUtils.artifactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Constructor;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.dispatch.GetDependencyDataRequest;
import org.lorlerix.agent.api.dispatch.GetDependencyDataResult;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.client.LorlerixService;
import stubs.artifactory.ArtifactoryServer;
import stubs.server.OrgServer;

class ArtifactoryClientTest {

    /**
     * The constants are repository paths of files held by the local server, and LOCAL is the
     * repository they belong to.
     */
    private static final String GREETER = "/org/example/greeter/1.0/greeter-1.0.jar";
    private static final String TEXT_UTILS = "/com/acme/text-utils/2.3/text-utils-2.3.jar";
    private static final String LOCAL = "libs-release-local";

    /**
     * Each test instance starts its own server on a free port from a data file relative to the
     * working directory.
     */
    private final HttpServer server = ArtifactoryServer.start(0, Paths.get("stubs/data/artifactory/artifactory.json"));
    private final String url = "http://localhost:" + server.getAddress().getPort() + "/artifactory";
    /**
     * The client is a shared singleton, so every test that uses it calls buildArtifactoryClient
     * first against its own server.
     */
    private final ArtifactoryClient client = ArtifactoryClient.getInstance();

    /**
     * The field initializers can throw checked exceptions, so the constructor must declare them.
     */
    ArtifactoryClientTest() throws Exception {
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void connectsOnlyWithRightCredentialsAtTheRightUrl() {
        // Both a user and password and an access token connect.
        assertTrue((Boolean) client.buildArtifactoryClient(url, "admin", "password", null).getValue());
        assertTrue((Boolean) client.buildArtifactoryClient(url, null, null, "example-access-token").getValue());
        assertFalse((Boolean) client.buildArtifactoryClient(url, "admin", "wrong", null).getValue());
        assertFalse((Boolean) client.buildArtifactoryClient(url, null, null, "wrong-token").getValue());
        // The right credentials on the wrong base path still fail.
        assertFalse((Boolean) client.buildArtifactoryClient(url.replace("artifactory", "other"), "admin", "password", null).getValue());
        // An empty user and an empty token fail.
        assertFalse((Boolean) client.buildArtifactoryClient(url, "", null, "").getValue());
    }

    @Test
    void updatesPropertiesFromTheAgentServiceAndThePolicies() throws Exception {
        // This server answers the agent service requests with dependency data from its own JSON
        // file.
        HttpServer orgServer = OrgServer.start(0, Paths.get("stubs/data/org-server.json"));
        try {
            client.buildArtifactoryClient(url, "admin", "password", null);
            AgentProjectInfo versioned = project("docker-local", "1.0", new DependencyInfo("greeter-1.0.jar", "b6fcdb6cbc75a8779df87b553a3d79c67cfec6cf", "/hello-app/1.0/manifest.json"));
            // Gson's lenient reading accepts the single quotes. The policy is looked up by
            // repository name under existingProjects, and its child by the resource's displayName.
            CheckPolicyComplianceResult policies = new Gson().fromJson("{'existingProjects': {'" + LOCAL + "': {'children': ["
                    + "{'resource': {'displayName': 'greeter-1.0.jar'}, 'policy': {'actionType': 'Reject', 'displayName': 'No CVE'}}]}}}", CheckPolicyComplianceResult.class);
            // The legacy jar's path contains a space, so properties must reach the encoded path.
            client.updateProperties(List.of(project(LOCAL, null, dependency("greeter-1.0.jar", "b6fcdb6cbc75a8779df87b553a3d79c67cfec6cf", GREETER),
                            dependency("legacy-parser-0.9.jar", "d7e5fdddedecaf4eb6695b4a9aee8811662e462f", "/third party/legacy-parser-0.9.jar")), versioned),
                    new LorlerixService("http://localhost:" + orgServer.getAddress().getPort() + "/agent"), "example-org-token", "product", null, policies);

            Map<String, List<String>> greeter = properties(LOCAL, GREETER);
            assertEquals(List.of("Greets people.Two-line description"), greeter.get("WSS-Description"));
            assertEquals(List.of("https://greeter.example.org"), greeter.get("WSS-HomePage"));
            // Several licenses are joined with a comma and no space.
            assertEquals(List.of("MIT,Apache-2.0"), greeter.get("WSS-Licenses"));
            assertEquals(List.of("Reject"), greeter.get("WSS-Action"));
            assertEquals(List.of("No CVE"), greeter.get("WSS-Policy-Details"));
            // Eleven properties in all reach the greeter file, and the rest come from the server's
            // data and are not checked one by one.
            assertEquals(11, greeter.size());
            // The legacy jar receives only its description, and no policy applies to it.
            assertEquals(Map.of("WSS-Description", List.of("Parses legacy files")), properties(LOCAL, "/third party/legacy-parser-0.9.jar"));
            assertTrue(properties("docker-local", "/hello-app/1.0/manifest.json").isEmpty());
        } finally {
            orgServer.stop(0);
        }
    }

    @Test
    void propertiesJsonSeparatorsAndVulnerabilityKeys() {
        client.buildArtifactoryClient(url, "admin", "password", null);
        // The sha1 values 'g' and 't' link each resource to a dependency built in update. The
        // whole score 9 is stored as "9.0".
        update(client, "[{'sha1': 'g', 'licenses': ['MIT']}, {'sha1': 't', 'vulnerabilities': [{'name': 'CVE-2020-1', 'severity': 'high', 'score': 9},"
                        + " {'name': 'WS-2', 'severity': 'low', 'score': 2.5}]}]",
                "{'newProjects': {'" + LOCAL + "': {'children': [{'resource': {'displayName': 'greeter-1.0.jar'}, 'policy': {'displayName': 'Only details'}}]}}}");

        assertEquals(Map.of("WSS-Licenses", List.of("MIT"), "WSS-Policy-Details", List.of("Only details")), properties(LOCAL, GREETER));
        // A name starting with "CVE-" gets the CVE_URL prefix, while "WS-2" is stored as it is,
        // and every vulnerability gets its own severity and score keys.
        assertEquals(Map.of("WSS-Vulnerability: CVE-2020-1", List.of(ArtifactoryClient.CVE_URL + "CVE-2020-1"),
                "WSS-Vulnerability-Severity: CVE-2020-1", List.of("high"), "WSS-Vulnerability-Score: CVE-2020-1", List.of("9.0"),
                "WSS-Vulnerability: WS-2", List.of("WS-2"), "WSS-Vulnerability-Severity: WS-2", List.of("low"),
                "WSS-Vulnerability-Score: WS-2", List.of("2.5")), properties(LOCAL, TEXT_UTILS));
    }

    @Test
    void propertiesJsonIsCleanedOfControlCharactersAndBackslashesAndKeepsQuotes() {
        client.buildArtifactoryClient(url, "admin", "password", null);
        // After Java and JSON unescaping, the description holds a newline, tab, carriage return,
        // form feed and a single backslash. All of these are removed, while the double quotes are
        // kept.
        update(client, "[{'sha1': 'g', 'description': 'one\\ntwo\\tthree\\r\\fC:\\\\lib \"x\"', 'homepageUrl': 'http://h'}]", null);

        assertEquals(Map.of("WSS-Description", List.of("onetwothreeC:lib \"x\""), "WSS-HomePage", List.of("http://h")), properties(LOCAL, GREETER));
    }

    @Test
    void policiesWithoutABuiltClientUpdateNothing() throws Exception {
        // Reflection makes a new instance apart from the singleton, so no client has been built on
        // it.
        Constructor<ArtifactoryClient> constructor = ArtifactoryClient.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        ArtifactoryClient unbuilt = constructor.newInstance();
        assertFalse((Boolean) unbuilt.buildArtifactoryClient(url, "", "", "").getValue());
        // There is no assertion: the test passes if updateProperties returns without throwing on
        // an instance whose build failed.
        update(unbuilt, "[]", "{'existingProjects': {'" + LOCAL + "': {'children': [{'resource': {'displayName': 'greeter-1.0.jar'}, 'policy': {'actionType': 'Reject'}}]}}}");
    }

    @Test
    void agentServiceFailureUpdatesNothing() {
        client.buildArtifactoryClient(url, "admin", "password", null);
        CheckPolicyComplianceResult policies = new Gson().fromJson("{'existingProjects': {'" + LOCAL + "': {'children': ["
                + "{'resource': {'displayName': 'greeter-1.0.jar'}, 'policy': {'actionType': 'Reject'}}]}}}", CheckPolicyComplianceResult.class);
        // The service URL points to a path with no agent, so the data request fails and the Reject
        // policy is not written either.
        client.updateProperties(List.of(project(LOCAL, null, dependency("greeter-1.0.jar", "b6fcdb6cbc75a8779df87b553a3d79c67cfec6cf", GREETER))),
                new LorlerixService(url + "/no-agent-here"), "key", "product", null, policies);

        assertTrue(properties(LOCAL, GREETER).isEmpty());
    }

    private void update(ArtifactoryClient client, String resources, String policies) {
        // Single quotes in the JSON are read by Gson's lenient parsing.
        GetDependencyDataResult result = new Gson().fromJson("{'resources': " + resources + "}", GetDependencyDataResult.class);
        // The anonymous service returns the prepared result from getDependencyData, so the
        // "unused" URL is never contacted.
        LorlerixService service = new LorlerixService("unused") {
            @Override
            public GetDependencyDataResult getDependencyData(GetDependencyDataRequest request) {
                return result;
            }
        };
        // Both dependencies belong to one unversioned project named LOCAL, and a null policies
        // string passes no compliance result.
        client.updateProperties(List.of(project(LOCAL, null, dependency("greeter-1.0.jar", "g", GREETER), dependency("text-utils-2.3.jar", "t", TEXT_UTILS))),
                service, "key", "product", null, policies == null ? null : new Gson().fromJson(policies, CheckPolicyComplianceResult.class));
    }

    private Map<String, List<String>> properties(String repository, String path) {
        // The path is encoded before lookup, which lets paths with spaces such as "/third
        // party/..." be found.
        return client.getArtifactory().repository(repository).file(ArtifactoryUtils.encodePath(path)).getProperties();
    }

    private static DependencyInfo dependency(String artifactId, String sha1, String path) {
        return new DependencyInfo(artifactId, sha1, path);
    }

    private static AgentProjectInfo project(String artifactId, String version, DependencyInfo... dependencies) {
        AgentProjectInfo project = new AgentProjectInfo();
        // The project's artifactId is the repository name, as LOCAL and "docker-local" show.
        project.setCoordinates(new Coordinates(artifactId, version));
        project.setDependencies(List.of(dependencies));
        return project;
    }
}
