// Stand-in for the outside agent API library (org.lorlerix.agent): a project and its dependencies.
package org.lorlerix.agent.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class AgentProjectInfo implements Serializable {

    private Coordinates coordinates;
    private Collection<DependencyInfo> dependencies = new ArrayList<>();

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Collection<DependencyInfo> getDependencies() {
        return dependencies;
    }

    public void setDependencies(Collection<DependencyInfo> dependencies) {
        this.dependencies = dependencies;
    }
}
