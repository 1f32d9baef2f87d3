/*
 * Parses KEY=value lines of an lsb-release file into an OSDistribution, taking the type from
 * DISTRIB_ID and the version from DISTRIB_RELEASE.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.OSDistributionType;

/**
 * parser for /etc/lsb-release
 */

public class LsbReleaseParser extends AbstractOSDistributionParser {

    private static final String DISTRIB_ID = "DISTRIB_ID";
    private static final String DISTRIB_RELEASE = "DISTRIB_RELEASE";
    private static final String DISTRIB_CODENAME = "DISTRIB_CODENAME";

    private static final Collection<String> OS_FILES_PATHS = Collections.singletonList(Paths.get("etc", "lsb-release").toString());

    @Override
    public OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines) {
        OSDistribution osDistribution = new OSDistribution();
        for (String line : osDistributionLines) {
            line = line.trim();
            // Only lines that split into exactly two parts are used. KEY= with an empty value, or
            // a value holding another =, is skipped, and keys must match exactly, so spaces before
            // = prevent a match.
            String[] lineSplit = line.split("=");
            if (lineSplit.length == 2) {
                String key = lineSplit[0];
                String value = lineSplit[1];
                // Quotes are removed and the value is lower-cased, so DISTRIB_ID="Ubuntu" is
                // looked up as ubuntu.
                value = value.trim().replaceAll("\"", "").toLowerCase();
                switch (key) {
                    case DISTRIB_ID:
                        osDistribution.setType(OSDistributionType.getOSDistributionTypeById(value));
                        break;
                    case DISTRIB_RELEASE:
                        osDistribution.setVersionId(value);
                        break;
                    case DISTRIB_CODENAME:
                        // The codename is only a fallback for the type: it applies when no type is
                        // set yet, and a DISTRIB_ID line after it overwrites it.
                        if (osDistribution.getType() == null) {
                            osDistribution.setType(OSDistributionType.getOSDistributionTypeById(value));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return osDistribution;
    }

    @Override
    public Collection<String> getOSFilesPaths() {
        return OS_FILES_PATHS;
    }

}
