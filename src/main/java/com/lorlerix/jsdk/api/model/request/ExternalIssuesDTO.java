package com.lorlerix.jsdk.api.model.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * An issue opened in an external issue tracker for a policy issue.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ExternalIssuesDTO extends ExtraDataDTO {

    /**
     * equals and hashCode also consult ExtraDataDTO, since callSuper is true.
     */
    private String identifier;
    private String url;
    private String status;

}
