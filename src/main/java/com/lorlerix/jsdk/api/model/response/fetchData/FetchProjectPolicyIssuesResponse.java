/*
 * Holds one page of a project's policy issues. Each issue names the policy, its action type, the
 * library, the creation time and the external tracker issues linked to it.
 */
package com.lorlerix.jsdk.api.model.response.fetchData;

import com.lorlerix.jsdk.api.model.request.ExternalIssuesDTO;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * One page of a project's policy issues.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FetchProjectPolicyIssuesResponse extends ApiResponse {

    /**
     * A list shorter than the requested page size marks the last page, which is how the example's
     * loop reads it.
     */
    private List<PolicyIssue> projectPolicyIssues;

    @Data
    public static class PolicyIssue {
        private String wsPolicyIssueItemUuid;
        private String policyName;
        private String policyActionType;
        private String libraryName;
        private String createdDateTime;
        private List<ExternalIssuesDTO> externalIssues;
    }
}
