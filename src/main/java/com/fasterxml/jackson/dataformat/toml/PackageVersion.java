/*
 * Exposes a fixed artifact version as a static constant, parsed once from group, artifact and
 * version strings, which version() returns unchanged.
 */
package com.fasterxml.jackson.dataformat.toml;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.Versioned;
import com.fasterxml.jackson.core.util.VersionUtil;

public final class PackageVersion implements Versioned {
    public final static Version VERSION = VersionUtil.parseVersion(
        "2.14.2", "com.fasterxml.jackson.dataformat", "jackson-dataformat-toml");

    @Override
    public Version version() {
        return VERSION;
    }
}
