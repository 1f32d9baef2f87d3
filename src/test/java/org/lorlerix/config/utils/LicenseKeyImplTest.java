/*
 * Checks that parseLicenseKey, given an empty, short, non-key or plain-letter string, returns
 * parameters with status INSTALLATION_TIMEOUT and a null org token.
 */
package org.lorlerix.config.utils;

import org.junit.jupiter.api.Test;
import org.lorlerix.config.enums.LicenseResultType;

import static org.junit.jupiter.api.Assertions.*;

class LicenseKeyImplTest {

    @Test
    void everyKeyTriedEndsInInstallationTimeout() throws Exception {
        for (String key : new String[]{"", "abc", "not a key!", "AAAA"}) {
            LicenseKeyParameters parameters = LicenseKeyImpl.getInstance().parseLicenseKey(key);
            // The key is passed as the assertion message, so a failure names the input that caused
            // it.
            assertEquals(LicenseResultType.INSTALLATION_TIMEOUT, parameters.getStatus(), key);
            assertNull(parameters.getOrgToken());
        }
    }
}
