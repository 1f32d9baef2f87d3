/*
 * Maps each supported distribution id to its package family and to the command that lists its
 * installed packages. Several constants share an OSType and a command, such as DEBIAN and UBUNTU
 * with dpkg -l and most constants with rpm -qa, so the id is what tells them apart.
 * getOSDistributionTypeById looks up a constant from an id string.
 */
package org.lorlerix.utils.os.linux;

import java.util.Arrays;
import java.util.List;

/**
 * OS distribution types.
 * Type has a unique [id] and the [command] that is used to get the packages and versions (dependencies) according to the type.
 *
 */

public enum OSDistributionType {
    ALPINE(OSType.ALPINE, "alpine", "apk -vv info"),
    ARCHLINUX(OSType.ARCHLINUX, "arch", "pacman -Q"),
    DEBIAN(OSType.DEBIAN, "debian", "dpkg -l"),
    UBUNTU(OSType.DEBIAN, "ubuntu", "dpkg -l"),
    PHOTON(OSType.RPM, "photon", "rpm -qa"),
    MAGEIA(OSType.RPM, "mageia", "rpm -qa"),
    SLES(OSType.RPM, "sles", "rpm -qa"),
    SLED(OSType.RPM, "sled", "rpm -qa"),
    CAASP(OSType.RPM, "caasp", "rpm -qa"),
    OPENSUSE(OSType.RPM, "opensuse", "rpm -qa"),
    OPENSUSE_LEAP(OSType.RPM, "opensuse-leap", "rpm -qa"),
    OPENSUSE_REAL_TIME(OSType.RPM, "sle_rt", "rpm -qa"),
    OPENSUSE_HPC(OSType.RPM, "sle_hpc", "rpm -qa"),
    OPENSUSE_TUMBLEWEED(OSType.RPM, "opensuse-tumbleweed", "rpm -qa"),
    OPENSUSE_TUMBLEWEED_KUBIC(OSType.RPM, "opensuse-tumbleweed-kubic", "rpm -qa"),
    REDHAT (OSType.RPM, "rhel", "rpm -qa"),
    CENTOS(OSType.RPM, "centos", "rpm -qa"),
    FEDORA(OSType.RPM, "fedora", "rpm -qa"),
    ORACLE(OSType.RPM, "ol", "rpm -qa"),
    AMAZON(OSType.RPM, "amzn", "rpm -qa");

    /* --- Members --- */

    private final OSType osType;
    private final String id;
    private final String command;
    private final List<String> args;

    /* --- Constructor --- */

    OSDistributionType(OSType osType, String id, String cmd) {
        this.osType = osType;
        this.id = id;
        this.command = cmd;
        // The command is split on single spaces, so "apk -vv info" becomes [apk, -vv, info];
        // Arrays.asList gives a fixed-size list that every caller shares through getCommandAsArgs.
        this.args = Arrays.asList(cmd.split(" "));
    }

    /* --- Static methods --- */

    public static OSDistributionType getOSDistributionTypeById(String osDistributionIdText) {
        // Update to lower case
        osDistributionIdText = osDistributionIdText.toLowerCase();
        //goes over all types
        for (OSDistributionType osDistribution : OSDistributionType.values()) {
            // Matching is case-insensitive on both sides and scans in declaration order; since the
            // ids are distinct the first hit is the only one, e.g. "Ubuntu" returns UBUNTU.
            if (osDistribution.id.toLowerCase().equals(osDistributionIdText)) {
                return osDistribution;
            }
        }
        // An unknown id returns null; a null argument has already thrown NullPointerException at
        // toLowerCase above.
        return null;
    }

    /* --- Getters / setters --- */

    public String getId() {
        return id;
    }

    public String getIdUpperCase() {
        return id.toUpperCase();
    }

    public OSType getOSType() {
        return osType;
    }

    public String getCommandAsString() {
        return this.command;
    }

    public List<String> getCommandAsArgs() {
        return this.args;
    }
}
