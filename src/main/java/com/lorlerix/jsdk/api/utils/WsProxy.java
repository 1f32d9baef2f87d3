package com.lorlerix.jsdk.api.utils;

import org.lorlerix.utils.net.WssProxy;

/**
 * The proxy of the API client.
 */
public class WsProxy extends WssProxy {

    /**
     * The port is passed on as text, just as the options give it.
     */
    public WsProxy(String host, String port, String user, String pass) {
        super(host, port, user, pass);
    }
}
