/*
 * Checks that the TOML data format's PackageVersion reports its full name and that version()
 * returns the same shared instance.
 */
package com.fasterxml.jackson.dataformat.toml;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PackageVersionTest {

    @Test
    void reportsTheModulesVersion() {
        assertEquals("com.fasterxml.jackson.dataformat/jackson-dataformat-toml/2.14.2", PackageVersion.VERSION.toFullString());
        assertSame(PackageVersion.VERSION, new PackageVersion().version());
    }
}
