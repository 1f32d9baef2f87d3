/*
 * The answer to an organization creation: the new organization's name, and the token that later
 * requests use to address it.
 */
package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The organization that createOrganization made.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrganizationDto extends ApiResponse {

    private String orgName;
    private String orgToken;
}
