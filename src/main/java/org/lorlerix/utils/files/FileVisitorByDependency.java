/*
 * Visitor for a file-tree walk that sorts matching paths under the dependency names whose patterns
 * they satisfy. Each visited path is made relative to baseDir, then tested against each
 * dependency's include matchers and, on a hit, that dependency's exclude matchers; survivors are
 * stored as absolute paths. Directories are recorded only when the global packages resolver is
 * enabled; otherwise they are just pruned by globalExcludes. The collected map is read with
 * getDependencyNamePerFolderMap after the walk ends.
 */
package org.lorlerix.utils.files;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;

public class FileVisitorByDependency extends SimpleFileVisitor<Path> {
    private final Logger logger = LoggerFactory.getLogger(FileVisitorByDependency.class);
    private final Path mainPath;
    private final Map<String, Set<PathMatcher>> dependencyIncludePatterns;
    private final Map<String, Set<PathMatcher>> dependencyExcludePatterns;
    /**
     * Dependency name to the set of absolute paths found for it; the set drops repeat visits of
     * the same path.
     */
    private final Map<String, Set<String>> dependencyNamePerFolderMap;

    private final boolean globalPackagesResolverEnabled;
    private final Set<PathMatcher> globalExcludes;

    public FileVisitorByDependency(String baseDir, Map<String, Set<PathMatcher>> dependencyIncludePatterns, Map<String, Set<PathMatcher>> dependencyExcludePatterns, boolean globalPackagesResolverEnabled, Set<PathMatcher> globalExcludes) {
        this.mainPath = Paths.get(baseDir);
        this.dependencyIncludePatterns = dependencyIncludePatterns;
        this.dependencyExcludePatterns = dependencyExcludePatterns;
        this.dependencyNamePerFolderMap = new HashMap<>();

        this.globalPackagesResolverEnabled = globalPackagesResolverEnabled;
        this.globalExcludes = globalExcludes;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) {
        // When enabled, directories are matched like files and the walk always descends into them,
        // because checkFileOrFolder returns CONTINUE; when disabled, they are never recorded and
        // only globalExcludes can skip a subtree.
        if (this.globalPackagesResolverEnabled) {
            return checkFileOrFolder(dir);
        } else {
            // E.g. base /proj and dir /proj/node_modules/x give node_modules/x, the form the
            // matchers are tested against.
            Path pathToCheck = mainPath.relativize(dir);
            if (FilesUtils.checkIfExcluded(pathToCheck, globalExcludes)) {
                return FileVisitResult.SKIP_SUBTREE;
            } else {
                return FileVisitResult.CONTINUE;
            }
        }
    }

    @Override
    public FileVisitResult visitFile(final Path filePath, final BasicFileAttributes attrs) {
        return checkFileOrFolder(filePath);
    }

    private FileVisitResult checkFileOrFolder(Path filePath) {
        // A root path such as "/" has no file name and is passed over without matching.
        if (filePath.getFileName() == null) {
            return FileVisitResult.CONTINUE;
        }
        try {
            final Path compareFilePath = mainPath.relativize(filePath);
            // Each dependency is checked on its own, so one file can be recorded under several
            // dependency names.
            dependencyIncludePatterns.forEach((dependencyName, listOfBomPatterns) -> {
                for (PathMatcher matcher : listOfBomPatterns) {
                    if (matcher.matches(compareFilePath)) {
                        // A path that hits an include pattern but also an exclude pattern of the
                        // same dependency is left out for that dependency only.
                        if (!FilesUtils.checkIfExcluded(compareFilePath, dependencyExcludePatterns.get(dependencyName))) {
                            String absolutePath = filePath.toFile().getAbsolutePath();
                            this.logger.debug("FilesFrom: {}, Dependency file found location: {}", dependencyName, absolutePath);
                            dependencyNamePerFolderMap.putIfAbsent(dependencyName, new HashSet<>());
                            dependencyNamePerFolderMap.get(dependencyName).add(absolutePath);
                        }
                        // only the first matching include pattern counts per dependency
                        break;
                    }
                }
            });
        } catch (Exception exc) {
            // Any error while matching is logged and the walk goes on; paths already recorded for
            // earlier dependencies stay.
            this.logger.warn("file could not be visited {}, reason: {}", filePath.toFile().getAbsolutePath(), exc.getMessage());
        }
        // Files and folders never end or prune the walk from here.
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
        // Exclude patterns of every dependency are merged, so a failure is logged only for paths
        // excluded by none of them; the walk continues either way.
        Set<PathMatcher> pathMatchers = new HashSet<>();
        dependencyExcludePatterns.values().forEach(pathMatchers::addAll);
        if (!FilesUtils.checkIfExcluded(mainPath.relativize(file), pathMatchers)) {
            this.logger.debug("file could not be visited {}, reason: {}", file.toFile().getAbsolutePath(), exc.getMessage());
        }
        return FileVisitResult.CONTINUE;
    }

    /**
     * Returns the live map, not a copy; it is complete only after the walk finishes.
     */
    public Map<String, Set<String>> getDependencyNamePerFolderMap() {
        return this.dependencyNamePerFolderMap;
    }
}
