// Stand-in for the outside agent API library (org.lorlerix.agent): a node of a policy check tree.
package org.lorlerix.agent.api.model;

import java.util.ArrayList;
import java.util.Collection;

public class PolicyCheckResourceNode {

    private ResourceInfo resource;
    private PolicyInfo policy;
    private Collection<PolicyCheckResourceNode> children = new ArrayList<>();

    public ResourceInfo getResource() {
        return resource;
    }

    public PolicyInfo getPolicy() {
        return policy;
    }

    public Collection<PolicyCheckResourceNode> getChildren() {
        return children;
    }
}
