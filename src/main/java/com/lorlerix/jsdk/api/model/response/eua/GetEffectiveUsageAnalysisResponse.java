/*
 * Summarizes effective usage analysis as four counts: projects in total and projects analyzed, and
 * libraries found effective and not effective.
 */
package com.lorlerix.jsdk.api.model.response.eua;

import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The organization's effective usage analysis summary.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GetEffectiveUsageAnalysisResponse extends ApiResponse {

    private int totalProjects;
    private int analyzedProjects;
    private int effectiveLibraries;
    private int notEffectiveLibraries;
}
