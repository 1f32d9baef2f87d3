package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.request.ExternalIssuesDTO;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * The external issues now stored on the policy issue.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExternalIntegrationIssuesResponse extends ApiResponse {

    /**
     * The issue's stored external issues after the update, as returned by the server.
     */
    private List<ExternalIssuesDTO> externalIssues;
}
