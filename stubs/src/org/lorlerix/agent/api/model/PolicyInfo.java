// Stand-in for the outside agent API library (org.lorlerix.agent): the policy that a resource matched.
package org.lorlerix.agent.api.model;

public class PolicyInfo {

    private String actionType;
    private String displayName;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
