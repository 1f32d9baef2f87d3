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

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    public Collection<String> getLicenses() {
        return licenses;
    }

    public void setLicenses(Collection<String> licenses) {
        this.licenses = licenses;
    }

    public Collection<VulnerabilityInfo> getVulnerabilities() {
        return vulnerabilities;
    }

    public void setVulnerabilities(Collection<VulnerabilityInfo> vulnerabilities) {
        this.vulnerabilities = vulnerabilities;
    }
}
