/*
 * Turns pattern strings into PathMatchers from the default file system, turning ANT patterns into
 * "regex:" patterns through AntGlob. Patterns that fail to parse are logged and dropped, so the
 * returned set may be smaller than the input.
 */
package org.lorlerix.utils.files.patterns;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Utility class for Path Matcher
 */
public class PathMatcherUtils {
    private static final Logger logger = LoggerFactory.getLogger(PathMatcherUtils.class);
    private static final FileSystem FS = FileSystems.getDefault();

    public static Set<PathMatcher> toMatchers(String[] patterns, String patternTypes, boolean caseSensitive) {
        return toMatchers(Arrays.asList(patterns), patternTypes, caseSensitive);
    }

    public static Set<PathMatcher> toMatchers(Collection<String> patterns, String patternType, boolean caseSensitive) {
        Set<PathMatcher> matchers = new HashSet<>();
        for (String p : patterns) {
            // A pattern already starting with "regex:" is passed through as is, as is every
            // pattern of any other type, so its own syntax prefix must be present.
            if (patternType.equals("ANT") && !p.startsWith("regex:")) {
                p = convertAntToPattern(p, caseSensitive);
            }
            PathMatcher matcher = getPathMatcher(p);
            if (matcher != null) {
                matchers.add(matcher);
            }
        }
        return matchers;
    }

    public static String convertAntToPattern(String antString, boolean globCaseSensitive) {
        // The whole pattern is lowercased when not case sensitive, matching the lowercased paths
        // that the visitor compares.
        Glob glob = globCaseSensitive ? new AntGlob(antString) : new AntGlob(antString.toLowerCase());
        return "regex:" + glob.pattern();
    }

    public static PathMatcher getPathMatcher(String pattern) {
        try {
            return FS.getPathMatcher(pattern);
        } catch (Exception e) {
            logger.debug("include: {} failed to be converted to regex, pattern failed to be parsed and will not be searched", pattern);
            // Null tells toMatchers to skip this pattern.
            return null;
        }
    }
}
