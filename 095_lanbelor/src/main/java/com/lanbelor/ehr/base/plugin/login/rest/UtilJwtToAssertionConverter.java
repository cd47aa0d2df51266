package com.lanbelor.ehr.base.plugin.login.rest;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.jwtutils.builders.JWTValidationException;
import com.lanbelor.jwtutils.builders.JWTValidator;
import com.lanbelor.jwtutils.builders.RSACredentials;
import com.lanbelor.jwtutils.builders.SessionContext;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xml.reader.XmlReader;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;

public class UtilJwtToAssertionConverter {

    private static HashSet<String> SAML_TYPES = new HashSet<String>();
    private static HashSet<String> JWT_TYPES = new HashSet<String>();
    static {
        SAML_TYPES.add("IHE-SAML");

        JWT_TYPES.add("Bearer");
    }

    public static String getToken(HttpServletRequest httpRequest){
        String authorization = httpRequest.getHeader("Authorization");

        if (authorization == null) { return null; }

        String[] auth1 = authorization.split(" ");

        if (auth1.length != 2) { return null; }

        return auth1[1];
    }

    /**
     * extract the assertion resistant within a JWT, Base 64
     * encoded value in the header Authorization
     *
     * @param isAssertionRequired   boolean flag, if true a assertion is required
     * @param issuerCfg             Token Issuer config, if JWT is found
     * @param trustStoreConfig
     * @param httpRequest           client request
     * @param log
     * @return assertion
     */
    public static Element[] getAssertion(boolean isAssertionRequired, TokenIssuerCfg issuerCfg,  TrustStoreCfg trustStoreConfig, HttpServletRequest httpRequest, STL log) throws Exception {
        String authorization = httpRequest.getHeader("Authorization");

        if (authorization == null) {
            if (isAssertionRequired)   throw new Exception("No token provided!");
            else                       return null;
        }

        String[] auth1 = authorization.split(" ");

        if (auth1.length != 2) { throw new Exception("No token provided!"); }

        String type = auth1[0];
        String token = auth1[1];

        if (SAML_TYPES.stream().anyMatch(x -> x.equalsIgnoreCase(type))) {

            /* get assertion from base64 encoded string */
            try {
                byte[] documentContent = Base64.decodeBase64(token);
                Element element = new XmlReader().read(documentContent).getDocumentElement();

                if (element == null) {
                    if (isAssertionRequired) { throw new Exception("No assertion created!"); }
                    else                     { return null; }
                }

                return new Element[]{ element };
            } catch(Exception e) {
                throw new Exception("Unable to read assertion!", e);
            }

        } else if (JWT_TYPES.stream().anyMatch( x -> x.equalsIgnoreCase(type) )) {
            /* get assertion based on a JWT */
            Element element = createAssertionFromJwt(issuerCfg, token, true, log).assertionElement();
            if (element == null) {
                if (isAssertionRequired) { throw new Exception("No assertion created!"); }
                else                     { return null; }
            }

            return new Element[]{ element };
        }

        throw new Exception("Unsupported token type!");
    }

    /**
     * create a in house TomForm assertion based on given JWT
     *
     * @param issuerCfg     TokenIssuer cfg
     * @param decodedJWT    JWT to create that assertion from
     * @param log           log
     * @return  assertion as a decorated WrappedSAMLAssertion
     * @throws Exception (1) TokenIssuer cfg is missing
     *                   (2) assertion can not be created
     *                   (3) assertion can not be wrapped
     */
    public static WrappedSAMLAssertion createAssertionFromJwt(TokenIssuerCfg issuerCfg, DecodedJWT decodedJWT, boolean validate, STL log) throws Exception {

        if (issuerCfg == null) { throw new Exception("TokenIssuerCfg not given unable to create a assertion!"); }

        if (validate) {
            validateJwt(decodedJWT.getToken(), log);
        }

        log.addContent(STLLevel.INFO, new STLContentString(decodedJWT.getHeader(), "JWT-Header"));
        log.addContent(STLLevel.INFO, new STLContentString(decodedJWT.getPayload(), "JWT-Payload"));

        // subject Identifier (this should be the "loginname")
        String userID = decodedJWT.getSubject();
        log.info("userID: " + userID);

        /* first name + " " + last name */
        String userName = decodedJWT.getClaim("SubjectID").asString();
        log.info("userName: " + userName);


        /* organization name */
        String organizationName = decodedJWT.getClaim("SubjectOrganization").asString();
        log.info("organizationName: " + organizationName);

        /* organization ID Number -> 11223344 */
        String organizationID = decodedJWT.getClaim("SubjectOrganizationID").asString();
        log.info("organizationID: " + organizationID);

        /* Table 3.71.4.1.2.4-3 */
        String userRole = decodedJWT.getClaim("Subject:Role").asString();
        String[] subjectRole = decodedJWT.getClaim("Subject:Role").asArray(String.class);

        if (subjectRole != null && subjectRole.length == 3) {
            userRole = subjectRole[0];
        }

        log.info("userRole: " + userRole);
        return createAssertion(issuerCfg, userID, userName, organizationName, organizationID, userRole, log);
    }

    /**
     * create a in house TomForm assertion based on given JWT
     *
     * @param issuerCfg TokenIssuer cfg
     * @param base64JWT JWT to create that assertion from
     * @param log       log
     * @return  assertion as a decorated WrappedSAMLAssertion
     * @throws Exception (1) JWT can not be decoded or TokenIssuer cfg is missing
     *                   (2) assertion can not be created
     *                   (3) assertion can not be wrapped
     */
    public static WrappedSAMLAssertion createAssertionFromJwt(TokenIssuerCfg issuerCfg, String base64JWT, boolean validate, STL log) throws Exception {
        DecodedJWT decodedJWT = JWT.decode(base64JWT);
        return createAssertionFromJwt(issuerCfg, decodedJWT, validate, log);
    }

    private static WrappedSAMLAssertion createAssertion(TokenIssuerCfg issuerCfg, String userID, String userName, String organizationName, String organizationID, String userRole, STL log) throws Exception {
        SAMLAttributeValueResourceContainer resourceContainer = new SAMLAttributeValueResourceContainer();
        resourceContainer.put(TokenIssuerCfg.SAMLAssertionItems.SubjectNameIDValue.name(), userID);
        resourceContainer.put("urn:oasis:names:tc:xacml:1.0:subject:subject-id", userName);
        resourceContainer.put("urn:oasis:names:tc:xspa:1.0:subject:organization", organizationName);
        resourceContainer.put("urn:oasis:names:tc:xspa:1.0:subject:organization-id", organizationID);
        resourceContainer.put("urn:oasis:names:tc:xacml:2.0:subject:role", userRole);

        SusiTransactionData data = new SusiTransactionDataImpl(){};
        data.storeCachedObject("SAMLAttributeResourceContainer", resourceContainer);

        TokenIssuerUtil issuer = new TokenIssuerUtil(issuerCfg, data, log);

        WrappedSAMLAssertion assertion = new WrappedSAMLAssertion(issuer.createAssertion(), log);
        return assertion;
    }

    /**
     * validates a JWT according to ICS 3.71 with following checks:
     *
     * Tokens must be signed by us
     *      - the configured trust store alias is used to obtain the certificate from the KeyStore
     *      - issuer, subject, audience, exp and jwtId must be present
     *
     * @param jwtBase64     JWT that should be validated
     * @param log           log obj
     *
     * @throws Exception    if this JWT is invalid
     */
    public static void validateJwt(String jwtBase64, STL log) throws Exception {
        log.debug("Entering in the method for JWT Validation");

        log.debug("Instantiating the SecurityConfiguration (GenericSecurityConfiguration): performing basic validations");
        SecurityConfiguration securityConfiguration = SecurityConfiguration.getInstance();
        GenericSecurityConfiguration conf = securityConfiguration.getConfiguration();
        KeyStore trustStore = conf.getTrustStore().trustStore();
        String alias = conf.getTrustStore().trustStoreAlias();

        log.debug("Using this alias to obtain the certificate: " + alias);

        if (alias == null || alias.trim().isEmpty()) {
            throw new Exception("No alias given!");
        }

        X509Certificate cert = null;
        try {
            cert = (X509Certificate) trustStore.getCertificate(alias);
        } catch (KeyStoreException e1) {
            log.error("Unable to obtain a certificate from KeyStore", e1);
            throw e1;
        }
        if (cert == null) {
            log.error("Unable to obtain a certificate from with the given alias" + alias);
            throw new Exception("Unable to obtain a certificate from with the given alias" + alias);
        }

        RSACredentials certs = new RSACredentials(cert, null);
        JWTValidator validator = new JWTValidator(certs.getAlgorithm());


        log.info("Used Algorithm:" + certs.getAlgorithm().getName());

		/* the allowed time difference for the time based claims
		/* is read from the configuration */
        validator.setToleranceExpireAt(conf.getSamlValidationTimeDrift());
        validator.setToleranceIssuedAt(conf.getSamlValidationTimeDrift());
        validator.setToleranceNotBefore(conf.getSamlValidationTimeDrift());
        validator.createVerifier();

		/* perform validation of the JWT */
        SessionContext sc = null;
        log.debug("Starting the validation of the token");
        try {
            sc = validator.validate(jwtBase64);
        } catch (JWTValidationException e) {
            log.error("Invalid token received ", e);
            throw e;
        }

        String issuer = null;
        try {
            issuer = sc.getIssuer().orElseThrow(() -> new JWTValidationException("Missing issuer, required by Table 3.71.4.1.2.1-1"));
        } catch (JWTValidationException e) {
            log.error("Invalid token received, missing issuer ", e);
            throw e;
        }

        String subject = null;
        try {
            subject = sc.getSubject().orElseThrow(() -> new JWTValidationException("Missing subject, required by Table 3.71.4.1.2.1-1"));
        } catch (JWTValidationException e) {
            log.error("Invalid token received, missing subject ", e);
            throw e;
        }

        String audience = null;
        try {
            audience = sc.getAudience().orElseThrow(() -> new JWTValidationException("Missing audience, required by Table 3.71.4.1.2.1-1"));
        } catch (JWTValidationException e) {
            log.error("Invalid token received, missing audience ", e);
            throw e;
        }

        Date exp = null;
        try {
            exp = sc.getExpirationTime().orElseThrow(() -> new JWTValidationException("Missing exp, required by Table 3.71.4.1.2.1-1"));
        } catch (JWTValidationException e) {
            log.error("Invalid token received, missing exp ", e);
            throw e;
        }

        String jwtId = null;
        try {
            jwtId = sc.getJwtId().orElseThrow(() -> new JWTValidationException("Missing jwtId, required by Table 3.71.4.1.2.1-1"));
        } catch (JWTValidationException e) {
            log.error("Invalid token received, missing jwtId ", e);
            throw e;
        }
    }
}
