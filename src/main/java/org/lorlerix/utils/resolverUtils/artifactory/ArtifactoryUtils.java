/*
 * Helpers for walking and querying Artifactory repositories through the JFrog client.
 * getArtifactoryFilesFromRepo recurses through a folder tree, fetching full info for each entry.
 * It collects the files whose names pass the include and exclude matchers into the caller's list.
 * The other methods list local and virtual repositories, test a repository's package type, and
 * resolve a virtual repository to its local members. encodePath is also used to build
 * property-update URLs.
 */
package org.lorlerix.utils.resolverUtils.artifactory;

import com.google.common.net.UrlEscapers;

import java.net.MalformedURLException;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.RepositoryHandle;
import org.jfrog.artifactory.client.model.File;
import org.jfrog.artifactory.client.model.Folder;
import org.jfrog.artifactory.client.model.Item;
import org.jfrog.artifactory.client.model.LightweightRepository;
import org.jfrog.artifactory.client.model.VirtualRepository;
import org.jfrog.artifactory.client.model.impl.RepositoryTypeImpl;
import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;

public class ArtifactoryUtils {

    private static final Logger logger = LoggerFactory.getLogger(ArtifactoryUtils.class);
    private static final String LOCAL = "local";

    //------------------------------------------------------------------

    public static void getArtifactoryFilesFromRepo(Artifactory artifactoryClient, Item item, List<File> artifactoryFiles, String path, String repositoryName, List<PathMatcher> includes, List<PathMatcher> excludes) {
        if (item.isFolder()) {
            if (item.getPath() == null) {
                path = childPath(path, item);
                String encodedPath = encodePath(path);
                if (encodedPath != null) {
                    Item tempItem = artifactoryClient.repository(repositoryName).folder(encodedPath).info();
                    if (((Folder) tempItem).getChildren() != null) {
                        getArtifactoryFilesFromRepo(artifactoryClient, tempItem, artifactoryFiles, path, repositoryName, includes, excludes);
                    }
                }
            } else {
                for (Item itemChild : ((Folder) item).getChildren()) {
                    getArtifactoryFilesFromRepo(artifactoryClient, itemChild, artifactoryFiles, path, repositoryName, includes, excludes);
                }
            }
        } else {
            String encodedPath = encodePath(childPath(path, item));
            if (encodedPath != null) {
                File file = artifactoryClient.repository(repositoryName).file(encodedPath).info();
                if (handleIncludesExcludes(file.getName(), includes, excludes)) {
                    artifactoryFiles.add(file);
                }
            }
        }
    }

    /**
     * Joins the parent path with the child URI, which starts with '/'. Root avoids a double slash:
     * "/" and "/lib" give "/lib", while "/lib" and "/a.jar" give "/lib/a.jar".
     */
    private static String childPath(String path, Item item) {
        return (path.equals("/")) ? path + item.getUri().substring(1) : path + item.getUri();
    }

    //------------------------------------------------------------------
    public static String encodePath(String path) {
        return UrlEscapers.urlFragmentEscaper().escape(path);
    }


    //------------------------------------------------------------------

    private static boolean handleIncludesExcludes(String fileName, List<PathMatcher> includes, List<PathMatcher> excludes) {
        for (PathMatcher includePattern : includes) {
            if (includePattern.matches(Paths.get(fileName)) && !isExcluded(fileName, excludes)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isExcluded(String fileName, List<PathMatcher> excludes) {
        for (PathMatcher excludePattern : excludes) {
            if (excludePattern.matches(Paths.get(fileName))) {
                return true;
            }
        }
        return false;
    }

    //------------------------------------------------------------------

    public static List<LightweightRepository> getAllRepositories(Artifactory artifactoryClient) {
        List<LightweightRepository> allRepos = new LinkedList<>();
        try {
            List<LightweightRepository> localRepoList = artifactoryClient.repositories().list(RepositoryTypeImpl.LOCAL);
            List<LightweightRepository> virtualRepoList = artifactoryClient.repositories().list(RepositoryTypeImpl.VIRTUAL);
            allRepos.addAll(localRepoList);
            allRepos.addAll(virtualRepoList);
            if (!allRepos.isEmpty()) {
                return allRepos;
            } else {
                logger.warn("Artifactory didn't return any repositories, It seems that artifactory doesn't have any repositories. If your artifactory have repositories then check that your credentials are valid and have permission to get repositories.");
                return new LinkedList<>();
            }
        } catch (Exception e) {
            logger.warn("Failed to get artifactory repositories list. {}", e.getMessage());
            logger.debug("Failed to get artifactory repositories list.", e);
            String format = "http://<url>:<port>/artifactory";
            try {
                if (artifactoryClient.getUri().contains("jfrog.io")) {
                    format = "https://<Server Name>.jfrog.io/<Server Name>";
                }
                logger.error("failed to list repositories: please verify that the url in config is in format: {}", format);
            } catch (MalformedURLException e1) {
                logger.debug("Artifactory getUri() failed {}", e1.getMessage());
                logger.debug("Artifactory getUri() failed ", e1);
            }
            return allRepos;
        }
    }

    //------------------------------------------------------------------

    public static boolean isDockerRepository(RepositoryHandle repository) {
        // Reads the repository's full settings, one server call, and compares the package type
        // text to "docker" exactly.
        return "docker".equals(repository.get().getRepositorySettings().getPackageType().toString());
    }

    //------------------------------------------------------------------

    public static Collection<RepositoryHandle> getVirtualRepositoryIncludedLocalRepositories(Artifactory artifactoryClient, LightweightRepository repo) {
        Collection<RepositoryHandle> includedLocalRepositories = new LinkedList<>();
        Collection<String> includedRepositories = ((VirtualRepository) artifactoryClient.repository(repo.getKey()).get()).getRepositories();
        for (String includedRepository : includedRepositories) {
            if (artifactoryClient.repository(includedRepository).get().getRclass().toString().equals(LOCAL)) {
                includedLocalRepositories.add(artifactoryClient.repository(includedRepository));
            }
        }
        return includedLocalRepositories;
    }

}
