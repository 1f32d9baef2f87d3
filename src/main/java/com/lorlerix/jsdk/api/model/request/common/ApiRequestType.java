/*
 * Lists the API operations a request can name, each constant holding a camel-case operation string
 * that getRequestType and toString return. Request classes pass one constant to the ApiRequest
 * constructor, as MarkOrganizationForDeletionRequest does with MARK_ORGANIZATION_FOR_DELETION.
 * Callers should read the string, not name(), because several strings differ from their constant
 * names.
 */
package com.lorlerix.jsdk.api.model.request.common;

/**
 * Enumeration for API request types
 * 
 */
public enum ApiRequestType {

	TOGGLE_ACCOUNT_ACTIVITY("toggleAccountActivity"),
	GET_ORGANIZATION_PRODUCT_VITALS("getOrganizationProductVitals"),
	GET_ORGANIZATION_PROJECT_VITALS("getOrganizationProjectVitals"),
	GET_ORGANIZATION_PRODUCT_TAGS("getOrganizationProductTags"),
	GET_ORGANIZATION_PROJECT_TAGS("getOrganizationProjectTags"),
	GET_ORGANIZATION_ALERTS_BY_TYPE("getOrganizationAlertsByType"),
	GET_ORGANIZATION_ALERTS("getOrganizationAlerts"),
	GET_PRODUCT_ALERTS_BY_TYPE("getProductAlertsByType"),
	GET_PROJECT_ALERTS_BY_TYPE("getProjectAlertsByType"),
    GET_PRODUCT_IGNORED_ALERTS("getProductIgnoredAlerts"),
    GET_PROJECT_IGNORED_ALERTS("getProjectIgnoredAlerts"),
	CREATE_ORGANIZATION("createOrganization"),
	CREATE_PROJECT("createProject"),
	CREATE_PRODUCT("createProduct"),
	GET_PROJECT_LIBRARIES_INFO("getProjectLibrariesInfo"),
	GET_ALL_PRODUCTS("getAllProducts"),
	GET_ALL_PROJECTS("getAllProjects"),
    /**
     * The string drops the REQUEST suffix: name() gives PRODUCT_ALERTS_REQUEST, while
     * getRequestType gives "getProductAlerts".
     */
    PRODUCT_ALERTS_REQUEST("getProductAlerts"),

	GET_PROJECT_VITALS("getProjectVitals"),
	GET_PROJECT_HIERARCHY("getProjectHierarchy"),

	HAS_BLOCK_POLICY("hasBlockPolicy"),

	GET_REQUEST_STATE("getRequestState"),
	GET_PROJECT_LICENSES("getProjectLicenses"),


	GET_ENTITIES_BY_ATTRIBUTE_AND_ENTITY_TYPE("getEntitiesByAttributeAndEntityType"),
	/**
	 * Two constants share this line; GET_COMPONENTS_STATS is a separate entry with its own string.
	 */
	GET_ATTRIBUTES_BY_ENTITY("getAttributesByEntity"),	GET_COMPONENTS_STATS("getComponentsStats"),


	GET_PROJECT_LIBRARY_DEPENDENCIES("getProjectLibraryDependencies"),
	GET_LIBRARY_VULNERABILITIES("getLibraryVulnerabilities"),
	GET_AGGREGATED_LIBRARY_DETAILS("getAggregatedLibraryDetails"),
	GET_LIBRARIES_VULNERABILITIES("getLibrariesVulnerabilities"),
	/**
	 * The string adds a Dto suffix that the constant name lacks.
	 */
	GET_VULNERABILITY_PROFILE_RVI("getVulnerabilityProfileRviDto"),
	GET_VULNERABILITY_PROFILES("getVulnerabilityProfiles"),
	GET_USER("getUser"),
	GET_PROJECT_POLICIES("getProjectPolicies"),
    GET_PRODUCT_POLICIES("getProductPolicies"),
    GET_ORG_POLICIES("getOrganizationPolicies"),
	/**
	 * Holds the same string as GET_PROJECT_ALERTS_BY_TYPE. The two constants therefore give equal
	 * toString results, and a lookup by string cannot tell them apart.
	 */
	GET_PROJECTS_ALERTS_BY_TYPE("getProjectAlertsByType"),
    GET_CHANGES_REPORT("getChangesReport"),
    GET_LIBRARY_INFO("getLibraryInfo"),
    GET_PROJECT_DIRECT_DEPENDENCIES("getProjectDirectDependencies"),
    GET_ORGANIZATION("getOrganization"),

    UPDATE_SYSTEM_SETTING_RULE("updateSystemSettingRule"),
    MARK_ORGANIZATION_FOR_DELETION("markOrganizationForDeletion"),
    FETCH_PROJECT_POLICY_ISSUES("fetchProjectPolicyIssues"),

    /**
     * The constant name and the string differ; the string names the organization's last modified
     * projects.
     */
    GET_MODIFIED_PROJECTS("getOrganizationLastModifiedProjects"),

	GET_POLICY_MATCHES_CONFIGURATION("getPolicyMatchesConfiguration"),
    GET_ORGANIZATION_EFFECTIVE_USAGE_ANALYSIS("getOrganizationEffectiveUsageAnalysis"),

	GET_SERVER_CAPABILITIES("getServerCapabilities"),
	UPDATE_EXTERNAL_INTEGRATION_ISSUES_REQUEST("updateExternalIntegrationIssues"),

	SET_ALERTS_STATUS("setAlertsStatus"),

	GET_PROJECT_LAST_MODIFICATION("getProjectLastModification"),

	GET_CAPABILITY_STATE("getCapabilityState"),
	GET_PROJECT_INVENTORY("getProjectInventory"),
	/**
	 * The string says Custom where the constant says CUSTOMER.
	 */
	GET_PROJECT_CUSTOMER_ATTRIBUTE_VALUES("getProjectCustomAttributeValues"),
	GET_PROJECT_SECURITY_ALERTS_BY_LIBRARY_REPORT("getProjectSecurityAlertsByLibraryReport"),
    /**
     * The lone semicolon closes the constant list; Java allows the trailing comma before it.
     */
    ;

	/* --- Members --- */

	private String requestType;
	
	/* --- Constructors --- */

	ApiRequestType(String requestType) {
		this.requestType = requestType;
	}

	/* --- Getters / Setters --- */

	public String getRequestType() {
		return requestType;
	}

	/* --- Utility methods --- */
	
	@Override
	public String toString() {
		// String concatenation and logging therefore print, for example, "getUser" instead of
		// "GET_USER".
		return getRequestType();
	}
}
