/*
 * Request for the updateExternalIntegrationIssues call, linking a policy issue item, a project
 * token and an issue tracker type to a list of external issue records. Lombok generates getters,
 * setters, equals, hashCode and toString. Because callSuper is false, equals and hashCode ignore
 * superclass fields. The builder calls the four-argument constructor, so built objects also get
 * the fixed request type.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.ExternalIntegrationIssuesResponse;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Builder
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString
public class UpdateExternalIntegrationIssuesRequest extends ApiRequest {

    private String wsPolicyIssueItemUuid;
    private String projectToken;
    private String issueTrackerType;
    private List<ExternalIssuesDTO> externalIssues;

    public UpdateExternalIntegrationIssuesRequest(String wsPolicyIssueItemUuid, String projectToken, String issueTrackerType, List<ExternalIssuesDTO> externalIssues) {
        // Every instance, whether made directly or through the builder, gets this request type.
        super(ApiRequestType.UPDATE_EXTERNAL_INTEGRATION_ISSUES_REQUEST);
        this.wsPolicyIssueItemUuid = wsPolicyIssueItemUuid;
        this.projectToken = projectToken;
        this.issueTrackerType = issueTrackerType;
        this.externalIssues = externalIssues;
    }

    @Override
    public Class<? extends ApiResponse> responseClassType() {
        // Responses to this request are read as ExternalIntegrationIssuesResponse rather than the
        // base type.
        return ExternalIntegrationIssuesResponse.class;
    }
}
