/*
 * Verifies a signed JWT with an HS256 key and returns its claims. The constructor looks up the JWT
 * config resource under the executed action handler. It sets the test flag from that resource and
 * keeps the child resource named by the given key. decryptValue then reads the vault block and
 * attribute from that child, builds the key, parses the token and logs the claims to the
 * transaction log.
 */
package com.lanbelor.uk.pds.utilities;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.uk.pds.constants.Constants;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import org.jboss.security.vault.SecurityVault;
import org.jboss.security.vault.SecurityVaultException;
import org.jboss.security.vault.SecurityVaultFactory;

/**
 * Verifies a signed JWT with an HS256 key read from the security vault and
 * returns its claims.
 */
public class JWTValidation {

    private final String jwt;
    private SusiHttpTransactionInstance trans;
    private SusiResource susiResource;
    private boolean isTest;

    public JWTValidation(String jwt, SusiHttpTransactionInstance trans, String key) throws CodeSystemException {
        this.jwt = jwt;
        this.trans = trans;
        // getJwtCfg also sets isTest as a side effect, so the flag is fixed before decryptValue
        // can run.
        this.susiResource = getJwtCfg(trans, key);
    }

    // Method to verify the JWT and read the claims it contains.
    public Claims decryptValue() {
        Claims claims = null;
        SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;
        try {
            // Create key instance from key stored in vault
            Key signingKey = new SecretKeySpec(getKeyFromVault().getBytes(), signatureAlgorithm.getJcaName());
            // Use key from vault to create a JWT parser for validation.
            claims = Jwts.parser().setSigningKey(signingKey).parseClaimsJws(jwt).getBody();

        } catch (Exception e) {
            // Every failure becomes a SignatureException carrying only the original message,
            // including vault errors, malformed or expired tokens and bad signatures.
            throw new io.jsonwebtoken.SignatureException(e.getMessage());
        }
        // Reached only after a successful parse, so claims is non-null here.
        trans.stl().addContent(STLLevel.INFO, new STLContentObjToString(claims, "JWT"));
        return claims;
    }

    /**
     * Reads the signing key from the vault, or returns a fixed key in test mode.
     */
    private String getKeyFromVault() throws SecurityVaultException {
        // Both attribute names come from the child config resource chosen by the constructor's
        // key.
        String vaultBlock = susiResource.getAttrVal("vaultBlock");
        String attributeName = susiResource.getAttrVal("vaultAttribute");
        byte[] sharedKey = {'1'};
        trans.stl().info("VaultBlock: " + vaultBlock + " - VaultAttribute: " + attributeName);
        // In test mode the vault is never touched, though the attribute names are still read and
        // logged.
        if (isTest) {
            return "secretkey";
        } else {
            SecurityVault vault = SecurityVaultFactory.get();
            if (vault.isInitialized()) {
                String value = null;
                // A missing entry leaves value null, which leads to the "Could not obtain value"
                // exception below.
                boolean exists = vault.exists(vaultBlock, attributeName);
                if (exists) {
                    char[] pass = vault.retrieve(vaultBlock, attributeName, sharedKey);
                    value = String.valueOf(pass);
                }
                if (value != null) {
                    return value;
                } else {
                    throw new SecurityVaultException("Could not obtain value from vault");
                }
            } else {
                throw new SecurityVaultException("no vault initialised - check standalone!");
            }

        }
    }

    private SusiResource getJwtCfg(SusiHttpTransactionInstance trans, String key) throws CodeSystemException {
        SusiResource jwts = trans.actHandlerExecuted().filter().resource(Constants.SUSI_CONFIG.JWTCFG.getValue());
        // Defaults to false when the config resource has no isTest attribute.
        this.isTest = jwts.getAttrValBool("isTest", false);
        return jwts.filter().resource(key);
    }
}
