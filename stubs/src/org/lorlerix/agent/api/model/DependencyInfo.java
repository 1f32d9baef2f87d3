// Stand-in for the outside agent API library (org.lorlerix.agent): one dependency of a project.
package org.lorlerix.agent.api.model;

import java.io.Serializable;
import java.util.Objects;

public class DependencyInfo implements Serializable {

    private String artifactId;
    private String sha1;
    private String systemPath;

    public DependencyInfo() {
    }

    public DependencyInfo(String artifactId, String sha1, String systemPath) {
        this.artifactId = artifactId;
        this.sha1 = sha1;
        this.systemPath = systemPath;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getSystemPath() {
        return systemPath;
    }

    public void setSystemPath(String systemPath) {
        this.systemPath = systemPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DependencyInfo)) return false;
        DependencyInfo that = (DependencyInfo) o;
        return Objects.equals(artifactId, that.artifactId) && Objects.equals(sha1, that.sha1) && Objects.equals(systemPath, that.systemPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(artifactId, sha1, systemPath);
    }
}
