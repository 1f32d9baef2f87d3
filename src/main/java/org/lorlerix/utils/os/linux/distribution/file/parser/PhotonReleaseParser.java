/*
 * Extracts the version from the first line of a Photon release file and marks the result as Photon
 * only when a version is found.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.OSDistributionType;

/**
 * parser for /etc/photon-release
 */

public class PhotonReleaseParser extends AbstractOSDistributionParser {

    private static final Collection<String> OS_FILES_PATHS = Collections.singletonList(Paths.get("etc", "photon-release").toString());
    private static final OSDistributionType osDistributionType = OSDistributionType.PHOTON;
    /**
     * The brackets form a character class, so the version must follow whitespace right after one
     * of O, S, |, L, i, n, u or x. The greedy .* makes the last such spot win; for Photon OS 3.0
     * the group is 3.0.
     */
    private static final String VERSION_REGEX = ".*[OS|Linux]\\s([\\w.]+)\\b";

    @Override
    public Collection<String> getOSFilesPaths() {
        return OS_FILES_PATHS;
    }

    @Override
    public OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines) {
        OSDistribution osDistribution = new OSDistribution();
        // Only the first line is examined; a line without a match leaves the result empty.
        String releaseLine = osDistributionLines.get(0);
        Pattern regexPattern = Pattern.compile(VERSION_REGEX);
        Matcher matcher = regexPattern.matcher(releaseLine);
        if (matcher.find()) {
            String version = matcher.group(1);
            osDistribution.setType(osDistributionType).setVersionId(version);
        }
        return osDistribution;
    }
}
