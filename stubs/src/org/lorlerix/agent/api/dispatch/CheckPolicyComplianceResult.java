// Stand-in for the outside agent API library (org.lorlerix.agent): the policy check of existing and new
// projects, each project name mapped to its tree of resources and the policies they matched.
package org.lorlerix.agent.api.dispatch;

import java.util.HashMap;
import java.util.Map;

import org.lorlerix.agent.api.model.PolicyCheckResourceNode;

public class CheckPolicyComplianceResult {

    private Map<String, PolicyCheckResourceNode> existingProjects = new HashMap<>();
    private Map<String, PolicyCheckResourceNode> newProjects = new HashMap<>();

    public Map<String, PolicyCheckResourceNode> getExistingProjects() {
        return existingProjects;
    }

    public Map<String, PolicyCheckResourceNode> getNewProjects() {
        return newProjects;
    }
}
