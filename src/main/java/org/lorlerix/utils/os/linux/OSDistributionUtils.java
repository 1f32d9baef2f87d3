/*
 * Detects which Linux distribution a directory tree holds by looking for release files under it.
 * getOSDistribution first gathers every candidate path that any parser lists and keeps those that
 * exist beneath the directory. It then offers that same list to each parser in the fixed priority
 * order of osDistributionsParsers. The first parser to return a non-null OSDistribution decides
 * the result, and if none does, null is returned.
 */
package org.lorlerix.utils.os.linux;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.os.linux.distribution.file.parser.AlpineReleaseParser;
import org.lorlerix.utils.os.linux.distribution.file.parser.DebianVersionParser;
import org.lorlerix.utils.os.linux.distribution.file.parser.IOSDistributionParser;
import org.lorlerix.utils.os.linux.distribution.file.parser.LsbReleaseParser;
import org.lorlerix.utils.os.linux.distribution.file.parser.OsReleaseParser;
import org.lorlerix.utils.os.linux.distribution.file.parser.PhotonReleaseParser;
import org.lorlerix.utils.os.linux.distribution.file.parser.SingleLineReleaseFilesParser;

/**
 * Provides utility methods for OS distributions.
 *
 */

public class OSDistributionUtils {

    /* --- Static members --- */

    private static final Logger logger = LoggerFactory.getLogger(OSDistributionUtils.class);

    /*
      Parsers are tried in this order; the first one that returns a result wins.
     */
    private static final List<IOSDistributionParser> osDistributionsParsers = Arrays.asList(new IOSDistributionParser[]{
            new OsReleaseParser(),
            new SingleLineReleaseFilesParser(),
            new LsbReleaseParser(),
            new AlpineReleaseParser(),
            new DebianVersionParser(),
            new PhotonReleaseParser()});

    /* --- Public static methods --- */

    public static OSDistribution getOSDistribution(String directory) {
        logger.debug("Searching for OS distribution info in '{}'", directory);
        //Create all paths of files to look for
        List<String> allOSDistributionFilesDirs = getAllOSDistributionsFilesDirs();
        // Holds absolute paths; if two parsers list the same path it is added once per listing.
        List<String> found = new ArrayList<>();
        for (String fp : allOSDistributionFilesDirs) {
            // Each candidate path is resolved beneath directory, and a missing file is simply
            // skipped.
            File file = new File(directory, fp);
            if (file.exists()) {
                logger.debug("Found OS distribution file: {}", file.getAbsolutePath());
                found.add(file.getAbsolutePath());
            }
        }
        //Check each parser if it can parse
        //Created from all found OS distributions according to it's priority.
        for (IOSDistributionParser osDistributionParser : osDistributionsParsers) {
            // Every parser sees all found files, not only the ones it listed itself, and is still
            // called with an empty array when nothing was found.
            OSDistribution osd = osDistributionParser.searchAndParseOSDistributionFile(found.toArray(new String[0]));
            if (osd != null) {
                logger.debug(osd.toString());
                return osd;
            }
        }
        logger.debug("OS distribution wasn't found.");
        // Also the result when directory does not exist, since then no candidate file is found.
        return null;
    }

    /* --- Private methods --- */

    private static List<String> getAllOSDistributionsFilesDirs() {
        // Paths keep the parser order, then each parser's own list order.
        List<String> osDistributionsFilesDirs = new LinkedList<>();
        for (IOSDistributionParser osDistributionParser : osDistributionsParsers) {
            osDistributionsFilesDirs.addAll(osDistributionParser.getOSFilesPaths());
        }
        return osDistributionsFilesDirs;
    }
}
