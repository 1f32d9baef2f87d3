// Stand-in for the outside agent API library (org.lorlerix.agent): asks the agent service what it knows
// about the dependencies of the given projects.
package org.lorlerix.agent.api.dispatch;

import java.util.Collection;

import org.lorlerix.agent.api.model.AgentProjectInfo;

public class GetDependencyDataRequest {

    public static final String GET_DEPENDENCY_DATA = "GET_DEPENDENCY_DATA";

    private final String requestType = GET_DEPENDENCY_DATA;
    private String orgToken;
    private String product;
    private String productVersion;
    private Collection<AgentProjectInfo> projects;

    public GetDependencyDataRequest(String apiKey, String product, String productVersion, Collection<AgentProjectInfo> projects) {
        this.orgToken = apiKey;
        this.product = product;
        this.productVersion = productVersion;
        this.projects = projects;
    }
}
