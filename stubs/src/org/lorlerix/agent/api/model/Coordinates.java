// Stand-in for the outside agent API library (org.lorlerix.agent): a project's coordinates.
package org.lorlerix.agent.api.model;

import java.io.Serializable;

public class Coordinates implements Serializable {

    private String artifactId;
    private String version;

    public Coordinates() {
    }

    public Coordinates(String artifactId, String version) {
        this.artifactId = artifactId;
        this.version = version;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
