/*
 * Holds the settings for requesting a token. afterInitCS reads named config parameters into
 * fields, checks that both key files exist and fills defaults for the optional values. The getters
 * then expose the resolved values. Until afterInitCS has run, every getter returns null or zero,
 * except getJwtHeaderType, whose field starts as JWT.
 */
package com.lanbelor.uk.nhs.auth.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.io.File;

public class NHSAuthTokenCfgImpl extends SusiResourceImpl
{
    private static final long serialVersionUID = -263550793007320306L;
    
    private WSE tokenEndpoint;
    private File publicKey;
    private File privateKey;
    private String grantType;
    private String clientAssertionType;
    private String jwtHeaderAlg;
    /**
     * This initial value is replaced by whatever afterInitCS resolves.
     */
    private String jwtHeaderType = "JWT";
    private String jwtHeaderKID;
    private String apiKey;
    /**
     * Lifetime in seconds, added to the current time for the JWT exp claim.
     */
    private int expirationTime;
    
    /**
     * Called after the resources have been initialized.<BR>
     * Resolves the config parameters to objects.
     * 
     * @throws CodeSystemException
     */
    public void afterInitCS() throws CodeSystemException
    {
        tokenEndpoint = filter().wsEndoint("TOKEN_ENDPOINT");
        // Only the file's existence is checked here. The key content is parsed only when a token
        // is signed, so a malformed key fails later, not during initialisation.
        String pub = filter().resolveHierarchical("PUBLIC_KEY").getValue();
        publicKey = new File(pub);
        if(!publicKey.exists()) {
            throw new CodeSystemException("Unable to find PUBLIC_KEY file");
        }
        String priv = filter().resolveHierarchical("PRIVATE_KEY").getValue();
        privateKey = new File(priv);
        if(!privateKey.exists()) {
            throw new CodeSystemException("Unable to find PRIVATE_KEY file");
        }
        // Each getCPText call passes, as its second argument, the value to use when the parameter
        // is not configured.
        grantType = getCPText("GRANT_TYPE", "client_credentials");
        clientAssertionType = getCPText("CLIENT_ASSERTION_TYPE","urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
        jwtHeaderAlg = getCPText("JWT_HEADER_ALG", "RS512");
        jwtHeaderType = getCPText("JWT_HEADER_TYPE", "JWT");
        // The key ID and the API key have no fallback and are read through getCINotNull, unlike
        // the text parameters above.
        jwtHeaderKID = getCINotNull("JWT_HEADER_KID").getValue();
        apiKey = getCINotNull("API_KEY").getValue();
        // The parameter is looked up exactly as EXPIRTATION_TIME and defaults to 299 seconds. A
        // non-numeric value makes parseInt throw NumberFormatException, not CodeSystemException.
        expirationTime = Integer.parseInt(getCPText("EXPIRTATION_TIME", "299"));
    }
    
    public WSE getTokenEndpoint()
    {
        return tokenEndpoint;
    }
    
    public File getPublicKey()
    {
        return publicKey;
    }
    
    public File getPrivateKey()
    {
        return privateKey;
    }
    
    public String getGrantType()
    {
        return grantType;
    }
    
    public String getClientAssertionType()
    {
        return clientAssertionType;
    }
    
    public String getJwtHeaderAlg()
    {
        return jwtHeaderAlg;
    }
    
    public String getJwtHeaderType()
    {
        return jwtHeaderType;
    }
    
    
    public String getJwtHeaderKID()
    {
        return jwtHeaderKID;
    }

    public String getApiKey()
    {
        return apiKey;
    }
    
    public int getExpirationTime()
    {
        return expirationTime;
    }
}
