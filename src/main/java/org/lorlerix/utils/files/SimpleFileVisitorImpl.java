/*
 * Walks a directory tree and collects paths that match the include matchers and are not excluded.
 * Each visited path is matched relative to baseDir, lowercased first when matching is not case
 * sensitive. The paths it records are relative to scanDir instead. An excluded directory stops
 * descent into its whole subtree. Matching directories are recorded only in project-per-folder or
 * global-packages mode, and files only when not in project-per-folder mode. Results build up in
 * one set that callers read through getFilesFound after the walk ends.
 */
package org.lorlerix.utils.files;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;

public class SimpleFileVisitorImpl extends SimpleFileVisitor<Path> {
    
    private final Logger logger = LoggerFactory.getLogger(SimpleFileVisitorImpl.class);
    
    private final  Path baseDir;
    private final  Path scanDir;
    private final Set<PathMatcher> includeMatchers;
    private final Set<PathMatcher> excludeMatchers;
    /**
     * A set, so a path reached through several matchers is stored once.
     */
    private final Set<String> filesFound;
    private final boolean isProjectPerFolder;
    private final boolean caseSensitive;
    private final boolean globalPackagesResolverEnabled;
    
    public SimpleFileVisitorImpl(String baseDir, String scanDir, Set<PathMatcher> includeMatchers, Set<PathMatcher> excludeMatchers,
                                 boolean isProjectPerFolder, boolean caseSensitive, boolean globalPackagesResolverEnabled) {
        this.baseDir = Paths.get(baseDir);
        this.scanDir = Paths.get(scanDir);
        this.includeMatchers = includeMatchers;
        this.excludeMatchers = excludeMatchers;
        this.isProjectPerFolder = isProjectPerFolder;
        this.caseSensitive = caseSensitive;
        this.globalPackagesResolverEnabled = globalPackagesResolverEnabled;
        filesFound = new HashSet<>();
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        // Lowercasing lets paths match patterns that were lowercased when the matchers were built
        // without case sensitivity.
        String pathToCompare = baseDir.relativize(dir).toString();
        Path compareFilePath = caseSensitive ? Paths.get(pathToCompare) : Paths.get(pathToCompare.toLowerCase());
        if (FilesUtils.checkIfExcluded(compareFilePath, excludeMatchers)) {
            return FileVisitResult.SKIP_SUBTREE;
        } else {
            if (isProjectPerFolder || globalPackagesResolverEnabled) {
                // Unlike visitFile there is no break here, so several matching matchers add the
                // same path; the set collapses the duplicates.
                for (PathMatcher matcher : includeMatchers) {
                    if (matcher.matches(compareFilePath)) {
                        String pathToAdd = scanDir.relativize(dir).toString();
                        filesFound.add(pathToAdd);
                        logger.debug("Folder added : {}", dir.toFile().getAbsolutePath());
                    } 
                }
            }
            return FileVisitResult.CONTINUE;
        }
    }

    @Override
    public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) {
        // In project-per-folder mode only directories are collected, so files are passed over.
        if (isProjectPerFolder) {
            return  FileVisitResult.CONTINUE;
        }
        try {
            if (filePath.getFileName() != null) {
                String pathToCompare = baseDir.relativize(filePath).toFile().getPath();
                Path compareFilePath = caseSensitive ? Paths.get(pathToCompare) : Paths.get(pathToCompare.toLowerCase());
                for (PathMatcher matcher : includeMatchers) {
                    if (matcher.matches(compareFilePath)) {
                        // Exclusion is checked only once an include matcher matches, and the break
                        // ends the loop on the first match whether or not the file was excluded.
                        if (!FilesUtils.checkIfExcluded(compareFilePath, excludeMatchers)) {
                            String pathToAdd = scanDir.relativize(filePath).toFile().getPath();
                            logger.debug("Dependency file found location: {}", filePath.toFile().getAbsolutePath());
                            filesFound.add(pathToAdd);
                        }
                        break;
                    }
                }
            }
        } catch (Exception exc) {
            // This exclusion check uses the raw path, not the baseDir-relative one the matching
            // above used.
            if (!FilesUtils.checkIfExcluded(filePath, excludeMatchers)) {
                logger.warn("file could not be visited {}, reason: {}", filePath.toFile().getAbsolutePath(), exc.getMessage());
            }
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
        // Returning CONTINUE keeps the walk going past unreadable entries, which are logged at
        // debug level only.
        if (!FilesUtils.checkIfExcluded(file, excludeMatchers)) {
            logger.debug("file could not be visited {}, reason: {}", file.toFile().getAbsolutePath(), exc.getMessage());
        }
        return FileVisitResult.CONTINUE;
    }

    /**
     * Returns the field itself, so the caller sees and can change the same set the visitor fills.
     */
    public Set<String> getFilesFound() {
        return filesFound;
    }
}
