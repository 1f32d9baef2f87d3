/*
 * Requests the organization-level effective usage analysis, and the reply maps to the analysis
 * response. It has no fields, so the request holds only its type plus the credentials and timeout
 * WsApi fills in.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import com.lorlerix.jsdk.api.model.response.eua.GetEffectiveUsageAnalysisResponse;

public class GetEffectiveUsageAnalysisRequest extends ApiRequest {

    public GetEffectiveUsageAnalysisRequest() {
        super(ApiRequestType.GET_ORGANIZATION_EFFECTIVE_USAGE_ANALYSIS);
    }

    @Override
    public Class<? extends ApiResponse> responseClassType() {
        return GetEffectiveUsageAnalysisResponse.class;
    }
}
