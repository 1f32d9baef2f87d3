// Stand-in for the outside agent API library (org.lorlerix.agent): the policy that a resource matched.
package org.lorlerix.agent.api.model;

public class PolicyInfo {

    private String actionType;
    private String displayName;

    public String getActionType() {
        return actionType;
    }

    public String getDisplayName() {
        return displayName;
    }
}
