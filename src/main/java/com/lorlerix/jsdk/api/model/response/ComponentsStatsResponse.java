package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * For the sha1 and each child hash: how many projects and products of the organization use it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ComponentsStatsResponse extends ApiResponse {

    private List<ComponentStats> componentsStats;

    @Data
    public static class ComponentStats {
        private String sha1;
        private String name;
        /**
         * Counts of projects and products using the hash. They stay 0 when the answer leaves them
         * out.
         */
        private int projects;
        private int products;
    }
}
