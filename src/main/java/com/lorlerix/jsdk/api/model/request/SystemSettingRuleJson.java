/*
 * Plain holder for the rule body nested in SystemSettingRule: an action string and optional OEM
 * integration settings. The three constructors set nothing, only the action, or both. Any field a
 * constructor leaves out stays null until its setter runs.
 */
package com.lorlerix.jsdk.api.model.request;

public class SystemSettingRuleJson {
	/* --- Members --- */
	private String action;
	private SystemSettingRuleOemIntegration oemIntegrationSettings;

	// --- Constructors --- //

	public SystemSettingRuleJson() {
	}

	public SystemSettingRuleJson(String action) {
		this.action = action;
	}

	public SystemSettingRuleJson(String action, SystemSettingRuleOemIntegration oemIntegrationSettings) {
		this.action = action;
		this.oemIntegrationSettings = oemIntegrationSettings;
	}
	// --- Getters / Setters --- //

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public SystemSettingRuleOemIntegration getOemIntegrationSettings() {
		return oemIntegrationSettings;
	}

	public void setOemIntegrationSettings(SystemSettingRuleOemIntegration oemIntegrationSettings) {
		this.oemIntegrationSettings = oemIntegrationSettings;
	}

}
