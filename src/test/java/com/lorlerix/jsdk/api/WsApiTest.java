/*
 * Tests the WsApi client against the local OrgServer, which is loaded from a JSON data file and
 * started once for the class on a free port. A shared client uses the example org token and user
 * key. The tests create an organization and mark it for deletion, and read products, projects,
 * change reports, component stats and usage analysis. They page through policy issues and update
 * their external issues. They also check how call fills credentials, headers and the timeout, that
 * failures surface as WsApiException, and how the builder handles bad URLs and a settings file.
 */
package com.lorlerix.jsdk.api;

import com.lorlerix.jsdk.api.model.request.*;
import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.*;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import com.lorlerix.jsdk.api.model.response.eua.GetEffectiveUsageAnalysisResponse;
import com.lorlerix.jsdk.api.model.response.fetchData.FetchProjectPolicyIssuesResponse;
import com.lorlerix.jsdk.api.utils.WsApiException;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.server.OrgServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class WsApiTest {

    private static final String GSON_SHA1 = "527175ca6d81050b53bdd4c457a6d6e017626b0e";
    private static HttpServer server;
    private static String baseUrl;
    private static WsApi api;

    @BeforeAll
    static void startServer() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, and the socket is closed so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = OrgServer.start(port, Paths.get("stubs/data/org-server.json"));
        baseUrl = "http://localhost:" + port + "/agent";
        api = client("example-org-token", "example-user-key");
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /**
     * Builds a client for the shared server with the given credentials, which lets a test act as
     * another organization.
     */
    private static WsApi client(String orgToken, String userKey) {
        return WsApi.Builder.create().setBaseUrl(baseUrl).setOrgToken(orgToken).setUserKey(userKey).build();
    }

    @Test
    void organizationsAreCreatedAndMarkedForDeletion() throws WsApiException {
        // A second client is built with the new organization's token, and its empty product list
        // shows that a new org starts with no products.
        OrganizationDto org = api.call(new CreateOrganizationRequest("Test Org", "admin@test.org", new String[]{"SCA"}, new HashMap<>()));
        assertEquals("Test Org", org.getOrgName());
        WsApi newOrg = client(org.getOrgToken(), "example-user-key");
        assertEquals(Collections.emptyList(), ((ProductsResponse) newOrg.call(new GetAllProductsRequest())).getProducts());

        // The main client sends the request with the new organization's token set on it, and the
        // marking then appears in the new org's change report.
        MarkOrganizationForDeletionRequest deletion = new MarkOrganizationForDeletionRequest("licence", new Date(1893456000000L));
        deletion.setOrgToken(org.getOrgToken());
        assertEquals("success", ((ApiResponse) api.call(deletion)).getMessage());
        List<GetChangesReportResponse.Change> changes = ((GetChangesReportResponse) newOrg.call(new GetChangesReportRequest())).getChanges();
        assertEquals("Organization marked for deletion on 2030-01-01 00:00:00", changes.get(0).getDescription());
        // Reusing the request with a token the server does not know makes call throw.
        deletion.setOrgToken("no-such-org");
        assertThrows(WsApiException.class, () -> api.call(deletion));
    }

    @Test
    void inventoryAndReportsComeFromTheServersProjects() throws WsApiException {
        ProductsResponse products = api.call(new GetAllProductsRequest());
        // Products come back in the order the server data lists them.
        assertEquals(List.of("multi-module-analyzer", "web-portal"),
                products.getProducts().stream().map(ProductsResponse.Product::getProductName).collect(Collectors.toList()));
        ProjectsResponse projects = api.call(new GetAllProjectsRequest("mma-product-token"));
        assertEquals("program", projects.getProjects().get(0).getProjectName());

        GetChangesReportRequest changesRequest = new GetChangesReportRequest();
        // Filtering by a start time and PRODUCT scope leaves one change for each product token.
        changesRequest.setStartDateTime("2024-02-01");
        changesRequest.setChangeScope("PRODUCT");
        GetChangesReportResponse changes = api.call(changesRequest);
        assertEquals(List.of("mma-product-token", "web-portal-token"),
                changes.getChanges().stream().map(GetChangesReportResponse.Change::getChangeScopeId).collect(Collectors.toList()));

        // The first stats entry is for GSON_SHA1, which appears in 3 projects across 2 products;
        // the other checksum in the set appears in one project.
        ComponentsStatsResponse stats = api.call(new GetComponentsStatsRequest(GSON_SHA1, Set.of("0a7c5fef184d238065de38f81bbc6ee50cca2e21")));
        ComponentsStatsResponse.ComponentStats gson = stats.getComponentsStats().get(0);
        assertEquals(List.of("gson-2.11.0.jar", 3, 2), List.of(gson.getName(), gson.getProjects(), gson.getProducts()));
        assertEquals(1, stats.getComponentsStats().get(1).getProjects());

        GetEffectiveUsageAnalysisResponse eua = api.call(new GetEffectiveUsageAnalysisRequest());
        // The values are, in order, total projects, analyzed projects, effective libraries and not
        // effective libraries.
        assertEquals(List.of(3, 2, 3, 2), List.of(eua.getTotalProjects(), eua.getAnalyzedProjects(), eua.getEffectiveLibraries(), eua.getNotEffectiveLibraries()));

        // Posting a system setting rule adds an OEM_INTEGRATION change whose description holds the
        // rule's JSON.
        ApiResponse rule = api.call(new SystemSettingRule(new SystemSettingRuleJson("ENABLE", new SystemSettingRuleOemIntegration("JIRA", "https://tracker"))));
        assertEquals("success", rule.getMessage());
        changesRequest = new GetChangesReportRequest();
        changesRequest.setChangeAspect("OEM_INTEGRATION");
        assertTrue(((GetChangesReportResponse) api.call(changesRequest)).getChanges().get(0).getDescription().contains("\"issueTrackerType\":\"JIRA\""));
    }

    @Test
    void policyIssuesComeAPageAtATimeAndKeepTheirExternalIssues() throws WsApiException {
        FetchProjectPolicyIssuesRequest fetch = new FetchProjectPolicyIssuesRequest("program-token");
        // With page size 2, page 1 holds two issues and page 2 holds one, so the program project
        // has three issues.
        fetch.setPageSize(2);
        FetchProjectPolicyIssuesResponse first = api.call(fetch);
        // The same request object is reused, so the page size of 2 carries over to page 2.
        fetch.setPage(2);
        FetchProjectPolicyIssuesResponse second = api.call(fetch);
        assertEquals(List.of("issue-1", "issue-2"), uuids(first));
        assertEquals(List.of("issue-4"), uuids(second));

        ExternalIssuesDTO external = new ExternalIssuesDTO("PROJ-1", "https://tracker/PROJ-1", "OPEN");
        // The update returns the stored external issues, and fetching page 2 again shows them on
        // issue-4.
        ExternalIntegrationIssuesResponse updated = api.call(new UpdateExternalIntegrationIssuesRequest("issue-4", "program-token", "JIRA", List.of(external)));
        assertEquals(List.of(external), updated.getExternalIssues());
        assertEquals(List.of(external), ((FetchProjectPolicyIssuesResponse) api.call(fetch)).getProjectPolicyIssues().get(0).getExternalIssues());
    }

    private static List<String> uuids(FetchProjectPolicyIssuesResponse response) {
        return response.getProjectPolicyIssues().stream().map(FetchProjectPolicyIssuesResponse.PolicyIssue::getWsPolicyIssueItemUuid).collect(Collectors.toList());
    }

    @Test
    void callFillsOnlyBlankCredentialsAndKeepsTheRequestsHeadersAndTimeout() throws Exception {
        // A request that carries its own keys keeps them, because call fills only blank
        // credentials; that second org has no products.
        GetAllProductsRequest ownKeys = new GetAllProductsRequest();
        ownKeys.setUserKey("second-user-key");
        ownKeys.setApiKey("second-org-token");
        assertEquals(Collections.emptyList(), ((ProductsResponse) api.call(ownKeys)).getProducts());
        assertEquals("second-user-key", ownKeys.getUserKey());

        // A blank request gets the client's user key, org token and WsApi.DEFAULT_TIMEOUT written
        // into it.
        GetAllProductsRequest blank = new GetAllProductsRequest();
        api.call(blank);
        assertEquals(List.of("example-user-key", "example-org-token", WsApi.DEFAULT_TIMEOUT), List.of(blank.getUserKey(), blank.getApiKey(), blank.getTimeout()));

        Map<String, String> received = new HashMap<>();
        HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        echo.createContext("/", exchange -> {
            // The echo server keeps the first value of each request header and always answers with
            // a success message.
            exchange.getRequestHeaders().forEach((name, values) -> received.put(name, values.get(0)));
            byte[] body = "{\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            Map<String, String> clientHeaders = new HashMap<>(Map.of("X-Team", "client", "X-Client", "client"));
            WsApi headersApi = WsApi.Builder.create().setBaseUrl("http://localhost:" + echo.getAddress().getPort())
                    .setHeaders(clientHeaders).setTimeout(-5).build();
            MarkOrganizationForDeletionRequest request = new MarkOrganizationForDeletionRequest("licence", new Date());
            request.getHeaders().put("X-Team", "request");
            request.setTimeout(1234);
            headersApi.call(request);
            // The JDK HttpServer normalizes header names to one leading capital, hence X-team. The
            // request's own X-Team overrides the client's value, and the client's X-Client is
            // still sent.
            assertEquals(List.of("request", "client"), List.of(received.get("X-team"), received.get("X-client")));
            assertEquals(1234, request.getTimeout());
        } finally {
            echo.stop(0);
        }
    }

    @Test
    void failedCallsBecomeWsApiException() {
        // A token the server rejects surfaces as WsApiException carrying the server's error
        // message.
        WsApiException wrongKey = assertThrows(WsApiException.class, () -> client("wrong-token", "example-user-key").call(new GetAllProductsRequest()));
        assertTrue(wrongKey.getMessage().contains("Invalid organization token"), wrongKey.getMessage());
        // GET_USER with a plain ApiResponse type is refused with an unknown request type message.
        ApiRequest unknownType = new ApiRequest(ApiRequestType.GET_USER) {
            @Override
            public Class<? extends ApiResponse> responseClassType() {
                return ApiResponse.class;
            }
        };
        assertTrue(assertThrows(WsApiException.class, () -> api.call(unknownType)).getMessage().contains("Unknown request type"));
        // A known request type with a null response class also throws, and so does a null request.
        ApiRequest noResponseType = new ApiRequest(ApiRequestType.GET_ALL_PRODUCTS) {
            @Override
            public Class<? extends ApiResponse> responseClassType() {
                return null;
            }
        };
        assertThrows(WsApiException.class, () -> api.call(noResponseType));
        assertThrows(WsApiException.class, () -> api.call(null));
    }

    @Test
    void builderRejectsBadUrlsAndReadsSettingsFile(@TempDir Path folder) throws Exception {
        // A blank URL or a URL without a scheme makes build return null instead of a client.
        assertNull(WsApi.Builder.create().setBaseUrl(" ").build());
        assertNull(WsApi.Builder.create().setBaseUrl("localhost:8080").build());

        Path settings = folder.resolve("settings.json");
        // The settings file uses the keys orgToken, url and userkey, the last written all in lower
        // case.
        Files.writeString(settings, "{\"orgToken\":\"example-org-token\",\"url\":\"" + baseUrl + "\",\"userkey\":\"example-user-key\"}");
        WsApi fromFile = WsApi.Builder.create().buildFromWsSettingsFile(settings.toFile());
        // The client built from the file reaches the same server and sees its two products.
        assertEquals(2, ((ProductsResponse) fromFile.call(new GetAllProductsRequest())).getProducts().size());
    }
}
