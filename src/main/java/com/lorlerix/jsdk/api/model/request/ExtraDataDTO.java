/*
 * Holds an issue priority, label and policy id; Lombok generates accessors, equals, hashCode,
 * toString, a builder and both constructors.
 */
package com.lorlerix.jsdk.api.model.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ExtraDataDTO {

    private String issuePriority;
    private String issueLabel;
    private String policyId;

}
