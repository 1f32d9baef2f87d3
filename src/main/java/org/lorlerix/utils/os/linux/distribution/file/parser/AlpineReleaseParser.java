/*
 * Reads the first line of an Alpine release file as the version and derives a branch from it.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.OSDistributionType;

/**
 * parser for /etc/alpine-release
 */

public class AlpineReleaseParser extends AbstractOSDistributionParser {

    private static final Collection<String> OS_FILES_PATHS = Collections.singletonList(Paths.get("etc", "alpine-release").toString());
    /**
     * Captures the leading major.minor digits: for 3.12.0 the group is 3.12.
     */
    private static final String REGEX_VERSION = "^((?:\\d+)\\.(?:\\d+))";

    @Override
    public OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines) {
        OSDistribution osDistribution = new OSDistribution();

        // An empty list yields an OSDistribution with no fields set.
        if (CollectionUtils.isNotEmpty(osDistributionLines)) {
            // Only the first line counts, and surrounding whitespace is dropped before it is
            // stored as the version.
            String versionIdLine = osDistributionLines.get(0).trim();
            osDistribution.setType(OSDistributionType.ALPINE).setVersionId(versionIdLine);

            String branch = getBranchByVersionId(versionIdLine);
            osDistribution.setBranch(branch);
        }

        return osDistribution;
    }

    @Override
    public Collection<String> getOSFilesPaths() {
        return OS_FILES_PATHS;
    }

    /**
     * A version marked _alpha maps to edge, e.g. 3.13.0_alpha1. Otherwise 3.12.0 becomes v3.12,
     * and a line that does not start with two dot-separated numbers gives null.
     */
    private String getBranchByVersionId(String versionIdLine) {
        if (versionIdLine.contains("_alpha")) {
            return "edge";
        } else {
            Pattern p = Pattern.compile(REGEX_VERSION);
            Matcher m = p.matcher(versionIdLine);
            if (m.find()) {
                return "v" + m.group(1);
            }
        }
        return null;
    }
}
