// Stand-in for the outside agent API library (org.lorlerix.agent): what the service knows about a library.
package org.lorlerix.agent.api.model;

import java.util.ArrayList;
import java.util.Collection;

public class ResourceInfo {

    private String sha1;
    private String displayName;
    private String description;
    private String homepageUrl;
    private Collection<String> licenses = new ArrayList<>();
    private Collection<VulnerabilityInfo> vulnerabilities = new ArrayList<>();

    public String getSha1() {
        return sha1;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public Collection<String> getLicenses() {
        return licenses;
    }

    public Collection<VulnerabilityInfo> getVulnerabilities() {
        return vulnerabilities;
    }
}
