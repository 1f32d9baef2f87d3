/*
 * Holds the claims read from a license key together with the parse status.
 * LicenseKeyImpl.parseLicenseKey sets each field only when its claim is present, so absent claims
 * stay null.
 */
package org.lorlerix.config.utils;

import java.util.Date;

import org.lorlerix.config.enums.LicenseResultType;

public class LicenseKeyParameters {

    private String issuerEmail;
    private String wsEnvIdentifier;
    private String orgToken;
    private String userKey;
    private String confVer;
    private String secretKey;
    /**
     * Both dates are built directly from the Integer claim values.
     */
    private Date expireAt;
    private Date issuedAt;
    private String shadowOrgToken;
    private String shadowUser;
    /**
     * Holds the full agent endpoint, already ending in the /agent path.
     */
    private String wsEnvURl;
    /**
     * Stays OTHER until parseLicenseKey sets SUCCESS or INSTALLATION_TIMEOUT.
     */
    private LicenseResultType status = LicenseResultType.OTHER;

    public LicenseResultType getStatus() {
        return status;
    }

    /**
     * Unlike the other setters, it returns nothing, so it cannot be chained.
     */
    public void setStatus(LicenseResultType status) {
        this.status = status;
    }

    public String getIssuerEmail() {
        return issuerEmail;
    }

    /**
     * The setters return this so that calls can be chained.
     */
    public LicenseKeyParameters setIssuerEmail(String issuerEmail) {
        this.issuerEmail = issuerEmail;
        return this;
    }

    public String getWsEnvIdentifier() {
        return wsEnvIdentifier;
    }

    public LicenseKeyParameters setWsEnvIdentifier(String wsEnvIdentifier) {
        this.wsEnvIdentifier = wsEnvIdentifier;
        return this;
    }

    public String getOrgToken() {
        return orgToken;
    }

    public LicenseKeyParameters setOrgToken(String orgToken) {
        this.orgToken = orgToken;
        return this;
    }

    public Date getIssuedAt() {
        return issuedAt;
    }

    public LicenseKeyParameters setIssuedAt(Date issuedAt) {
        this.issuedAt = issuedAt;
        return this;
    }

    public Date getExpireAt() {
        return expireAt;
    }

    public LicenseKeyParameters setExpireAt(Date expireAt) {
        this.expireAt = expireAt;
        return this;
    }

    public String getUserKey() {
        return userKey;
    }

    public LicenseKeyParameters setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    public String getConfVer() {
        return confVer;
    }

    public LicenseKeyParameters setConfVer(String confVer) {
        this.confVer = confVer;
        return this;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public LicenseKeyParameters setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public String getShadowOrgToken() {
        return shadowOrgToken;
    }

    public LicenseKeyParameters setShadowOrgToken(String shadowOrgToken) {
        this.shadowOrgToken = shadowOrgToken;
        return this;
    }

    public String getShadowUser() {
        return shadowUser;
    }

    public LicenseKeyParameters setShadowUser(String shadowUser) {
        this.shadowUser = shadowUser;
        return this;
    }

    public String getWsEnvURl() {
        return wsEnvURl;
    }

    public LicenseKeyParameters setWsEnvURl(String wsEnvURl) {
        this.wsEnvURl = wsEnvURl;
        return this;
    }

}
