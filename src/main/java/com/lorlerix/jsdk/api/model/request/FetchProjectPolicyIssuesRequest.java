/*
 * Requests the policy issues of one project page by page, with an optional date range and issue
 * tracker type, and the reply is read as a project-policy-issues response. Construction presets
 * the action type to CREATE_ISSUE, the page to 1 and the page size to 100. Setters can change any
 * of these afterward.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import com.lorlerix.jsdk.api.model.response.fetchData.FetchProjectPolicyIssuesResponse;

import java.util.Date;

public class FetchProjectPolicyIssuesRequest extends ApiRequest {

    /**
     * Defaults applied by the constructor: page 1 with 100 items, and CREATE_ISSUE as the action
     * type.
     */
    public static final int PAGE_SIZE = 100;
    public static final String CREATE_ISSUE = "CREATE_ISSUE";
    public static final int DEFAULT_PAGE = 1;

    private String projectToken;
    private String policyActionType;
    /**
     * Both bounds stay null unless set, leaving the range open.
     */
    private Date fromDateTime;
    private Date toDateTime;
    /**
     * Boxed so setters can clear them to null; the constructor always gives them values.
     */
    private Integer page;
    private Integer pageSize;
    private String issueTrackerType;

    public FetchProjectPolicyIssuesRequest(String projectToken) {
        super(ApiRequestType.FETCH_PROJECT_POLICY_ISSUES);
        this.projectToken = projectToken;
        this.policyActionType = CREATE_ISSUE;
        this.page = DEFAULT_PAGE;
        this.pageSize = PAGE_SIZE;
    }

   /**
    * Delegates first so the defaults are in place before the tracker type is stored.
    */
   public FetchProjectPolicyIssuesRequest(String projectToken, String issueTrackerType) {
        this(projectToken);
       this.issueTrackerType =  issueTrackerType;
    }

    public String getProjectToken() {
        return projectToken;
    }

    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public String getPolicyActionType() {
        return policyActionType;
    }

    public void setPolicyActionType(String policyActionType) {
        this.policyActionType = policyActionType;
    }

    public Date getFromDateTime() {
        return fromDateTime;
    }

    public void setFromDateTime(Date fromDateTime) {
        this.fromDateTime = fromDateTime;
    }

    public Date getToDateTime() {
        return toDateTime;
    }

    public void setToDateTime(Date toDateTime) {
        this.toDateTime = toDateTime;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getIssueTrackerType() {
        return issueTrackerType;
    }

    public void setIssueTrackerType(String issueTrackerType) {
        this.issueTrackerType = issueTrackerType;
    }


    @Override
    public Class<? extends ApiResponse> responseClassType() {
        return FetchProjectPolicyIssuesResponse.class;
    }
}
