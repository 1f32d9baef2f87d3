/*
 * Shared URL path segments; LicenseKeyImpl appends API_AGENT to the environment URL claim.
 */
package org.lorlerix.config.utils;

public class Constants {

    public final static String API_V_1_4= "/api/v1.4";
    public final static String API_AGENT = "/agent";
}
