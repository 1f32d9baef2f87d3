/*
 * Checks OSDistributionUtils.getOSDistribution on folder trees that hold Linux release files. It
 * covers os-release, lsb-release and the single-line release files of several distributions. It
 * also checks the order in which these sources are tried and that a source yielding no known type
 * falls through to the next.
 */
package org.lorlerix.utils.os.linux;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class OSDistributionUtilsTest {

    /**
     * The helper writes pairs of a path relative to root and its content, then reports "simpleName
     * branch" or null. The arguments must come in pairs.
     */
    private static String detect(Path root, String... fileAndContent) throws IOException {
        for (int i = 0; i < fileAndContent.length; i += 2) {
            Path file = root.resolve(fileAndContent[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, fileAndContent[i + 1]);
        }
        OSDistribution distribution = OSDistributionUtils.getOSDistribution(root.toString());
        // A null branch is printed as the word "null".
        return distribution == null ? null : distribution.simpleName() + " " + distribution.getBranch();
    }

    @Test
    void readsTheDistributionOfAFolder(@TempDir Path root) throws IOException {
        // The quotes around VERSION_ID are removed and the lower-case ID supplies the name.
        assertEquals("ubuntu:22.04 null", detect(root, "etc/os-release",
                "NAME=\"Ubuntu\"\nID=ubuntu\nID_LIKE=debian\nVERSION_ID=\"22.04\"\nPRETTY_NAME=\"Ubuntu 22.04.3 LTS\"\n"));
    }

    @Test
    void eachKindOfReleaseFileIsParsed(@TempDir Path root) throws IOException {
        // For Alpine the branch "v3.18" comes from PRETTY_NAME, not from VERSION_ID.
        assertEquals("alpine:3.18.4 v3.18", detect(root.resolve("a"), "etc/os-release", "ID=alpine\nVERSION_ID=3.18.4\nPRETTY_NAME=\"Alpine Linux v3.18\"\n"));
        // os-release is also read from usr/lib when etc has none.
        assertEquals("fedora:39 null", detect(root.resolve("b"), "usr/lib/os-release", "ID=fedora\nVERSION_ID=39\n"));
        // The name comes from DISTRIB_ID in lower case.
        assertEquals("ubuntu:20.04 null", detect(root.resolve("c"), "etc/lsb-release", "DISTRIB_ID=Ubuntu\nDISTRIB_RELEASE=20.04\nDISTRIB_CODENAME=focal\n"));
        // Without DISTRIB_ID, the codename "Debian" gives the type.
        assertEquals("debian:12 null", detect(root.resolve("d"), "etc/lsb-release", "DISTRIB_RELEASE=12\nDISTRIB_CODENAME=Debian\n"));
        // A version with a non-numeric part such as "_alpha" gives the branch "edge".
        assertEquals("alpine:3.19_alpha2023 edge", detect(root.resolve("e"), "etc/alpine-release", "3.19_alpha2023\n"));
        assertEquals("debian:12.2 null", detect(root.resolve("f"), "etc/debian_version", "12.2\n"));
        // The version is the number after "release", and the type is rhel.
        assertEquals("rhel:7.9 null", detect(root.resolve("g"), "etc/redhat-release", "Red Hat Enterprise Linux Server release 7.9 (Maipo)\n"));
        // Only the first line's version is used, so the build-number line is ignored.
        assertEquals("photon:4.0 null", detect(root.resolve("i"), "etc/photon-release", "VMware Photon OS 4.0\nPHOTON_BUILD_NUMBER=1526e30\n"));
        // With no release files the result is null.
        assertNull(detect(root.resolve("j")));
    }

    @Test
    void parsersFollowTheirPriorityAndAnInvalidResultFallsThrough(@TempDir Path root) throws IOException {
        // os-release comes before the single-line release files
        assertEquals("centos:7 null", detect(root.resolve("a"), "etc/os-release", "ID=\"centos\"\nVERSION_ID=\"7\"\n",
                "etc/centos-release", "CentOS Linux release 7.9.2009 (Core)\n"));
        // an unknown ID and a two-line release file give no type, so debian_version decides
        assertEquals("debian:10.1 null", detect(root.resolve("b"), "etc/os-release", "ID=gentoo\nVERSION_ID=2.14\n",
                "etc/fedora-release", "Fedora release 38\nsecond line\n", "etc/debian_version", "10.1\n"));
        // single-line files come before lsb-release
        assertEquals("ol:8.8 null", detect(root.resolve("c"), "etc/lsb-release", "DISTRIB_ID=Ubuntu\nDISTRIB_RELEASE=20.04\n",
                "etc/oracle-release", "Oracle Linux Server release 8.8\n"));
    }
}
