/*
 * Issues a SAML identity assertion for an HTTP transaction, can swap it at a WS-Trust STS for a
 * second assertion, and logs an EHR base session in with the identity assertion. classLoaded reads
 * the handler configuration once: the WS-Trust request template, the request and cancel endpoints,
 * the role mapping and the issuer config. Subclasses supply executeHandler, and execute wraps it
 * so the EHR session keyed by the HTTP session id is destroyed afterwards, whether it returns or
 * throws. login chains createIdentityAssertion, the optional requestAokAssertion and loginEhrBase.
 * The single wsTrustRequest object is shared by all transactions and is locked while it is changed
 * per call.
 */
package com.lanbelor.patientportal.smartonboarding.handler;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.interfaces.WSTrustCancel;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.cfg.WsTrustUtil;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustEndpointFunction;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustRequest;
import com.lanbelor.ehr.base.plugin.login.handler.WSTrustRequestor;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.susi.core.resource.endpoint.EndpointsImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.valueset.model.interfaces.ValueSet;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Base handler for logging in to the ehr base with a SAML identity assertion.
 */
public abstract class EhrBaseAssertionLoginHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

    /**
     * Key under which createIdentityAssertion puts an organisation id override into the SAML
     * attribute container.
     */
    protected static final String SAML_ATTRIBUTE_RESOURCE_CONTAINER_ENTRY_ORG_ID = "ORG_ID";

    /**
     * Static lookup of the endpoints object from the handler's configuration; classLoaded resolves
     * it through value(handler()).
     */
    private static final COBCfg<EndpointsImpl> wsTrustEndpointsCOBCfg = new COBCfg<>(new COBIteratorFilterClass(EndpointsImpl.class),
            SusiHandlerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, EndpointsImpl.class, null, true, "WsTrustMapping Endpoints");

    protected String assertionTypeLogin = null;
    protected String assertionTypeRequest = null;

    /**
     * Template built once in classLoaded and reused by every transaction; only its base64
     * assertion changes per request, under the lock in requestAokAssertion.
     */
    protected WsTrustRequest wsTrustRequest = null;
    protected WSTrustRequestor wsTrustRequestor = null;

    /**
     * Both endpoints are chosen by the same request type string, one for the request function and
     * one for the cancel function.
     */
    protected WSE stsRequestWSE = null;
    protected WSE stsCancelWSE = null;

    protected EndpointsImpl wsTrustEndpoints = null;

    protected ValueSet wsTrustRoleMapping = null;

    protected TokenIssuerCfg issuerCfg = null;

    /**
     * Defaults to true and is replaced by the configured attribute in classLoaded; login takes its
     * own flag, so a subclass decides whether to pass this field.
     */
    protected boolean requestAssertion = true;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        this.assertionTypeLogin = this.handler().getAttrValNotNull("assertionTypeLogin");
        this.issuerCfg = (TokenIssuerCfg)this.handler().getCINotNull("idaTokenIssuer");

        this.wsTrustRequest = new WsTrustRequest();
        // The request type must be set before the endpoint lookups below, because both lookups are
        // keyed on it.
        this.wsTrustRequest.setWSTrustRequestTypeString(this.handler().getAttrValNotNull("assertionTypeRequest"));
        this.wsTrustRequest.setTokenType(this.handler().getAttrValNotNull("tokenType"));
        this.wsTrustRequest.setClaimsDialekt(this.handler().getAttrValNotNull("claimDialect"));
        this.wsTrustRequest.setClaimType(this.handler().getAttrValNotNull("claimRoleType"));
        this.wsTrustRequest.setClaimNamespace(this.handler().getAttrValNotNull("claimNamespace"));

        this.wsTrustEndpoints = wsTrustEndpointsCOBCfg.value(handler());
        this.stsRequestWSE = (new WsTrustUtil(wsTrustEndpoints)).getWsTrustEndpoint(this.wsTrustRequest.getWSTrustRequestTypeString(), WsTrustEndpointFunction.request);
        this.stsCancelWSE = (new WsTrustUtil(wsTrustEndpoints)).getWsTrustEndpoint(this.wsTrustRequest.getWSTrustRequestTypeString(), WsTrustEndpointFunction.cancel);

        this.wsTrustRoleMapping = (ValueSet)this.handler().getCINotNull("WsTrustRoleMapping");
        // The requestor keeps the role mapping for all later STS requests.
        this.wsTrustRequestor =  new WSTrustRequestor(wsTrustRoleMapping);

        // Request AOKAssertion
        requestAssertion =this.handler().getAttrValBool("requestAssertion", true);
    }

    /**
     * Runs the subclass logic and always cleans up the EHR session for this HTTP session
     * afterwards.
     */
    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {

        try {
            return this.executeHandler(trans);
        }
        finally {
            // The HTTP session id is the same key getEhrSession uses, so the session a subclass
            // logged in with is the one destroyed here.
            String sessionId = trans.data().httpRq().getSession().getId();
            trans.stl().info("Destroying session with id '"+ sessionId + "'");
            EhrApplication.getInstance().destroyEhrSession(sessionId);
        }
    }

    protected abstract HandlerTerminationCondition executeHandler(SusiHttpTransactionInstance trans) throws SException;

    /**
     * Logs txt and returns the exception rather than throwing it, so the caller must throw. With a
     * cause, the message is the cause's message; without one, it is txt.
     */
    protected SException stopFailedRequest(SusiHttpTransactionInstance trans, Throwable e, SExceptionInfoBase info, String txt, int status) {
        trans.stl().error(txt);

        SException ex;
        if (e != null) {
            ex = new SException(info, e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
        } else {
            ex = new SException(info, txt, this.handler().buildCfgHierarchyInfo());
        }
        return ex;
    }

    protected EhrSessionBase getEhrSession(HttpServletRequest request, STL stl) throws SException {

        // EHR sessions are looked up by HTTP session id; the result is returned as found, with no
        // check.
        String session = request.getSession().getId();
        EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(session);

        return ehr_session;
    }

    /**
     * Builds the assertion in three logged parts nested in an outer part; each stopActPart sits in
     * a finally block, so starts and stops stay paired even when a step fails.
     */
    public WrappedSAMLAssertion createIdentityAssertion(final SusiHttpTransactionInstance trans, TokenIssuerCfg tokenIssuerCfg, String overwriteOrgId) throws Exception {
        trans.stl().startPart(this.getClass(), "createIdentityAssertion");
        try {
            // store payload for assertion as data object
            SusiTransactionData data = null;
            trans.stl().startPart(this.getClass(), "createAssertionContainer");
            try {
                // A fresh data object, separate from trans.data(), holds the attribute container
                // that is handed to TokenIssuerUtil.
                data = new SusiTransactionDataImpl() {
                };

                SAMLAttributeValueResourceContainer samlAttributeValueResourceContainer = new SAMLAttributeValueResourceContainer();

                // A null or empty override leaves the container empty, so no ORG_ID entry is
                // added.
                if (null != overwriteOrgId && !overwriteOrgId.isEmpty()) {
                    samlAttributeValueResourceContainer.put(SAML_ATTRIBUTE_RESOURCE_CONTAINER_ENTRY_ORG_ID, overwriteOrgId);
                }

                data.storeCachedObject("SAMLAttributeResourceContainer", samlAttributeValueResourceContainer);
            } finally {
                trans.stl().stopActPart();
            }
            trans.stl().startPart(this.getClass(), "createTokenIssuerUtil");
            TokenIssuerUtil issuer = null;
            try {
                issuer = new TokenIssuerUtil(tokenIssuerCfg, data, trans.stl());
            }
            finally {
                trans.stl().stopActPart();
            }
            // The log part name carries the issuer config key, so each issuer's timing shows
            // separately.
            trans.stl().startPart(this.getClass(), "issueAssertion_" + tokenIssuerCfg.getKey());
            WrappedSAMLAssertion assertion = null;
            try {
                assertion = new WrappedSAMLAssertion(issuer.createAssertion(), trans.stl());
                trans.stl().info("Assertion craeted for issuer config :"+tokenIssuerCfg.buildCfgHierarchyInfo());
            } finally {
                trans.stl().stopActPart();
            }
            return assertion;
        } catch (Exception e) {
            trans.stl().error(e);
            throw new Exception(e.getMessage());
        } finally {
            trans.stl().stopActPart();
        }
    }

    /**
     * Same as the three-argument form with no organisation override.
     */
    public WrappedSAMLAssertion createIdentityAssertion(final SusiHttpTransactionInstance trans, TokenIssuerCfg tokenIssuerCfg) throws Exception {
        return createIdentityAssertion(trans, tokenIssuerCfg, null);
    }

    /**
     * Logs the EHR session in through the SAML plugin and attaches the assertion container and, if
     * given, the cancel object to the session's user.
     */
    protected void loginEhrBase(EhrSessionBase ehrSession, String base64Assertion, SAMLAssertionContainer container, WSTrustCancel wsTrustCancel, SusiHttpTransactionInstance trans) throws SException {

        trans.stl().startPart(this.getClass(), "performEhrBaseLogin");
        try {

            String applicationName = EhrApplication.getApplicationName();
            // The policy attribute is optional, and null falls back to the application default; in
            // this method the name and policy are only written to the debug log.
            String applicationPolicy = this.handler().getAttrVal("applicationPolicy", null);
            if (applicationPolicy == null) {
                applicationPolicy = EhrApplication.getDefaultApplicationPolicy();
            }

            trans.stl().debug("applicationName :" + applicationName + ", applicationPolicy :" + applicationPolicy);

            // Login on the ehr Base side with the saml assertion
            // Login to ehr base session
            IdentityAssertionLoginRequest loginRq =
                    new IdentityAssertionLoginRequest(base64Assertion);

            trans.stl().debug("Performing login for session id: " + ehrSession.getSessionId());
            try {
                ((SamlAssertionLoginEBPAccess)ehrSession.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME)).loginIdentityAssertion(loginRq, trans.stl());
                // add assertion to the user of the session store wstrust base64 assertion to user to delete it when logout
                ehrSession.getUsr().setSAMLAssertionContainer(container);

                // Only set when a cancel object is passed; login passes null, so on that path the
                // user gets no cancel object.
                if (wsTrustCancel != null) {
                    ehrSession.getUsr().setWSTrustCancel(wsTrustCancel);
                }

            } catch (Exception e) {
                // A failed login destroys the EHR session at once, before execute's finally block
                // runs, and the failure is wrapped as an EHR base login error.
                EhrApplication.getInstance().destroyEhrSession(trans.data().httpRq().getSession().getId());
                throw new SException(SExceptionInfoEHB.EhrBaseLoginWithSAMLAssertionFailed, e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
            }
        } finally {
            trans.stl().stopActPart();
        }
    }

    /**
     * Inits a new Patient object to translate the patient ID for the EHRback.
     *
     * @param patientId   The patient Id of the request.
     * @param domainId    AuthUniversalID of the patient domain
     * @param mobilePhone unformatted string
     * @return the new patient object
     */
    protected EhrPatientClientDto createMockPatient(String patientId, String domainId, String mobilePhone) {

        // Builds a patient with one PID, whose domain is identified by domainId; the mobile number
        // is stored as the home phone, and only when it is non-empty.
        EhrPatientClientDto patient = new EhrPatientClientDto();
        EhrPIDClientDto pid = new EhrPIDClientDto();
        EhrDomainClientDto domain = new EhrDomainClientDto();

        domain.setAuthUniversalID(domainId);

        pid.setPatientID(patientId);
        pid.setDomain(domain);
        patient.addPid(pid);

        if (mobilePhone != null && !mobilePhone.isEmpty()) {
            patient.setHomePhone(mobilePhone);
        }

        return patient;
    }



    /**
     * Example: with requestAssertion true, the identity assertion is typed assertionType and put
     * in the container, the STS assertion is added under the request type, and the identity
     * assertion's base64 form is what logs the session in.
     */
    protected void login(EhrSessionBase ehrSession, final TokenIssuerCfg tokenIssuerCfg, final String assertionType, final boolean requestAssertion,
            final String overwriteOrgId, final SusiHttpTransactionInstance trans) throws SException {

        WrappedSAMLAssertion assertion = null;
        String assertionBase64 = null;

        try {
            // Any issuing failure is logged and rethrown as a generic processing exception, so
            // login declares only SException.
            assertion = this.createIdentityAssertion(trans, tokenIssuerCfg, overwriteOrgId);
        } catch (Exception e) {
            trans.stl().addException(STLLevel.ERROR, new STLException(e));
            throw new SException(SExceptionInfo.GenericProcessingException, this.handler().buildCfgHierarchyInfo(), e);
        }

        // The type tag must match what requestAokAssertion passes to assertionNN, because it finds
        // the input assertion in the container by this type.
        assertion.type(assertionType);
        assertionBase64 = assertion.assertionB64();

        SAMLAssertionContainer assertionContainer = new SAMLAssertionContainer();
        assertionContainer.add(assertion);

        // This parameter is used here, not the requestAssertion field.
        if (requestAssertion) {
            try {
                this.requestAokAssertion(assertionContainer, assertionType, trans);
            } catch (CodeSystemException e) {
                trans.stl().addException(STLLevel.ERROR, new STLException(e));
                throw new SException(SExceptionInfo.GenericProcessingException, this.handler().buildCfgHierarchyInfo(), e);
            }
        }

        // The container holds the identity assertion and, when requested, the STS assertion; the
        // cancel argument is null on this path.
        this.loginEhrBase(ehrSession, assertionBase64, assertionContainer, null, trans);
    }

    /**
     * Same as the full form with no organisation override.
     */
    protected void login(EhrSessionBase ehrSession, final TokenIssuerCfg tokenIssuerCfg, final String assertionType, final boolean requestAssertion, final SusiHttpTransactionInstance trans) throws SException {
        this.login(ehrSession, tokenIssuerCfg, assertionType, requestAssertion, null, trans);
    }

    /**
     * Finds the identity assertion by type, sends it to the STS, stores a cancel object for the
     * issued token in the transaction data, and adds the issued assertion to the container.
     */
    protected void requestAokAssertion(SAMLAssertionContainer container, String inputAssertionType, SusiHttpTransactionInstance trans) throws CodeSystemException, SException {
        WrappedSAMLAssertion identityAssertion = container.assertionNN(inputAssertionType);

        WrappedSAMLAssertion issuedAssertion = null;

        try {
            // request a wstrust assertion with the identity assertion
            synchronized (this.wsTrustRequest) {
                this.wsTrustRequest.setBase64Assertion(identityAssertion.assertionB64());
                issuedAssertion = this.wsTrustRequestor.requestWSTrust(this.wsTrustRequest, this.stsRequestWSE, trans.stl());
            }
            // The cancel object pairs the cancel endpoint with the issued token; it is cached
            // under "WsTrustCancel" in the transaction data rather than returned.
            WSTrustCancel wsTrustCancel = new WSTrustCancel(this.stsCancelWSE, this.wsTrustRequest.getTokenType(), issuedAssertion.assertionB64());
            trans.data().storeCachedObject("WsTrustCancel", wsTrustCancel);
        } catch (Exception e) {
            // Any failure in the STS call or in building the cancel object becomes a single
            // SException that keeps the cause.
            throw new SException(new SExceptionInfo(STLLevel.ERROR, "Unable to request wsTrustAssertion. ", "76543452"), this.handler().buildCfgHierarchyInfo(), e);
        }

        // The issued assertion is typed with the WS-Trust request type, so the container then
        // holds two assertions told apart by type.
        issuedAssertion.type(this.wsTrustRequest.getWSTrustRequestTypeString());
        container.add(issuedAssertion);
    }

}
