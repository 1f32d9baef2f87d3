package org.lorlerix.utils.os.linux;

/**
 * Linux OS types.
 *
 */

public enum OSType {
    /**
     * Package-manager family; several distribution types map to each value.
     */
    DEBIAN,
    ALPINE,
    RPM,
    ARCHLINUX
}
