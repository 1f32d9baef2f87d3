/*
 * Turns a license key string into a LicenseKeyParameters. parseLicenseKey first undoes a
 * character-shift and Base64 encoding with caesarCipherDecrypte. It then parses the result as a
 * signed JWT and copies each known claim that is present into a new parameters object. Any failure
 * while decoding, parsing or casting a claim yields an object with status INSTALLATION_TIMEOUT,
 * and that object is also kept for getLicenseKeyParameters.
 */
package org.lorlerix.config.utils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lorlerix.config.enums.LicenseResultType;
import org.lorlerix.config.interfaces.LicenseKey;

public class LicenseKeyImpl implements LicenseKey {

    public static final String ENV_URL = "wsEnvUrl";
    private LicenseKeyParameters licenseParameters;
    /**
     * Lazily created single instance returned to every caller of getInstance.
     */
    private static LicenseKeyImpl instance;
    private Logger logger = LoggerFactory.getLogger(LicenseKeyImpl.class);

    public static LicenseKeyImpl getInstance() {
        if (instance == null) {
            instance = new LicenseKeyImpl();
        }
        return instance;
    }

    private LicenseKeyImpl() {
        // Until a parse fails, getLicenseKeyParameters returns this empty object with status
        // OTHER.
        licenseParameters = new LicenseKeyParameters();
    }

    @Override
    public LicenseKeyParameters parseLicenseKey(String licenseKey) throws Exception {
        LicenseKeyParameters params = new LicenseKeyParameters();
        try {

            licenseKey = caesarCipherDecrypte(licenseKey);

            // parseClaimsJws checks the signature against these key bytes and throws if it does
            // not match, the token is malformed or the token has expired.
            Jws<Claims> claims = Jwts.parser().setSigningKey("<JWT_SIGNING_KEY>".getBytes(StandardCharsets.UTF_8)).parseClaimsJws(licenseKey);
            if (claims.getBody().containsKey("iss")) {
                params.setIssuerEmail((String) claims.getBody().get("iss"));
            }

            if (claims.getBody().containsKey("wsEnvIdentifier")) {
                params.setWsEnvIdentifier((String) claims.getBody().get("wsEnvIdentifier"));
            }

            if (claims.getBody().containsKey("orgToken")) {
                params.setOrgToken((String) claims.getBody().get("orgToken"));
            }

            if (claims.getBody().containsKey("userKey")) {
                params.setUserKey((String) claims.getBody().get("userKey"));
            }

            if (claims.getBody().containsKey("iat")) {
                // The claim must arrive as an Integer; any other type throws ClassCastException
                // and the parse ends in the failure branch.
                params.setIssuedAt(new Date((Integer) claims.getBody().get("iat")));
            }

            if (claims.getBody().containsKey("exp")) {
                params.setExpireAt(new Date((Integer) claims.getBody().get("exp")));
            }

            if (claims.getBody().containsKey("shadowOrgToken")) {
                params.setShadowOrgToken((String) claims.getBody().get("shadowOrgToken"));
            }

            if (claims.getBody().containsKey("shadowUser")) {
                params.setShadowUser((String) claims.getBody().get("shadowUser"));
            }

            if (claims.getBody().containsKey("secretKey")) {
                params.setSecretKey((String) claims.getBody().get("secretKey"));
            }

            if (claims.getBody().containsKey(ENV_URL)) {
                // The agent path is appended to the claim, so a claim value X is stored as
                // X/agent.
                params.setWsEnvURl(claims.getBody().get(ENV_URL) + Constants.API_AGENT);
            }

            if (claims.getBody().containsKey("confVer")) {
                params.setConfVer((String) claims.getBody().get("confVer"));
            }

            // The successful result is returned without being stored in licenseParameters.
            params.setStatus(LicenseResultType.SUCCESS);
            return params;
        } catch (Exception ex) {
            // Every failure, whatever its cause, is reported with this one status.
            params.setStatus(LicenseResultType.INSTALLATION_TIMEOUT);
            this.licenseParameters = params;
            return params;

        }

    }

    public LicenseKeyParameters getLicenseKeyParameters() {
        return licenseParameters;
    }

    private static String caesarCipherEncrypt(String plain) {
        String b64encoded = Base64.getEncoder().encodeToString(plain.getBytes());
        String reverse = new StringBuffer(b64encoded).reverse().toString();

        StringBuilder tmp = new StringBuilder();
        final int OFFSET = 4;
        for (int i = 0; i < reverse.length(); i++) {
            tmp.append((char) (reverse.charAt(i) + OFFSET));
        }
        return tmp.toString();
    }

    /**
     * Undoes the encoding in three steps: it shifts each char down by 4, reverses the string, then
     * Base64-decodes it using the platform default charset. For example, "AAU]" shifts to "==QY",
     * reverses to "YQ==" and decodes to "a". Invalid Base64 throws IllegalArgumentException, which
     * parseLicenseKey catches.
     */
    private static String caesarCipherDecrypte(String secret) {
        StringBuilder tmp = new StringBuilder();
        final int OFFSET = 4;
        for (int i = 0; i < secret.length(); i++) {
            tmp.append((char) (secret.charAt(i) - OFFSET));
        }

        String reversed = new StringBuffer(tmp.toString()).reverse().toString();
        return new String(Base64.getDecoder().decode(reversed));
    }
}
