package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.artifact.ArtifactPurposeOfUse;
import com.lanbelor.saml.artifact.ClaimTypeContent;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.saml.artifact.util.SamlArtifactClientUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;

/**
 * Handles SmartOnboarding: reads the onboarding artifact for display and, on an accepted decision,
 * updates the artifact and triggers the onboarding endpoint.
 */
public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

	//**********************************************************************************************************************
    //public
    //**********************************************************************************************************************
    /**
     * Parse the data of the given artifactId for SmartOnboarding. The KVNR of the response is filled with the
     * pid extracted from the patient id of the artifact.
     */
    private SHandlerExecRspRq<InsureeRegistrationQuerySmartOnboardingDataRsp, InsureeRegistrationQuerySmartOnboardingDataRq> _querySmartOnboardingDataExec = new SHandlerExecRspRq<InsureeRegistrationQuerySmartOnboardingDataRsp, InsureeRegistrationQuerySmartOnboardingDataRq>(new SExecPlanSessionNoRqValidation(this, "querySmartOnboardingData")) {
        @Override
        protected InsureeRegistrationQuerySmartOnboardingDataRsp exec(InsureeRegistrationQuerySmartOnboardingDataRq rq, STLSoap t) throws Exception {
            return _querySmartOnboardingData(rq, t);
        };
    };
    /**
     * Public entry point; runs through the session exec plan, which calls
     * _querySmartOnboardingData.
     */
    public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(InsureeRegistrationQuerySmartOnboardingDataRq rq, STLSoap t) throws EhrException {
        return _querySmartOnboardingDataExec.execBase(rq, t);
    }

    /**
     * Every failure, including the CONFIG errors thrown below, is logged to t and rethrown as
     * PLUGIN_EXECUTE with a generic message. Callers cannot tell a config problem from a retrieval
     * problem.
     */
    private InsureeRegistrationQuerySmartOnboardingDataRsp _querySmartOnboardingData(    InsureeRegistrationQuerySmartOnboardingDataRq rq,
                                                                                        STLSoap t)
        throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigSmartOnboarding ############ rq :" + rq);

        InsureeRegistrationQuerySmartOnboardingDataRsp rsp = new InsureeRegistrationQuerySmartOnboardingDataRsp();

        try {
            InsureeRegistrationEBPCfg config = getCfg();

            SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentRequest = config.getSamlArtifactCacheSmartOnboardingConsentRequest();
            if(configSamlArtifactCacheSmartOnboardingConsentRequest == null) {
                throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboarding available!");
            }

            String artifactId = rq.getArtifactId();
            t.info("artifactId: " + artifactId);

            // Whitespace-only ids are rejected as well. The config check above runs first, so a
            // missing config is reported even when the id is also missing.
            if(artifactId == null || artifactId.trim().isEmpty()) {
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given ArtifactId is NULL or EMPTY!");
            }

            // This part is closed exactly once, in the finally of whichever branch runs. In the
            // non-mock branch only the retrieval sits inside the part; attribute parsing happens
            // after it is closed.
            t.startPart(this.getClass(), "Retrieve SmartOnboarding Artifact");

            boolean samlArtifactCacheSmartOnboardingConsentRequestUseMock = configSamlArtifactCacheSmartOnboardingConsentRequest.isUseMock();
            t.info("samlArtifactCacheSmartOnboardingConsentRequestUseMock" + samlArtifactCacheSmartOnboardingConsentRequestUseMock);

            String patientId = null;
            String patId = null;
            String domainId = null;
            String birthdate = null;
            String givenName = null;
            String familyName = null;
            String mobilePhone = null;

            String organisationId = null;
            String requestedUseCases = null;

            // The mock flag comes from the consent-request cache config, and mock values are read
            // from that same config's code items.
            if(!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
                Assertion assertion = null;
                try {
                    assertion = retrieveSamlArtifactAssertion(configSamlArtifactCacheSmartOnboardingConsentRequest, artifactId, t);
                } finally {
                    // Closing in finally keeps the part balanced when retrieval throws.
                    t.stopActPart();
                }

                // Only the first attribute statement is read. An assertion without any statement
                // throws here and ends as PLUGIN_EXECUTE.
                List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();

                patientId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.PATIENT_ID.attributeName);
                birthdate = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.BIRTH_DATE.attributeName);
                givenName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.FIRST_NAME.attributeName);
                familyName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.LAST_NAME.attributeName);
                organisationId = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes, ArtifactClaim.ORGANIZATION_ID.attributeName, false);
                mobilePhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.MOBILE_PHONE.attributeName);

                requestedUseCases = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.REQUEST_SCENARIO_LIST.attributeName);
            } else {
                try {
                    // Patient id, birthdate, names and phone must exist as code items in mock
                    // mode. Organisation and requested use cases are optional and stay null when
                    // absent.
                    patientId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataPatientId").getValue();
                    birthdate = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataBirthdate").getValue();
                    givenName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataGivenName").getValue();
                    familyName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataFamilyName").getValue();
                    mobilePhone = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataMobilePhone").getValue();

                    CodeItem mockCodeItemOrganisationId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataOrganisationId");
                    if(mockCodeItemOrganisationId != null) {
                        organisationId = mockCodeItemOrganisationId.getValue();
                    }

                    CodeItem mockCodeItemRequestedUseCases = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataRequestedUseCases");
                    if(mockCodeItemRequestedUseCases != null) {
                        requestedUseCases = mockCodeItemRequestedUseCases.getValue();
                    }
                } finally {
                    t.stopActPart();
                }
            }

            t.info("patientId: " + patientId);
            // The KVNR returned to the caller is the pid part of the patient id, not the full
            // patient id. domainId is derived here but only logged.
            patId = SamlArtifactClientUtil.extractPidFromPatientId(patientId);
            t.info("patId: " + patId);

            domainId = SamlArtifactClientUtil.extractDomainFromPatientId(patientId);
            t.info("domainId: " + domainId);
            t.info("birthdate: " + birthdate);
            t.info("givenName: " + givenName);
            t.info("familyName: " + familyName);
            t.info("organisationId: " + organisationId);
            // The phone number is passed through sensitiveData before logging. Keep it that way
            // when adding log lines.
            t.info("mobilePhone: " + t.sensitiveData(mobilePhone));

            t.info("requestedUseCases: " + requestedUseCases);

            List<String> requestedUseCasesIds = null;
            List<ConsentUseCase> foundConsentUseCases = null;
            // When no use-case ids are found, no lookup happens and the response carries null for
            // the requested use cases rather than an empty list.
            requestedUseCasesIds = SamlArtifactClientUtil.convertDelimitedStringToList(requestedUseCases);
            if(requestedUseCasesIds != null && !requestedUseCasesIds.isEmpty()) {
                t.startPart(this.getClass(), "getUseCases");
                try {
                    // The consent-management plugin is fetched from the session by the name
                    // "ConsentManagementEBP" and cast. A plugin of another type fails here.
                    ConsentManagementEBPAccess consentManagementEbp = (ConsentManagementEBPAccess)getSession().getPluginAccess("ConsentManagementEBP");
    
                    GetConsentUseCasesRq rqGetConsentUseCases = new GetConsentUseCasesRq();
                    rqGetConsentUseCases.setFilter(requestedUseCasesIds);
    
                    // The response lists the use cases consent management returns for the
                    // requested ids, not the raw ids from the artifact.
                    GetConsentUseCasesRsp rspGetConsentUseCases = consentManagementEbp.getFilteredConsentUseCases(rqGetConsentUseCases);
                    foundConsentUseCases = rspGetConsentUseCases.getConsentUseCases();
                } finally {
                    t.stopActPart();
                }
            }

            rsp.setKvnr(patId);
            rsp.setBirthdate(birthdate);
            rsp.setGivenName(givenName);
            rsp.setFamilyName(familyName);
            rsp.setMobilePhone(mobilePhone);

            rsp.setRequestedUseCases(foundConsentUseCases);

            return rsp;

        } catch(Exception e) {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }
    }

    /**
     * Decide for SmartOnboarding: Updates the given ArtifactIt and Informs the Hanlder to do the Onboarding for this Insuree
     */
    public static final String HANDLE_DECIDE_SMART_ONBOARDING = "decideSmartOnboarding";
    private SHandlerExecRspRq<InsureeRegistrationDecideSmartOnboardingRsp, InsureeRegistrationDecideSmartOnboardingRq> _decideSmartOnboardingExec = new SHandlerExecRspRq<InsureeRegistrationDecideSmartOnboardingRsp, InsureeRegistrationDecideSmartOnboardingRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_DECIDE_SMART_ONBOARDING)) {
        @Override
        protected InsureeRegistrationDecideSmartOnboardingRsp exec(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t) throws Exception {
            return _decideSmartOnboarding(rq, t);
        };
    };
    /**
     * Public entry point; runs through the session exec plan, which calls _decideSmartOnboarding.
     */
    public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t) throws EhrException {
        return _decideSmartOnboardingExec.execBase(rq, t);
    }

    /**
     * Only an accepted decision does any work. The whole config (both caches and the endpoint) and
     * the artifact id are checked before anything is retrieved or updated. A misconfiguration
     * therefore fails before the artifact is changed. Steps run in a fixed order: retrieve
     * artifact, update artifact, call the onboarding endpoint.
     */
    private InsureeRegistrationDecideSmartOnboardingRsp _decideSmartOnboarding( InsureeRegistrationDecideSmartOnboardingRq rq,
                                                                    STLSoap t)
        throws EhrException
    {
        InsureeRegistrationDecideSmartOnboardingRsp rsp = new InsureeRegistrationDecideSmartOnboardingRsp();
        try {
            boolean accepted = rq.isAccepted();
            t.info("accepted: " + accepted);

            // A declined decision touches neither config nor artifact and returns an empty
            // response.
            if(accepted) {
                InsureeRegistrationEBPCfg config = getCfg();

                SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentRequest = config.getSamlArtifactCacheSmartOnboardingConsentRequest();
                if(configSamlArtifactCacheSmartOnboardingConsentRequest == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboarding available!");
                }

                SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentConfirmation = config.getSamlArtifactCacheSmartOnboardingConsentConfirmation();
                if(configSamlArtifactCacheSmartOnboardingConsentConfirmation == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboardingUpdate available!");
                }

                // The endpoint is needed only in the last step, but it is validated here so a
                // missing endpoint is reported before the artifact update.
                WSE endpointSmartOnboarding = config.getEndpointSmartOnboarding();
                t.info("endpointSmartOnboarding: " + endpointSmartOnboarding);
                if(endpointSmartOnboarding == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SmartOnboarding-Endpoint!");
                }

                String endpointSmartOnboardingUrl = endpointSmartOnboarding.url();
                t.info("endpointSmartOnboardingUrl: " + endpointSmartOnboardingUrl);
                if(endpointSmartOnboardingUrl == null || endpointSmartOnboardingUrl.trim().isEmpty()) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SmartOnboarding-Endpoint-URL!");
                }

                String artifactIdToRetrieve = rq.getArtifactId();
                t.info("artifactIdToRetrieve" + artifactIdToRetrieve);

                if(artifactIdToRetrieve == null || artifactIdToRetrieve.trim().isEmpty()) {
                    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given ArtifactId is NULL or EMPTY!");
                }

                String patientId = null;
                String birthdate = null;
                String givenName = null;
                String familyName = null;
                String mobilePhone = null;

                String organisationId = null;
                String requestedUseCases = null;

                t.startPart(this.getClass(), "Retrieve SmartOnboarding Artifact");
                boolean samlArtifactCacheSmartOnboardingConsentRequestUseMock = configSamlArtifactCacheSmartOnboardingConsentRequest.isUseMock();
                t.info("samlArtifactCacheSmartOnboardingConsentRequestUseMock" + samlArtifactCacheSmartOnboardingConsentRequestUseMock);
                // Unlike the query method, this try also covers attribute extraction, so the part
                // is closed even if parsing fails.
                try {
                    if(!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
                        Assertion assertion = null;
                        assertion = retrieveSamlArtifactAssertion(configSamlArtifactCacheSmartOnboardingConsentRequest, artifactIdToRetrieve, t);

                        List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();

                        patientId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.PATIENT_ID.attributeName);
                        birthdate = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.BIRTH_DATE.attributeName);
                        givenName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.FIRST_NAME.attributeName);
                        familyName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.LAST_NAME.attributeName);
                        mobilePhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.MOBILE_PHONE.attributeName);

                        // Read with this class's helper, while the query method reads the same
                        // claim through SamlArtifactClientUtil with a false flag.
                        organisationId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.ORGANIZATION_ID.attributeName);

                        requestedUseCases = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.REQUEST_SCENARIO_LIST.attributeName);
                    } else {
                        patientId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataPatientId").getValue();
                        birthdate = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataBirthdate").getValue();
                        givenName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataGivenName").getValue();
                        familyName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataFamilyName").getValue();
                        mobilePhone = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataMobilePhone").getValue();

                        CodeItem mockCodeItemOrganisationId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataOrganisationId");
                        if(mockCodeItemOrganisationId != null) {
                            organisationId = mockCodeItemOrganisationId.getValue();
                        }

                        CodeItem mockCodeItemRequestedUseCases = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataRequestedUseCases");
                        if(mockCodeItemRequestedUseCases != null) {
                            requestedUseCases = mockCodeItemRequestedUseCases.getValue();
                        }
                    }
                } finally {
                    t.stopActPart();
                }
                t.info("patientId: " + patientId);
                t.info("birthdate: " + birthdate);
                t.info("givenName: " + givenName);
                t.info("familyName: " + familyName);
                t.info("mobilePhone: " + t.sensitiveData(mobilePhone));

                t.info("organisationId: " + organisationId);
                t.info("requestedUseCases: " + requestedUseCases);

                t.startPart(this.getClass(), "Update SmartOnboarding Artifact");
                // The update step has its own mock flag on the confirmation cache config,
                // independent of the retrieval flag. A real retrieval can therefore be combined
                // with a mocked update, and the reverse.
                boolean samlArtifactCacheSmartOnboardingUseMockConsentConfirmation = configSamlArtifactCacheSmartOnboardingConsentConfirmation.isUseMock();
                t.info("samlArtifactCacheSmartOnboardingUseMockConsentConfirmation" + samlArtifactCacheSmartOnboardingUseMockConsentConfirmation);

                String artifactIdUpdated = null;

                try {
                    if(!samlArtifactCacheSmartOnboardingUseMockConsentConfirmation) {

                        // Argument order follows the parameter list, where familyName comes before
                        // givenName. Keep it in step if either signature changes.
                        artifactIdUpdated = updateSmartOnboardingInformation(   configSamlArtifactCacheSmartOnboardingConsentConfirmation,
                                                                                artifactIdToRetrieve,
                                                                                patientId,
                                                                                birthdate,
                                                                                familyName,
                                                                                givenName,
                                                                                mobilePhone,
                                                                                organisationId,
                                                                                rq.getUseCasesAccepted(),
                                                                                rq.getUseCasesDeclined(),
                                                                                t);
                    } else {
                        artifactIdUpdated = configSamlArtifactCacheSmartOnboardingConsentConfirmation.getCINotNull("mockDataArtifactId").getValue();
                    }
                } finally {
                    t.stopActPart();
                }

                t.startPart(this.getClass(), "Inform handler to do the onboarding");
                try {
                    // The id returned by the artifact update, or the mock id from the confirmation
                    // config, is handed to WSEWrapped as the request URL together with the
                    // configured endpoint. The configured endpoint URL is only checked for
                    // presence above.
                    String endpointUrlFinal = artifactIdUpdated;

                    t.info("Created URL: " + endpointUrlFinal);

                    WSE wseWrapped = new WSEWrapped(endpointSmartOnboarding, endpointUrlFinal);
                    t.info("Final endpoint URL: " + wseWrapped.url());

                    SusiHttpClient httpClient = new SusiHttpClient(wseWrapped, t, "SmartOnboardingHandler", null, true);
                    // The call is a GET, and process(null) sends no request body.
                    HttpURLConnection uc = httpClient.connect(SusiHttpClient.HttpMethod.GET);

                    httpClient.process(null);

                    int responseCode = uc.getResponseCode();
                    t.info("responseCode: " + responseCode);
                    // Only 200 counts as success; any other status, other 2xx codes included,
                    // aborts the onboarding call.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP status :" + uc.getResponseCode()
                                  + " / " + uc.getResponseMessage());
                    }
                } finally {
                    t.stopActPart();
                }
            } else {
                // Patient declined
                t.info("Patient declined!");
            }
            // The response carries no data on either path; failure is reported only by the
            // exception.
            return rsp;

        } catch(Exception e) {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }
    }

    /**
     * Builds the claims for the updated artifact and returns the artifact id produced by the
     * update. Claims are added in a fixed order: purpose of use, identity, contact, organisation,
     * then accepted and declined scenarios.
     */
    protected String updateSmartOnboardingInformation(  SamlArtifactCache config,
                                                        String artifactId,
                                                        String patientId,
                                                        String birthdate,
                                                        String familyName,
                                                        String givenName,
                                                        String mobilePhoneNumber,
                                                        String organisationId,
                                                        List<String> requestedUseCasesAccepted,
                                                        List<String> requestedUseCasesDeclined,
                                                        STLSoap t)
        throws Exception
    {
        List<ClaimTypeContent> claimsContent = new ArrayList<>();

        // The purpose of use is stored as the enum constant name of CONSENTREQUEST.
        claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim(ArtifactPurposeOfUse.CONSENTREQUEST.name()));

        claimsContent.add(ArtifactClaim.PATIENT_ID.createClaim(patientId));
        claimsContent.add(ArtifactClaim.BIRTH_DATE.createClaim(birthdate));

        claimsContent.add(ArtifactClaim.FIRST_NAME.createClaim(givenName));
        claimsContent.add(ArtifactClaim.LAST_NAME.createClaim(familyName));

        claimsContent.add(ArtifactClaim.MOBILE_PHONE.createClaim(mobilePhoneNumber));
        claimsContent.add(ArtifactClaim.ORGANIZATION_ID.createClaim(organisationId));

        // getUseCasesAsString returns "none" rather than null for a null or empty list, so both
        // scenario claims are always added. An empty accepted list is sent as "none".
        String requestedUseCasesAcceptedAsString = getUseCasesAsString(requestedUseCasesAccepted);
        if(requestedUseCasesAcceptedAsString != null) {
            claimsContent.add(ArtifactClaim.CONSENTED_SCENARIO_LIST.createClaim(requestedUseCasesAcceptedAsString));
        }
        String requestedUseCasesDeclinedAsString = getUseCasesAsString(requestedUseCasesDeclined);
        if(requestedUseCasesDeclinedAsString != null) {
            claimsContent.add(ArtifactClaim.DECLINED_SCENARIO_LIST.createClaim(requestedUseCasesDeclinedAsString));
        }

        String artifact = SamlArtifactClientUtil.updateSamlArtifactAssertion(   config,
                                                                                claimsContent,
                                                                                artifactId,
                                                                                t);
        t.info("ArtifactId: " + artifact);
        return artifact;
    }

    /**
     * Joins the ids with "," and no spaces, e.g. ["A","B"] gives "A,B" and ["A"] gives "A". A null
     * or empty list gives "none", never null. A null element is appended as the text "null".
     */
    protected String getUseCasesAsString(List<String> useCases) {
        String useCasesAsString = "none";
        if(useCases != null && !useCases.isEmpty()) {
            StringBuilder stringBuilderRequestedUseCases = new StringBuilder();
            for(String currentRequestedUseCase : useCases) {
                if(stringBuilderRequestedUseCases.length() > 0) {
                    stringBuilderRequestedUseCases.append(",");
                }
                stringBuilderRequestedUseCases.append(currentRequestedUseCase);

                // Reassigned on every pass, so after the loop it holds the full joined string.
                useCasesAsString = stringBuilderRequestedUseCases.toString();
            }
        }
        return useCasesAsString;
    }
}
