/*
 * Holds the type, version and branch found for a Linux distribution, with fluent setters that
 * return this so a parser can chain them. Only type decides validity; toString tolerates any null
 * field, while simpleName needs a non-null type.
 */
package org.lorlerix.utils.os.linux;

import java.text.MessageFormat;

/**
 * Contains OS distribution info.
 * All properties can be null.
 * A valid object must have type which isn't null.
 *
 */

public class OSDistribution {

    /* --- Members --- */

    private OSDistributionType type;
    private String versionId;
    private String branch;

    /* --- Public getters / setters --- */

    public String getVersionId() {
        return versionId;
    }

    public OSDistribution setVersionId(String versionId) {
        this.versionId = versionId;
        return this;
    }

    public String getBranch() {
        return branch;
    }

    public OSDistribution setBranch(String branch) {
        this.branch = branch;
        return this;
    }

    public OSDistributionType getType() {
        return type;
    }

    public OSDistribution setType(OSDistributionType type) {
        this.type = type;
        return this;
    }

    /* --- Public methods --- */

    public boolean isValid() {
        return type != null;
    }

    /* --- Override methods --- */

    @Override
    public String toString() {
        // Null fields print as empty quotes, e.g. type ALPINE with version 3.12 and no branch
        // gives OS distribution info: Name: 'alpine', Version: '3.12', Branch: ''.
        StringBuilder builder = new StringBuilder();
        builder.append("OS distribution info: ");
        builder.append("Name: '");
        if (getType() != null) {
            builder.append(getType().getId());
        }
        builder.append("', ");
        builder.append("Version: '");
        if (versionId != null) {
            builder.append(versionId);
        }
        builder.append("', ");
        builder.append("Branch: '");
        if (branch != null) {
            builder.append(branch);
        }
        builder.append("'");
        return builder.toString();
    }

    public String simpleName() {
        // Gives id:version, e.g. alpine:3.12; a null versionId prints as null, and a null type
        // throws NullPointerException, so call it only when isValid is true.
        return MessageFormat.format("{0}:{1}", this.type.getId(), versionId);

    }
}
