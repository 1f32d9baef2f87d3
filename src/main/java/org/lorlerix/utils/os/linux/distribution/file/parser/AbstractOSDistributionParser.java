/*
 * Finds the first candidate file that belongs to a concrete parser and turns its lines into a
 * valid OSDistribution. searchAndParseOSDistributionFile keeps only the given paths that contain
 * one of the subclass's getOSFilesPaths entries. It then reads each regular file in input order
 * and hands its lines to the subclass's parseAndGetOSDistribution. It stops at the first result
 * that is non-null and valid. Any exception during this walk ends the search with null, so later
 * candidates are not tried.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.os.linux.OSDistribution;

public abstract class AbstractOSDistributionParser implements IOSDistributionParser {
    private final Logger logger = LoggerFactory.getLogger(AbstractOSDistributionParser.class);

    @Override
    public OSDistribution searchAndParseOSDistributionFile(String[] allOsDistributionFiles) {
        try {
            // Matching is by substring, so a found path such as /etc/os-release is kept because it
            // contains etc/os-release.
            Collection<String> parserOSDistributionFilesPaths = filterOsDistributionFilesPaths(allOsDistributionFiles);
            if (CollectionUtils.isNotEmpty(parserOSDistributionFilesPaths)) {
                for (String osDistFileDir : parserOSDistributionFilesPaths) {
                    File osDistFile = new File(osDistFileDir);
                    // Directories and other non-files are skipped, and so are empty files, so a
                    // subclass called from here receives at least one line.
                    if (osDistFile.isFile()) {
                        List<String> osDistributionLines = Files.readAllLines(osDistFile.toPath());
                        if (CollectionUtils.isNotEmpty(osDistributionLines)) {
                            OSDistribution osDistribution = parseAndGetOSDistribution(osDistributionLines);
                            if (osDistribution != null && osDistribution.isValid()) {
                                logger.debug("OS distribution info found in '{}'.", osDistFileDir);
                                return osDistribution;
                            }
                        }
                    }
                }
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            logger.warn("Failed to get and parse os distribution file.");
            logger.debug("Failed to get and parse os distribution file. Error: ", e);
            return null;
        }
    }

    private Collection<String> filterOsDistributionFilesPaths(String[] allFoundOsDistributionFilesPaths) {
        List<String> osDistributionFilesPaths = new LinkedList<>();
        Collection<String> parserOSFilesPaths = getOSFilesPaths();

        for (String foundOSDistributionFilePath : allFoundOsDistributionFilesPaths) {
            for (String parserOsFilePath : parserOSFilesPaths) {
                // A path is added once for each parser entry it contains, so the result can hold
                // duplicates; the order follows the input array.
                if (foundOSDistributionFilePath.contains(parserOsFilePath)) {
                    osDistributionFilesPaths.add(foundOSDistributionFilePath);
                }
            }
        }

        return osDistributionFilesPaths;
    }

}
