/*
 * Names the keys read from a configuration file. Each key is tagged with WsPropertyInfo, which
 * gives the section it prints under and whether its value is secret.
 */
package org.lorlerix.config.utils;

import org.lorlerix.config.interfaces.WsPropertyInfo;

/**
 * The keys read from a configuration file.
 */
public class ConfigPropertyKeys {

    @WsPropertyInfo(prefix = "general")
    public static final String WSS_URL_PROPERTY_KEY = "wss.url";

    @WsPropertyInfo(prefix = "general", isSecret = true)
    public static final String USER_KEY_PROPERTY_KEY = "userKey";

    /**
     * The organization token is stored under "apiKey", the same name as the -apiKey option.
     */
    @WsPropertyInfo(prefix = "general", isSecret = true)
    public static final String ORG_TOKEN_PROPERTY_KEY = "apiKey";

    @WsPropertyInfo(prefix = "general")
    public static final String PRODUCT_NAME = "productName";

    @WsPropertyInfo(prefix = "general")
    public static final String PRODUCT_TOKEN = "productToken";

    /**
     * The proxy keys equal the command-line option names minus the dash, which is how
     * FSAConfigurationManager matches the two.
     */
    @WsPropertyInfo(prefix = "proxy")
    public static final String PROXY_HOST_PROPERTY_KEY = "proxy.host";

    @WsPropertyInfo(prefix = "proxy")
    public static final String PROXY_PORT_PROPERTY_KEY = "proxy.port";

    @WsPropertyInfo(prefix = "proxy")
    public static final String PROXY_USER_PROPERTY_KEY = "proxy.user";

    @WsPropertyInfo(prefix = "proxy", isSecret = true)
    public static final String PROXY_PASS_PROPERTY_KEY = "proxy.pass";
}
