/*
 * Builds an HTTP-type java.net.Proxy from a host, port and optional credentials, given either as
 * separate strings or as one URL, and installs those credentials as the JVM-wide default
 * Authenticator. Both constructors fill the string fields and then call initProxy. initProxy runs
 * isValid, which parses the port into proxyPortInt, before it creates the Proxy. Only when that
 * check passes does it register the authenticator and clear the disabled tunneling auth schemes.
 * If validation fails, proxy stays null, and readRemoteFile then opens a direct connection.
 */
package org.lorlerix.utils.net;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WssProxy {

    /* --- Members --- */

    private final Logger logger = LoggerFactory.getLogger(WssProxy.class);

    /**
     * Empty defaults mean an unset value; isValid treats a blank host or port as no proxy.
     */
    private String proxyHost = "";
    private String proxyPort = "";
    private String proxyUser = "";
    private String proxyPass = "";
    /**
     * Written by isValid whenever proxyPort parses as an integer, even when the value is then
     * rejected as not positive, so it can hold 0 or -1.
     */
    private int proxyPortInt = 0;
    /**
     * Stays null unless initProxy validated host and port; setProxy can replace it.
     */
    private Proxy proxy = null;
    private ProxyAuthenticator proxyAuthenticator;

    /* --- Constructors --- */

    public WssProxy(String host, String port, String user, String pass) {
        // Fields are stored as given, null included; a null or blank host makes initProxy leave
        // proxy null.
        this.proxyHost = host;
        this.proxyPort = port;
        this.proxyUser = user;
        this.proxyPass = pass;
        initProxy();
    }

    public WssProxy(String proxyUrl) {
        if (proxyUrl != null) {
            try {
                URL proxyAsUrl = new URL(proxyUrl);
                proxyHost = proxyAsUrl.getHost();
                // URL.getPort returns -1 when the URL has no explicit port, so proxyPort becomes
                // "-1" and isValid rejects it rather than using the scheme's default port.
                proxyPort = String.valueOf(proxyAsUrl.getPort());
                if (proxyAsUrl.getUserInfo() != null) {
                    // User info without a colon sets just the user and leaves proxyPass empty,
                    // which later skips registering the authenticator.
                    String[] parsedCred = proxyAsUrl.getUserInfo().split(":");
                    proxyUser = parsedCred[0];
                    if (parsedCred.length > 1) {
                        proxyPass = parsedCred[1];
                    }
                }
            } catch (MalformedURLException e) {
                // The URL constructor throws before any field is set, so all fields stay empty and
                // initProxy below leaves proxy null.
                logger.info("Malformed proxy url : {}", e.getMessage());
            }
        }
        // Also reached with a null URL, in which case every field is still empty and no proxy is
        // built.
        initProxy();
    }

    public void setAuthenticatorAndSchemes() {

        // Both user and password must be non-blank; with either missing, whatever default
        // Authenticator was already installed stays in place.
        if (StringUtils.isNotBlank(proxyUser) && StringUtils.isNotBlank(proxyPass)) {
            ProxyAuthenticator proxyAuthenticator = new ProxyAuthenticator(proxyUser, proxyPass);
            this.proxyAuthenticator = proxyAuthenticator;
            // Authenticator.setDefault is process-wide, so these credentials answer proxy
            // challenges for every connection in the JVM, and a later instance replaces them.
            Authenticator.setDefault(proxyAuthenticator);
        }

        // An empty value for this JDK property leaves no scheme disabled, Basic included, when
        // authenticating to a proxy for HTTPS tunnels; it is set even when no credentials were
        // registered.
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
    }

    private class ProxyAuthenticator extends Authenticator {
        private final String user;
        private final String pass;

        public ProxyAuthenticator(String user, String password) {
            this.user = user;
            // A null password becomes an empty string so getPasswordAuthentication can call
            // toCharArray on it.
            if (password != null) {
                pass = password;
            } else {
                pass = "";
            }
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // The credentials are returned only when the proxy asks for them, never to a server.
            if (getRequestorType() != RequestorType.PROXY) {
                return null;
            }
            return new PasswordAuthentication(user, pass.toCharArray());
        }
    }

    /* --- Getters and Setters --- */

    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * The setters only change fields; they do not rerun initProxy, so proxy, proxyPortInt and the
     * authenticator keep the values built at construction.
     */
    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPass() {
        return proxyPass;
    }

    public void setProxyPass(String proxyPass) {
        this.proxyPass = proxyPass;
    }

    public Proxy getProxy() {
        return proxy;
    }

    private void initProxy() {
        if (isValid()) {
            // isValid has just parsed proxyPortInt, so it must run before this line;
            // InetSocketAddress also tries to resolve the host name here.
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPortInt));
            setProxy(proxy);
            // Runs only once a valid proxy exists, so credentials without a usable host and port
            // are never registered.
            setAuthenticatorAndSchemes();
        }
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public ProxyAuthenticator getProxyAuthenticator() {
        return proxyAuthenticator;
    }

    public void setProxyAuthenticator(ProxyAuthenticator proxyAuthenticator) {
        this.proxyAuthenticator = proxyAuthenticator;
    }

    public int getProxyPortInt() {
        return proxyPortInt;
    }

    private boolean isValid() {
        // check host
        if (StringUtils.isBlank(proxyHost)) {
            logger.debug("Proxy host not provided");
            return false;
        }
        // check port
        if (StringUtils.isBlank(proxyPort)) {
            logger.warn("Proxy port must be set to a number greater than 0");
            return false;
        }
        try {
            // For example "8080" passes, "0" or "-1" parse but fail the positive check, and "abc"
            // throws and is logged; a value above 65535 passes here but makes the
            // InetSocketAddress constructor throw IllegalArgumentException in initProxy.
            proxyPortInt = Integer.parseInt(proxyPort);
            if (proxyPortInt > 0) {
                return true;
            } else {
                logger.warn("Proxy port must be greater than 0");
            }
        } catch (NumberFormatException e) {
            logger.warn("Proxy port must be set to a number greater than 0");
        }
        //not valid...
        return false;
    }
}
