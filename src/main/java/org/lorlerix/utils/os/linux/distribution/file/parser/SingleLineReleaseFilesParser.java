/*
 * Recognises one-line release files from several distributions. The lower-cased start of the line
 * picks the type from a fixed prefix table, and a regex pulls out the version after the word
 * release. A result is filled only when the file has exactly one line and both the type and the
 * version are found; otherwise the OSDistribution stays empty.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.OSDistributionType;

/**
 * parser for this files:
 * /etc/oracle-release
 * /etc/redhat-release
 * /etc/centos-release
 * /etc/photon-release
 * /etc/system-release
 * /etc/fedora-release
 * /usr/lib/fedora-release
 */

public class SingleLineReleaseFilesParser extends AbstractOSDistributionParser {

    private static final Collection<String> OS_FILES_PATHS = Arrays.asList(
            Paths.get("etc", "oracle-release").toString(),
            Paths.get("etc", "redhat-release").toString(),
            Paths.get("etc", "centos-release").toString(),
            Paths.get("etc", "photon-release").toString(),
            Paths.get("etc", "system-release").toString(),
            Paths.get("etc", "fedora-release").toString(),
            Paths.get("usr", "lib", "fedora-release").toString());

    /**
     * The greedy .* anchors on the last lowercase release followed by whitespace, matched
     * case-sensitively on the raw line: Example Linux release 7.9 (Core) gives 7.9.
     */
    private static final String VERSION_REGEX = ".*release\\s([\\w.]+)\\b";
    /**
     * No key is a prefix of another, so at most one entry can match and HashMap iteration order
     * does not change the result. No key maps to PHOTON, so photon-release lines stay empty here.
     */
    private static Map<String, OSDistributionType> osDistributionByPrefix;

    static {
        osDistributionByPrefix = new HashMap<>();
        osDistributionByPrefix.put("centos", OSDistributionType.CENTOS);
        osDistributionByPrefix.put("red hat", OSDistributionType.REDHAT);
        osDistributionByPrefix.put("fedora", OSDistributionType.FEDORA);
        osDistributionByPrefix.put("oracle", OSDistributionType.ORACLE);
        osDistributionByPrefix.put("amazon", OSDistributionType.AMAZON);
    }

    @Override
    public OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines) {
        OSDistribution osDistribution = new OSDistribution();
        // Files with zero or several lines are not parsed and return an empty OSDistribution.
        if (osDistributionLines.size() == 1) {
            String releaseLine = osDistributionLines.get(0);
            OSDistributionType osDistributionType = getOSDistributionTypeByPrefix(releaseLine);
            String version = getVersionFromReleaseFileLine(releaseLine);
            if (osDistributionType != null && version != null) {
                osDistribution.setType(osDistributionType).setVersionId(version);
            }
        }

        return osDistribution;
    }

    @Override
    public Collection<String> getOSFilesPaths() {
        return OS_FILES_PATHS;
    }

    private static OSDistributionType getOSDistributionTypeByPrefix(String releaseLine) {
        if (releaseLine != null) {
            // Lower-casing lets a line beginning Red Hat or RED HAT match the red hat key; only
            // the start of the line is compared.
            releaseLine = releaseLine.toLowerCase();

            for (String osDistributionPrefix : osDistributionByPrefix.keySet()) {
                if (releaseLine.startsWith(osDistributionPrefix)) {
                    return osDistributionByPrefix.get(osDistributionPrefix);
                }
            }
        }

        return null;
    }

    private static String getVersionFromReleaseFileLine(String releaseLine) {
        Pattern regexPattern = Pattern.compile(VERSION_REGEX);
        Matcher matcher = regexPattern.matcher(releaseLine);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return null;
    }
}
