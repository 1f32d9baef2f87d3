/*
 * Carries the data for a mark-organization-for-deletion call. The constructor sets a license key
 * and due date and fixes the request type as MARK_ORGANIZATION_FOR_DELETION through the
 * superclass. The organization token is filled only by its setter. The response is read as the
 * plain ApiResponse.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

import java.util.Date;

/**
 * POJO for mark organization for delete API request
 * 
 */
public class MarkOrganizationForDeletionRequest extends ApiRequest {

	/* --- Members --- */

	private String orgToken;
	private String licenseKey;
	private Date dueDate;

	/* --- Constructors --- */

	public MarkOrganizationForDeletionRequest(String licenseKey, Date dueDate) {
		super(ApiRequestType.MARK_ORGANIZATION_FOR_DELETION);
		this.licenseKey = licenseKey;
		this.dueDate = dueDate;
	}

	/* --- Overridden methods --- */

	@Override
	public Class<? extends ApiResponse> responseClassType() {
		return ApiResponse.class;
	}

	/* --- Getters / Setters --- */

	public String getOrgToken() {
		return orgToken;
	}

	/**
	 * No constructor sets orgToken, so it stays null unless this setter is called.
	 */
	public void setOrgToken(String orgToken) {
		this.orgToken = orgToken;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }
}
