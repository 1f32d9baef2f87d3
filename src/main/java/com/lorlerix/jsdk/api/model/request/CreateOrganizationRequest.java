/*
 * Carries the organization name, user email, entitlement array and general settings map for a
 * create-organization request, and tells the client to read the reply as an organization object.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.OrganizationDto;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

import java.util.Map;

public class CreateOrganizationRequest extends ApiRequest {

	private  String orgName;

	private  String userEmail;

	private String[] entitlements;

	private Map<String, String> generalSettings;

	/**
	 * Arrays and maps are stored by reference, so later changes made by the caller show in the
	 * request.
	 */
	public CreateOrganizationRequest(String orgName, String userEmail, String[] entitlements, Map<String, String> generalSettings) {
		super(ApiRequestType.CREATE_ORGANIZATION);
		this.orgName = orgName;
		this.userEmail = userEmail;
		this.entitlements = entitlements;
		this.generalSettings = generalSettings;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String[] getEntitlements() {
		return entitlements;
	}

	public void setEntitlements(String[] entitlements) {
		this.entitlements = entitlements;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	/**
	 * General settings have no setter; they can only be supplied through the constructor.
	 */
	public Map<String, String> getGeneralSettings() {
		return generalSettings;
	}


	@Override
	public Class<? extends ApiResponse> responseClassType() {
		return OrganizationDto.class;
	}
}
