/*
 * Checks file collection over one temporary tree with ANT include and exclude patterns.
 * SimpleFileVisitorImpl returns paths relative to the root. FileVisitorByDependency groups
 * absolute paths under dependency names, with excludes for each name and global excludes. The
 * tests also check how PathMatcherUtils turns ANT patterns into regular expressions, including
 * case handling, literal special characters and invalid regexes.
 */
package org.lorlerix.utils.files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.utils.files.patterns.PathMatcherUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

class FileCollectionTest {

    /**
     * The directory is static and filled once by makeTree, so every test walks the same tree and
     * none may change it.
     */
    @TempDir
    static Path root;

    @BeforeAll
    static void makeTree() throws IOException {
        // The tree holds case variants (B.JAR, Build), files inside node_modules, a nested pom.xml
        // and a name with a space and parentheses. These let the checks separate case rules,
        // pruning and escaping.
        for (String file : new String[]{"pom.xml", "package.json", "lib/a.jar", "lib/B.JAR", "sub/pom.xml", "sub/Build/out.jar",
                "build/out.jar", "node_modules/x/n.jar", "node_modules/x/package.json", "Docs/we ird(1).txt"}) {
            Files.createDirectories(root.resolve(file).getParent());
            Files.createFile(root.resolve(file));
        }
    }

    private static Set<String> collect(String[] includes, String[] excludes, boolean projectPerFolder, boolean caseSensitive) throws IOException {
        // The root is passed for both path arguments, and the same case flag drives both pattern
        // conversion and the visitor.
        SimpleFileVisitorImpl visitor = new SimpleFileVisitorImpl(root.toString(), root.toString(),
                PathMatcherUtils.toMatchers(includes, "ANT", caseSensitive), PathMatcherUtils.toMatchers(excludes, "ANT", caseSensitive),
                projectPerFolder, caseSensitive, false);
        Files.walkFileTree(root, visitor);
        // A TreeSet makes the comparison independent of walk order.
        return new TreeSet<>(visitor.getFilesFound());
    }

    private static Set<PathMatcher> ant(String... patterns) {
        return PathMatcherUtils.toMatchers(patterns, "ANT", true);
    }

    @Test
    void collectsTheFilesThatPatternsSelect() throws IOException {
        // Case-insensitive matching lets "*.jar" pick up lib/B.JAR, and everything under
        // node_modules is dropped.
        assertEquals(Set.of("build/out.jar", "lib/B.JAR", "lib/a.jar", "sub/Build/out.jar"),
                collect(new String[]{"**/*.jar"}, new String[]{"**/node_modules/**"}, false, false));

        FileVisitorByDependency visitor = new FileVisitorByDependency(root.toString(),
                Map.of("maven", ant("**/pom.xml"), "npm", ant("**/package.json"), "jars", ant("**/*.jar")),
                Map.of("jars", ant("build/**")), false, ant("**/node_modules/**"));
        Files.walkFileTree(root, visitor);
        // Copying into sorted collections makes the map comparable regardless of the visitor's
        // ordering.
        Map<String, Set<String>> found = new TreeMap<>(visitor.getDependencyNamePerFolderMap());
        found.replaceAll((name, paths) -> new TreeSet<>(paths));
        assertEquals(Map.of("maven", Set.of(root.resolve("pom.xml").toString(), root.resolve("sub/pom.xml").toString()),
                "npm", Set.of(root.resolve("package.json").toString()),
                "jars", Set.of(root.resolve("lib/a.jar").toString(), root.resolve("sub/Build/out.jar").toString())), found);
    }

    @Test
    void antPatternsBecomeRegularExpressions() {
        String[][] cases = {
                {"**/pom.xml", "pom.xml", "a/b/pom.xml"}, {"**/pom.xml", "!apom.xml", "!a/pom.xmlx"},
                {"*.xml", "pom.xml", "!a/pom.xml"}, {"lib/?.jar", "lib/a.jar", "!lib/ab.jar"},
                {"src/**/*.java", "src/A.java", "src/a/b/C.java", "!src/A.javax"}, {"**/node_modules/**", "a/node_modules/x/y", "!a/node_modules"},
                {"Docs/we ird(1).txt", "Docs/we ird(1).txt", "!Docs/weXird(1).txt"}, {"a+b/[x]", "a+b/[x]", "!aab/x"}};
        for (String[] c : cases) {
            PathMatcher matcher = PathMatcherUtils.getPathMatcher(PathMatcherUtils.convertAntToPattern(c[0], true));
            for (int i = 1; i < c.length; i++) {
                boolean expected = !c[i].startsWith("!");
                // The "!" marker is removed before the path is matched.
                assertEquals(expected, matcher.matches(Paths.get(expected ? c[i] : c[i].substring(1))), c[0] + " on " + c[i]);
            }
        }
        // With case-insensitive conversion the upper-case pattern matches a lower-case path.
        assertTrue(PathMatcherUtils.getPathMatcher(PathMatcherUtils.convertAntToPattern("LIB/*.JAR", false)).matches(Paths.get("lib/b.jar")));
        // An invalid regex produces a null matcher instead of an exception.
        assertNull(PathMatcherUtils.getPathMatcher("regex:(unclosed"));
    }

    @Test
    void excludedFoldersArePrunedAndCaseAndRegexRulesHold() throws IOException {
        // an exclude prunes the folder's whole subtree, whatever the includes say
        assertEquals(Set.of(), collect(new String[]{"**/n.jar"}, new String[]{"node_modules"}, false, true));
        // sub/Build/out.jar stays, so the bare exclude "build" removes only the top-level build
        // folder here.
        assertEquals(Set.of("lib/a.jar", "sub/Build/out.jar"), collect(new String[]{"**/*.jar"}, new String[]{"build", "node_modules"}, false, true));
        // "regex:" entries pass through; case-insensitive matching lowercases the paths
        assertEquals(Set.of("Docs/we ird(1).txt"), collect(new String[]{"regex:.*\\.txt"}, new String[]{}, false, true));
        // The only change from the line before is the case flag: once paths are lowercased,
        // "regex:docs" matches the Docs folder and prunes it.
        assertEquals(Set.of(), collect(new String[]{"regex:.*\\.txt"}, new String[]{"regex:docs"}, false, false));
        // project-per-folder collects folders only
        assertEquals(Set.of("build", "sub/Build"), collect(new String[]{"**/build"}, new String[]{}, true, false));
        // with the global packages resolver, folders are entries and global excludes prune nothing
        FileVisitorByDependency visitor = new FileVisitorByDependency(root.toString(), Map.of("modules", ant("**/node_modules/*")),
                Map.of(), true, ant("**/node_modules/**"));
        Files.walkFileTree(root, visitor);
        assertEquals(Set.of(root.resolve("node_modules/x").toString()), visitor.getDependencyNamePerFolderMap().get("modules"));
    }
}
