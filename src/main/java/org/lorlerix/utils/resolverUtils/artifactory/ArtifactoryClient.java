/*
 * Pushes metadata from the dependency service onto artifacts in an Artifactory server as item
 * properties. buildArtifactoryClient creates the connection held in the shared instance, and it
 * must run before updateProperties, which uses that connection. updateProperties gets the resource
 * data from the service and matches resources to each project's dependencies by SHA-1
 * (createResourceMap). For each match it builds a props JSON body (createRequestJsonForProperties)
 * and PATCHes it to the dependency's path through artifactoryPropertiesApi. Policy results are
 * written the same way, matched by artifact id.
 */
package org.lorlerix.utils.resolverUtils.artifactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.StatusLine;
import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.ArtifactoryClientBuilder;
import org.jfrog.artifactory.client.ArtifactoryRequest;
import org.jfrog.artifactory.client.ArtifactoryResponse;
import org.jfrog.artifactory.client.impl.ArtifactoryRequestImpl;
import org.slf4j.Logger;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.dispatch.GetDependencyDataRequest;
import org.lorlerix.agent.api.dispatch.GetDependencyDataResult;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.PolicyCheckResourceNode;
import org.lorlerix.agent.api.model.ResourceInfo;
import org.lorlerix.agent.api.model.VulnerabilityInfo;
import org.lorlerix.agent.client.LorlerixService;
import org.lorlerix.agent.client.WssServiceException;
import org.lorlerix.utils.Pair;
import org.lorlerix.utils.logger.LoggerFactory;

public class ArtifactoryClient {
    private static final Logger logger = LoggerFactory.getLogger(ArtifactoryClient.class);
    public static final String RECURSIVE_PROPERTIES = "?recursiveProperties=1";
    public static final String PROPS = "props";
    public static final String WSS_DESCRIPTION = "WSS-Description";
    public static final String QUOTE = "\"";
    public static final String WSS_HOME_PAGE = "WSS-HomePage";
    public static final String WSS_LICENSES = "WSS-Licenses";
    public static final String WSS_VULNERABILITY = "WSS-Vulnerability";
    public static final String CVE_URL = "https://cve.mitre.org/cgi-bin/cvename.cgi?name=";
    private static final String ACTION = "WSS-Action";
    private static final String POLICY_DETAILS = "WSS-Policy-Details";
    private static final String PROPERTIES_API = "api/metadata/";

    /**
     * Lazily created by getInstance. The client field below is shared by every caller of that
     * instance.
     */
    private static ArtifactoryClient instance = null;
    /**
     * Set by buildArtifactoryClient. A later call replaces it only when credentials are given;
     * otherwise the earlier client, or null, stays.
     */
    private Artifactory artifactoryClient;

    // -------------------------------------------------------------------------------------------------------------

    private ArtifactoryClient() {
    }

    // -------------------------------------------------------------------------------------------------------------

    public static ArtifactoryClient getInstance() {
        if (instance == null) instance = new ArtifactoryClient();
        return instance;
    }

    // -------------------------------------------------------------------------------------------------------------

    public Pair buildArtifactoryClient(String artifactoryHostUrl, String userName, String userPassword, String accessToken) {
        String errorMessage = "Try run rest api '<Server URL>:<ServerPort>/<ContextPath>/api/system/ping', Verify you receive 200 OK. " +
                "Please check JFrog REST API Documentation: https://www.jfrog.com/confluence/display/RTF4X/Artifactory+REST+API#ArtifactoryRESTAPI-SystemHealthPing\n" +
                "Using curl:  'curl -u <userName>:<userPassword> -X GET \"http/s://<Server URL>:<ServerPort>/<ContextPath>/api/system/ping\"\n" +
                "Example: 'curl -u user:password -X GET \"http://localhost:8081/artifactory/api/system/ping\"";

        try {
            if (StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(userPassword)) {
                logger.info("Trying to log into artifactory using user name and password");
                artifactoryClient = ArtifactoryClientBuilder.create()
                        .setUrl(artifactoryHostUrl)
                        .setUsername(userName)
                        .setPassword(userPassword)
                        .build();
            } else if (StringUtils.isNotBlank(accessToken)) {
                logger.info("Trying to log into artifactory using access key");
                artifactoryClient = ArtifactoryClientBuilder.create()
                        .setUrl(artifactoryHostUrl)
                        .setAccessToken(accessToken)
                        .build();
            } else {
                logger.warn("Artifactory was not able to connect since credentials are not filled");
                // The field is left unchanged here, so the pair can carry a client from an earlier
                // call or null.
                return new Pair<>(artifactoryClient, false);
            }

            ArtifactoryRequest repositoryRequest = new ArtifactoryRequestImpl()
                    .apiUrl("api")
                    .method(ArtifactoryRequest.Method.GET)
                    .responseType(ArtifactoryRequest.ContentType.JSON);

            ArtifactoryResponse response = artifactoryClient.restCall(repositoryRequest);

            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() == 404 && response.getRawBody().startsWith("<!doctype html>")) {
                logger.warn("Error: Artifactory URL {} wasn't found", artifactoryHostUrl);
                logger.error(errorMessage);
                return new Pair<>(artifactoryClient, false);
            } else if (status.getStatusCode() == 401) {
                logger.warn("Error: Artifactory credentials are wrong.");
                logger.error(errorMessage);
                return new Pair<>(artifactoryClient, false);
            }
        } catch (IOException e) {
            logger.warn("Failed to build JFrog Artifactory account. Please verify Artifactory URL '{}' is correct.", artifactoryHostUrl);
            logger.debug("Failed to build JFrog Artifactory account. Exception: '{}'", e.getMessage());
            logger.error(errorMessage);
            return new Pair<>(artifactoryClient, false);
        }
        return new Pair<>(artifactoryClient, true);
    }

    // -------------------------------------------------------------------------------------------------------------

    public Artifactory getArtifactory() {
        return artifactoryClient;
    }

    // -------------------------------------------------------------------------------------------------------------

    public void updateProperties(Collection<AgentProjectInfo> projects, LorlerixService service, String apiKey, String productName, String productVersion, CheckPolicyComplianceResult checkPolicyComplianceResult) {
        GetDependencyDataRequest artifactoryRequest = new GetDependencyDataRequest(apiKey, productName, productVersion, projects);
        try {
            GetDependencyDataResult dependencyData = service.getDependencyData(artifactoryRequest);
            // Holds only projects whose coordinates have no version. It gets an entry for every
            // such project once the service returns any resource, even with no match, so the map
            // can be non-empty while its lists are empty.
            Map<String, List<DependencyInfoResource>> resourceMap = createResourceMap(projects, dependencyData);
            // Collects the dependencies of every project, with no version filter, for the name
            // lookup in updatePolicies.
            List<DependencyInfo> allDependencies = new LinkedList<>();
            projects.forEach(project -> allDependencies.addAll(project.getDependencies()));
            // Artifact property updates are skipped when no client was built or nothing matched.
            // The policy step below also needs a client.
            if (artifactoryClient != null && MapUtils.isNotEmpty(resourceMap)) {
                updateArtifactsProperties(resourceMap);
            }
            if (artifactoryClient != null && checkPolicyComplianceResult != null) {
                updatePolicies(allDependencies, checkPolicyComplianceResult.getExistingProjects());
                updatePolicies(allDependencies, checkPolicyComplianceResult.getNewProjects());
            }
        } catch (WssServiceException e) {
            logger.warn("Failed to call getDependencyData for artifactory");
            logger.debug("Exception: ", e);
        }
    }

    // -------------------------------------------------------------------------------------------------------------

    private void updatePolicies(List<DependencyInfo> allDependencies, Map<String, PolicyCheckResourceNode> projects) {
        projects.forEach((projectName, policy) -> policy.getChildren()
                .forEach(child -> {
                    if (child.getResource() != null) {
                        List<DependencyInfo> dependency = allDependencies.stream()
                                .filter(dep -> dep.getArtifactId().equals(child.getResource().getDisplayName())).collect(Collectors.toList());
                        StringBuffer requestJson = new StringBuffer();
                        if (child.getPolicy() != null) {
                            createRequestJsonForPolicies(child, requestJson);
                        }
                        if (StringUtils.isNotBlank(requestJson.toString())) {
                            dependency.forEach(dep -> artifactoryPropertiesApi(projectName, dep.getSystemPath(), requestJson.toString()));
                        }
                    }
                }));
    }

    // -------------------------------------------------------------------------------------------------------------

    private void createRequestJsonForPolicies(PolicyCheckResourceNode child, StringBuffer requestJson) {
        // The buffer is known to be empty here, so the opening is appended and not prepended.
        requestJson.append("{\"" + PROPS + "\"" + ":" + "{");
        if (StringUtils.isNotBlank(child.getPolicy().getActionType())) {
            requestJson.append(requestJsonPropertyBuilder(ACTION, child.getPolicy().getActionType()));
        }
        if (StringUtils.isNotBlank(child.getPolicy().getDisplayName())) {
            // When no action was written, the buffer still ends in '{' and no comma is added.
            appendSeparator(requestJson);
            requestJson.append(requestJsonPropertyBuilder(POLICY_DETAILS, child.getPolicy().getDisplayName()));
        }
        requestJson.append("}}");
    }

    // -------------------------------------------------------------------------------------------------------------

    public void artifactoryPropertiesApi(String repoName, String path, String requestJson) {
        int status = 0;
        // Strips these characters from the whole body, values included. A description "a\nb" is
        // sent as "ab"; backslashes were already removed from each key and value.
        requestJson = cleanRequestJson(requestJson);

        ArtifactoryRequest repositoryRequest = new ArtifactoryRequestImpl()
                .apiUrl(PROPERTIES_API + repoName + ArtifactoryUtils.encodePath(path) + RECURSIVE_PROPERTIES)
                .method(ArtifactoryRequest.Method.PATCH)
                .requestType(ArtifactoryRequest.ContentType.JSON)
                .responseType(ArtifactoryRequest.ContentType.JSON)
                .requestBody(requestJson);

        try {
            ArtifactoryResponse response = artifactoryClient.restCall(repositoryRequest);
            StatusLine statusLine = response.getStatusLine();
            status = statusLine.getStatusCode();
            // Any status from 400 up counts as failure. Lower codes pass silently.
            if (status >= 400) {
                logger.warn("Artifactory api to update properties failed, on repo {}, path {}, status:{}", repoName, path, status);
            }

        } catch (IOException e) {
            logger.warn("Artifactory api to update properties failed, on repo {}, path {}, IOException:{}", repoName, path, e.getMessage());
            logger.debug("json request : {}", requestJson);
        }
    }

    // -------------------------------------------------------------------------------------------------------------

    private String cleanRequestJson(String requestJson) {
        return requestJson.replace("\n", "")
                .replace("\t", "")
                .replace("\f", "")
                .replace("\b", "")
                .replace("\r", "");
    }

    // -------------------------------------------------------------------------------------------------------------

    private Map<String, List<DependencyInfoResource>> createResourceMap(Collection<AgentProjectInfo> projects, GetDependencyDataResult dependencyData) {
        Map<String, List<DependencyInfoResource>> result = new HashMap<>();
        Set<String> processedSha1s = new HashSet<>();

        // keep only projects whose coordinates have no version
        Map<String, Collection<DependencyInfo>> filteredProjects = new HashMap<>();
        projects.stream().filter(project -> project.getCoordinates().getVersion() == null).forEach(project ->
                filteredProjects.put(project.getCoordinates().getArtifactId(), project.getDependencies()));

        for (ResourceInfo resource : dependencyData.getResources()) {
            if (processedSha1s.contains(resource.getSha1())) {
                continue;
            }
            processedSha1s.add(resource.getSha1());
            Map<String, Collection<DependencyInfo>> extracted = extractProjectDependencies(resource.getSha1(), filteredProjects);
            for (String projectName : extracted.keySet()) {
                // One list per project, shared across all resources. A dependency matching several
                // resources would get one pair per resource.
                List<DependencyInfoResource> list = result.computeIfAbsent(projectName, any -> new ArrayList<>());
                for (DependencyInfo dep : extracted.get(projectName)) {
                    list.add(new DependencyInfoResource(resource, dep));
                }
            }
        }
        return result;
    }

    // -------------------------------------------------------------------------------------------------------------

    private Map<String, Collection<DependencyInfo>> extractProjectDependencies(String sha1, Map<String, Collection<DependencyInfo>> projectToDeps) {
        Map<String, Collection<DependencyInfo>> result = new HashMap<>();
        for (String projectNameKey : projectToDeps.keySet()) {
            Set<DependencyInfo> dependencyInfos = new HashSet<>();
            for (DependencyInfo dependency : projectToDeps.get(projectNameKey)) {
                if (dependency.getSha1().equals(sha1)) {
                    dependencyInfos.add(dependency);
                }
            }
            result.put(projectNameKey, dependencyInfos);
        }
        return result;
    }

    // -------------------------------------------------------------------------------------------------------------

    private void updateArtifactsProperties(Map<String, List<DependencyInfoResource>> mapProjectsToArtifacts) {
        for (String projectName : mapProjectsToArtifacts.keySet()) {
            logger.info("Updating repository '{}' properties", projectName);
            for (DependencyInfoResource artifact : mapProjectsToArtifacts.get(projectName)) {
                DependencyInfo dep = artifact.getDependencyInfo();
                ResourceInfo res = artifact.getResourceInfo();
                try {
                    StringBuffer requestJson = createRequestJsonForProperties(res);
                    logger.info("Updating artifact:'{}' path: '{}' ", dep.getArtifactId(), dep.getSystemPath());
                    artifactoryPropertiesApi(projectName, dep.getSystemPath(), requestJson.toString());
                } catch (Exception e) {
                    logger.warn("Failed to update artifactory properties dependency '{}' under path '{}'", dep.getArtifactId(), dep.getSystemPath());
                    logger.debug("Exception:", e);
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------

    private StringBuffer createRequestJsonForProperties(ResourceInfo resource) {
        StringBuffer requestJson = new StringBuffer("{\"" + PROPS + "\"" + ":" + "{");

        if (StringUtils.isNotBlank(resource.getDescription())) {
            requestJson.append(requestJsonPropertyBuilder(WSS_DESCRIPTION, resource.getDescription()));
        }

        if (StringUtils.isNotBlank(resource.getHomepageUrl())) {
            appendSeparator(requestJson);
            requestJson.append(requestJsonPropertyBuilder(WSS_HOME_PAGE, resource.getHomepageUrl()));
        }

        if (CollectionUtils.isNotEmpty(resource.getLicenses())) {
            appendSeparator(requestJson);
            String licenses = String.join(",", resource.getLicenses());
            requestJson.append(requestJsonPropertyBuilder(WSS_LICENSES, licenses));
        }

        if (CollectionUtils.isNotEmpty(resource.getVulnerabilities())) {
            Collection<VulnerabilityInfo> vulnerabilities = resource.getVulnerabilities();
            vulnerabilities.forEach(vulnerability -> {
                String vulnerabilityName = ": " + vulnerability.getName();
                appendSeparator(requestJson);
                requestJson.append(requestJsonPropertyBuilder(WSS_VULNERABILITY + vulnerabilityName, vulnerability.getName().contains("CVE") ? (CVE_URL + vulnerability.getName()) : vulnerability.getName()));
                // A property was just appended, so these commas need no check.
                requestJson.append(",");
                requestJson.append(requestJsonPropertyBuilder("WSS-Vulnerability-Severity" + vulnerabilityName, vulnerability.getSeverity()));
                requestJson.append(",");
                requestJson.append(requestJsonPropertyBuilder("WSS-Vulnerability-Score" + vulnerabilityName, Float.toString(vulnerability.getScore())));
            });
        }
        requestJson.append("}}");
        return requestJson;
    }

    // -------------------------------------------------------------------------------------------------------------

    // Adds a comma unless the props object is still empty
    private void appendSeparator(StringBuffer requestJson) {
        if (requestJson.charAt(requestJson.length() - 1) != '{') {
            requestJson.append(",");
        }
    }

    // -------------------------------------------------------------------------------------------------------------

    private String requestJsonPropertyBuilder(String key, String value) {
        return QUOTE + escape(key) + QUOTE + ":" + QUOTE + escape(value) + QUOTE;
    }

    // Drops backslashes and escapes quotes, so a value cannot end its JSON string early
    private String escape(String text) {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return String.valueOf(text).replace("\\", "").replace(QUOTE, "\\" + QUOTE);
    }

}
