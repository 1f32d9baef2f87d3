/*
 * Lists one product's projects, each by name and token, in answer to a request for all projects of
 * a product token.
 */
package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class ProjectsResponse extends ApiResponse {

    private List<Project> projects;

    @Data
    public static class Project {
        private String projectName;
        private String projectToken;
    }
}
