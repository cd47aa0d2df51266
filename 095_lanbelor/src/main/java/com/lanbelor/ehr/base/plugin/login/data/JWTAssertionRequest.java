/*
 * Request object that bundles a Base64 JWT string, a choice from the enum below, an issuer and an
 * optional role. The three-argument constructor passes a null role on to the four-argument one,
 * which sets each field through its setter, so any logic added to a setter also runs at
 * construction. toString lists all four fields below the base request text.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class JWTAssertionRequest   extends EhrRequestBase                 
{
    private static final long  serialVersionUID = 4897549190121884087L;

    /**
     * Three values a caller can pick from. Nothing in this class checks the chosen value against
     * the token string.
     */
    public static enum JWTEncryptType {
        RS256,
        RSA256,
        SECRET;
    }
    
    private String  base64JWT       = null;
    private JWTEncryptType jwtEncryptType = null;
    private String  tokenIssuer     = null;
    /**
     * Optional, and null after the no-argument or three-argument constructor.
     */
    private String  role     = null;
    
    
    public JWTAssertionRequest() {
        super();
    }
    
    public JWTAssertionRequest( String base64JWT, JWTEncryptType jwtEncryptType, String tokenIssuer ) {
        this(base64JWT, jwtEncryptType, tokenIssuer, null);
    }
    
    public JWTAssertionRequest( String base64JWT, JWTEncryptType jwtEncryptType, String tokenIssuer, String role ) {
        super();
        
        this.setBase64JWT(base64JWT);
        this.setJWTEncryptType(jwtEncryptType);
        this.setTokenIssuer(tokenIssuer);
        this.setRole(role);
    }

    public String getBase64JWT() {
        return this.base64JWT;
    }

    public void setBase64JWT(String base64JWT) {
        this.base64JWT = base64JWT;
    }

    public JWTEncryptType getJWTEncryptType() {
        return this.jwtEncryptType;
    }

    public void setJWTEncryptType(JWTEncryptType jwtEncryptType) {
        this.jwtEncryptType = jwtEncryptType;
    }
    
    public String getTokenIssuer() {
        return this.tokenIssuer;
    }

    public void setTokenIssuer(String tokenIssuer) {
        this.tokenIssuer = tokenIssuer;
    }

    
    public String getRole() {
        return this.role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    
    /**
     * Each field line ends with a newline and a null field prints as "null", so four lines always
     * follow the base text. The JWT string is printed in full.
     */
    @Override
    public String toString() {
        StringBuffer sb = toStringBaseRequest( this.getClass() );
        sb.append("base64JWT: "         + this.base64JWT );                     sb.append("\n");
        sb.append("jwtEncryptType: "    + this.jwtEncryptType );                sb.append("\n");
        sb.append("tokenIssuer: "       + this.tokenIssuer );                   sb.append("\n");
        sb.append("role: "       + this.role );                   sb.append("\n");
        
        return sb.toString();
    }
}
