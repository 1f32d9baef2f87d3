/*
 * Requests a changes report, and the reply is read as a changes-report response. The no-argument
 * constructor sets only the request type. Every filter (org token, start date-time, category,
 * scope, scope id, class and aspect) stays null until a setter fills it.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.GetChangesReportResponse;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

public class GetChangesReportRequest extends ApiRequest {

    /**
     * Separate from the API key that WsApi fills in; it stays null unless setOrgToken is called.
     */
    private  String orgToken;
    /**
     * Held as a plain string, so its format is not parsed or checked here.
     */
    private String startDateTime;
    private String changeCategory;
    private String changeScope;
    private String changeScopeId;
    private String changeClass;
    private String changeAspect ;

    public GetChangesReportRequest() {
        super(ApiRequestType.GET_CHANGES_REPORT);
    }

    public String getOrgToken() {
        return orgToken;
    }

    public void setOrgToken(String orgToken) {
        this.orgToken = orgToken;
    }

    public String getChangeCategory() {
        return changeCategory;
    }

    public void setChangeCategory(String changeCategory) {
        this.changeCategory = changeCategory;
    }

    public String getChangeScope() {
        return changeScope;
    }

    public void setChangeScope(String changeScope) {
        this.changeScope = changeScope;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getChangeScopeId() {
        return changeScopeId;
    }

    public void setChangeScopeId(String changeScopeId) {
        this.changeScopeId = changeScopeId;
    }

    public String getChangeClass() {
        return changeClass;
    }

    public void setChangeClass(String changeClass) {
        this.changeClass = changeClass;
    }

    public String getChangeAspect() {
        return changeAspect;
    }

    public void setChangeAspect(String changeAspect) {
        this.changeAspect = changeAspect;
    }

    @Override
    public Class<? extends ApiResponse> responseClassType() {
        return GetChangesReportResponse.class;
    }
}
