/*
 * Exercises the typed API client end to end against the server whose base url is args[0]. One
 * WsApi, built with an organization token and a user key, sends every request through call, which
 * returns the answer already typed for that request. Some steps depend on earlier answers: the
 * projects request takes the first product's token, and the deletion request targets the
 * organization created just before it. Policy issues are read page by page by reusing one request
 * object. A last call with an unknown product token shows a failure arriving as WsApiException.
 */
import com.lorlerix.jsdk.api.WsApi;
import com.lorlerix.jsdk.api.model.request.*;
import com.lorlerix.jsdk.api.model.response.*;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import com.lorlerix.jsdk.api.model.response.eua.GetEffectiveUsageAnalysisResponse;
import com.lorlerix.jsdk.api.model.response.fetchData.FetchProjectPolicyIssuesResponse;
import com.lorlerix.jsdk.api.utils.WsApiException;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * Sends each request of the typed API client to the server given as the first argument
 * (e.g. http://localhost:8080) and prints the answers.
 */
public class ApiClientExample {

    public static void main(String[] args) throws WsApiException {
        // Built once and shared by every call below.
        WsApi api = WsApi.Builder.create().setBaseUrl(args[0])
                .setOrgToken("example-org-token").setUserKey("example-user-key").build();

        ProductsResponse products = api.call(new GetAllProductsRequest());
        System.out.println("products: " + products.getProducts());
        // Needs at least one product, because the first product's token selects whose projects are
        // listed.
        ProjectsResponse projects = api.call(new GetAllProjectsRequest(products.getProducts().get(0).getProductToken()));
        System.out.println("projects: " + projects.getProjects());

        // One request object serves every page, and only its page number changes between calls.
        FetchProjectPolicyIssuesRequest fetch = new FetchProjectPolicyIssuesRequest("program-token");
        fetch.setPageSize(2);
        for (int page = 1; ; page++) {
            fetch.setPage(page);
            FetchProjectPolicyIssuesResponse issues = api.call(fetch);
            System.out.println("policy issues, page " + page + ": " + issues.getProjectPolicyIssues());
            // A page shorter than the page size is the last one. With five issues and size 2, the
            // pages hold 2, 2 and 1, and the loop stops after page 3. With four issues, page 3
            // comes back empty and that stops it.
            if (issues.getProjectPolicyIssues().size() < fetch.getPageSize()) {
                break;
            }
        }
        ExternalIntegrationIssuesResponse external = api.call(new UpdateExternalIntegrationIssuesRequest("issue-2", "program-token", "JIRA",
                Collections.singletonList(new ExternalIssuesDTO("PROJ-17", "https://tracker.example/PROJ-17", "OPEN"))));
        System.out.println("external issues of issue-2: " + external.getExternalIssues());

        GetChangesReportRequest changesRequest = new GetChangesReportRequest();
        changesRequest.setStartDateTime("2024-02-01 00:00:00");
        // Scope PRODUCT narrows the report to changes made at product level.
        changesRequest.setChangeScope("PRODUCT");
        GetChangesReportResponse changes = api.call(changesRequest);
        System.out.println("product changes since February 2024: " + changes.getChanges());

        ComponentsStatsResponse stats = api.call(new GetComponentsStatsRequest("527175ca6d81050b53bdd4c457a6d6e017626b0e",
                Set.of("0a7c5fef184d238065de38f81bbc6ee50cca2e21")));
        System.out.println("components stats: " + stats.getComponentsStats());
        GetEffectiveUsageAnalysisResponse eua = api.call(new GetEffectiveUsageAnalysisRequest());
        System.out.println("effective usage analysis: " + eua);

        ApiResponse rule = api.call(new SystemSettingRule(new SystemSettingRuleJson("ENABLE",
                new SystemSettingRuleOemIntegration("JIRA", "https://tracker.example"))));
        System.out.println("system setting rule: " + rule.getMessage());
        OrganizationDto org = api.call(new CreateOrganizationRequest("New Org", "admin@example.org", new String[]{"SCA"}, Collections.emptyMap()));
        System.out.println("created: " + org);
        // The deletion date is seven days ahead: 7 * 24 * 3600 * 1000 = 604,800,000 ms added to
        // now, computed as a long.
        MarkOrganizationForDeletionRequest deletion = new MarkOrganizationForDeletionRequest("licence-of-new-org", new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        // Points the deletion at the organization created above, using the token its answer
        // returned.
        deletion.setOrgToken(org.getOrgToken());
        // The result is used in place, so the cast gives it the ApiResponse type whose getMessage
        // is printed.
        System.out.println("marked for deletion: " + ((ApiResponse) api.call(deletion)).getMessage());

        GetAllProjectsRequest wrong = new GetAllProjectsRequest("no-such-product");
        try {
            // The answer is discarded; only the exception's message is of interest here.
            api.call(wrong);
        } catch (WsApiException e) {
            System.out.println("wrong product token: " + e.getMessage());
        }
    }
}
