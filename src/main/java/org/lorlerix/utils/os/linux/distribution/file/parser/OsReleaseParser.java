/*
 * Parses KEY=value lines of an os-release file found under etc or usr/lib. It reads the type from
 * ID, the version from VERSION_ID and, for Alpine only, a branch from PRETTY_NAME. Lines are
 * handled one by one, so when a key repeats, the last occurrence wins.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.OSDistributionType;

public class OsReleaseParser extends AbstractOSDistributionParser {

    private static final String ID = "ID";
    private static final String VERSION_ID = "VERSION_ID";
    private static final String PRETTY_NAME = "PRETTY_NAME";
    private static final String ALPINE_LINUX_PREFIX = "Alpine Linux";
    private static final String OS_RELEASE_FILE_NAME = "os-release";

    private static final Collection<String> OS_FILES_PATHS = Arrays.asList(Paths.get("etc", OS_RELEASE_FILE_NAME).toString(), Paths.get("usr", "lib", OS_RELEASE_FILE_NAME).toString());

    @Override
    public OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines) {
        OSDistribution osDistribution = new OSDistribution();
        for (String line : osDistributionLines) {
            line = line.trim();
            // A line is used only if it splits into exactly two parts, so empty values and values
            // containing = are skipped.
            String[] lineSplit = line.split("=");
            if (lineSplit.length == 2) {
                String key = lineSplit[0];
                String value = lineSplit[1];
                // Quotes are stripped but case is kept, so the ID value reaches the type lookup as
                // written, for example ubuntu from ID=ubuntu.
                value = value.trim().replaceAll("\"", "");
                switch (key) {
                    case ID:
                        osDistribution.setType(OSDistributionType.getOSDistributionTypeById(value));
                        break;
                    case VERSION_ID:
                        osDistribution.setVersionId(value);
                        break;
                    case PRETTY_NAME:
                        osDistribution.setBranch(getOSBranch(value));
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

    /**
     * Takes the last space-separated word of an Alpine pretty name, so Alpine Linux v3.12 gives
     * v3.12; any other name, and an empty or null one, gives null.
     */
    private static String getOSBranch(String prettyName) {
        if (StringUtils.isNotEmpty(prettyName) && prettyName.startsWith(ALPINE_LINUX_PREFIX)) {
            String[] prettyNameSplit = prettyName.split(" ");
            int prettyNameLength = prettyNameSplit.length;
            if (prettyNameLength > 0) {
                return prettyNameSplit[prettyNameLength - 1];
            }
        }
        return null;
    }
}
