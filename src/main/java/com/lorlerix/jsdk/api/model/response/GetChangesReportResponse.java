/*
 * Carries the changes report answer as a list of Change entries. Each entry gives a change's
 * date-time, category, scope and scope id, class, aspect and description.
 */
package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * The organization's changes that match the report's filters.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GetChangesReportResponse extends ApiResponse {

    private List<Change> changes;

    @Data
    public static class Change {
        /**
         * Kept as the text the server sends, not parsed into a date.
         */
        private String changeDateTime;
        private String changeCategory;
        private String changeScope;
        private String changeScopeId;
        private String changeClass;
        private String changeAspect;
        private String description;
    }
}
