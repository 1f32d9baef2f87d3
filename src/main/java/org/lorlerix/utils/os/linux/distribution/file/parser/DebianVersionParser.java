/*
 * Turns the first line of a Debian version file into a Debian-typed OSDistribution whose version
 * is that line as read.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.OSDistributionType;

/**
 * parser for /etc/debian_version
 */

public class DebianVersionParser extends AbstractOSDistributionParser {
    private static final Collection<String> OS_FILES_PATHS = Collections.singletonList(Paths.get("etc", "debian_version").toString());

    @Override
    public Collection<String> getOSFilesPaths() {
        return OS_FILES_PATHS;
    }

    @Override
    public OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines) {
        // Assumes a non-empty list, which the base class search guarantees; the line is stored
        // untrimmed and any further lines are ignored.
        String version = osDistributionLines.get(0);
        OSDistribution osDistribution = new OSDistribution();
        osDistribution.setType(OSDistributionType.DEBIAN).setVersionId(version);
        return osDistribution;
    }
}
