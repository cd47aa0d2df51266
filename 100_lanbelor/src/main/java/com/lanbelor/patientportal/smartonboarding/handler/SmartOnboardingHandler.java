/*
 * Handles an HTTP request that carries a SAML artifact in the SAMLart parameter: it resolves the
 * artifact, or reads configured mock values, into patient identity, phone, organisation and
 * consent-scenario claims, checks the mandatory ones, and logs an EHR session in with them. It
 * then finds the patient through a PDQ query or builds a mock patient, submits an onboarding BPPC
 * and a mobile-number BPPC through the CDA and XDS source plugins, and finally looks up and
 * submits consent use cases. The fields are filled once in classLoaded and only read by
 * executeHandler, so per-request data lives solely in locals. submitBppc and onboardPatient share
 * one create-CDA, create-metadata, submit path and differ in where the policy comes from and in
 * the extra document metadata submitBppc adds.
 */
package com.lanbelor.patientportal.smartonboarding.handler;

import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UtilConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.BppcDocumentSubmit;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.PolicyCfg;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.saml.artifact.util.SamlArtifactClientUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;

import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;

/**
 * Processes a SAMLArtifactId received from the SmartOnboarding service: logs in, onboards the patient
 * and submits the verify mobile number BPPC and the consent use cases.
 */
public class SmartOnboardingHandler extends EhrBaseAssertionLoginHandler {
	
	/**
	 * Optional list of use-case identifiers resolved from the handler configuration.
	 * executeHandler merges it with the accepted scenarios from the artifact, so these use cases
	 * are submitted even when the patient did not list them.
	 */
	private final static AttrCfgStrList useCasesToSubmitCfg = new AttrCfgStrList(
			"useCasesToSubmit", 
			SusiHandlerImpl.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			null,
			false,
			"Usecases to submit"
	);
	
	/**
	 * Indexed "ConsentSubmit" configuration block. It is passed unchanged to every static use-case
	 * submission and must be present whenever at least one use case is to be fetched.
	 */
	private final static COBCfg<ConsentSubmit> consentSubmitCfg = new COBCfg<ConsentSubmit>(new COBIteratorFilterIndexed("ConsentSubmit"), 
		SusiHandlerImpl.class,
		COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
		ConsentSubmit.class,
		null,
		false,
		"The configuration required to submit a BPPC");
	
	
	/**
	 * Patient identifier domain. It is used as the PDQ search domain, as the mock patient's domain
	 * and, inside submitBppc, to pick which PID goes into PID-3.
	 */
	private String domainId = null;
	private String pdqConsumer = null;
	
	/**
	 * Document settings for the onboarding BPPC; onboardPatient reads its "policyOnboard" code
	 * item and its class, format, facility, practice and content-type codes.
	 */
	private BppcDocumentSubmit configBppcOnboard = null;

	/**
	 * Document settings for the mobile-number BPPC; submitBppc looks up its
	 * "policyVerifyMobileNumber" policy and optional event code here.
	 */
	private BppcDocumentSubmit configBppcMobilePhone = null;
	
	/**
	 * When true, the PDQ query is skipped and createMockPatient supplies the patient.
	 */
	private boolean mockPatient = false;
	/**
	 * Artifact resolution settings; when its mock flag is set, the claim values are read from its
	 * mockData code items instead of a resolved assertion.
	 */
	private SamlArtifactCache samlArtifactCacheSmartOnboardingConsentConfirmation = null;
	
	/**
	 * Filled from useCasesToSubmitCfg in classLoaded; null or empty means only the accepted
	 * scenarios are fetched.
	 */
	protected List<String> useCasesToSubmit = null;
	
	protected ConsentSubmit consentSubmit = null;
	
	/**
	 * Organisation id handed to queryPatient as overwriteOrgId, which wraps it in a PdqUser for
	 * the PDQ call.
	 */
	protected String userOrganisationOidForPdq = null;

	/**
	 * Reads all handler configuration once, after the superclass has loaded its own. Values
	 * fetched with the NotNull accessors are required; pdqConsumer defaults to null and
	 * mockPatient to false.
	 */
	@Override
	public void classLoaded() throws CodeSystemException {
	    super.classLoaded();
	    
	    domainId = this.handler().getAttrValNotNull("domainId");
	    pdqConsumer = this.handler().getAttrVal("pdqConsumer", null);
	    configBppcOnboard = (BppcDocumentSubmit) this.handler().getCINotNull("bppcOnboard");
	    configBppcMobilePhone = (BppcDocumentSubmit) this.handler().getCINotNull("bppcMobilePhone");
	    mockPatient = this.handler().getAttrValBool("mockPatient", false);
	    samlArtifactCacheSmartOnboardingConsentConfirmation = (SamlArtifactCache) this.handler().getCINotNull("samlArtifactCacheSmartOnboardingConsentConfirmation");
	    
	    // Both COB-only configuration values are resolved against this handler's configuration
	    // node.
	    useCasesToSubmit = useCasesToSubmitCfg.value(this.handler());
	    consentSubmit = consentSubmitCfg.value(this.handler());
	    
	    userOrganisationOidForPdq = this.handler().getAttrValNotNull("userOrganisationOidForPdq");
	}
	
	@Override
	protected HandlerTerminationCondition executeHandler(SusiHttpTransactionInstance trans) throws SException {
		try {
			HttpServletRequest request = trans.data().httpRq();
			
			String parameterSamlArtifactId;
			
			// first get the samlArtifactId from the request
			trans.stl().startPart(this.getClass(), "Get SamlArtifactId from request");
			try {
				// The artifact id arrives as the SAMLart request parameter; a missing or empty
				// value stops the request before anything remote is called.
				parameterSamlArtifactId = (String) request.getParameter("SAMLart");
				trans.stl().info("parameterSamlArtifactId: " + parameterSamlArtifactId);
				
				if ((parameterSamlArtifactId == null) || (parameterSamlArtifactId.isEmpty())) {
					throw new SException(SExceptionInfo.GenericProcessingException, "Request does not contain a SamlArtifactId!", handler().buildCfgHierarchyInfo());
				}
			} finally {
				trans.stl().stopActPart();
			}
			
			String patientId = null;
			String patId = null;
			String familyName = null;
			String givenName = null;
			String birthdate = null;
			String mobilePhone = null;
			String organisationId = null;
			String useCasesAccepted = null;
			String useCasesDeclined = null;
			
			trans.stl().startPart(this.getClass(), "Retrieve SamlArtifact");
			try {
			    // now retrieve the assertion
			    boolean samlArtifactCacheSmartOnboardingConsentConfirmationUseMock = samlArtifactCacheSmartOnboardingConsentConfirmation.isUseMock();
			    trans.stl().info("samlArtifactCacheSmartOnboardingConsentConfirmationUseMock" + samlArtifactCacheSmartOnboardingConsentConfirmationUseMock);
			    
			    if (!samlArtifactCacheSmartOnboardingConsentConfirmationUseMock) {
				Assertion assertion = SamlArtifactClientUtil.retrieveSamlArtifactAssertion(samlArtifactCacheSmartOnboardingConsentConfirmation, parameterSamlArtifactId, trans.stl());
				// Only the first attribute statement of the resolved assertion is read; claims in
				// any later statement are not seen.
				List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();
				
				patientId = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes,ArtifactClaim.PATIENT_ID.attributeName);
				birthdate = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes,ArtifactClaim.BIRTH_DATE.attributeName);
				givenName = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes,ArtifactClaim.FIRST_NAME.attributeName);
				familyName = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes,ArtifactClaim.LAST_NAME.attributeName);
				mobilePhone = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes,ArtifactClaim.MOBILE_PHONE.attributeName);
				
				// The three claims read with the extra false argument are the ones the handler
				// treats as optional: organisationId is only logged and passed to login, and the
				// scenario lists may stay null.
				organisationId = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes,ArtifactClaim.ORGANIZATION_ID.attributeName, false);
				
				useCasesAccepted = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes,ArtifactClaim.CONSENTED_SCENARIO_LIST.attributeName, false);
				useCasesDeclined = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(attributes,ArtifactClaim.DECLINED_SCENARIO_LIST.attributeName, false);
			    } else {
				// enable mock system
				patientId = samlArtifactCacheSmartOnboardingConsentConfirmation.getCINotNull("mockDataPatientId").getValue();
				birthdate = samlArtifactCacheSmartOnboardingConsentConfirmation.getCINotNull("mockDataBirthdate").getValue();
				givenName = samlArtifactCacheSmartOnboardingConsentConfirmation.getCINotNull("mockDataGivenName").getValue();
				familyName = samlArtifactCacheSmartOnboardingConsentConfirmation.getCINotNull("mockDataFamilyName").getValue();
				mobilePhone = samlArtifactCacheSmartOnboardingConsentConfirmation.getCINotNull("mockDataMobilePhone").getValue();
				
				// The optional mock values use getCI and a null check, so leaving them out of the
				// configuration leaves the matching variable null, as a real assertion without
				// those claims would.
				CodeItem mockCodeItemOrganisationId = samlArtifactCacheSmartOnboardingConsentConfirmation.getCI("mockDataOrganisationId");
				if (mockCodeItemOrganisationId != null) {
				    organisationId = mockCodeItemOrganisationId.getValue();
				}
				
				CodeItem mockCodeItemUseCasesAccepted = samlArtifactCacheSmartOnboardingConsentConfirmation.getCI("mockDataUseCasesAccepted");
				if (mockCodeItemUseCasesAccepted != null) {
				    useCasesAccepted = mockCodeItemUseCasesAccepted.getValue();
				}
				
				CodeItem mockCodeItemUseCasesDeclined = samlArtifactCacheSmartOnboardingConsentConfirmation.getCI("mockDataUseCasesDeclined");
				if (mockCodeItemUseCasesDeclined != null) {
				    useCasesDeclined = mockCodeItemUseCasesDeclined.getValue();
				}
				
			    }
			} finally {
				trans.stl().stopActPart();
			}
			
			
			trans.stl().info("patientId: " + patientId);
			// Mandatory claims are checked one by one after retrieval, so the first missing value
			// decides the error message; organisationId and the scenario lists are not checked.
			if ((patientId == null) || patientId.isEmpty()) {
				throw new SException(SExceptionInfo.GenericProcessingException, "No PatientId available!", handler().buildCfgHierarchyInfo());
			}
			
			// The pid extracted from the patient id is used for the PDQ query and the mock
			// patient; if extraction yields nothing, the whole patientId is used unchanged.
			patId = SamlArtifactClientUtil.extractPidFromPatientId(patientId);
			if (patId == null || patId.isEmpty()) {
				patId = patientId;
			}
			
			trans.stl().info("patId: " + patId);
			if ((patientId == null) || patientId.isEmpty()) {
				throw new SException(SExceptionInfo.GenericProcessingException, "No PatId available!", handler().buildCfgHierarchyInfo());
			}
			
			trans.stl().info("domainId: " + domainId);
			if ((domainId == null) || domainId.isEmpty()) {
				throw new SException(SExceptionInfo.GenericProcessingException, "No DomainId available!", handler().buildCfgHierarchyInfo());
			}
			
			trans.stl().info("familyName: " + familyName);
			if ((familyName == null) || familyName.isEmpty()) {
				throw new SException(SExceptionInfo.GenericProcessingException, "No FamilyName available!", handler().buildCfgHierarchyInfo());
			}
			
			trans.stl().info("givenName: " + givenName);
			if ((givenName == null) || givenName.isEmpty()) {
				throw new SException(SExceptionInfo.GenericProcessingException, "No GivenName available!", handler().buildCfgHierarchyInfo());
			}
			
			trans.stl().info("birthdate: " + birthdate);
			if ((birthdate == null) || birthdate.isEmpty()) {
				throw new SException(SExceptionInfo.GenericProcessingException, "No Birthdate available!", handler().buildCfgHierarchyInfo());
			}
			
			trans.stl().info("mobilePhone: " + mobilePhone);
			if ((mobilePhone == null) || mobilePhone.isEmpty()) {
				throw new SException(SExceptionInfo.GenericProcessingException, "No MobilePhone available!", handler().buildCfgHierarchyInfo());
			}
			
			// The optional values are only logged here; a null organisationId still reaches login.
			trans.stl().info("organisationId: " + organisationId);
			
			trans.stl().info("useCasesAccepted: " + useCasesAccepted);			
			trans.stl().info("useCasesDeclined: " + useCasesDeclined);
			
			trans.stl().info("getEhrSession START");
			// A null session aborts with the login-failed error before any login or plugin call is
			// attempted.
			EhrSessionBase ehrSession = getEhrSession(request, trans.stl());
			if (ehrSession == null) {
			    throw new SException(SExceptionInfoEHB.EhrBaseLoginWithSAMLAssertionFailed, trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			trans.stl().info("getEhrSession END");
			trans.stl().info("requestAssertion: " + this.requestAssertion);
			
			// The session is logged in with the request assertion before the PDQ query, the BPPC
			// submissions and the consent calls use its plugins.
			this.login(ehrSession, this.issuerCfg, this.assertionTypeLogin, this.requestAssertion, organisationId, trans);
			
			// build basic ehr patient client dto
			EhrPatientClientDto foundPatient = null;
			
			trans.stl().info("mockPatient: " + mockPatient);
			// Exactly one patient source is used: mock data without a birthdate, or a PDQ lookup
			// by pid, domain and birthdate that must match exactly one patient.
			if (mockPatient == true) {
				// enable mock system
				foundPatient = createMockPatient(patId, domainId, mobilePhone);
			} else {
				// call pdq consumer
				foundPatient = queryPatient(ehrSession, patId, domainId, birthdate, pdqConsumer, userOrganisationOidForPdq, trans);
			}
			
			// Onboard the patient in the EHR-B PMS
			trans.stl().startPart(this.getClass(), "Onboard patient");
			try {
				// Failures in this part are logged and wrapped here, and the outer catch wraps
				// them once more; a failing onboarding stops the request before the mobile-number
				// BPPC.
				if (configBppcOnboard == null) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for submitting an OnboardBppc available!");
				}			
				// The onboarding BPPC is always created with the fixed locale "de".
				onboardPatient(ehrSession, foundPatient, "de", configBppcOnboard, trans.stl());
			} catch (Exception e) {
				trans.stl().addException(STLLevel.ERROR, new STLException(e));
				throw new SException(SExceptionInfo.GenericProcessingException, handler().buildCfgHierarchyInfo(), e);
			} finally {
				trans.stl().stopActPart();
			}
			
			// submit VerifyMobileNumberBppc
			trans.stl().startPart(this.getClass(), "Submit VerifyMobileNumberBppc");
			try {
				if (configBppcMobilePhone == null) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for submitting a VerifyMobileNumberBppc available!");
				}
				// mobilePhone was already checked non-empty above, so the SAML number always
				// replaces the home phone on the found patient, and submitBppc then writes it into
				// PID-13.
				String phoneNumber = mobilePhone;
				if ((phoneNumber != null) && (!phoneNumber.isEmpty())) {
					foundPatient.setHomePhone(phoneNumber);
				}
				
				// The third argument is not used for the PID-3 match; submitBppc compares against
				// the domainId field, which here holds the same value.
				submitBppc(ehrSession, foundPatient, domainId, "de", configBppcMobilePhone, "policyVerifyMobileNumber", trans.stl());
			} catch (Exception e) {
				trans.stl().addException(STLLevel.ERROR, new STLException(e));
				throw new SException(SExceptionInfo.GenericProcessingException, handler().buildCfgHierarchyInfo(), e);
			} finally {
				trans.stl().stopActPart();
			}
			
			List<String> useCasesAcceptedAsList = null;			
			List<String> useCasesDeclinedAsList = null;
			List<String> useCasesToGet = new ArrayList<String>(0);
			
			// A scenario string containing "none" anywhere, such as "none", is treated as no list
			// at all, so nothing from it is fetched.
			if (useCasesAccepted != null && !useCasesAccepted.contains("none")) {
			    useCasesAcceptedAsList = SamlArtifactClientUtil.convertDelimitedStringToList(useCasesAccepted);
			}
			
			if (useCasesDeclined != null && !useCasesDeclined.contains("none")) {
			    useCasesDeclinedAsList = SamlArtifactClientUtil.convertDelimitedStringToList(useCasesDeclined);
			}
			
			// The fetch list starts with the accepted scenarios in their given order; declined
			// scenarios never enter it.
			if (useCasesAcceptedAsList != null && !useCasesAcceptedAsList.isEmpty()) {
			    useCasesToGet.addAll(useCasesAcceptedAsList);
			}
			
			trans.stl().info("Configured UseCases to submit: " + this.useCasesToSubmit);
			// Configured use cases are appended only if not already accepted. Example: accepted A
			// and B, configured B and C gives A, B, C; a duplicate inside the configured list
			// itself is kept.
			if (useCasesToSubmit != null && ! useCasesToSubmit.isEmpty()) {
			    // just add the ones NOT already contained in the accepted ones
			    for (String currentConsentToSubmit : useCasesToSubmit) {
				
				boolean useConsentToSubmit = true;
				
				// is contained in the acceptedUseCases ?
				if (useCasesAcceptedAsList != null && !useCasesAcceptedAsList.isEmpty() && useCasesAcceptedAsList.contains(currentConsentToSubmit)) {
				    useConsentToSubmit = false;
				}
				
				if (useConsentToSubmit) {
				    useCasesToGet.add(currentConsentToSubmit);				
				}    
			    }
			}
			
			// With nothing accepted and nothing configured the consent part is skipped, and a
			// missing consentSubmit configuration does not matter in that case.
			if (useCasesToGet != null && !useCasesToGet.isEmpty()) {
				
				// Thrown inside the outer try, so it reaches the caller as a wrapped
				// GenericProcessingException.
				if (consentSubmit == null) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for submitting a UseCase available!");
				}
				
				List<ConsentUseCase> foundConsentUseCases = null; 
				
				// submit everything given in the UseCaseConfig
				// retrieve all (usecase) consents from the EHR-B
				trans.stl().startPart(this.getClass(), "getUseCases");
				try {
					// The consent plugin is looked up by a literal name, unlike the other plugins,
					// which use their creator's PLUGIN_NAME constant.
					ConsentManagementEBPAccess consentManagementEbp = (ConsentManagementEBPAccess) ehrSession.getPluginAccess("ConsentManagementEBP");
				
					GetConsentUseCasesRq rqGetConsentUseCases = new GetConsentUseCasesRq();
					rqGetConsentUseCases.setFilter(useCasesToGet);
				
					// The plugin returns only the use cases matching the filter; identifiers it
					// does not know are dropped without an error.
					GetConsentUseCasesRsp rspGetConsentUseCases = consentManagementEbp.getFilteredConsentUseCases(rqGetConsentUseCases);
				
					foundConsentUseCases = rspGetConsentUseCases.getConsentUseCases();
				} finally {
					trans.stl().stopActPart();
				}
				
				trans.stl().startPart(this.getClass(), "submitUseCases");
				
				try {
					// A null or empty result is logged and skipped instead of treated as an error.
					if (foundConsentUseCases != null && ! foundConsentUseCases.isEmpty()) {
						trans.stl().info("UseCases to submit: " + foundConsentUseCases.size());
						
						for (ConsentUseCase currentUseCaseToSubmit : foundConsentUseCases) {
						    trans.stl().info("UseCase to submit: " + currentUseCaseToSubmit);
						    // Each use case is submitted on its own for the found patient as the
						    // session user; a failure stops the loop and leaves earlier use cases
						    // submitted.
						    UtilConsentManagement.submitStaticUseCase(ehrSession, foundPatient, currentUseCaseToSubmit, consentSubmit, null, ehrSession.getUsr(), trans.stl());
						}
					} else {
						trans.stl().info("No UseCases to submit");
					}
				} finally {
					trans.stl().stopActPart();
				}
			}			
			
			// The handler only ever returns CONTINUE; every failure leaves by an exception
			// instead.
			return HandlerTerminationCondition.CONTINUE;
		} catch (Exception e) {
			// Any exception from the steps above, including SExceptions already raised, is logged
			// and rethrown wrapped as GenericProcessingException with the original as cause.
			trans.stl().addException(STLLevel.ERROR, new STLException(e));
			throw new SException(SExceptionInfo.GenericProcessingException, handler().buildCfgHierarchyInfo(), e);
		}
	}
	
	/**
	 * Just submit a BPPC
	 * @param patient
	 * @param domainIdKvnr
	 * @param locale
	 * @param config
	 * @param policyKey
	 * @param stl
	 * @throws EhrException
	 */
	private void submitBppc(EhrSessionBase ehrSession, EhrPatientClientDto patient, String domainIdKvnr, String locale, BppcDocumentSubmit config, String policyKey, STLSoap stl) throws EhrException {
		
		// Builds and registers the mobile-number BPPC. The policy comes from the document config
		// by key, and a missing key stops the method before any plugin call.
		PolicyCfg policyToUse = config.getPolicyForKey(policyKey);
		if (policyToUse == null) {
			throw new EhrException(EhrExceptionCode.CONFIG, "No policy configuration for '" + policyKey + "' available!");
		}
		
		
		//create the CDA and save the CDA in DCX
		CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();
		// The same patient object is later placed into the XDS submit request, so the home phone
		// set by the caller flows into both the CDA and PID-13.
		cdaBppcCreationRq.setPatient(patient);
		cdaBppcCreationRq.setLocale(locale);
		
		// Exactly one policy is added, copied field by field from the configured PolicyCfg.
		BPPCPolicy bppcPolicy = new BPPCPolicy();
		bppcPolicy.setPolicySetId(policyToUse.getPolicySetId());
		bppcPolicy.setDescription(policyToUse.getDescription());
		bppcPolicy.setCodeSystem(policyToUse.getCodeSystem());
		bppcPolicy.setCodeSystemName(policyToUse.getCodeSystemName());
		
		cdaBppcCreationRq.getBPPCPolicyList().add(bppcPolicy);
		
		// The CDA plugin first creates the BPPC document and then derives XDS metadata from that
		// document.
		CdaEBPAccess cdaEbp = (CdaEBPAccess) ehrSession.getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		CdaBppcCreationRsp rspCreateBppc = cdaEbp.createBPPC(cdaBppcCreationRq, stl);
		
		//analyse the CDA and add metadata again
		CdaMetadataCreationRq createCdaMetadataRq = new CdaMetadataCreationRq();
		createCdaMetadataRq.setCda(rspCreateBppc.getCda());
		
		// Each metadata code is copied only when configured, leaving the plugin to fill any code
		// that is missing.
		if(config.getClassCode() != null) {
			Code codeFromConfig = config.getClassCode();
			createCdaMetadataRq.setClassCode(codeFromConfig.getCode());	
		}
		
		if(config.getFormatCode() != null) {
			Code codeFromConfig = config.getFormatCode();
			createCdaMetadataRq.setFormatCode(codeFromConfig.getCode());	
		}
		
		if(config.getHealthcareFacilityTypeCode() != null) {
			Code codeFromConfig = config.getHealthcareFacilityTypeCode();
			createCdaMetadataRq.setHealthcareFacilityTypeCode(codeFromConfig.getCode());	
		}
		
		if(config.getPracticeSettingCode() != null) {
			Code codeFromConfig = config.getPracticeSettingCode();
			createCdaMetadataRq.setPracticeSettingCode(codeFromConfig.getCode());	
		}
		
		if(config.getContentTypeCode() != null) {
			Code codeFromConfig = config.getContentTypeCode();
			createCdaMetadataRq.setContentTypeCode(codeFromConfig.getCode());	
		}
		
		// The returned source submission holds the document entries and submission set that are
		// edited below and then submitted.
		CdaMetadataCreationRsp createCdaMetadataRsp = (CdaMetadataCreationRsp) cdaEbp.createCdaMetadata(createCdaMetadataRq);
		
		SourceSubmissionClientDto srcSubmission = createCdaMetadataRsp.getSrcSubmission();
		
		//Set the policy string as description of SubmissionSet and BPPC
		DocumentClientDto documentBppc = null;
		// Only the first document is treated as the BPPC; with no documents, all document edits
		// are skipped but the submission is still sent.
		if(srcSubmission.getDocuments() != null && srcSubmission.getDocuments().size() > 0) {
			documentBppc = srcSubmission.getDocuments().get(0);
		}
		
		if(documentBppc != null) {
			// SourceRecordTargetInfo for the KVNR information
			if (patient.getHomePhone() != null && !patient.getHomePhone().isEmpty()) {
				stl.debug("Found HomePhone - creating SourceRecordTargetInfo...");
				boolean abort = false;
				// The PID chosen for PID-3 is the one whose domain universal id equals the
				// handler's domainId field.
				String kvnrDomain = domainId;
				ArrayList<String> srcRecTargetInfo = new ArrayList<String>();
				try  {
					// The labelled loop stops at the first matching PID, so later PIDs in the same
					// domain are ignored.
					findPid: for (EhrPIDClientDto clDto : patient.getPid()) {
						stl.debug("Checking Domain : '" + kvnrDomain + "' in PatientDto : " + clDto.toString());
							if (clDto.getDomain().getAuthUniversalID().equals(kvnrDomain)) {
								PatID patId = new PatIdImpl(clDto.getPatientID(), clDto.getDomain().getAuthUniversalID(), clDto.getDomain().getAuthUniversalIDType(), clDto.getDomain().getAuthNamespaceID(), clDto.getPatientIDType());
								stl.debug("Found Patient for SrcRecTargetInfo PID-3 : " + patId.toString());
								// Example: with PIDs 123 in domain X and 456 in domain D and
								// domainId D, the list becomes "PID-3|" followed by the XDS CX
								// form of 456.
								srcRecTargetInfo.add("PID-3|" + patId.getXdsCX());
								break findPid;
							}
					}
				} catch (Exception e) {
					stl.error("Unable to set PID-3! Aborting...", e);
					abort = true;
				}
				// PID-7 and PID-13 are appended only after PID-3 was found, and the three entries
				// are set on the document together.
				if (!abort && srcRecTargetInfo.size() > 0 ) {
					stl.debug("Setting birthdate in PID-7 : " + patient.getBirthdate());
					srcRecTargetInfo.add("PID-7|" + patient.getBirthdate());
					stl.debug("Setting HomePhone in PID-13 : " + patient.getHomePhone());
					srcRecTargetInfo.add("PID-13|" + patient.getHomePhone());
					documentBppc.setSourceRecordTargetInfo(srcRecTargetInfo);
				} else if (srcRecTargetInfo.isEmpty()){
					stl.warn("PID-3 was not set, unable to locate correct PID ! Aborting...");
				}
			} else if (patient.getHomePhone() == null ||
					patient.getHomePhone().isEmpty()) {
				stl.debug("No Phone is set, ignore...");
			}
			
			// The optional event code is turned into one IHE classification with the code as node
			// representation, the display text as value and the coding scheme as its only schema.
			if(config.getEventCode() != null) {
				
				Code codeFromConfig = config.getEventCode();
				IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
				eventCode.setNodeRepresentation(codeFromConfig.getCode());
				eventCode.setValue(codeFromConfig.getDisplay());
				eventCode.setSchema(new String[] {codeFromConfig.getCodingScheme()});
				
				// This replaces any event codes the metadata creation put on the document.
				documentBppc.setEventCode(new ArrayList<IHEClassificationClientDto>(Arrays.asList(eventCode)));
			}
			
			// Submission set and document both get the policy description, which makes the
			// registered entries carry the policy text.
			if(srcSubmission.getSubmissionSet() != null) {
				SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();
				submissionSet.setDescription(bppcPolicy.getDescription());
			}
			
			documentBppc.setDescription(bppcPolicy.getDescription());
		}
		
		
		//write the metadata in the DCX and register at XDS
		XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
		// The patient is read back from the CDA request, which holds the object passed in.
		xdsSrcSubmitRq.setPatient(cdaBppcCreationRq.getPatient());
		xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
		// The XDS source to submit to comes from the document config.
		xdsSrcSubmitRq.setXdsSource(config.getXdsSource());
		
		stl.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "SubmitBppc XdsSrcSubmitReq"));
		
		XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) ehrSession.getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
		// The request is logged in full first and then submitted; an EhrException from the
		// submission goes to the caller.
		xdsSourceEbp.submit(xdsSrcSubmitRq, stl);
	}
	
	/**
	 * Submits an OnboardBppc
	 * Almost the same as submitBppc...
	 * 
	 * @param patient
	 * @param locale
	 * @param config
	 * @param stl
	 * @throws EhrException
	 */
	private void onboardPatient(EhrSessionBase ehrSession, EhrPatientClientDto patient, String locale, BppcDocumentSubmit config, STLSoap stl) throws EhrException {
		
		// Same path as submitBppc, but the policy is read from the "policyOnboard" code item, and
		// no event code or source record target info is added.
		CodeItem policyOnboard = null;
		
		try {
			// A missing policy code item is turned into an EhrException with a config error code
			// so the caller handles one exception type.
			policyOnboard = config.getCINotNull("policyOnboard"); 
		} catch (CodeSystemException e) {
			throw new EhrException(EhrExceptionCode.CONFIG, "No onboarding policy configuration available!");
		}
		
		//create the CDA and save the CDA in DCX
		CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();
		cdaBppcCreationRq.setPatient(patient);
		cdaBppcCreationRq.setLocale(locale);
		
		BPPCPolicy bppcPolicy = new BPPCPolicy();
		// The four policy fields are read as plain attributes of the code item; absent attributes
		// are passed on as returned.
		bppcPolicy.setPolicySetId(policyOnboard.getAttrVal("policySetId"));
		bppcPolicy.setDescription(policyOnboard.getAttrVal("description"));
		bppcPolicy.setCodeSystem(policyOnboard.getAttrVal("codeSystem"));
		bppcPolicy.setCodeSystemName(policyOnboard.getAttrVal("codeSystemName"));
		
		cdaBppcCreationRq.getBPPCPolicyList().add(bppcPolicy);
		
		// Document creation and metadata handling match submitBppc, using the onboarding config's
		// codes.
		CdaEBPAccess cdaEbp = (CdaEBPAccess) ehrSession.getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		CdaBppcCreationRsp rspCreateBppc = cdaEbp.createBPPC(cdaBppcCreationRq, stl);
		
		//analyse the CDA and add metadata again
		CdaMetadataCreationRq createCdaMetadataRq = new CdaMetadataCreationRq();
		createCdaMetadataRq.setCda(rspCreateBppc.getCda());
		
		if(config.getClassCode() != null) {
			Code codeFromConfig = config.getClassCode();
			createCdaMetadataRq.setClassCode(codeFromConfig.getCode());	
		}
		
		if(config.getFormatCode() != null) {
			Code codeFromConfig = config.getFormatCode();
			createCdaMetadataRq.setFormatCode(codeFromConfig.getCode());	
		}
		
		if(config.getHealthcareFacilityTypeCode() != null) {
			Code codeFromConfig = config.getHealthcareFacilityTypeCode();
			createCdaMetadataRq.setHealthcareFacilityTypeCode(codeFromConfig.getCode());	
		}
		
		if(config.getPracticeSettingCode() != null) {
			Code codeFromConfig = config.getPracticeSettingCode();
			createCdaMetadataRq.setPracticeSettingCode(codeFromConfig.getCode());	
		}
		
		if(config.getContentTypeCode() != null) {
			Code codeFromConfig = config.getContentTypeCode();
			createCdaMetadataRq.setContentTypeCode(codeFromConfig.getCode());	
		}
		
		// The metadata response is cast, as in submitBppc, to reach the source submission.
		CdaMetadataCreationRsp createCdaMetadataRsp = (CdaMetadataCreationRsp) cdaEbp.createCdaMetadata(createCdaMetadataRq);
		
		SourceSubmissionClientDto srcSubmission = createCdaMetadataRsp.getSrcSubmission();
		
		//Set the policy string as description of SubmissionSet and BPPC
		DocumentClientDto documentBppc = null;
		if(srcSubmission.getDocuments() != null && srcSubmission.getDocuments().size() > 0) {
			documentBppc = srcSubmission.getDocuments().get(0);
		}
		
		// Only the descriptions are set here; a submission without documents is sent unchanged.
		if(documentBppc != null) {				
			if(srcSubmission.getSubmissionSet() != null) {
				SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();
				submissionSet.setDescription(bppcPolicy.getDescription());
			}
			
			documentBppc.setDescription(bppcPolicy.getDescription());
		}
		
		
		//write the metadata in the DCX and register at XDS
		XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
		// The patient is the one found by PDQ or the mock patient, before the caller sets the SAML
		// phone.
		xdsSrcSubmitRq.setPatient(cdaBppcCreationRq.getPatient());
		xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
		xdsSrcSubmitRq.setXdsSource(config.getXdsSource());
		
		stl.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "Onboarding XdsSrcSubmitReq"));
		
		XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) ehrSession.getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
		xdsSourceEbp.submit(xdsSrcSubmitRq, stl);
	}
	
	
	
	/**
	 * Builds a patient from the request data alone: one PID with the given id in the given domain
	 * and the phone as home phone. No name or birthdate is set, so later steps see only these
	 * fields.
	 */
	@Override
	protected EhrPatientClientDto createMockPatient(String patientId, String domainId, String mobilePhone) {
		// build basic ehr patient client dto
		EhrPatientClientDto patient = new EhrPatientClientDto();
		
		EhrPIDClientDto pid = new EhrPIDClientDto();
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID(domainId);
		pid.setPatientID(patientId);
		pid.setDomain(domain);
		// The single PID is what submitBppc matches against domainId, so the mock patient always
		// yields a PID-3 entry when domainId matches.
		patient.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(pid)));
		
		// An empty or null phone leaves the home phone unset.
		if (mobilePhone != null && !mobilePhone.isEmpty()) {
			patient.setHomePhone(mobilePhone);
		}
		
		return patient;
	}
	
	/**
	 * Queries PDQ for a patient by pid, domain and birthdate and requires exactly one hit. The
	 * pdqConsumer value selects the consumer on the request, and a non-empty overwriteOrgId is
	 * sent as the PDQ user's organisation.
	 */
	protected EhrPatientClientDto queryPatient(EhrSessionBase ehrSession, String patientId, String domainId, String dob, String pdqConsumer, String overwriteOrgId, SusiHttpTransactionInstance trans) throws SException {
		
		trans.stl().startPart(this.getClass(), "queryPatient");
		
		try {
			// call pdq consumer
			PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess) ehrSession.getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
			
			EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
			
			patientToSearch.setBirthdate(dob);
			
			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID(patientId);
			
			EhrDomainClientDto domain = new EhrDomainClientDto();
			domain.setAuthUniversalID(domainId);
			pid.setDomain(domain);
			
			patientToSearch.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(pid)));
			
			EhrPatientRq pdqRequest = new EhrPatientRq();
			pdqRequest.setPdqConsumer(pdqConsumer);
			pdqRequest.setRequestData(patientToSearch);
			
			PdqUser pdqUser = null;
			
			// A null or empty organisation id leaves pdqUser null for the query.
			if (overwriteOrgId != null && !overwriteOrgId.isEmpty()) {
			    pdqUser = new PdqUser(overwriteOrgId);
			}
			
			EhrPatientRsp pdqResponse = pdqConsumerEbp.queryPatientsInternal(pdqRequest, pdqUser, trans.stl());
			
			List<EhrPatientClientDto> foundPatients = new ArrayList<EhrPatientClientDto>(0);
			// A null response or null response data counts as no match instead of raising a
			// NullPointerException.
			if ((pdqResponse != null) && (pdqResponse.getResponseData() != null)) {
				foundPatients = pdqResponse.getResponseData();
			}
			
			trans.stl().info("Found Patients: " + foundPatients.size());
			
			// Zero hits and more than one hit raise distinct SExceptions; these pass through
			// unwrapped, since only EhrException is caught below.
			if (foundPatients.size() == 0) {
				throw new SException(SExceptionInfoHl7V3Client.PatientNotFoundInPIXUsingPDQ, trans.actHandlerExecuted().buildCfgHierarchyInfo());
			} else if (foundPatients.size() > 1) {
				throw new SException(SExceptionInfoHl7V3Client.MultiplePatientsFoundInPIXUsingPDQ, trans.actHandlerExecuted().buildCfgHierarchyInfo());
			}
			
			// Exactly one patient is left here, and that PDQ result becomes the patient used for
			// all BPPC and consent submissions.
			EhrPatientClientDto foundPatient = foundPatients.get(0);
			
			return foundPatient;
		} catch (EhrException e) {
			trans.stl().addException(STLLevel.ERROR, new STLException(e));
			throw new SException(SExceptionInfoEHB.GenericProcessingException, trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
		} finally {
			// The log part is closed on every path, including the not-found and multiple-match
			// exceptions.
			trans.stl().stopActPart();
		}
	
	}
	
	/**
	 * Variant without an organisation override; it passes null, so the query runs without a
	 * PdqUser.
	 */
	protected EhrPatientClientDto queryPatient(EhrSessionBase ehrSession, String patientId, String domainId, String dob, String pdqConsumer, SusiHttpTransactionInstance trans) throws SException {
	    return this.queryPatient(ehrSession, patientId, domainId, dob, pdqConsumer, null, trans);
	}  

}
