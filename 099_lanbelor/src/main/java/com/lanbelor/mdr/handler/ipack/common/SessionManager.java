/*
 * Opens and closes sessions whose state is a set of issued security assertions. createSession
 * validates the login fields and resolves the hospital through the configured institution mapping.
 * It then records the credentials, hospital code and OIDs in the transaction's cached objects,
 * obtains one assertion per configured issuer from an STS, and caches them under a fresh random
 * session id. destroySession accepts only a session id that is present in that cache, then removes
 * it. Both methods reach the cache through the SusiBaseCacheProvider given at construction.
 */
package com.lanbelor.mdr.handler.ipack.common;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.susi.core.assertion.ClaimType;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.wst.client.sts.STSSoapClient;
import com.lanbelor.mdr.handler.massscan.AssertionIssuerConfiguration;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.claims.ElgaClaims;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.w3c.dom.Element;

public class SessionManager {

    /**
     * Keys under which createSession stores login data in the per-transaction cached objects. The
     * hospital OID keys are written only when the matching OID is non-null.
     */
    private final static String HOSPITAL_CACHE_KEY = "com.lanbelor.ipack.assertion.hospital";
    private final static String USER_CACHE_KEY = "com.lanbelor.ipack.assertion.user";
    private final static String PASSWORD_CACHE_KEY = "com.lanbelor.ipack.assertion.password";
    private final static String HOSPITAL_CODE_CACHE_KEY = "com.lanbelor.ipack.assertion.hospital.code";
    private final static String HOSPITAL_DOCUMENT_OID_CACHE_KEY = "com.lanbelor.ipack.assertion.hospital.oid.document";
    private final static String HOSPITAL_INSTITUTION_OID_CACHE_KEY = "com.lanbelor.ipack.assertion.hospital.oid.institution";
    private final static String HOSPITAL_PATIENT_OID_CACHE_KEY = "com.lanbelor.ipack.assertion.hospital.oid.patient";
    private final static String HOSPITAL_SENDING_APP_OID_CACHE_KEY = "com.lanbelor.ipack.assertion.hospital.oid.sendingApp";
    private final static String HOSPITAL_USER_OID_CACHE_KEY = "com.lanbelor.ipack.assertion.hospital.oid.user";

    private SessionManagerConfiguration configuration = null;
    private SusiBaseCacheProvider sessionCacheProvider = null;
    private String baseLocation = null;

    /**
     * Stores its arguments without checking them; a null configuration is detected only when
     * createSession runs, and destroySession never uses it.
     */
    public SessionManager(SessionManagerConfiguration configuration, String baseLocation, SusiBaseCacheProvider sessionCacheProvider) throws CodeSystemException {
        this.configuration = configuration;
        this.baseLocation = baseLocation;
        this.sessionCacheProvider = sessionCacheProvider;
    }

    public CreateSessionResponse createSession(CreateSessionRequest request, SusiSoapTransactionInstance trans) throws Exception {

        // This check throws with a null location, unlike the later checks, which pass
        // baseLocation.
        if (this.configuration == null) {
            throw new IPackException("SessionManager Configuration not set", null, null, ErrorCode.MISSING_PARAM);
        }


        //Login Processor
        trans.stl().info(DateTimeUtils.currentTime() + ": Processing Login Request");

        // User, password and hospital id are checked in this order, and the first missing one
        // aborts before anything is cached.
        if (request.getUserId() == null) {
            throw new IPackException("No User Provided", null, baseLocation, ErrorCode.MISSING_PARAM);
        }

        if (request.getUserPassword() == null) {
            throw new IPackException("No Password Provided", null, baseLocation, ErrorCode.MISSING_PARAM);
        }

        if (request.getHospitalId() == null) {
            throw new IPackException("No HospitalID Provided", null, baseLocation, ErrorCode.MISSING_PARAM);
        }

        // These three values are cached before the hospital lookup, so they remain in the
        // transaction data even if the lookup below fails.
        trans.data().cachedObjects().put(USER_CACHE_KEY, request.getUserId());
        trans.data().cachedObjects().put(PASSWORD_CACHE_KEY, request.getUserPassword());
        trans.data().cachedObjects().put(HOSPITAL_CACHE_KEY, request.getHospitalId());


        // The mapping is keyed by each hospital code's hospital-id attribute value (see
        // SessionManagerConfiguration). An unknown hospital id gives null here and is reported as
        // MISSING_PARAM.
        Code hospitalCode = (Code) this.configuration.getInstitutionDetailsMapping().get(request.getHospitalId());
        if (hospitalCode == null) {
            throw new IPackException("No Hospital Details Found", null, baseLocation, ErrorCode.MISSING_PARAM);
        }

        // Each OID comes from the hospital code's attribute named by the matching configuration
        // key. Namespace is not filled here, so it stays null in the returned holder.
        OIDsHolder oids = new OIDsHolder();
        oids.setDocumentOid(hospitalCode.getAttrVal(this.configuration.getDocumentOidKey()));
        oids.setInstitutionOid(hospitalCode.getAttrVal(this.configuration.getInstitutionOidKey()));
        oids.setPatientOid(hospitalCode.getAttrVal(this.configuration.getPatientOidKey()));
        oids.setSendingApplicationOid(hospitalCode.getAttrVal(this.configuration.getSendingApplicationOidKey()));
        oids.setUserOid(hospitalCode.getAttrVal(this.configuration.getUserOidKey()));

        // Only non-null OIDs are cached, so a later reader finds the key absent rather than mapped
        // to null.
        trans.data().cachedObjects().put(HOSPITAL_CODE_CACHE_KEY, hospitalCode.getCode());
        if (oids.getDocumentOid() != null) {
            trans.data().cachedObjects().put(HOSPITAL_DOCUMENT_OID_CACHE_KEY, oids.getDocumentOid());
        }
        if (oids.getInstitutionOid() != null) {
            trans.data().cachedObjects().put(HOSPITAL_INSTITUTION_OID_CACHE_KEY, oids.getInstitutionOid());
        }
        if (oids.getPatientOid() != null) {
            trans.data().cachedObjects().put(HOSPITAL_PATIENT_OID_CACHE_KEY, oids.getPatientOid());
        }
        if (oids.getSendingApplicationOid() != null) {
            trans.data().cachedObjects().put(HOSPITAL_SENDING_APP_OID_CACHE_KEY, oids.getSendingApplicationOid());
        }
        if (oids.getUserOid() != null) {
            trans.data().cachedObjects().put(HOSPITAL_USER_OID_CACHE_KEY, oids.getUserOid());
        }

        trans.stl().info(DateTimeUtils.currentTime() + ": Creating Assertion");
        List<AssertionIssuerConfiguration> assertionIssuerConfigurations = this.configuration.getAssertionIssuerConfigurations();
        // There is one slot per issuer configuration, filled in list order, so assertionContent[i]
        // belongs to assertionIssuerConfigurations.get(i). With an empty list the array is empty
        // and a session is still created.
        byte[][] assertionContent = new byte[assertionIssuerConfigurations.size()][];
        for (int i = 0; i < assertionIssuerConfigurations.size(); i++) {
            // Any failure, including a null result, is wrapped as FAILED_ASSERTION_CREATION and
            // ends the method. In that case no session id is generated and nothing goes into the
            // session cache.
            try {
                byte[] assertion = SessionManager.createAssertion(trans, assertionIssuerConfigurations.get(i));

                if (assertion == null) {
                    throw new Exception("NO Exception Created!");
                } else {
                    assertionContent[i] = assertion;
                }
            } catch (Exception e) {
                throw new IPackException("Assertion Cound not be Created", e, baseLocation, ErrorCode.FAILED_ASSERTION_CREATION);
            }
        }
        trans.stl().info(DateTimeUtils.currentTime() + ": Assertion Created Successfully");

        // The id is a random UUID, so it carries no user or hospital data and serves only as the
        // cache key.
        String sessionId = UUID.randomUUID().toString();
        trans.stl().info(DateTimeUtils.currentTime() + ": Session Created Successfully with ID: " + sessionId);

        // push assertion cache
        trans.stl().info(DateTimeUtils.currentTime() + ": Caching Assertion");
        // The whole array of assertions is stored as one entry keyed by the session id;
        // destroySession later looks up and removes that same key.
        new ObjectCacheAccess(trans.stl(), this.sessionCacheProvider).add(new ObjectCacheEntry(sessionId, assertionContent));

        return new CreateSessionResponse(sessionId, oids);
    }

    /**
     * Requires a session id that has a cached entry. A null id gives MISSING_PARAM, and an unknown
     * or already removed id gives NO_ASSERTION_FOUND, so a second call for the same session fails.
     */
    public void destroySession(String sessionId, SusiSoapTransactionInstance trans) throws Exception {
        //Logout Processor
        trans.stl().info(DateTimeUtils.currentTime() + ": Processing Logout Request");
        if (sessionId == null) {
            throw new IPackException("No SessionID Provided", null, baseLocation, ErrorCode.MISSING_PARAM);
        } else {
            trans.stl().info(DateTimeUtils.currentTime() + ": Checking Assertions for the Provided SessionID");
            Object assertion = new ObjectCacheAccess(trans.stl(), sessionCacheProvider).get(sessionId);
            if (assertion == null) {
                throw new IPackException("Wrong SessionID Provided", null, baseLocation, ErrorCode.NO_ASSERTION_FOUND);
            } else {
                trans.stl().info(DateTimeUtils.currentTime() + ":Removing SessionID from Cache");
                new ObjectCacheAccess(trans.stl(),sessionCacheProvider).remove(sessionId);
            }
        }
    }

    /**
     * Issues one assertion for a single issuer configuration. A locally created SAML assertion is
     * wrapped and passed to the STS client as its token element, and the STS's answer is returned
     * as bytes.
     */
    private static byte[] createAssertion(SusiSoapTransactionInstance trans, AssertionIssuerConfiguration configuration) throws Exception {

        //Assertion Creation
        TokenIssuerUtil issuerUtil = new TokenIssuerUtil(configuration.getIssuerCfg(), trans.data(), trans.stl());
        ElgaClaims claims = null;
        // Without additional claim types, claims stays null when it is passed to issueGeneric.
        if (configuration.getAdditionalClaimTypes() != null) {
            claims = new ElgaClaims();
            // Eintrag eines neuen Claims
            for (ClaimType additionalClaimType : configuration.getAdditionalClaimTypes()) {
                claims.add(new URI(additionalClaimType.getName()), WSTClaimTSConstants.URI_DT_AnyURI, additionalClaimType.getValue());
            }
        }

        WrappedSAMLAssertion wa = new WrappedSAMLAssertion(issuerUtil.createAssertion(), trans.stl());

        STSSoapClient sts_client = new STSSoapClient(configuration.getStsWse(), new Element[]{wa.assertionElement()}, trans.stl(), trans.data());

        DateTime created = null;
        DateTime expires = null;
        // A lifetime of zero or less leaves created and expires null. Otherwise, for example, a
        // lifetime of 3600000 ms sets expires one hour after created.
        if (configuration.getAssertionLifeTime() > 0) {
            created = new DateTime();
            expires = created.plusMillis(configuration.getAssertionLifeTime());
        }

        WrappedSAMLAssertion assertion = sts_client.issueGeneric(configuration.getDialect(), configuration.getTokenType(), claims, created, expires);
        // The cached bytes are the assertionB64 string encoded with the platform default charset.
        return assertion.assertionB64().getBytes();
    }

}
