// Stand-in for the outside agent API library (org.lorlerix.agent): the agent service's answer to
// GetDependencyDataRequest.
package org.lorlerix.agent.api.dispatch;

import java.util.ArrayList;
import java.util.Collection;

import org.lorlerix.agent.api.model.ResourceInfo;

public class GetDependencyDataResult {

    private Collection<ResourceInfo> resources = new ArrayList<>();

    public Collection<ResourceInfo> getResources() {
        return resources;
    }
}
