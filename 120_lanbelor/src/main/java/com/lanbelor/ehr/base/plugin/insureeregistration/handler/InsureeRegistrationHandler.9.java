package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.sms.SmsEBPAccess;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendTextRq;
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
 * Handles the insuree's smart-onboarding decision. It reads the consent-request artifact, writes a
 * consent-confirmation artifact, triggers the onboarding handler and sends a success SMS. Each
 * external step can be mocked by config.
 */
public class InsureeRegistrationHandler
        extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

    private InsureeRegistrationDecideSmartOnboardingRsp _decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t)
            throws EhrException {
        InsureeRegistrationDecideSmartOnboardingRsp rsp = new InsureeRegistrationDecideSmartOnboardingRsp();
        try {
            boolean accepted = rq.isAccepted();
            t.info("accepted: " + accepted);
            // A declined request skips every config check and remote call and returns an empty
            // response.
            if (accepted) {
                InsureeRegistrationEBPCfg config = getCfg();

                SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentRequest = config.getSamlArtifactCacheSmartOnboardingConsentRequest();
                // All config and the artifact id are checked before any remote call, so a missing
                // value fails before the artifact is read or updated.
                if (configSamlArtifactCacheSmartOnboardingConsentRequest == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboarding available!");
                }

                SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentConfirmation = config.getSamlArtifactCacheSmartOnboardingConsentConfirmation();
                if (configSamlArtifactCacheSmartOnboardingConsentConfirmation == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboardingUpdate available!");
                }

                WSE endpointSmartOnboarding = config.getEndpointSmartOnboarding();
                t.info("endpointSmartOnboarding: " + endpointSmartOnboarding);
                if (endpointSmartOnboarding == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SmartOnboarding-Endpoint!");
                }
                String endpointSmartOnboardingUrl = endpointSmartOnboarding.url();
                t.info("endpointSmartOnboardingUrl: " + endpointSmartOnboardingUrl);
                // A blank URL counts as missing.
                if (endpointSmartOnboardingUrl == null || endpointSmartOnboardingUrl.trim().isEmpty()) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SmartOnboarding-Endpoint-URL!");
                }

                String artifactIdToRetrieve = rq.getArtifactId();
                t.info("artifactIdToRetrieve: " + artifactIdToRetrieve);
                if (artifactIdToRetrieve == null || artifactIdToRetrieve.trim().isEmpty()) {
                    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given ArtifactId is NULL or EMPTY!");
                }

                Domain domainKvnr = config.getDomainKvnr();
                t.info("domainKvnr: " + domainKvnr);
                if (domainKvnr == null) {
                    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "No config for DomainKvnr available");
                }

                String patientId = null;
                String birthdate = null;
                String givenName = null;
                String familyName = null;
                String mobilePhone = null;
                String organisationId = null;
                String requestedUseCases = null;

                t.startPart(this.getClass(), "Retrieve SmartOnboarding Artifact");
                Assertion assertion = null;
                boolean samlArtifactCacheSmartOnboardingConsentRequestUseMock = configSamlArtifactCacheSmartOnboardingConsentRequest.isUseMock();
                t.info("samlArtifactCacheSmartOnboardingConsentRequestUseMock" + samlArtifactCacheSmartOnboardingConsentRequestUseMock);
                try {
                    if (!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
                        assertion = SamlArtifactClientUtil.retrieveSamlArtifactAssertion(configSamlArtifactCacheSmartOnboardingConsentRequest, artifactIdToRetrieve, t);
                    }
                } catch (Exception e) {
                    // The cause is logged here, and the exception thrown is caught again by the
                    // outer catch. The caller sees the outer message, not this one.
                    t.addException(STLLevel.ERROR, new STLException(e));
                    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem retrieving the smart onboarding data");
                } finally {
                    // Each startPart is paired with stopActPart in a finally block so that log
                    // parts stay balanced when a step throws.
                    t.stopActPart();
                }
                t.startPart(this.getClass(), "Extract SmartOnboarding Artifact data");
                try {
                    if (!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
                        // Only the first attribute statement is read. If the assertion has none,
                        // get(0) throws, and the outer catch turns that into PLUGIN_EXECUTE. The
                        // assertion is non-null here only because the same mock flag skipped
                        // retrieval above.
                        List<Attribute> attributes = ((AttributeStatement) assertion.getAttributeStatements().get(0)).getAttributes();
                        patientId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.PATIENT_ID.attributeName);
                        birthdate = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.BIRTH_DATE.attributeName);
                        givenName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.FIRST_NAME.attributeName);
                        familyName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.LAST_NAME.attributeName);
                        mobilePhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.MOBILE_PHONE.attributeName);
                        organisationId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.ORGANIZATION_ID.attributeName);
                        // This value is only logged. The update sends the accepted and declined
                        // lists from the request instead.
                        requestedUseCases = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.REQUEST_SCENARIO_LIST.attributeName);
                    } else {
                        // In mock mode these five values must be configured (getCINotNull).
                        // Organisation id and requested use cases are optional and stay null when
                        // absent.
                        patientId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataPatientId").getValue();
                        birthdate = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataBirthdate").getValue();
                        givenName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataGivenName").getValue();
                        familyName = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataFamilyName").getValue();
                        mobilePhone = configSamlArtifactCacheSmartOnboardingConsentRequest.getCINotNull("mockDataMobilePhone").getValue();
                        CodeItem mockCodeItemOrganisationId = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataOrganisationId");
                        if (mockCodeItemOrganisationId != null) {
                            organisationId = mockCodeItemOrganisationId.getValue();
                        }
                        CodeItem mockCodeItemRequestedUseCases = configSamlArtifactCacheSmartOnboardingConsentRequest.getCI("mockDataRequestedUseCases");
                        if (mockCodeItemRequestedUseCases != null) {
                            requestedUseCases = mockCodeItemRequestedUseCases.getValue();
                        }
                    }
                } finally {
                    t.stopActPart();
                }

                t.info("patientIdFromArtifact: " + patientId);
                // The raw artifact id is combined with the KVNR domain. The result is used for the
                // update claims and as the SMS patient id.
                patientId = SamlArtifactClientUtil.createPatientId(patientId, domainKvnr.domain());
                t.info("patientIdCreated: " + patientId);

                t.info("birthdate: " + birthdate);
                t.info("givenName: " + givenName);
                t.info("familyName: " + familyName);
                t.info("mobilePhone: " + t.sensitiveData(mobilePhone));
                t.info("organisationId: " + organisationId);
                t.info("requestedUseCases: " + requestedUseCases);

                t.info("useCasesAccepted: " + rq.getUseCasesAccepted());
                t.info("useCasesDeclined: " + rq.getUseCasesDeclined());


                t.startPart(this.getClass(), "Update SmartOnboarding Artifact");
                boolean samlArtifactCacheSmartOnboardingUseMockConsentConfirmation = configSamlArtifactCacheSmartOnboardingConsentConfirmation.isUseMock();
                t.info("samlArtifactCacheSmartOnboardingUseMockConsentConfirmation: " + samlArtifactCacheSmartOnboardingUseMockConsentConfirmation);
                String artifactIdUpdated = null;
                try {
                    if (!samlArtifactCacheSmartOnboardingUseMockConsentConfirmation) {
                        artifactIdUpdated = updateSmartOnboardingInformation(configSamlArtifactCacheSmartOnboardingConsentConfirmation, artifactIdToRetrieve, patientId, birthdate, familyName, givenName, mobilePhone, organisationId, rq.getUseCasesAccepted(), rq.getUseCasesDeclined(), t);
                    } else {
                        artifactIdUpdated = configSamlArtifactCacheSmartOnboardingConsentConfirmation.getCINotNull("mockDataArtifactId").getValue();
                    }
                } finally {
                    t.stopActPart();
                }

                t.startPart(this.getClass(), "Inform handler to do the onboarding");
                boolean isUseMockSmartOnboardingHandlerTrigger = config.isUseMockSmartOnboardingHandlerTrigger();
                t.debug("isUseMockSmartOnboardingHandlerTrigger: " + isUseMockSmartOnboardingHandlerTrigger);
                try {
                    if (!isUseMockSmartOnboardingHandlerTrigger) {
                        // The value returned by the artifact update (or the "mockDataArtifactId"
                        // code item in mock mode) is used as the URL for the wrapped endpoint. It
                        // is not the endpoint URL checked above, so changing what the update
                        // returns changes where this GET goes.
                        String endpointUrlFinal = artifactIdUpdated;
                        t.info("Created URL: " + endpointUrlFinal);

                        WSE wseWrapped = new WSEWrapped(endpointSmartOnboarding, endpointUrlFinal);
                        t.info("Final endpoint URL: " + wseWrapped.url());

                        SusiHttpClient httpClient = new SusiHttpClient(wseWrapped, t, "SmartOnboardingHandler", null, true);

                        HttpURLConnection uc = httpClient.connect(SusiHttpClient.HttpMethod.GET);
                        httpClient.process(null);

                        int responseCode = uc.getResponseCode();
                        t.info("responseCode: " + responseCode);
                        // Only 200 counts as success, so other 2xx codes such as 201 or 204 are
                        // treated as failures.
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            throw new Exception("HTTP status :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
                        }
                    } else {
                        // Mock mode makes no HTTP call and instead waits 3000 ms before going on
                        // to the SMS step.
                        Thread.sleep(3000);
                    }

                    String smsConfigNameSmartOnboardingSuccess = config.getSmsConfigNameSmartOnboardingSuccess();
                    t.info("smsConfigNameSmartOnboardingSuccess: " + smsConfigNameSmartOnboardingSuccess);
                    // This is checked only after the onboarding handler has been triggered. A
                    // missing name therefore fails the request even though onboarding has already
                    // started.
                    if (smsConfigNameSmartOnboardingSuccess == null) {
                        throw new EhrException(EhrExceptionCode.CONFIG, "No smart onboarding sms name 'smart onboarding success' config available!");
                    }

                    t.startPart(this.getClass(), "SendSms");
                    try {
                        String smsText = config.getUrlGesundheitsnetzwerk();
                        t.info("smsText: " + smsText);

                        // The plugin is looked up by the name "SmsEBP" and must be an
                        // SmsEBPAccess.
                        SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
                        SmsSendTextRq rqSendSms = new SmsSendTextRq(patientId, mobilePhone, "InsureeRegistrationEBP_SMART_ONBOARDING", smsConfigNameSmartOnboardingSuccess, smsText);
                        smsEbp.sendSmsTextInternal(rqSendSms, t);

                    } catch (Exception e) {
                        t.addException(STLLevel.ERROR, new STLException(e));
                    } finally {
                        t.stopActPart();
                    }
                } finally {
                    t.stopActPart();
                }
            } else {
                t.info("Patient declined!");
            }
        } catch (Exception e) {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem submitting the smart onboarding data");
        }

        return rsp;
    }

    /**
     * The plan does no request validation. The artifact id is checked inside the handler, and only
     * when the request is accepted.
     */
    private SHandlerExecRspRq<InsureeRegistrationDecideSmartOnboardingRsp,
            InsureeRegistrationDecideSmartOnboardingRq> _decideSmartOnboardingExec =
            new SHandlerExecRspRq<InsureeRegistrationDecideSmartOnboardingRsp, InsureeRegistrationDecideSmartOnboardingRq>(
                    new SExecPlanSessionNoRqValidation(this, "decideSmartOnboarding")) {
                @Override
                protected InsureeRegistrationDecideSmartOnboardingRsp exec(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t)
                        throws Exception {
                    return _decideSmartOnboarding(rq, t);
                }
            };

    /**
     * Public entry. It runs _decideSmartOnboarding through the session exec plan.
     */
    public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t)
            throws EhrException {
        return _decideSmartOnboardingExec
                .execBase(rq, t);
    }
    
    
    /**
     * Builds the consent-confirmation claims and updates the artifact under the given id. The
     * returned value becomes the trigger URL in the caller. Purpose of use is always
     * CONSENTCONFIRMATION.
     */
    protected String updateSmartOnboardingInformation(SamlArtifactCache config, String artifactId, String patientId, String birthdate, String familyName, String givenName, String mobilePhoneNumber, String organisationId, List<String> requestedUseCasesAccepted, List<String> requestedUseCasesDeclined, STLSoap t) throws Exception {
        List<ClaimTypeContent> claimsContent = new ArrayList<>();

        claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim(ArtifactPurposeOfUse.CONSENTCONFIRMATION.name()));
        claimsContent.add(ArtifactClaim.PATIENT_ID.createClaim(patientId));
        claimsContent.add(ArtifactClaim.BIRTH_DATE.createClaim(birthdate));
        claimsContent.add(ArtifactClaim.FIRST_NAME.createClaim(givenName));
        claimsContent.add(ArtifactClaim.LAST_NAME.createClaim(familyName));
        claimsContent.add(ArtifactClaim.MOBILE_PHONE.createClaim(mobilePhoneNumber));
        claimsContent.add(ArtifactClaim.ORGANIZATION_ID.createClaim(organisationId));

        String requestedUseCasesAcceptedAsString = getUseCasesAsString(requestedUseCasesAccepted);
        // getUseCasesAsString never returns null, so both claims are always added. An absent or
        // empty list is sent as "none".
        if (requestedUseCasesAcceptedAsString != null) {
            claimsContent.add(ArtifactClaim.CONSENTED_SCENARIO_LIST.createClaim(requestedUseCasesAcceptedAsString));
        }
        String requestedUseCasesDeclinedAsString = getUseCasesAsString(requestedUseCasesDeclined);
        if (requestedUseCasesDeclinedAsString != null) {
            claimsContent.add(ArtifactClaim.DECLINED_SCENARIO_LIST.createClaim(requestedUseCasesDeclinedAsString));
        }

        String artifact = SamlArtifactClientUtil.updateSamlArtifactAssertion(config, claimsContent, artifactId, t);
        t.info("ArtifactId: " + artifact);

        return artifact;
    }

    /**
     * Joins the use cases with "," and no spaces, e.g. ["A","B"] gives "A,B". A null or empty list
     * gives "none", and a null element is appended as the text "null".
     */
    protected String getUseCasesAsString(List<String> useCases) {
        String useCasesAsString = "none";
        if (useCases != null && !useCases.isEmpty()) {
            StringBuilder stringBuilderRequestedUseCases = new StringBuilder();
            for (String currentRequestedUseCase : useCases) {
                if (stringBuilderRequestedUseCases.length() > 0) {
                    stringBuilderRequestedUseCases.append(",");
                }
                stringBuilderRequestedUseCases.append(currentRequestedUseCase);
                useCasesAsString = stringBuilderRequestedUseCases.toString();
            }
        }
        return useCasesAsString;
    }

    
}
