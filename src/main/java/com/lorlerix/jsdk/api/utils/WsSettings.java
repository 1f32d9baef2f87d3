package com.lorlerix.jsdk.api.utils;

import lombok.Data;

/**
 * The settings.json of the API client: organization token, server url and user key.
 */
@Data
public class WsSettings {

    private String orgToken;
    private String url;
    /**
     * The key is "userkey" with a lower-case k, unlike userKey elsewhere, and the JSON must use
     * that spelling.
     */
    private String userkey;
}
