/*
 * Pairs a resource returned by the dependency service with the local dependency whose SHA-1
 * matched it. The pair lets updateArtifactsProperties take property values from the resource and
 * the target path and artifact id from the dependency.
 */
package org.lorlerix.utils.resolverUtils.artifactory;

import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.ResourceInfo;

public class DependencyInfoResource {
    private ResourceInfo resourceInfo;
    private DependencyInfo dependencyInfo;

    // -------------------------------------------------------------------------------------------------------------

    public DependencyInfoResource(ResourceInfo resourceInfo, DependencyInfo dependencyInfo) {
        this.resourceInfo = resourceInfo;
        this.dependencyInfo = dependencyInfo;
    }

    // -------------------------------------------------------------------------------------------------------------

    public void setResourceInfo(ResourceInfo resourceInfo) {this.resourceInfo = resourceInfo;}

    public void setDependencyInfo(DependencyInfo dependencyInfo) {this.dependencyInfo = dependencyInfo;}

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public DependencyInfo getDependencyInfo() {
        return dependencyInfo;
    }



}
