/*
 * Turns a license key string into its parameters; implementations may throw any exception.
 */
package org.lorlerix.config.interfaces;

import org.lorlerix.config.utils.LicenseKeyParameters;

public interface LicenseKey {

    LicenseKeyParameters parseLicenseKey(String licenseKey) throws Exception;
}
