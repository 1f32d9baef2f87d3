package com.lorlerix.jsdk.api.model.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The issue tracker that an OEM integration rule connects.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SystemSettingRuleOemIntegration {

    /**
     * The tracker name, as "JIRA" in the example.
     */
    private String issueTrackerType;
    private String url;
}
