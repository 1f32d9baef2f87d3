import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;

import ch.qos.logback.classic.Level;
import org.lorlerix.utils.files.SimpleFileVisitorImpl;
import org.lorlerix.utils.files.patterns.PathMatcherUtils;
import org.lorlerix.utils.os.linux.OSDistributionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OS distribution of a folder (its etc/os-release and the like) and the files an ANT pattern
 * collects under it, folders matching the optional third argument left out.
 */
public class LibraryExample {
    public static void main(String[] args) throws Exception {
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        String folder = args[0];
        System.out.println("OS distribution: " + OSDistributionUtils.getOSDistribution(folder));
        // Without a third argument nothing is excluded.
        String[] excludes = args.length > 2 ? new String[]{args[2]} : new String[0];
        SimpleFileVisitorImpl visitor = new SimpleFileVisitorImpl(folder, folder,
                PathMatcherUtils.toMatchers(new String[]{args[1]}, "ANT", false),
                PathMatcherUtils.toMatchers(excludes, "ANT", false), false, false, false);
        Files.walkFileTree(Paths.get(folder), visitor);
        // The TreeSet sorts the paths and drops duplicates, so the output order is the same from
        // run to run.
        new TreeSet<>(visitor.getFilesFound()).forEach(file -> System.out.println("Collected: " + file));
    }
}
