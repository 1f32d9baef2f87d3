/*
 * Wraps a rule payload for the updateSystemSettingRule call. Both constructors fix the request
 * type, and settingType defaults to "OEM_INTEGRATION". The nested SystemSettingRuleJson holds the
 * rule body. The response is read as the plain ApiResponse.
 */
package com.lorlerix.jsdk.api.model.request;

import com.lorlerix.jsdk.api.model.request.common.ApiRequest;
import com.lorlerix.jsdk.api.model.request.common.ApiRequestType;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

public class SystemSettingRule extends ApiRequest {
	
	/* --- Members --- */
	
	private String settingType = "OEM_INTEGRATION";
	private SystemSettingRuleJson ruleJson;

	// --- Constructors --- //
	public SystemSettingRule() {
		// The no-argument form leaves ruleJson null until setRuleJson is called.
		super(ApiRequestType.UPDATE_SYSTEM_SETTING_RULE);
	}

	public SystemSettingRule(SystemSettingRuleJson ruleJson) {
		super(ApiRequestType.UPDATE_SYSTEM_SETTING_RULE);
		this.ruleJson = ruleJson;
	}
	
	/* --- Overridden methods --- */

	@Override
	public Class<? extends ApiResponse> responseClassType() {
		return ApiResponse.class;
	}

	/* --- Getters / Setters --- */

	public String getSettingType() {
		return settingType;
	}

	/**
	 * Replaces the "OEM_INTEGRATION" default given when the object is created.
	 */
	public void setSettingType(String settingType) {
		this.settingType = settingType;
	}

	public SystemSettingRuleJson getRuleJson() {
		return ruleJson;
	}

	public void setRuleJson(SystemSettingRuleJson ruleJson) {
		this.ruleJson = ruleJson;
	}

}
