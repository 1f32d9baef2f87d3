/*
 * Holds the "/api/v1.4" path prefix as a shared constant.
 */
package com.lorlerix.jsdk.api.model.request.common;

public class ModelConstants {

    public static final String API_V_1_4 =  "/api/v1.4";
}
