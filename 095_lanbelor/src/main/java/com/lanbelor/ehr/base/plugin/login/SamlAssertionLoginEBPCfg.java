/*
 * Holds the settings of the SAML assertion login plugin. A static block registers the class in the
 * code system model under the plugin name. Static descriptors describe each setting, and
 * afterInitCS resolves most of them once into instance fields that the plain getters return. Until
 * afterInitCS runs, those getters return the field initialisers, not the descriptor defaults.
 * Endpoint, keystore, domain, role-mapping and JWT-claim getters build their descriptor on every
 * call, so each call resolves again. Truststores are picked through a chain of fallbacks: the
 * indexed assertion truststore, then the older hierarchical one, and for JWT validation its own
 * indexed store, then the assertion truststore.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.login.cfg.RenewAssertion;
import com.lanbelor.ehr.base.plugin.login.cfg.WsTrustUtil;
import com.lanbelor.ehr.base.plugin.login.data.JWTAssertionRequest;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustEndpointFunction;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;
import com.lanbelor.valueset.model.interfaces.ValueSet;

import java.util.Map;

public class SamlAssertionLoginEBPCfg extends EhrConfigBaseCS {

    private static final long serialVersionUID = 8404752029240178829L;

	static {
        // Runs once, when the class is first initialised. It also calls RenewAssertion.init() so
        // that the nested entry type is set up alongside this class.
        COBClassModel.instance().addClassDef(SamlAssertionLoginEBPCreator.PLUGIN_NAME, SamlAssertionLoginEBPCfg.class,"SamlAssertionLoginEBPCfg");
        RenewAssertion.init();
    }
    
    
	/**
	 * Has no body. Calling it triggers class initialisation and so runs the static registration
	 * block above.
	 */
	public static void init () {
	}
	

    private static final COBCfg<WSE> endpointArtifactStsCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("endpointArtifact"), SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Endpoint to the ArtifactSTS");
    /**
     * Stays null until afterInitCS has run.
     */
    private WSE endpointArtifactSts = null;

    private static final COBCfg<CodeItem> artifactIssuerCfg = new COBCfg<CodeItem>(new COBIteratorFilterIndexed("issuerArtifact"), SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false, "Issuer to the ArtifactSTS");
    /**
     * Holds the code item's value string. It stays null when no issuerArtifact item is configured.
     */
    private String artifactIssuer = null;

    private static final AttrCfgStr requiredAssertionTypeCfg = new AttrCfgStr("requiredAssertionType", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The required assertion type of the logged-in user.");
    private String requiredAssertionType = null;

    /**
     * The default is 12 * 60 * 60 = 43200 seconds, or 12 hours.
     */
    private static final AttrCfgInt waitTimeForSessionTimeoutInSecondsCfg = new AttrCfgInt("waitTimeForSessionTimeoutInSeconds", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 12 * 60 * 60, false, "waitTimeForSessionTimeoutInSeconds");
    /**
     * Initialised to the same 43200, so the getter gives 12 hours even before afterInitCS.
     */
    protected int waitTimeForSessionTimeoutInSeconds = 12 * 60 * 60;
    
    private static final CobCfgIterator<RenewAssertion> renewAssertionCfg = new CobCfgIterator<RenewAssertion>(new COBIteratorFilterClass(RenewAssertion.class), SamlAssertionLoginEBPCfg.class, RenewAssertion.class, false, "RenewAssertion");
    /**
     * Keyed map of RenewAssertion entries, built in afterInitCS. It is null before then.
     */
    private Map<String, RenewAssertion> renewAssertion = null;

    

    /**
     * The descriptor defaults to true, but the field below starts at false. A read before
     * afterInitCS therefore returns false.
     */
    private static final AttrCfgBool isAssertionValidationCfg = new AttrCfgBool("isAssertionValidation", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "Activate Assertion validation");
    private boolean isAssertionValidation = false;

    /**
     * Same pattern as isAssertionValidationCfg: the descriptor default is true and the field
     * starts false.
     */
    private static final AttrCfgBool isJWTValidationCfg = new AttrCfgBool("isJWTValidation", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "Activate Assertion validation");
    private boolean isJWTValidation = false;
    

	
    private static final AttrCfgBool requirePasswordCfg = new AttrCfgBool("requirePassword", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "If a password needs to be provided for the method requestAssertion.");
    private boolean requirePassword = false;
    
    
    

    /**
     * The default is the name of the RS256 constant of JWTAssertionRequest.JWTEncryptType.
     */
    private static final AttrCfgStr COB_CFG_JWT_ENCRYPTION = new AttrCfgStr("jwtEncryption", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, JWTAssertionRequest.JWTEncryptType.RS256.name(), false, "The default algorithm to use for JWT-Validation, if none is provided by request or JWT");
    private String jwtEncryption = null;
    
    
    
    
	/**
	 * Unlike the indexed truststore descriptor, this one uses the COB_AND_PARENTS resolver and
	 * passes true for the sixth argument. afterInitCS uses it only as a fallback.
	 */
	private static final COBCfg<TrustStoreCfg> COB_CFG_ASSERTION_VALIDATION_TRUSTSTORE_OLD = new COBCfg<TrustStoreCfg>(new COBIteratorFilterClass(TrustStoreCfg.class), SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, TrustStoreCfg.class, null, true, "Truststore for validating Assertions (old hierachical)");
    private TrustStoreCfg assertionValidationTruststore = null;
	
	

    /**
     * Defaults to "GET". The field below is set only in afterInitCS.
     */
    private static final AttrCfgStr COB_CFG_JWT_LOGIN_REDIRECT_METHOD = new AttrCfgStr("jwtLoginRedirectMethod", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "GET", false, "What redirect method should be used during the JWT-Login-Process (GET or POST)");
	private String jwtLoginRedirectMethod;
    
	private static final COBCfg<TrustStoreCfg> COB_CFG_ASSERTION_VALIDATION_TRUSTSTORE = new COBCfg<TrustStoreCfg>(new COBIteratorFilterIndexed("assertionValidationTruststore"), SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, TrustStoreCfg.class, null, false, "Truststore for validating Assertions");
    
	private static final COBCfg<TrustStoreCfg> COB_CFG_JWT_VALIDATION_TRUSTSTORE = new COBCfg<TrustStoreCfg>(new COBIteratorFilterIndexed("jwtValidationTruststore"), SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, TrustStoreCfg.class, null, false, "Truststore for validating JWTs");
	
	/**
	 * Set only when isJWTValidation is true, so it is null otherwise.
	 */
	private TrustStoreCfg jwtValidationTruststore = null;
	

    @Override
    public void afterInitCS() throws CodeSystemException {
        // The base class is initialised first, before this class reads any descriptor through
        // this.
        super.afterInitCS();
        endpointArtifactSts = endpointArtifactStsCfg.value(this);
        final CodeItem codeItemArtifactIssuer = artifactIssuerCfg.value(this);
        if (codeItemArtifactIssuer != null) {
            artifactIssuer = codeItemArtifactIssuer.getValue();
        }
        requiredAssertionType = requiredAssertionTypeCfg.value(this);
        waitTimeForSessionTimeoutInSeconds = waitTimeForSessionTimeoutInSecondsCfg.value(this);
        // value(this) is dereferenced directly, so the iterator descriptor must return an object,
        // even an empty one, or this throws a NullPointerException.
        renewAssertion = renewAssertionCfg.value(this).getKeyMap(false);

        jwtEncryption = COB_CFG_JWT_ENCRYPTION.value(this);
        
        isAssertionValidation = isAssertionValidationCfg.value(this);
        isJWTValidation = isJWTValidationCfg.value(this);
        // The indexed truststore is read only when assertion validation is on.
        if (isAssertionValidation) {
        	this.assertionValidationTruststore = COB_CFG_ASSERTION_VALIDATION_TRUSTSTORE.value(this);
        }

    	// The old truststore is tried whenever either validation is on and nothing was found yet.
    	// With only JWT validation on, the indexed store is never read, so the old one is always
    	// used. With both validations off, the field stays null.
    	if ((isAssertionValidation || isJWTValidation) && this.assertionValidationTruststore == null) {
    		this.assertionValidationTruststore = COB_CFG_ASSERTION_VALIDATION_TRUSTSTORE_OLD.value(this);
    	}
    	
    	
        // Trace with JWT validation on and no jwtValidationTruststore configured: the field takes
        // assertionValidationTruststore, and that value may itself be null.
        if (isJWTValidation) {
        	this.jwtValidationTruststore = COB_CFG_JWT_VALIDATION_TRUSTSTORE.value(this);
        	if (this.jwtValidationTruststore == null) {
        		this.jwtValidationTruststore = this.assertionValidationTruststore;
        	}
        }

        
        // These three descriptors are built inline on each afterInitCS call, and each defaults to
        // false.
        isIHEAuditWrite = new AttrCfgBool("isIHEAuditWrite", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "isIHEAuditWrite").value(this);
        isAssertionExpirationValidated = new AttrCfgBool("isAssertionExpirationValidated", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "isAssertionExpirationValidated").value(this);
        isDirectoryUserDataSource = new AttrCfgBool("isDirectoryUserDataSource", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
        requirePassword = requirePasswordCfg.value(this);
        
        this.jwtLoginRedirectMethod = COB_CFG_JWT_LOGIN_REDIRECT_METHOD.value(this);
    }
    
    public WSE getWsTrustEndpoint(final String wsTrustType, final WsTrustEndpointFunction function) throws Exception {
    	// The endpoints descriptor is built on every call and passes true for the sixth argument.
    	// WsTrustUtil then picks the endpoint that matches the WS-Trust type and function.
    	final COBCfg<EndpointsImpl> wsTrustEndpointsCOBCfg = new COBCfg<>(new COBIteratorFilterClass(EndpointsImpl.class), SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, EndpointsImpl.class, null, true, "WsTrustMapping Endpoints");
    	return new WsTrustUtil(wsTrustEndpointsCOBCfg.value(this)).getWsTrustEndpoint(wsTrustType, function);
    }
    
    public ValueSet getWsTrustRoleMapping() throws Exception {
    	// getCINotNull looks the entry up by name, and the result is cast to ValueSet. An entry of
    	// any other type throws a ClassCastException.
    	return (ValueSet) getCINotNull("WsTrustRoleMapping");
    }
    
    public KeyStoreCfg getKeyStore() throws Exception {
    	// The keystore is resolved again on each call; it is not cached in a field.
    	return (KeyStoreCfg) new COBCfg<>(new COBIteratorFilterClass(KeyStoreCfg.class), SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, KeyStoreCfg.class, null, true, "KeyStore for signing AuthenticationRequest").value(this);
    }
    

    public WSE getEndpointArtifactSts() {
        return endpointArtifactSts;
    }
    
	public String getArtifactIssuer() {
        return artifactIssuer;
    }
    
	public String getRequiredAssertionType() {
        return requiredAssertionType;
    }
    
	public int getWaitTimeForSessionTimeoutInSeconds() {
        return waitTimeForSessionTimeoutInSeconds;
    }
    
    
    public Map<String, RenewAssertion> getRenewAssertion() {
    	return renewAssertion;
    }

    public boolean isAssertionValidation() {
		return isAssertionValidation;
	}
    
    public TrustStoreCfg getAssertionValidationTruststore() {
		return assertionValidationTruststore;
	}

    private boolean isIHEAuditWrite = false;
    public boolean isIHEAuditWrite () throws CodeSystemException {
        return isIHEAuditWrite;
    }
    
    private boolean isAssertionExpirationValidated = false;
    public boolean isAssertionExpirationValidated() {
        return isAssertionExpirationValidated;
    }   

    private boolean isDirectoryUserDataSource = false;
    public boolean isDirectoryUserDataSource() {
        return isDirectoryUserDataSource;
    }
    
    
    public WSE getSTSEndpoint(final String endpointName) throws CodeSystemException {
    	// The default STS endpoint is resolved on every call, even when a name is given and the
    	// default is not used.
    	final WSE stsDefault = new COBCfg<WSE>(new COBIteratorFilterIndexed("stsDefault"), SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "stsDefault").value(this);
    	// A null or empty name selects stsDefault. Any other name is looked up as its own indexed
    	// entry, and that result is returned as is, with no fallback to the default.
    	if (endpointName == null || endpointName.isEmpty()) {
    		return stsDefault;
    	} else {
			final WSE stsConfiguration = new COBCfg<WSE>(new COBIteratorFilterIndexed(endpointName), SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "").value(this);
			return stsConfiguration;
		}
    }
    
    public String getJWTEncryption() throws CodeSystemException {
    	return jwtEncryption;
    }
    
    public boolean isJWTValidation() {
    	return isJWTValidation;
    }
    
    /**
     * The key that verifies JWTs of the SECRET algorithm (attribute jwtSecret); a CodeSystemException when it is
     * not configured.
     */
    public String getJWTSecret() throws CodeSystemException {
    	return new AttrCfgStr("jwtSecret", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "The key for JWT-Validation with the SECRET algorithm").value(this);
    }
    
    public String getJWTTokenIssuer() throws CodeSystemException {
    	// Each JWT and role attribute getter below builds its descriptor per call. Each has a null
    	// default and passes false as the sixth argument.
    	return new AttrCfgStr("jwtTokenIssuer", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public String getJWTUserName() throws CodeSystemException {
    	return new AttrCfgStr("jwtUserName", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public String getJWTOrganisationID() throws CodeSystemException {
    	return new AttrCfgStr("jwtOrganisationID", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public String getJWTOrganisationName() throws CodeSystemException {
    	return new AttrCfgStr("jwtOrganisationName", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public String getJWTRole() throws CodeSystemException {
    	return new AttrCfgStr("jwtRole", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public String getStaticRole() throws CodeSystemException {
    	return new AttrCfgStr("staticRole", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public String getTokenIssuer() throws CodeSystemException {
    	return new AttrCfgStr("tokenIssuer", SamlAssertionLoginEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
    }
    
    public boolean isRequirePassword() {
		return requirePassword;
	}
    
	public Domains getDomains() throws CodeSystemException {
		// Unlike most lookups here, Domains and Communities use COB_AND_PARENTS and pass true as
		// the sixth argument.
		return (Domains) new COBCfg<>(new COBIteratorFilterClass(Domains.class),
		                              SamlAssertionLoginEBPCfg.class,
		                              COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS,
		                              Domains.class, null, true, "Domains").value(this);
	}
	
	public Communities getCommunities() throws CodeSystemException {		
		return (Communities) new COBCfg<>(new COBIteratorFilterClass(Communities.class),
				SamlAssertionLoginEBPCfg.class,
				COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS,
				Communities.class, null, true, "Communities").value(this);
	}
	
	public String getJwtLoginRedirectMethod() {
		return jwtLoginRedirectMethod;
	}
	
	/**
	 * Returns null when JWT validation is off. Otherwise it returns the resolved store or the
	 * assertion-truststore fallback from afterInitCS.
	 */
	public TrustStoreCfg getJwtValidationTruststore() {
		return jwtValidationTruststore;
	}
}
