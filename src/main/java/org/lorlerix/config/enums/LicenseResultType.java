/*
 * Three outcomes of a license step: success, installation timeout, or anything else.
 */
package org.lorlerix.config.enums;

public enum LicenseResultType {
    SUCCESS,
    INSTALLATION_TIMEOUT,
    OTHER
}
