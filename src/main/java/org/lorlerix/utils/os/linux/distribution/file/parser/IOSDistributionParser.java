/*
 * Contract for a parser that names the release files it handles, selects them from candidate paths
 * and parses their lines.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.util.Collection;
import java.util.List;

import org.lorlerix.utils.os.linux.OSDistribution;

public interface IOSDistributionParser {
    Collection<String> getOSFilesPaths();

    OSDistribution searchAndParseOSDistributionFile(String[] allOsDistributionFiles);

    OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines);
}
