/*
 * Runs a patient onboarding workflow for an EHR plugin and exposes it as named handler operations:
 * query subscribable consent use cases, send and verify SMS codes, query a patient in the ILS or
 * MPI, onboard a patient, and smart-onboard one. Each operation is wrapped in an SHandlerExecRspRq
 * field and runs in a private method that rejects a null request, reads the config through getCfg
 * and calls checkUserRole before touching any data. Onboarding needs the patient exactly once in
 * the ILS and absent from the MPI. It then submits a BPPC document through the CDA and XDS source
 * plugins and can feed a local PID through the ADT source plugin. Optional extra BPPC documents
 * and consent use cases are submitted afterwards. Other plugins are reached by name through
 * getSession().getPluginAccess, and progress is written to the STLSoap translog in named parts.
 */
package com.lanbelor.ehr.base.plugin.onboarding.handler;

import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UtilUserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseQueryContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.onboarding.OnboardingEBPCfg;
import com.lanbelor.ehr.base.plugin.onboarding.config.SmartOnboardingConfig;
import com.lanbelor.ehr.base.plugin.onboarding.data.OnboardRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.OnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryAvailableUseCasesRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryAvailableUseCasesRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.SendSmsRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.SendSmsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.SmartOnboardRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.SmartOnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.sms.SmsEBPAccess;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendTextRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.sms.data.VerificationCodeResult;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.BppcDocumentSubmit;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.PolicyCfg;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.artifact.ArtifactPurposeOfUse;
import com.lanbelor.saml.artifact.ClaimTypeContent;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.saml.artifact.util.SamlArtifactClientUtil;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;

/**
 * Holds no mutable state of its own besides the exec objects; each call re-reads the plugin config
 * with getCfg, so config changes are picked up per request and the methods can share the config
 * object only by passing it down explicitly.
 */
public class OnboardingHandler extends EhrBasePluginHandler<OnboardingEBPCfg>
{
	// ----------------------------------------------------
	// Constants
	// ----------------------------------------------------
	/**
	 * Constant storing the HANDLER_NAME.
	 */
	public static final String HANDLER_NAME = "OnboardingHandler";
	
	
	// Constants for calling text messages with url parameters
	protected static final String URL_PARAMETER_SMS = "SMS";
	protected static final String URL_PARAMETER_RECEIVER = "RECEIVER";
	protected static final String URL_PARAMETER_ORIGINATOR = "ORIGINATOR";
	
	
	
	// ---------------------------------------------------------------------
	// Provide handler information
	// ---------------------------------------------------------------------
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}
	
	
	// ---------------------------------------------------------------------
	// Implementation of QueryAvailableUseCases
	// ---------------------------------------------------------------------
	public static final String HANDLE_QUERY_AVAILABLE_USECASES = "queryAvailableUseCases";
	
	/**
	 * Each exec field binds one operation name to two exec overloads; the overload without a
	 * connection context forwards null, so every downstream plugin call in that request also
	 * receives a null context.
	 */
	private SHandlerExecRspRq<QueryAvailableUseCasesRsp, QueryAvailableUseCasesRq> _queryAvailableUseCasesExec =
			new SHandlerExecRspRq<QueryAvailableUseCasesRsp, QueryAvailableUseCasesRq>(this, HANDLE_QUERY_AVAILABLE_USECASES)
	{
		@Override
		protected QueryAvailableUseCasesRsp exec(QueryAvailableUseCasesRq rq, STLSoap t) throws Exception
		{
			// The null context travels unchanged into the consent management plugin call below.
			return _queryAvailableUseCases(rq, null, t);
		}
		
		@Override
		protected QueryAvailableUseCasesRsp exec(QueryAvailableUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			return _queryAvailableUseCases(rq, connectionContext, t);
		}
	};

	/**
	 * Exposes the exec object so the base plugin machinery can dispatch the queryAvailableUseCases
	 * operation by name; the same getter pattern is repeated for each operation.
	 */
	public SHandlerExecRspRq<QueryAvailableUseCasesRsp,QueryAvailableUseCasesRq> getQueryAvailableUseCasesExec(){  return this._queryAvailableUseCasesExec;  }

	
	/**
	 * Unlike the other operations this one reads nothing from the request, so a null rq is
	 * accepted; the result is the consent plugin's list, passed through unchanged.
	 */
	private QueryAvailableUseCasesRsp _queryAvailableUseCases(QueryAvailableUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		t.info("_queryAvailableUseCases");
		
		// The config is fetched once and handed to checkUserRole so the role lists used for the
		// permission check come from the same config instance.
		OnboardingEBPCfg config = getCfg();
		
		// Check user's permissions
		checkUserRole(config);

		
		// Request ConsentUseCases
		final ConsentManagementEBPAccess consentManagementEbp =
				(ConsentManagementEBPAccess) getSession().getPluginAccess("ConsentManagementEBP");
		GetConsentUseCasesRq requestGetConsentUseCases = new GetConsentUseCasesRq();
		// SUBSCRIBABLE narrows the consent plugin's answer to use cases a patient can subscribe
		// to, which is what the onboarding caller later sends back in useCasesToSubmit.
		requestGetConsentUseCases.setQueryContext(ConsentUseCaseQueryContext.SUBSCRIBABLE);
		GetConsentUseCasesRsp rspGetConsentUseCases = consentManagementEbp.getConsentUseCases(requestGetConsentUseCases, connectionContext, t);
		List<ConsentUseCase> foundConsentUseCases = rspGetConsentUseCases.getConsentUseCases();
		t.info("foundConsentUseCases.size: " + foundConsentUseCases.size());
		
			
		// Response
		QueryAvailableUseCasesRsp rsp = new QueryAvailableUseCasesRsp(foundConsentUseCases);
		return rsp;
	}
	
	
	// ---------------------------------------------------------------------
	// Implementation of SendSms
	// ---------------------------------------------------------------------
	public static final String HANDLE_SEND_SMS = "sendSms";
	    	
	private SHandlerExecRspRq<SendSmsRsp, SendSmsRq> _sendSmsExec =
    		new SHandlerExecRspRq<SendSmsRsp, SendSmsRq>(this, HANDLE_SEND_SMS)
    {    			
    	@Override
    	protected SendSmsRsp exec(SendSmsRq rq, STLSoap t) throws Exception
    	{
    		return _sendSms(rq, null, t);
    	}

		@Override
		protected SendSmsRsp exec(SendSmsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			return _sendSms(rq, connectionContext, t);
		}
    };
    public SHandlerExecRspRq<SendSmsRsp,SendSmsRq> getSendSmsExec(){  return this._sendSmsExec;  }
    
    /**
     * Sends a code SMS through the SmsEBP plugin; the response carries no data, so success is
     * signalled only by the absence of an EhrException.
     */
    private SendSmsRsp _sendSms(SendSmsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
    {
    	t.info("_sendSms");
    	
    	// The null check comes before getCfg and the role check, so a null request fails with
    	// PLUGIN_EXECUTE rather than a null pointer later on.
    	if(rq == null){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given request is NULL!");
    	}
    	
    	OnboardingEBPCfg config = getCfg();
    	
    	// Check user's permissions
    	checkUserRole(config);
    	
    	
    	// ------
    	// Get and check request parameters
    	// ------
    	// Id          
    	final String id = rq.getId();
    	t.info("id: " + id);
    	// The id check uses isEmpty without trim, so a whitespace-only id passes, while the config
    	// name below is trimmed before its emptiness check.
    	if((id == null) || (id.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given Id is NULL or EMPTY!");
    	}
    	// MobilePhoneNumber
    	final String mobilePhoneNumber = rq.getMobilePhoneNumber();
    	if((mobilePhoneNumber == null) || (mobilePhoneNumber.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given MobilePhoneNumber is NULL or EMPTY!");
    	}
    	
    	
    	// ------
    	// SMS
    	// ------
    	t.startPart(this.getClass(), "SendSms");
    	// The try/finally keeps the translog part balanced: stopActPart runs even if the config
    	// name is missing or the SMS plugin throws.
    	try{
    		// Get SMS config name
    		final String smsConfigName = config.getSmsConfigName();
    		t.info("smsConfigName: " + smsConfigName);
    		// A missing config name is reported as PLUGIN_CFG, separating configuration errors
    		// from request errors (PLUGIN_EXECUTE); for example a name of "  " trims to empty and
    		// is rejected.
    		if((smsConfigName == null) || (smsConfigName.trim().isEmpty())){
    			throw new EhrException(EhrExceptionCode.PLUGIN_CFG,"No SmsConfigName configured!");
    		}
    		
    		
    		// Send SMS
    		final SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
    		// The caller string "OnboardingEBP" and the config name are the same values
    		// _verifyCode passes when checking a code, so a code sent here is verified with
    		// matching arguments apart from the code itself.
    		final SmsSendRq rqSendSms = new SmsSendRq(id, mobilePhoneNumber, "OnboardingEBP", smsConfigName);
			smsEbp.sendSms(rqSendSms, connectionContext, t);
			
    	}finally{
    		t.stopActPart();
    	}
    	
    	
    	// Response
		final SendSmsRsp rsp = new SendSmsRsp();
		// The response object is empty; callers rely only on normal return.
		return rsp;
    }


    // ---------------------------------------------------------------------
 	// Implementation of Onboard
 	// ---------------------------------------------------------------------
	public static final String HANDLE_ONBOARD = "onboard";
	
    private SHandlerExecRspRq<OnboardRsp, OnboardRq> _onboardExec =
    		new SHandlerExecRspRq<OnboardRsp,OnboardRq>(this, HANDLE_ONBOARD)
    {    			
    	@Override
    	protected OnboardRsp exec(OnboardRq rq, STLSoap t) throws Exception
    	{
    		return _onboard(rq, null, t);
    	}

		@Override
		protected OnboardRsp exec(OnboardRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			return _onboard(rq, connectionContext, t);
		}
    };
    public SHandlerExecRspRq<OnboardRsp,OnboardRq> getOnboardExec(){  return this._onboardExec;  }
        
    /**
     * Validates the request, optionally verifies an SMS code, requires the patient once in the ILS
     * and not in the MPI, overwrites demographics from the request, submits the onboarding BPPC,
     * optionally feeds a local PID, then optionally submits the VerifyMobileNumber and EVDS BPPCs
     * and finally the consent use cases; any step that throws stops the later steps.
     */
    private OnboardRsp _onboard(OnboardRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
    {
    	t.info("_onboard");
    	
    	// Rejecting a null request first keeps every later rq getter safe.
    	if(rq == null){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given request is NULL!");
    	}
    	
    	
    	final OnboardingEBPCfg config = getCfg();
    	
    	
    	// Check user's permissions
    	checkUserRole(config);
    	
    	
    	// ------
    	// Get and check request parameters
    	// ------
    	// KvnrPatientId
    	final String kvnrPatientId = rq.getKvnrPatientId();
    	t.info("kvnrPatientId: " + kvnrPatientId);
    	// The KVNR is mandatory because it is the only identifier put into the ILS and MPI search
    	// patient.
    	if((kvnrPatientId == null) || (kvnrPatientId.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given KVNR of patient is NULL or EMPTY!");
    	}
    	// VerifyCode
    	final boolean verifyCodeFromRequest = rq.isVerifyCode();
    	t.info("verifyCodeFromRequest: " + verifyCodeFromRequest);
    	// Passing isRequired false means this call never throws; it only returns the config flag.
    	final boolean isVerificationCodeRequiredFromConfig = checkIsVerificationCodeRequired(config, false, t);
    	t.info("isVerificationCodeRequiredFromConfig: " + isVerificationCodeRequiredFromConfig);
    	// Either side can demand verification but neither can switch it off for the other: config
    	// false and request true gives true, config true and request false also gives true.
    	final boolean isVerificationCodeRequired = (isVerificationCodeRequiredFromConfig || verifyCodeFromRequest);
    	t.info("isVerificationCodeRequired: " + isVerificationCodeRequired);
    	// VerificationCode
    	final String verificationCode = rq.getVerificationCode();
    	// Only whether a code was supplied is logged, not the code itself.
    	t.info("verificationCode given: " + ((verificationCode != null) && (!verificationCode.isEmpty())));
    	boolean codeVerified = false;
    	if(isVerificationCodeRequired){
    		// A required code that is missing fails before any SMS plugin call is made.
    		if((verificationCode == null) || (verificationCode.isEmpty())){
    			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Verfication code is required, but was not provided!");
    		}
    		// The mobile number is not checked here; whatever the request holds, including null,
    		// is passed to the SMS plugin.
    		final String mobilePhoneNumber = rq.getMobilePhone();
    		t.info("mobilePhoneNumber: " + mobilePhoneNumber);
    		final String smsConfigName = config.getSmsConfigName();
    		t.info("smsConfigName: " + smsConfigName);
    		SmsVerifyCodeRsp rspVerifyCode = null;
    		// The SMS config name is checked only on this branch, so onboarding without
    		// verification works even when no SMS config is set.
    		if((smsConfigName == null) || (smsConfigName.trim().isEmpty())){
    			throw new EhrException(EhrExceptionCode.PLUGIN_CFG,"No SmsConfigName configured!");
    		}
    		// Verify code
    		t.startPart(this.getClass(), "VerifyCode");
    		try{
    			final SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
    			// The KVNR is used as the id argument here, whereas _verifyCode takes rq.getId();
    			// an SMS sent through _sendSms is only matched here when it was sent with the KVNR
    			// as its id.
    			final SmsVerifyCodeRq rqVerifyCodes = new SmsVerifyCodeRq(kvnrPatientId, mobilePhoneNumber, "OnboardingEBP", smsConfigName, verificationCode);
    			// Requests invalidation after validation, which _verifyCode does not set.
    			rqVerifyCodes.setInvalidateAfterValidation(true);
    			rspVerifyCode = smsEbp.verifyCode(rqVerifyCodes, connectionContext, t);
    			final VerificationCodeResult verificationCodeResult = rspVerifyCode.getVerificationCodeResult();
    			// The checks run in a fixed order, so an expired code is reported as expired even
    			// if it is also invalid, and a code past the retry limit is reported as such
    			// before its validity is looked at.
    			if(verificationCodeResult.isExpired()){
    				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Verification code has expired!");
    			}else if(verificationCodeResult.isMaxRetriesReached()){
    				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Maximum number of retries reached!");
    			}else if(!verificationCodeResult.isValid()){
    				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Provided verification code is invalid!");
    			}
    			// codeVerified is set only after all three checks pass and is later the gate for
    			// submitting the VerifyMobileNumber BPPC.
    			codeVerified = true;
    			t.info("verificationCode is valid");
    		}finally{
    			t.stopActPart();
    		}
    	}
    	// Onboard policy config
    	CodeItem policyOnboard = null;
    	try{
    		// A CodeSystemException is printed and leaves policyOnboard null, which the next check
    		// turns into a CONFIG error; this makes a missing onboarding policy fail before any
    		// patient query, although onboardPatient reads the same entry again.
    		policyOnboard = config.getCI("policyOnboard");
    	}catch(CodeSystemException e){
    		e.printStackTrace();
    	}
    	if(policyOnboard == null){
    		throw new EhrException(EhrExceptionCode.CONFIG,"No onboard policy configuration available!");
    	}
    	// GivenName
    	final String givenName = rq.getGivenName();
    	t.info("givenName: " + givenName);
    	// The name and birthdate checks run after code verification, so on a verification path the
    	// SMS plugin has already been called by the time these are checked.
    	if((givenName == null) || (givenName.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given GivenName of patient is NULL or EMPTY!");
    	}
    	// FamilyName
    	final String familyName = rq.getFamilyName();
    	t.info("familyName: " + familyName);
    	if((familyName == null) || (familyName.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given FamilyName of patient is NULL or EMPTY!");
    	}
    	// Birthdate
    	final String birthDate = rq.getBirthDate();
    	t.info("birthDate: " + birthDate);
    	if((birthDate == null) || (birthDate.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given Birthdate of patient is NULL or EMPTY!");
    	}
    	// KvnrDomainId
    	String kvnrDomainId = rq.getKvnrDomainId();
    	t.info("kvnrDomainId: " + kvnrDomainId);
    	// When the request has no KVNR domain, the configured KVNR domain's domain() value is
    	// used; if neither exists the call fails with CONFIG.
    	if((kvnrDomainId == null) || (kvnrDomainId.isEmpty())){
    		final Domain domainKvnr = config.getDomainKvnr();
    		if(domainKvnr == null){
    			throw new EhrException(EhrExceptionCode.CONFIG,"No KVNR domain was provided but also no configuration is available!");
    		}
    		kvnrDomainId = domainKvnr.domain();
    	}
    	// LocalPatientId
    	final String localPatientId = rq.getLocalPatientId();
    	t.info("localPatientId: " + localPatientId);
    	// The feed-local flag is read here but only acted on after the onboarding BPPC has been
    	// submitted.
    	final boolean isFeedLocal = config.isFeedLocal();
    	// LocalDomainId
    	String localDomainId = rq.getLocalDomainId();
    	t.info("localDomainId: " + localDomainId);
    	if((localDomainId != null) && (localDomainId.isEmpty())){
    	}
    	// UseCases to submit
    	List<ConsentUseCase> useCasesToSubmit = rq.getUseCasesToSubmit();
    	// With isUseCasesRequired off, a null or empty use case list is allowed and simply leads
    	// to no consent update at the end.
    	final boolean isUseCasesRequired = config.isUseCasesRequired();
    	t.info("isUseCasesRequired: " + isUseCasesRequired);
    	if(isUseCasesRequired){
    		if((useCasesToSubmit == null) || (useCasesToSubmit.isEmpty())){
    			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given request does not contain any usecases to submit!");
    		}
    	}
    	
    	
    	// ------
    	// Query patient in ILS
    	// ------
    	EhrPatientClientDto patientToSearch = createPatientToSearch(kvnrPatientId, kvnrDomainId, birthDate);
    	
    	// Query in ILS
    	EhrPatientClientDto patientFromIls = queryPatientIls(patientToSearch, config, connectionContext, t);
    	
    	// Query in MPI
    	ArrayList<EhrPatientClientDto> foundPatientsInMpi = null;
    	try{
    		// Any failure of the MPI query, including the EhrException queryPatients raises on a
    		// null response, is logged and replaced by one generic PLUGIN_EXECUTE message.
    		foundPatientsInMpi = queryPatients(patientToSearch, config.getPdqConsumerMpi(), "MPI", connectionContext, t);
    	}catch(Exception e){
    		e.printStackTrace();
    		t.addException(STLLevel.ERROR, new STLException(e));
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the query to the MPI");
    	}
		// Any MPI hit, even one, means the patient counts as already onboarded and the flow stops
		// before anything is written.
		if(foundPatientsInMpi.size() > 0){
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"The patient is already onboarded!");
		}
    	
    	
    	
    	// ------
    	// Enrich patient data
    	// ------
    	patientFromIls.setGivenName(givenName);
    	// Request values overwrite what the ILS returned; the mobile number is stored as the home
    	// phone, which submitBppc later reads for PID-13.
    	patientFromIls.setFamilyName(familyName);
    	patientFromIls.setBirthdate(birthDate);
    	patientFromIls.setHomePhone(rq.getMobilePhone());
    	
    	// Debug
    	t.addContent(STLLevel.INFO,new STLContentClientDto(patientFromIls,"Enriched patient"));
    	
    	
    	
    	// ------
    	// Onboard patient
    	// ------
    	// Get locale
    	Locale locale = getSession().getUsr().getLocale();
		// A user without a locale gets English; only the language part (e.g. "en") is passed on to
		// the CDA plugin.
		if(locale == null){
			locale = Locale.ENGLISH;
		}
		t.startPart(this.getClass(), "Onboard patient");
		try{
			// The onboarding BPPC is submitted before any local feed, using the ILS patient with
			// its ILS PIDs.
			onboardPatient(patientFromIls, locale.getLanguage(), config, connectionContext, t);
		}finally{
			t.stopActPart();
		}
    	
    	
    	
    	// ------
    	// Feeding LPID for the patient
    	// ------
		EhrPatientClientDto patientCurrent = patientFromIls;
		t.info("Should feed patient local: " + isFeedLocal);
		// The local feed creates a local PID, inserts the patient with it through the ADT source
		// plugin and re-queries the local PIX, so later submissions use the locally registered
		// patient.
		if(isFeedLocal){    			
			// Create local PID
			final AdtSourceEBPAccess adtSourceEbp = (AdtSourceEBPAccess) getSession().getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
			t.startPart(this.getClass(), "Create LocalPid");
			EhrPIDClientDto createdLocalPid = null;
			try{
				// createLocalPID must return exactly one PID; zero or several both end in the
				// PLUGIN_EXECUTE error below.
				final EhrPatIdRsp rspCreatePidLocal = adtSourceEbp.createLocalPID(connectionContext, t);
				final List<EhrPIDClientDto> createdLocalPids = rspCreatePidLocal.getResponseData();
				if((createdLocalPids != null) && (createdLocalPids.size() == 1)){
					createdLocalPid = createdLocalPids.get(0);
				}
				if(createdLocalPid == null){
					throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"There was a problem creating the LocalPid!");
				}
				// If a local id was given, set it as PatientId
				if((localPatientId != null) && (!localPatientId.trim().isEmpty())){
					createdLocalPid.setPatientID(localPatientId);
				}
				
				// Debug
				t.addContent(STLLevel.INFO,new STLContentClientDto(createdLocalPid,"Created LocalPid"));
				
			}finally{
				t.stopActPart();
			}
			
			
			// Wait before making the patient local
			final int waitMillisBeforeFeedLocal = config.getWaitMillisBeforeFeedLocal();
			t.info("waitMillisBeforeFeedLocal: " + waitMillisBeforeFeedLocal);
			// Non-positive wait values skip the pause entirely (see waitMillis).
			waitMillis(waitMillisBeforeFeedLocal, t);
			
			
			// Make patient local
			t.startPart(this.getClass(), "Feed patient local");
			try{
				// Insert pids
				ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>(0);
				pids.add(createdLocalPid);
				// patientCurrent is still the same object as patientFromIls here, so the created
				// PID is appended to the enriched ILS patient itself.
				patientCurrent.getPid().add(createdLocalPid);
				// Make local
				final EhrPatientRq rqMakeLocal = new EhrPatientRq();
				rqMakeLocal.setRequestData(patientCurrent);
				final EhrPatientRsp rspMakeLocal = adtSourceEbp.insertPatient(rqMakeLocal, connectionContext, t);
				final ArrayList<EhrPatientClientDto> affectedPatients = rspMakeLocal.getResponseData();
				EhrPatientClientDto localPatient = null;
				t.info("Affected patient size: " + ((affectedPatients != null) ? affectedPatients.size() : 0));
				// Exactly one affected patient is accepted; several are logged as a warning and
				// then fail through the null check like an empty result.
				if((affectedPatients != null) && (affectedPatients.size() == 1)){
					localPatient = affectedPatients.get(0);
				}else{
					t.warn("Expected to only have exactly one affected patient!");
				}
				if(localPatient == null){
					throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"There was a problem making the patient local!");
				}
				// patientCurrent switches to the ADT plugin's returned patient, which the re-query
				// below replaces again.
				patientCurrent = localPatient;
				
				// Debug
				t.addContent(STLLevel.INFO,new STLContentClientDto(localPatient,"Local patient"));
				
			}finally{
				t.stopActPart();
			}
			
			
			// Wait before requerying patient
			final int waitMillisAfterFeedLocal = config.getWaitMillisAfterFeedLocal();
			t.info("waitMillisAfterFeedLocal: " + waitMillisAfterFeedLocal);
			waitMillis(waitMillisAfterFeedLocal, t);
			
			
			// Query patient in local PIX
			t.startPart(this.getClass(), "Requery patient");
			try{
				// The re-query uses the original search patient (KVNR and birthdate only), so the
				// local PIX must resolve the KVNR to exactly one patient or onboarding fails here
				// after the BPPC was already submitted.
				patientCurrent = queryLocalPatient(patientToSearch, connectionContext, t);
			}finally{
				t.stopActPart();
			}
		}
    	
    	
    	
    	// ------
    	// Submit VerifyMobileNumberBppc
    	// ------
		boolean isSubmitVerifyMobileNumberBppc = config.isSubmitVerifyMobileNumberBppc();
		t.info("Should submit VerifyMobileNumberBppc: " + isSubmitVerifyMobileNumberBppc);
		t.info("Was VerificationCode verified?: " + codeVerified);
		// Both conditions must hold: a configured flag alone does nothing when no code was
		// verified in this request.
		if(isSubmitVerifyMobileNumberBppc && codeVerified){
			t.startPart(this.getClass(), "Submit VerifyMobileNumberBppc");
			try{
				final BppcDocumentSubmit configerifyMobileNumberBppc = config.getVerifyMobileNumberSubmit();
				if(configerifyMobileNumberBppc == null){
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG,"No configuration for submitting a VerifyMobileNumberBppc available!");
				}
				// The policy key selects which entry of the BppcDocumentSubmit config is used; the
				// locale variable is non-null here because of the fallback above.
				submitBppc(patientCurrent, locale.getLanguage(), configerifyMobileNumberBppc, "policyVerifyMobileNumber", connectionContext, t);
			}
			catch(Exception e){
				e.printStackTrace();
				t.addException(STLLevel.ERROR, new STLException(e));
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem submitting the VerifyMobileNumberBppc!");
			}finally{
				t.stopActPart();
			}
		}
    	
    	
    	
    	// ------
    	// Submit EVDS
    	// ------
		boolean isSubmitEvdsFromConfig = config.isSubmitEvds();
		t.info("Submit EVDS from config: " + isSubmitEvdsFromConfig);
		boolean isSubmitEvdsFromRequest = rq.isSubmitEvds();
		t.info("Submit EVDS from request: " + isSubmitEvdsFromRequest);
		// As with verification, config or request can each turn EVDS submission on; neither can
		// turn off the other's true.
		boolean isSubmitEvds = (isSubmitEvdsFromConfig || isSubmitEvdsFromRequest);
		t.info("Should submit EVDS: " + isSubmitEvds);
		if(isSubmitEvds){  
			// Wait before submitting EVDS
			final int waitMillisBeforeSubmitEvds = config.getWaitMillisBeforeSubmitEvds();
			t.info("waitMillisBeforeSubmitEvds: " + waitMillisBeforeSubmitEvds);
			// The wait happens outside the translog part and only when EVDS is submitted.
			waitMillis(waitMillisBeforeSubmitEvds, t);
			
			t.startPart(this.getClass(), "Submit EVDS");
			try{
				final BppcDocumentSubmit configSubmitEvds = config.getEvdsSubmit();
				if(configSubmitEvds == null){
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG,"No configuration for submitting an EVDS available!");
				}
				// EVDS uses the patient from the local feed when that ran, otherwise the enriched
				// ILS patient.
				submitBppc(patientCurrent, locale.getLanguage(), configSubmitEvds, "policyEvds", connectionContext, t);
			}
			catch(Exception e){
				e.printStackTrace();
				t.addException(STLLevel.ERROR, new STLException(e));
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem submitting the EVDS!");
			}finally{
				t.stopActPart();
			}
		}
    	
    	
    	
    	// ------
    	// Submit UseCases
    	// ------
		t.startPart(this.getClass(), "Submit usecases");
		try{
			t.info("Given UseCases to submit: " + ((useCasesToSubmit != null) ? useCasesToSubmit.size() : 0));
			
			// Prepare ConsentUseCases to submit
			List<PatientConsentClientDto> patientConsents = new ArrayList<PatientConsentClientDto>(0);
			// Null entries in the request list are skipped; every other use case becomes a consent
			// with status NEW.
			if(useCasesToSubmit != null){
				for(ConsentUseCase currentUseCaseToSubmit : useCasesToSubmit){
					if(currentUseCaseToSubmit != null){
						PatientConsentClientDto patientConsent = new PatientConsentClientDto();
						patientConsent.setConsentUseCaseStatus(PatientConsentClientDto.ConsentUseCaseStatus.NEW);
						patientConsent.setConsentUseCase(currentUseCaseToSubmit);
						patientConsents.add(patientConsent);
						t.info(patientConsent);
					}
				}
			}
			// patientConsents is created locally and is never null, so only emptiness decides
			// whether the consent plugin is called.
			if((patientConsents != null) && (!patientConsents.isEmpty())){
				t.info("UseCases to submit: " + patientConsents.size());
				
				// Update consent
				final ConsentManagementEBPAccess consentManagementEbp =
						(ConsentManagementEBPAccess) getSession().getPluginAccess("ConsentManagementEBP");
				UpdatePatientConsentRq updatePatientConsentRq = new UpdatePatientConsentRq(patientConsents);
				// The consent is tied to patientCurrent, i.e. the local patient when the local
				// feed ran.
				updatePatientConsentRq.setPatient(patientCurrent);
				consentManagementEbp.updatePatientConsent(updatePatientConsentRq, connectionContext, t);
			}else{
				t.info("There are no UseCases to submit");
			}
		}finally{
			t.stopActPart();
		}
		
    	
    	// Response
		OnboardRsp rsp = new OnboardRsp(patientCurrent);
		// The response returns the final patient object, which is the local PIX patient if the
		// feed ran.
		return rsp;
    }
    
    /**
     * Onboards the given patient.
     * 
     * @param patient Patient to onboard
     * @param locale Locale to use
     * @param config OnboardingEBP config of this plugin
     * @param t Translog of calling process
     * 
     * @throws EhrException
     */
    private void onboardPatient(EhrPatientClientDto patient, String locale, OnboardingEBPCfg config,
    		EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
    {
    	// Get onboard policy configuration
    	CodeItem policyOnboard = null;
    	try{
    		// getCINotNull signals a missing entry by CodeSystemException, which is mapped to a
    		// CONFIG error.
    		policyOnboard = config.getCINotNull("policyOnboard");
    	}catch(CodeSystemException e){
    		throw new EhrException(EhrExceptionCode.CONFIG, "No onboarding policy configuration available!");
    	}

    	
    	// Create BPPC
    	final CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();
    	cdaBppcCreationRq.setPatient(patient);
    	cdaBppcCreationRq.setLocale(locale);
    	BPPCPolicy bppcPolicy = new BPPCPolicy();
		// The four policy fields come from attributes of the code item, whereas submitBppc reads
		// the same fields from a PolicyCfg.
		bppcPolicy.setPolicySetId(policyOnboard.getAttrVal("policySetId"));
		bppcPolicy.setDescription(policyOnboard.getAttrVal("description"));
		bppcPolicy.setCodeSystem(policyOnboard.getAttrVal("codeSystem"));
		bppcPolicy.setCodeSystemName(policyOnboard.getAttrVal("codeSystemName"));
		// The CDA request carries exactly one policy, the onboarding policy.
		cdaBppcCreationRq.getBPPCPolicyList().add(bppcPolicy);
		final CdaEBPAccess cdaEbp = (CdaEBPAccess) getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		// createBPPC and createCdaMetadata take no connection context or translog; only the XDS
		// submit below receives them.
		final CdaBppcCreationRsp rspCreateBppc = cdaEbp.createBPPC(cdaBppcCreationRq);
		
		
		// Create SourceSubmission
		final CdaMetadataCreationRq createCdaMetadataRq = new CdaMetadataCreationRq();
		// The generated CDA is fed back into the CDA plugin to derive the XDS submission metadata.
		createCdaMetadataRq.setCda(rspCreateBppc.getCda());
		// Class Code
		if(config.getClassCode() != null){
			Code codeFromConfig = config.getClassCode();
			createCdaMetadataRq.setClassCode(codeFromConfig.getCode());
		}
		// Format Code
		if(config.getFormatCode() != null){
			Code codeFromConfig = config.getFormatCode();
			createCdaMetadataRq.setFormatCode(codeFromConfig.getCode());
		}
		// Healtcare Facility Type Code
		if(config.getHealthcareFacilityTypeCode() != null){
			Code codeFromConfig = config.getHealthcareFacilityTypeCode();
			createCdaMetadataRq.setHealthcareFacilityTypeCode(codeFromConfig.getCode());
		}
		// Practice Setting Code
		if(config.getPracticeSettingCode() != null){
			Code codeFromConfig = config.getPracticeSettingCode();
			createCdaMetadataRq.setPracticeSettingCode(codeFromConfig.getCode());
		}
		// Content Type Code
		if(config.getContentTypeCode() != null){
			Code codeFromConfig = config.getContentTypeCode();
			createCdaMetadataRq.setContentTypeCode(codeFromConfig.getCode());
		}
		final CdaMetadataCreationRsp createCdaMetadataRsp = cdaEbp.createCdaMetadata(createCdaMetadataRq);
		final SourceSubmissionClientDto srcSubmission = createCdaMetadataRsp.getSrcSubmission();
		DocumentClientDto documentBppc = null;
		// Only the first document of the submission is edited; a submission without documents is
		// submitted with its metadata unchanged.
		if((srcSubmission.getDocuments() != null) && (srcSubmission.getDocuments().size() > 0)){
			documentBppc = (DocumentClientDto) srcSubmission.getDocuments().get(0);
		}
		// Set Description
		if(documentBppc != null){
			// Submission Set
			if(srcSubmission.getSubmissionSet() != null){
				SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();
				// The submission set and the document both receive the policy description; unlike
				// submitBppc no source record target info or event code is set here.
				submissionSet.setDescription(bppcPolicy.getDescription());
			}
			
			// Document
			documentBppc.setDescription(bppcPolicy.getDescription());
		}
		
	
		// Submit BPPC
		final XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
		// The patient is read back from the CDA request, so it is the same object passed into this
		// method.
		xdsSrcSubmitRq.setPatient(cdaBppcCreationRq.getPatient());
		xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
		// The XDS source target comes from the onboarding config itself, not from a
		// BppcDocumentSubmit entry.
		xdsSrcSubmitRq.setXdsSource(config.getXdsSource());
		
		// Debug
		t.addContent(STLLevel.INFO,new STLContentObjToString(xdsSrcSubmitRq,"Onboarding XdsSrcSubmitReq"));
		
		final XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
		xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, t);
    }
	
	
	// ---------------------------------------------------------------------
	// Helper methods for role-management
	// ---------------------------------------------------------------------
	/**
	 * Returns the {@link UserRoleConsentManagement} of the current user.
	 * 
	 * @param ebpConfig Config to use
	 * @param errorIfNoRoleFound Flag indicating if an error should be returned, if no role can be determined.
	 * @return {@link UserRoleConsentManagement} of the user
	 * @throws EhrException if no role can be determined
	 */
	protected UserRoleConsentManagement getUserRoleConsentManagement(OnboardingEBPCfg ebpConfig, boolean errorIfNoRoleFound) throws EhrException
	{
		// The role is taken from the session user's login role and mapped by
		// UtilUserRoleConsentManagement against the configured patient and healthcare provider
		// role lists.
		final String userRole = getSession().getUsr().getLoginRole();
		
		// A null config falls back to getCfg, which is what the no-config overloads rely on.
		if(ebpConfig == null){
			ebpConfig = getCfg();
		}
		final List<String> rolesPatient = ebpConfig.getRolesPatient();
		final List<String> rolesHealthCareProvider = ebpConfig.getRolesHealthCareProvider();
		
		return UtilUserRoleConsentManagement.getUserRoleConsentManagement(userRole, rolesPatient, rolesHealthCareProvider, errorIfNoRoleFound);
	}
	
	/**
	 * Returns the {@link UserRoleConsentManagement} of the current user.
	 * 
	 * @param errorIfNoRoleFound Flag indicating if an error should be returned, if no role can be determined.
	 * @return {@link UserRoleConsentManagement} of the user
	 * @throws EhrException if no role can be determined
	 */
	protected UserRoleConsentManagement getUserRoleConsentManagement(boolean errorIfNoRoleFound) throws EhrException
	{
		// Passes null so the current plugin config is used.
		return getUserRoleConsentManagement(null, errorIfNoRoleFound);
	}
	
	/**
	 * Returns the {@link UserRoleConsentManagement} of the current user.
	 * 
	 * @return {@link UserRoleConsentManagement} of the user
	 * @throws EhrException if no role can be determined
	 */
	protected UserRoleConsentManagement getUserRoleConsentManagement() throws EhrException
	{
		// Defaults to raising an error when no role can be determined.
		return getUserRoleConsentManagement(true);
	}
	
	/**
	 * Returns the {@link UserRoleConsentManagement} of the current user.
	 * 
	 * @param ebpConfig Config to use
	 * @return {@link UserRoleConsentManagement} of the user
	 * @throws EhrException if no role can be determined
	 */
	protected UserRoleConsentManagement getUserRoleConsentManagement(OnboardingEBPCfg ebpConfig) throws EhrException
	{
		// Same as above but with an explicit config.
		return getUserRoleConsentManagement(ebpConfig, true);
	}
	
	/**
	 * Checks, if the current user has the permission to execute the
	 * transction.
	 * 
	 * @throws EhrException If the user has no permission.
	 */
	protected void checkUserRole() throws EhrException
	{
		// Null makes getUserRoleConsentManagement read the config itself.
		checkUserRole(null);
	}
	
	/**
	 * Checks, if the current user has the permission to execute the
	 * transction.
	 * 
	 * @param ebpConfig Config to use
	 * @throws EhrException If the user has no permission.
	 */
	protected void checkUserRole(OnboardingEBPCfg ebpConfig) throws EhrException
	{
		// Any failure to resolve a role and any role other than HEALTHCARE_PROVIDER end in the
		// same SECURITY error, so callers cannot tell the two cases apart.
		try{
			final UserRoleConsentManagement userRole = getUserRoleConsentManagement(ebpConfig);
			if(UserRoleConsentManagement.HEALTHCARE_PROVIDER != userRole){
				// A bare Exception is thrown only to reach the shared catch block below.
				throw new Exception();
			}
		}catch(Exception e){
			throw new EhrException(EhrExceptionCode.SECURITY,"No permission for this transaction!");
		}
	}
	
	
	
	// ---------------------------------------------------------------------
	// Implementation of VerifyCode
	// ---------------------------------------------------------------------
	public static final String HANDLE_VERIFY_CODE = "verifyCode";
	    	
	private SHandlerExecRspRq<VerifyCodeRsp, VerifyCodeRq> _verifyCodeExec =
    		new SHandlerExecRspRq<VerifyCodeRsp, VerifyCodeRq>(this, HANDLE_VERIFY_CODE)
    {    			
    	@Override
    	protected VerifyCodeRsp exec(VerifyCodeRq rq, STLSoap t) throws Exception
    	{
    		return _verifyCode(rq, null, t);
    	}

		@Override
		protected VerifyCodeRsp exec(VerifyCodeRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			return _verifyCode(rq, connectionContext, t);
		}
    };
    public SHandlerExecRspRq<VerifyCodeRsp,VerifyCodeRq> getVerifyCodeExec(){  return this._verifyCodeExec;  }
    
    /**
     * Verifies an SMS code without invalidating it and reports the outcome; failed checks are
     * raised as exceptions rather than returned as false.
     */
    private VerifyCodeRsp _verifyCode(VerifyCodeRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
    {
    	t.info("_verifyCode");
    	
    	if(rq == null){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given request is NULL!");
    	}
    	
    	
    	OnboardingEBPCfg config = getCfg();
    	
    	
    	// Check user's permissions
    	checkUserRole(config);
    	
    	
    	// ------
    	// Get and check request parameters
    	// ------
    	// Id          
    	final String id = rq.getId();
    	t.info("id: " + id);
    	// The id must match the id used when the code was sent via _sendSms; it is checked but not
    	// trimmed.
    	if((id == null) || (id.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given Id is NULL or EMPTY!");
    	}
    	// VerificationCode
    	final String verificationCode = rq.getVerificationCode();
    	t.info("verificationCode given: " + ((verificationCode != null) && (!verificationCode.isEmpty())));
    	if((verificationCode == null) || (verificationCode.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given VerificationCode is NULL or EMPTY!");
    	}
    	// MobilePhoneNumber
    	final String mobilePhoneNumber = rq.getMobilePhoneNumber();
    	if((mobilePhoneNumber == null) || (mobilePhoneNumber.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given MobilePhoneNumber is NULL or EMPTY!");
    	}
    	final String smsConfigName = config.getSmsConfigName();
    	t.info("smsConfigName: " + smsConfigName);
    	if((smsConfigName == null) || (smsConfigName.trim().isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_CFG,"No SmsConfigName configured!");
    	}
    	
    	
    	// ------
    	// SMS
    	// ------
    	SmsVerifyCodeRsp rspVerifyCode = null;
    	t.startPart(this.getClass(), "VerifyCode");
    	try{
    		// Verify code
    		final SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
    		// Same caller string and config name as in _sendSms, so only the id, phone and code
    		// distinguish requests.
    		final SmsVerifyCodeRq rqVerifyCodes = new SmsVerifyCodeRq(id, mobilePhoneNumber, "OnboardingEBP", smsConfigName, verificationCode);
			// The translog part only wraps the plugin call; the result is evaluated after the part
			// is closed.
			rspVerifyCode = smsEbp.verifyCode(rqVerifyCodes, connectionContext, t);
    	}finally{
    		t.stopActPart();
    	}
		// Expired is checked before the retry limit and before validity, giving the first matching
		// reason.
		final VerificationCodeResult verificationCodeResult = rspVerifyCode.getVerificationCodeResult();
		if(verificationCodeResult.isExpired()){
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Verification code has expired!");
		}else if(verificationCodeResult.isMaxRetriesReached()){
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Maximum number of retries reached!");
		}else if(!verificationCodeResult.isValid()){
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Provided verification code is invalid!");
		}
		
    	
    	// Response
		final VerifyCodeRsp rsp = new VerifyCodeRsp(verificationCodeResult.isValid());
		return rsp;
    }
	
	/**
	 * Checks, if the functionality to verify codes is available.
	 * If @isRequired is TRUE, then an exception will be thrown, if the
	 * functionality is not available.
	 * 
	 * @param config OnboardingEBP config of this plugin
	 * @param isRequired Flag, if the functionality is required
	 * @param t Translog of calling process
	 * 
	 * @return TRUE if available, else FALSE
	 * @throws EhrException
	 * 
	 */
	protected boolean checkIsVerificationCodeRequired(OnboardingEBPCfg config, boolean isRequired, STLSoap t) throws EhrException
	{
		// Returns the config flag; it throws only when the flag is false and isRequired is true,
		// e.g. flag false with isRequired true raises PLUGIN_EXECUTE, flag false with isRequired
		// false returns false.
		final boolean isVerificationCodeRequired = config.isVerificationCodeRequired();
		t.info("isVerificationCodeRequired: " + isVerificationCodeRequired);
		if(!isVerificationCodeRequired && isRequired){
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Verfication code functionality is not available!");
		}
		return isVerificationCodeRequired;
	}

	/**
	 * Replaces the last component of each author institution (with exactly
	 * ten components) by the organisation of the current user. Institutions
	 * with a different number of components are dropped.
	 *
	 * @param authors Metadata info needed for handle
	 */
	protected void handleAuthor(List<AuthorMetadataClientDto> authors){
		// A null author list is left untouched; for each author the institution list is always
		// replaced, becoming empty when the original list was null or had no matching entries.
		if(authors != null){
			// The organisation is read once and applied to every author.
			String organisationOID = getUserOrganisation();
			
			for(AuthorMetadataClientDto author : authors){
				List<String> institutions = author.getInstitution();
				ArrayList<String> modifiedInstitutions = new ArrayList<>();
				if(institutions != null){
					for (String institution : institutions) {
						if(institution != null){
							// split drops trailing empty strings, so an institution ending in "^"
							// with nine fields before it, such as "a^b^c^d^e^f^g^h^i^", splits
							// into 9 parts and is dropped.
							if(institution.split("\\^").length == 10){
								// Keeps everything up to and including the last "^" and appends
								// the organisation, e.g. "a^b^c^d^e^f^g^h^i^j" becomes
								// "a^b^c^d^e^f^g^h^i^" followed by the organisation id.
								modifiedInstitutions.add(institution.substring(0, institution.lastIndexOf("^")+1) + organisationOID);
							}
						}
					}
				}
				author.setInstitution(modifiedInstitutions);
			}
			
		}
		
	}
	
	/**
     * Submit the given bppcPolicy.
     * The policyKey indicates, which policy type to submit.
     * 
     * @param patient Patient for the submission
     * @param locale Locale to use
     * @param config BppcDocumentSubmit config
     * @param policyKey Policy key to submit
     * @param connectionContext EhrBasePluginConnectionContext
     * @param t Translog of calling process
     * 
     * @throws EhrException
     */
    private void submitBppc(EhrPatientClientDto patient, String locale, BppcDocumentSubmit config,
    			String policyKey, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
    {
    	// Get policy
    	final PolicyCfg policyToUse = config.getPolicyForKey(policyKey);
    	// A BppcDocumentSubmit without an entry for the key fails with CONFIG before any CDA work
    	// starts.
    	if(policyToUse == null){
    		throw new EhrException(EhrExceptionCode.CONFIG, "No policy configuration for '" + policyKey + "' available!");
    	}

    	
    	// Create BPPC
    	final CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();
    	cdaBppcCreationRq.setPatient(patient);
    	cdaBppcCreationRq.setLocale(locale);
    	BPPCPolicy bppcPolicy = new BPPCPolicy();
		bppcPolicy.setPolicySetId(policyToUse.getPolicySetId());
		bppcPolicy.setDescription(policyToUse.getDescription());
		bppcPolicy.setCodeSystem(policyToUse.getCodeSystem());
		bppcPolicy.setCodeSystemName(policyToUse.getCodeSystemName());
		cdaBppcCreationRq.getBPPCPolicyList().add(bppcPolicy);
		final CdaEBPAccess cdaEbp = (CdaEBPAccess) getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		// Same CDA creation as onboardPatient, but the policy fields come from the PolicyCfg
		// selected by the key.
		final CdaBppcCreationRsp rspCreateBppc = cdaEbp.createBPPC(cdaBppcCreationRq);
		
		
		// Create SourceSubmission
		final CdaMetadataCreationRq createCdaMetadataRq = new CdaMetadataCreationRq();
		createCdaMetadataRq.setCda(rspCreateBppc.getCda());
		// The generated CDA is also written to the translog at DEBUG level as a string.
		t.addContent(STLLevel.DEBUG, new STLContentString(new String(rspCreateBppc.getCda()), "bppcDocument"));
		// Class Code
		if(config.getClassCode() != null){
			Code codeFromConfig = config.getClassCode();
			createCdaMetadataRq.setClassCode(codeFromConfig.getCode());
		}
		// Format Code
		if(config.getFormatCode() != null){
			Code codeFromConfig = config.getFormatCode();
			createCdaMetadataRq.setFormatCode(codeFromConfig.getCode());
		}
		// Healtcare Facility Type Code
		if(config.getHealthcareFacilityTypeCode() != null){
			Code codeFromConfig = config.getHealthcareFacilityTypeCode();
			createCdaMetadataRq.setHealthcareFacilityTypeCode(codeFromConfig.getCode());
		}
		// Practice Setting Code
		if(config.getPracticeSettingCode() != null){
			Code codeFromConfig = config.getPracticeSettingCode();
			createCdaMetadataRq.setPracticeSettingCode(codeFromConfig.getCode());
		}
		// Content Type Code
		if(config.getContentTypeCode() != null){
			Code codeFromConfig = config.getContentTypeCode();
			createCdaMetadataRq.setContentTypeCode(codeFromConfig.getCode());
		}
		final CdaMetadataCreationRsp createCdaMetadataRsp = cdaEbp.createCdaMetadata(createCdaMetadataRq);
		final SourceSubmissionClientDto srcSubmission = createCdaMetadataRsp.getSrcSubmission();
		
		DocumentClientDto documentBppc = null;
		// Only the first document is edited; without documents the submission goes out without
		// source record target info, event code or description.
		if((srcSubmission.getDocuments() != null) && (srcSubmission.getDocuments().size() > 0)){
			documentBppc = (DocumentClientDto) srcSubmission.getDocuments().get(0);
		}

		
		
		// Set Description
		if(documentBppc != null){
			// Set Source Record Target Info
			if((patient.getHomePhone() != null) && (! patient.getHomePhone().isEmpty())){
				t.debug("Found HomePhone - creating SourceRecordTargetInfo...");
				// Create CX String 
				boolean abort = false;
				// The passed config is a BppcDocumentSubmit, so the KVNR domain is read from the
				// handler config instead.
				final Domain domainKvnrCfg = ((OnboardingEBPCfg)getCfg()).getDomainKvnr();
				String kvnrDomain = (domainKvnrCfg != null) ? domainKvnrCfg.domain() : null;
				ArrayList<String> srcRecTargetInfo = new ArrayList<>();
				
				 
				try {
					// Takes the first PID whose domain universal id equals the configured KVNR
					// domain and stops; a null configured domain matches no PID, and an exception
					// while reading a PID (for example a PID without domain) aborts the whole
					// block.
					for (EhrPIDClientDto clDto : patient.getPid()) {
						t.debug("Checking Domain : '" + kvnrDomain + "' in PatientDto : " + clDto.toString());
						if (clDto.getDomain().getAuthUniversalID().equals(kvnrDomain)) {
							PatID patId = new PatIdImpl(clDto.getPatientID(),clDto.getDomain().getAuthUniversalID(),
									clDto.getDomain().getAuthUniversalIDType(), clDto.getDomain().getAuthNamespaceID(),
									clDto.getPatientIDType());
							t.debug("Found Patient for SrcRecTargetInfo PID-3 : " + patId.toString());
							// The PID-3 entry uses the PID's XDS CX form built from its id, domain
							// universal id and type, namespace and patient id type.
							srcRecTargetInfo.add("PID-3|" + patId.getXdsCX());
							break;
						}
					}
				} catch (Exception e) {
					t.error("Unable to set PID-3! Aborting...",e);
					abort = true;
				}
				// Create the other fields
				if (!abort && srcRecTargetInfo.size() > 0){
					t.debug("Setting birthdate in PID-7 : " + patient.getBirthdate());
					srcRecTargetInfo.add("PID-7|"+patient.getBirthdate());
					t.debug("Setting HomePhone in PID-13 : " + patient.getHomePhone());
					srcRecTargetInfo.add("PID-13|"+patient.getHomePhone());
					
					// Set list
					documentBppc.setSourceRecordTargetInfo(srcRecTargetInfo);
				}else if(srcRecTargetInfo.isEmpty()){
					// Else error
					t.warn("PID-3 was not set, unable to locate correct PID ! Aborting...");
				}
			}else if((patient.getHomePhone() == null) || (patient.getHomePhone().isEmpty())){
				t.debug("No Phone is set, ignore...");
			}
			

			// Set event codes
			if(config.getEventCode() != null){
				Code codeFromConfig = config.getEventCode();
				IHEClassificationClientDto  eventCode = new IHEClassificationClientDto();
				eventCode.setNodeRepresentation(codeFromConfig.getCode());
				eventCode.setValue(codeFromConfig.getDisplay());
				eventCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
				documentBppc.setEventCode(new ArrayList<IHEClassificationClientDto>(Arrays.asList(eventCode)));
			}
			
			// Submission Set
			if(srcSubmission.getSubmissionSet() != null){
				SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();
				// Submission set and document both take the policy description.
				submissionSet.setDescription(bppcPolicy.getDescription());
			}
			
			// Document
			documentBppc.setDescription(bppcPolicy.getDescription());
		}
	
		
		// Submit BPPC
		final XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
		xdsSrcSubmitRq.setPatient(cdaBppcCreationRq.getPatient());
		xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
		// The XDS source comes from the BppcDocumentSubmit entry, so each document kind can target
		// its own source.
		xdsSrcSubmitRq.setXdsSource(config.getXdsSource());
		
		// Debug
		t.addContent(STLLevel.INFO,new STLContentObjToString(xdsSrcSubmitRq,"SubmitBppc XdsSrcSubmitReq"));
		
		final XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
		xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, t);
    }
    
	
	// ---------------------------------------------------------------------
	// Access to PDQ-consumer
	// ---------------------------------------------------------------------
	/**
	 * Performs a patient query with the PDQ consumer plugin.
	 * 
	 * @param patientToSearch Patient to query
	 * @param pdqConsumer PDQ-consumer id
	 * @param pdqName name of PDQ
	 * @param t Translog of calling process
	 * 
	 * @return List of found patients
	 * @throws EhrException
	 */
	protected ArrayList<EhrPatientClientDto> queryPatients(EhrPatientClientDto patientToSearch, String pdqConsumer,
			String pdqName, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// Wraps the query in a translog part named after pdqName, closed in the finally block
		// whether the query succeeds or throws.
		t.startPart(this.getClass(), "Query patient in " + pdqName);
		ArrayList<EhrPatientClientDto> foundPatients = null;
		try{
			// Query patient
			final PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
			final EhrPatientRq rqSearchPatient = new EhrPatientRq();
			// The consumer id selects which PDQ endpoint is asked; queryLocalPatient passes null
			// here.
			rqSearchPatient.setPdqConsumer(pdqConsumer); 
			rqSearchPatient.setRequestData(patientToSearch);
			final EhrPatientRsp rspSearchPatient = pdqConsumerEbp.queryPatients(rqSearchPatient, connectionContext, t);
			
			// Evaluate result
			if(rspSearchPatient == null){
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"There was a problem with the query to the " + pdqName);
			}
			foundPatients = rspSearchPatient.getResponseData();
		}finally{
			t.stopActPart();
		}
		return foundPatients;
	}
	
	/**
	 * Creates a basic {@link EhrPatientClientDto}, which can be used to query
	 * the ILS.
	 * 
	 * @param kvnrPatientId KVNR-id of patient
	 * @param kvnrDomainId Domain-id of KVNR-id of the patient
	 * @param birthDate Birth-date of the patient
	 * 
	 * @return Basic {@link EhrPatientClientDto} with birth-date and KVNR of
	 * 		the patient.
	 */
	protected EhrPatientClientDto createPatientToSearch(String kvnrPatientId, String kvnrDomainId, String birthDate)
	{
		// The search patient holds only the birthdate and one PID with the KVNR in the domain's
		// universal id, so every ILS, MPI and local lookup in this handler matches on those two
		// values and no name.
		final EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
		// Birthdate
		patientToSearch.setBirthdate(birthDate);
		// KVNR
		EhrPIDClientDto newPidKvnr = new EhrPIDClientDto();
		newPidKvnr.setPatientID(kvnrPatientId);
		EhrDomainClientDto newDomainKvnr = new EhrDomainClientDto();
		newDomainKvnr.setAuthUniversalID(kvnrDomainId);
		newPidKvnr.setDomain(newDomainKvnr);
		patientToSearch.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(newPidKvnr)));
		
		return patientToSearch;
	}
	
	/**
	 * Performs a ILS patient query.
	 * 
	 * @param patientToSearch Patient to query
	 * @param config OnboardingEBP config of this plugin
	 * @param t Translog of calling process
	 * 
	 * @return The found patient
	 * @throws EhrException e.g. Not exactly only one patient was found
	 */
	protected EhrPatientClientDto queryPatientIls(EhrPatientClientDto patientToSearch, OnboardingEBPCfg config,
			EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		ArrayList<EhrPatientClientDto> foundPatientsInIls = null;
		try{
			// Any query failure is logged and replaced by one generic ILS error.
			foundPatientsInIls = queryPatients(patientToSearch, config.getPdqConsumer(), "ILS", connectionContext, t);
		}catch(Exception e){
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the query to the ILS");
		}
    	// Zero or several hits are both reported as not found, so the caller receives a patient
    	// only on an exact single match.
    	if(foundPatientsInIls.size() != 1){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"The patient has not been found in the ILS!");
    	}
    	return foundPatientsInIls.get(0);
	}
	
	
	// ---------------------------------------------------------------------
	// Implementation of queryIls
	// ---------------------------------------------------------------------
	public static final String HANDLE_QUERY_ILS = "queryIls";
	    	
	private SHandlerExecRspRq<QueryIlsRsp, QueryIlsRq> _queryIlsExec =
    		new SHandlerExecRspRq<QueryIlsRsp, QueryIlsRq>(this, HANDLE_QUERY_ILS)
    {    			
    	@Override
    	protected QueryIlsRsp exec(QueryIlsRq rq, STLSoap t) throws Exception
    	{
    		return _queryIls(rq, null, t);
    	}

		@Override
		protected QueryIlsRsp exec(QueryIlsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			return _queryIls(rq, connectionContext, t);
		}
    };
    public SHandlerExecRspRq<QueryIlsRsp,QueryIlsRq> getQueryIlsExec(){  return this._queryIlsExec;  }
    
    /**
     * Validates KVNR and birthdate, falls back to the configured KVNR domain and returns the
     * single ILS patient; queryPatientIls raises on zero or several hits.
     */
    private QueryIlsRsp _queryIls(QueryIlsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
    {
    	t.info("_queryIls");
    	
    	if(rq == null){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given request is NULL!");
    	}
    	
    	
    	OnboardingEBPCfg config = getCfg();
    	
    	
    	// Check user's permissions
    	checkUserRole(config);
    	
    	
    	// ------
    	// Get and check request parameters
    	// ------
    	// KvnrPatientId
    	final String kvnrPatientId = rq.getKvnrPatientId();
    	t.info("kvnrPatientId: " + kvnrPatientId);
    	if((kvnrPatientId == null) || (kvnrPatientId.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given KVNR of patient is NULL or EMPTY!");
    	}
    	// KvnrDomainId
    	String kvnrDomainId = rq.getKvnrDomainId();
    	t.info("kvnrDomainId: " + kvnrDomainId);
    	if((kvnrDomainId == null) || (kvnrDomainId.isEmpty())){
    		final Domain domainKvnr = config.getDomainKvnr();
    		if(domainKvnr == null){
    			throw new EhrException(EhrExceptionCode.CONFIG,"No KVNR domain was provided but also no configuration is available!");
    		}
    		// Same domain fallback as in _onboard and _queryMpi.
    		kvnrDomainId = domainKvnr.domain();
    	}
    	// Birthdate
    	final String birthDate = rq.getBirthDate();
    	t.info("birthDate: " + birthDate);
    	if((birthDate == null) || (birthDate.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given Birthdate of patient is NULL or EMPTY!");
    	}
    	
    	
    	// ------
    	// Query patient in ILS
    	// ------
    	EhrPatientClientDto patientToSearch = createPatientToSearch(kvnrPatientId, kvnrDomainId, birthDate);
    	// No names are used in the search, only KVNR and birthdate.
    	EhrPatientClientDto foundPatient = queryPatientIls(patientToSearch, config, connectionContext, t);
    	
    	
    	// Response
    	QueryIlsRsp rsp = new QueryIlsRsp(foundPatient);
		return rsp;
    }
	
	
	// ---------------------------------------------------------------------
	// Additional helper methods
	// ---------------------------------------------------------------------
	/**
	 * Waits for a certain amount of milliseconds.
	 * 
	 * @param millisToWait Amount of milliseconds to wait
	 * @param t Translog of calling process
	 */
	protected void waitMillis(long millisToWait, STLSoap t)
	{
		// Wait
		if(millisToWait > 0){
			// Zero or negative values skip the sleep and the log lines.
			t.info("Waiting...");
			try{
				Thread.sleep(millisToWait);
			}catch(InterruptedException e){
				// An interruption is logged and swallowed, so the method returns normally and the
				// caller continues after a shorter wait.
				t.addException(STLLevel.ERROR, new STLException(e));
				e.printStackTrace();
			}
			t.info("Continue");
		}
	}
	
	/**
	 * Performs a Local query for the given patient.
	 * 
	 * @param patientToSearch Patient to query
	 * @param t Translog of calling process
	 * 
	 * @return The found local patient
	 * @throws EhrException if not exactly one patient was found
	 */
	protected EhrPatientClientDto queryLocalPatient(EhrPatientClientDto patientToSearch,
			EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// Query patient in local PIX
    	t.startPart(this.getClass(), "Query local patient");
    	ArrayList<EhrPatientClientDto> foundPatientsLocal = null;
    	EhrPatientClientDto patientLocal = null;
    	try{
    		try{
    			// A null consumer id is passed, which lets the PDQ consumer plugin pick its
    			// endpoint for the local query.
    			foundPatientsLocal = queryPatients(patientToSearch, null, "Local", connectionContext, t);
    		}catch(Exception e){
    			t.addException(STLLevel.ERROR, new STLException(e));
    			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the query to the Local-PIX");
    		}
    		// Anything other than exactly one hit leaves patientLocal null and ends in the
    		// not-found error below.
    		if(foundPatientsLocal.size() == 1){
    			patientLocal = foundPatientsLocal.get(0);
    		}
    		
    		// Debug
    		t.addContent(STLLevel.INFO,new STLContentClientDto(patientLocal,"Local patient"));
    		
    		if(patientLocal == null){
    			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Patient not found in the Local-PIX");
    		}
    	}finally{
    		t.stopActPart();
    	}
    	
    	// Response
    	return patientLocal;
	}
	
	
	
	// ---------------------------------------------------------------------
	// Implementation of Smart-Onboarding
	// ---------------------------------------------------------------------
	public static final String HANDLE_SMART_ONBOARD ="smartOnboard";
	
	/**
	 * Executes a smart onboarding for the given request.
	 * 
	 * @param rq Request with all needed information
	 * @param pluginConnectionContext Plugin connection context of the calling process, containing additional information
	 * @param t Translog
	 * 
	 * @return the smart onboarding response
	 * @throws EhrException
	 */
	public SmartOnboardRsp smartOnboard(SmartOnboardRq rq, EhrBasePluginConnectionContext pluginConnectionContext, STLSoap t) throws EhrException
	{
		// Runs through execBase on the exec object so the base handler's processing applies to
		// direct callers too; the cast relies on the exec being typed for SmartOnboardRsp.
		return (SmartOnboardRsp) _smartOnboardExec.execBase(rq, pluginConnectionContext, t);
	}
	
	
    /**
     * Unlike the other operations this exec has no public getter; smartOnboard above is its entry
     * point.
     */
    private SHandlerExecRspRq<SmartOnboardRsp, SmartOnboardRq> _smartOnboardExec =
    		new SHandlerExecRspRq<SmartOnboardRsp, SmartOnboardRq>(this, HANDLE_SMART_ONBOARD)
    {    			
    	@Override
    	protected SmartOnboardRsp exec(SmartOnboardRq rq, STLSoap t) throws Exception
    	{
    		return _smartOnboard(rq, null, t);
    	}

		@Override
		protected SmartOnboardRsp exec(SmartOnboardRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			return _smartOnboard(rq, connectionContext, t);
		}
    };
        
    private SmartOnboardRsp _smartOnboard(SmartOnboardRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
    {
    	t.info("_smartOnboard");
    	// The outer try wraps the whole operation; any exception, including CONFIG and SECURITY
    	// errors raised inside, is logged and replaced by one generic PLUGIN_EXECUTE error.
    	try{
	    	if(rq == null){
	    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given request is NULL!");
	    	}
	    	
	    	
	    	final OnboardingEBPCfg config = getCfg();
	    	
	    	
	    	// Check user's permissions
	    	checkUserRole(config);
	    	
	    	
			// Get smart onboarding config
			final SmartOnboardingConfig smartOnboardingConfig = config.getSmartOnboardingConfig();
			if(smartOnboardingConfig == null){
				throw new EhrException(EhrExceptionCode.CONFIG,"No smart onboarding config available!");
			}
			
			// Get smart onboarding saml artifact cache config
			final SamlArtifactCache smartOnboardingSamlArtifactCacheConfig = smartOnboardingConfig.getSamlArtifactCacheSmartOnboarding();
			// The artifact cache config is required even when the patient turns out to be in the
			// MPI and no artifact is created.
			if(smartOnboardingSamlArtifactCacheConfig == null){
				throw new EhrException(EhrExceptionCode.CONFIG,"No smart onboarding saml artifact cache config available!");
			}
			
			// Get smart onboarding sms configuration
			final String smsConfigNamePatientNotOnboarded = smartOnboardingConfig.getSmsConfigNamePatientNotOnboarded();
			// The not-onboarded SMS config is required up front, while the is-onboarded one is
			// only checked once the patient is known to be in the MPI.
			if(smsConfigNamePatientNotOnboarded == null){
				throw new EhrException(EhrExceptionCode.CONFIG,"No smart onboarding sms name 'not onboarded' config available!");
			}
			
			// Get smart onboarding sms configuration
			final String smsConfigNamePatientIsOnboarded = smartOnboardingConfig.getSmsConfigNamePatientIsOnboarded();
	    	
	    	
	    	// ------
	    	// Get and check request parameters
	    	// ------
	    	// KvnrPatientId
	    	final String kvnrPatientId = rq.getKvnrPatientId();
	    	t.info("kvnrPatientId: " + kvnrPatientId);
	    	if((kvnrPatientId == null) || (kvnrPatientId.isEmpty())){
	    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given KVNR of patient is NULL or EMPTY!");
	    	}
	    	// KvnrDomainId
	    	String kvnrDomainId = rq.getKvnrDomainId();
	    	t.info("kvnrDomainId: " + kvnrDomainId);
	    	if((kvnrDomainId == null) || (kvnrDomainId.isEmpty())){
	    		final Domain domainKvnr = config.getDomainKvnr();
	    		if(domainKvnr == null){
	    			throw new EhrException(EhrExceptionCode.CONFIG,"No KVNR domain was provided but also no configuration is available!");
	    		}
	    		kvnrDomainId = domainKvnr.domain();
	    	}
	    	// GivenName
	    	final String givenName = rq.getGivenName();
	    	t.info("givenName: " + givenName);
	    	if((givenName == null) || (givenName.isEmpty())){
	    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given GivenName of patient is NULL or EMPTY!");
	    	}
	    	// FamilyName
	    	final String familyName = rq.getFamilyName();
	    	t.info("familyName: " + familyName);
	    	if((familyName == null) || (familyName.isEmpty())){
	    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given FamilyName of patient is NULL or EMPTY!");
	    	}
	    	// Birthdate
	    	final String birthDate = rq.getBirthDate();
	    	t.info("birthDate: " + birthDate);
	    	if((birthDate == null) || (birthDate.isEmpty())){
	    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given Birthdate of patient is NULL or EMPTY!");
	    	}
	    	// MobilePhone
	    	final String mobilePhoneNumber = rq.getMobilePhone();
	    	t.info("mobilePhoneNumber: " + mobilePhoneNumber);
	    	// The mobile phone is mandatory here, unlike in _onboard, because an SMS is always
	    	// sent at the end.
	    	if((mobilePhoneNumber == null) || (mobilePhoneNumber.isEmpty())){
	    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given MobilePhone of patient is NULL or EMPTY!");
	    	}
	    	// OrganisationId
	    	final String organisationId = getUserOrganisation();
	    	t.info("organisationId: " + organisationId);
	    	// The user's organisation is required because it goes into the cached artifact claims.
	    	if((organisationId == null) || (organisationId.isEmpty())){
	    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"No OrganisationId of user available!");
	    	}
	    	// RequestedUseCases
	    	final List<String> requestedUseCases = rq.getRequestedUseCases();
	    	// requestedUseCases may be null; it is only used when an artifact is created.
	    	t.info("requestedUseCases: " + requestedUseCases);
	    	
	    	
	    	// ------
	    	// Query patient in MPI
	    	// ------
	    	boolean patientIsInMpi = false;
	    	// Check if Mock MPI result should be used
	    	final String mockMpiResult = smartOnboardingConfig.getMockMpiResult();
	    	t.debug("mockMpiResult: " + mockMpiResult);
	    	// A non-empty mock value replaces the MPI query; Boolean.valueOf yields true only for
	    	// "true" in any letter case, so "yes" or "1" mean not in the MPI.
	    	if((mockMpiResult != null) && (!mockMpiResult.isEmpty())){
	    		// Use mock MPI result
	    		patientIsInMpi = Boolean.valueOf(mockMpiResult);
	    	}else{
	    		// Query MPI for the patient
	    		EhrPatientClientDto patientToSearch = createPatientToSearch(kvnrPatientId, kvnrDomainId, birthDate);
	    		ArrayList<EhrPatientClientDto> foundPatientsInMpi = null;
	    		// Called directly rather than through queryPatientMpi so the hit count can be
	    		// evaluated here instead of failing on any hit.
	    		foundPatientsInMpi = queryPatients(patientToSearch, config.getPdqConsumerMpi(), "MPI", connectionContext, t);
	    		// Evaluate result
	    		if(foundPatientsInMpi == null){
	    			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"There was a problem with the query to the MPI");
	    		}
	    		// One hit means already onboarded, zero means not onboarded, and several raise an
	    		// error.
	    		if(foundPatientsInMpi.size() == 1){
	    			patientIsInMpi = true;
	    		}else if(foundPatientsInMpi.size() == 0){
	    			patientIsInMpi = false;
	    		}else if(foundPatientsInMpi.size() > 1){
	    			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Multiple patients found in the MPI!");
	    		}
	    	}
	    	t.info("patientIsInMpi: " + patientIsInMpi);
	    	
	    	
	    	// ------
	    	// If the patient is not in the MPI, store the smart onboarding information
	    	// ------
	    	String smsText = null;
	    	// Only a patient missing from the MPI gets an artifact; its id becomes the SMS text.
	    	if(! patientIsInMpi){
    			// Check if Mock saml artifact cache should be used
	    		final boolean samlArtifactCacheSmartOnboardingUseMock = smartOnboardingSamlArtifactCacheConfig.isUseMock();
	    		t.info("samlArtifactCacheSmartOnboardingUseMock: " + samlArtifactCacheSmartOnboardingUseMock);
	    		String artifactId = null;
	    		// Without mock mode the onboarding data is issued as a SAML artifact; with mock
	    		// mode the configured mockDataArtifactId value is used as the id.
	    		if(! samlArtifactCacheSmartOnboardingUseMock){
	    			// Cache smart onboarding information and retrieve created artifact Id
	    			artifactId = cacheSmartOnboardingInformation(smartOnboardingSamlArtifactCacheConfig,
	    					kvnrPatientId, kvnrDomainId, birthDate, familyName, givenName, mobilePhoneNumber, organisationId, requestedUseCases, t);
	    		}else{
	    			// Get mock Id
	    			artifactId = smartOnboardingSamlArtifactCacheConfig.getCINotNull("mockDataArtifactId").getValue();
	    		}
	    		t.info("ArtifactId: " + artifactId);
	    		smsText = artifactId;
	    	}
	    		    	
	    		    	
	    	// ------
	    	// SMS
	    	// ------
	    	t.startPart(this.getClass(), "SendSms");
	    	try{
	    		// Determine SMS config name depending, if patient is in the MPI or not
	    		String smsConfigName = null;
	    		// For a patient already in the MPI the artifact text is replaced by the configured
	    		// URL text.
	    		if(patientIsInMpi){
	    			if(smsConfigNamePatientIsOnboarded == null){
	    				throw new EhrException(EhrExceptionCode.CONFIG,"No smart onboarding sms name 'is onboarded' config available!");
	    			}
	    			smsConfigName = smsConfigNamePatientIsOnboarded;
	    			// Set custom message for patient is onboarded
	    			smsText = smartOnboardingConfig.getSmsTextUrlGesundheitsnetzwerk();
	    		}else{
	    			// Reads the same getter checked for null at the start, so this value is
	    			// non-null here.
	    			smsConfigName = smartOnboardingConfig.getSmsConfigNamePatientNotOnboarded();
	    		}
	    		t.info("smsConfigName: " + smsConfigName);
	    		// Either chosen config name must be non-blank after trimming.
	    		if((smsConfigName == null) || (smsConfigName.trim().isEmpty())){
	    			throw new EhrException(EhrExceptionCode.PLUGIN_CFG,"No SmsConfigName configured!");
	    		}
	    		
	    		
	    		// Send SMS text
	    		final SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
	    		// sendSmsText sends the given text, unlike sendSms in _sendSms, and uses its own
	    		// caller string "OnboardingEBP_SMART_ONBOARDING".
	    		final SmsSendTextRq rqSendSms = new SmsSendTextRq(kvnrPatientId, mobilePhoneNumber, "OnboardingEBP_SMART_ONBOARDING", smsConfigName, smsText);
				smsEbp.sendSmsText(rqSendSms, connectionContext, t);
				
	    	}finally{
	    		t.stopActPart();
	    	}
    	
	    	// Response
			SmartOnboardRsp rsp = new SmartOnboardRsp(patientIsInMpi);
			return rsp;
    	}
    	catch(Exception e){
    		t.addException(STLLevel.ERROR, new STLException(e));
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"A problem occured");
    	}
    }
    
    /**
     * Creates an artifact for the smart onboarding data.
     * 
     * @param config Config with parameters to use
     * @param kvnr Patient's KVNR
     * @param domainKvnr Patient's KVNR domain
     * @param birthdate Patient's birthdate
     * @param familyName Patient's family name
     * @param givenName Patient's given name
     * @param mobilePhoneNumber Patient's mobile number
     * @param organisationId User's organisation Id
     * @param requestedUseCases Use cases requested
     * @param t Translog
     * 
     * @return The created artifact Id
     * @throws Exception
     */
	protected String cacheSmartOnboardingInformation(SamlArtifactCache config,
			String kvnr, String domainKvnr, String birthdate, String familyName, String givenName, String mobilePhoneNumber,
			String organisationId, List<String> requestedUseCases, STLSoap t) throws Exception
	{
		// ------
    	// Store smart onboarding information
    	// ------
		
		// Set up artifact claims
	    final String patientId= SamlArtifactClientUtil.createPatientId(kvnr, domainKvnr);
	    // Claims are built in a fixed order: purpose of use CONSENTREQUEST, patient id from KVNR
	    // and domain, birthdate, given and family name, mobile phone, organisation, then the
	    // requested use cases.
	    List<ClaimTypeContent> claimsContent = new ArrayList<>();
	    claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim(ArtifactPurposeOfUse.CONSENTREQUEST.name()));
		claimsContent.add(ArtifactClaim.PATIENT_ID.createClaim(patientId));
		claimsContent.add(ArtifactClaim.BIRTH_DATE.createClaim(birthdate));
	    claimsContent.add(ArtifactClaim.FIRST_NAME.createClaim(givenName));
	    claimsContent.add(ArtifactClaim.LAST_NAME.createClaim(familyName));
	    claimsContent.add(ArtifactClaim.MOBILE_PHONE.createClaim(mobilePhoneNumber));
	    claimsContent.add(ArtifactClaim.ORGANIZATION_ID.createClaim(organisationId));
	    // Format use cases
	    final String requestedUseCasesAsString = SamlArtifactClientUtil.convertListToDelimitedString(requestedUseCases);
	    // The use case list is flattened into one delimited string so it fits into a single claim.
	    claimsContent.add(ArtifactClaim.REQUEST_SCENARIO_LIST.createClaim(requestedUseCasesAsString));
	    
	    // The artifact id returned by issueSamlArtifactAssertion is what the caller sends as the
	    // SMS text.
	    final String artifact = SamlArtifactClientUtil.issueSamlArtifactAssertion(config, claimsContent, t);
	    t.info("ArtifactId: " + artifact);
	    return artifact;
	}
	
	/**
	 * Retrieves SAML assertion from the SAML-artifact service.
	 * 
	 * @param config Config with parameters to use
	 * @param artifactId Id of the artifact to retrieve
	 * @param t Translog
	 * 
	 * @return The retrieved Assertion
	 * @throws Exception
	 */
	protected Assertion retrieveSmartOnboardingInformation(SamlArtifactCache config, String artifactId, STLSoap t) throws Exception
	{
		// Reads back an assertion for an artifact id, the counterpart of
		// cacheSmartOnboardingInformation.
		Assertion assertion = SamlArtifactClientUtil.retrieveSamlArtifactAssertion(config, artifactId, t);
	    return assertion;
	}
	
	/**
	 * Retrieves an attribute statement <b>value</b> with the given attribute name.
	 * The attribute has to be mandatory.
	 * 
	 * @param attributes Attribute statements to search
	 * @param attributeName Attribute name to search for
	 * 
	 * @return The attribute statement value
	 * @throws Exception if the attribute is missing
	 */
	protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName) throws Exception
	{
		// Mandatory as default
		return getAndExtractAttributeStatementValue(attributes, attributeName, true);
	}
	
	
	/**
	 * Retrieves an attribute statement <b>value</b> with the given attribute name.
	 * 
	 * @param attributes Attribute statements to search
	 * @param attributeName Attribute name to search for
	 * @param isMandatory Flag indicating if the searched attribute is mandatory
	 * 
	 * @return The attribute statement value
	 * @throws Exception if the attribute is missing
	 */
	protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName, boolean isMandatory) throws Exception
	{
		String attributeValue = extractAttributeStatementValue(attributes, attributeName);
		// A mandatory attribute that is missing, null or whitespace-only raises an exception
		// naming it; an optional one is returned as found, possibly null.
		if(isMandatory && ((attributeValue == null) || (attributeValue.trim().isEmpty()))){
			throw new Exception("The attribute '" + attributeName + "' is missing!");
		}
		return attributeValue;
	}
	
	/**
	 * Retrieves an attribute statement <b>value</b> with the given attribute name.
	 * 
	 * @param attributes Attribute statements to search
	 * @param attributeName Attribute name to search for
	 * 
	 * @return The attribute statement value or NULL if not found
	 */
	protected String extractAttributeStatementValue(List<Attribute> attributes, String attributeName)
	{
		String ret = null;
		if(attributes != null){
			// A null attribute list yields null; with several attributes of the same name findAny
			// may return any of them.
			Optional<Attribute> attribute = attributes.stream().filter(x -> attributeName.equals(x.getName())).findAny();
			if(attribute.isPresent()){
				// Only the first value of the attribute is read, as the text content of its DOM
				// element.
				ret = attribute.get().getAttributeValues().get(0).getDOM().getTextContent();
			}
		}
		return ret;
	}
	
	
	// ---------------------------------------------------------------------
	// Implementation of queryMpi
	// ---------------------------------------------------------------------
	public static final String HANDLE_QUERY_MPI = "queryMpi";
	    	
	private SHandlerExecRspRq<QueryMpiRsp, QueryMpiRq> _queryMpiExec =
    		new SHandlerExecRspRq<QueryMpiRsp, QueryMpiRq>(this, HANDLE_QUERY_MPI)
    {    			
    	@Override
    	protected QueryMpiRsp exec(QueryMpiRq rq, STLSoap t) throws Exception
    	{
    		return _queryMpi(rq, null, t);
    	}

		@Override
		protected QueryMpiRsp exec(QueryMpiRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			return _queryMpi(rq, connectionContext, t);
		}
    };
    public SHandlerExecRspRq<QueryMpiRsp,QueryMpiRq> getQueryMpiExec(){  return this._queryMpiExec;  }
    
    /**
     * Succeeds only when the KVNR and birthdate match no patient in the MPI; the response then
     * carries a null patient, and any hit raises "already in the MPI".
     */
    private QueryMpiRsp _queryMpi(QueryMpiRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
    {
    	t.info("_queryMpi");
    	
    	if(rq == null){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given request is NULL!");
    	}
    	
    	
    	OnboardingEBPCfg config = getCfg();
    	
    	
    	// Check user's permissions
    	checkUserRole(config);
    	
    	
    	// ------
    	// Get and check request parameters
    	// ------
    	// KvnrPatientId
    	final String kvnrPatientId = rq.getKvnrPatientId();
    	t.info("kvnrPatientId: " + kvnrPatientId);
    	if((kvnrPatientId == null) || (kvnrPatientId.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given KVNR of patient is NULL or EMPTY!");
    	}
    	// KvnrDomainId
    	String kvnrDomainId = rq.getKvnrDomainId();
    	t.info("kvnrDomainId: " + kvnrDomainId);
    	if((kvnrDomainId == null) || (kvnrDomainId.isEmpty())){
    		final Domain domainKvnr = config.getDomainKvnr();
    		if(domainKvnr == null){
    			throw new EhrException(EhrExceptionCode.CONFIG,"No KVNR domain was provided but also no configuration is available!");
    		}
    		kvnrDomainId = domainKvnr.domain();
    	}
    	// Birthdate
    	final String birthDate = rq.getBirthDate();
    	t.info("birthDate: " + birthDate);
    	if((birthDate == null) || (birthDate.isEmpty())){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"Given Birthdate of patient is NULL or EMPTY!");
    	}
    	
    	
    	// ------
    	// Query patient in MPI
    	// ------
    	EhrPatientClientDto patientToSearch = createPatientToSearch(kvnrPatientId, kvnrDomainId, birthDate);
    	// queryPatientMpi returns null on success, so foundPatient is always null here.
    	EhrPatientClientDto foundPatient = queryPatientMpi(patientToSearch, config, connectionContext, t);
    	
    	
    	// Response
    	QueryMpiRsp rsp = new QueryMpiRsp(foundPatient);
		return rsp;
    }

	/**
	 * Performs a patient query.
	 * 
	 * @param patientToSearch Patient to query
	 * @param pdqConsumer PDQ-consumer identifier
	 * @param pdqConsumerName The name of the PDQ-consumer
	 * @param t Translog of calling process
	 * 
	 * @return The found patient
	 * @throws EhrException If not exactly one patient can be found
	 */
	protected EhrPatientClientDto queryPatient(EhrPatientClientDto patientToSearch, String pdqConsumer,
			String pdqConsumerName, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// Generic exactly-one lookup against any PDQ consumer; zero or several hits are both
		// reported as not found.
		ArrayList<EhrPatientClientDto> foundPatientsInIls = null;
		try{
			foundPatientsInIls = queryPatients(patientToSearch, pdqConsumer, pdqConsumerName, connectionContext, t);
		}catch(Exception e){
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the patient query");
		}
    	if(foundPatientsInIls.size() != 1){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"The patient has not been found.");
    	}
    	return foundPatientsInIls.get(0);
	}
	
	/**
	 * Performs a MPI patient query.
	 * 
	 * @param patientToSearch Patient to query
	 * @param config OnboardingEBP config of this plugin
	 * @param t Translog of calling process
	 * 
	 * @return Always NULL
	 * @throws EhrException if the patient is already in the MPI
	 */
	protected EhrPatientClientDto queryPatientMpi(EhrPatientClientDto patientToSearch, OnboardingEBPCfg config,
			EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		ArrayList<EhrPatientClientDto> foundPatientsInMpi = null;
		try{
			foundPatientsInMpi = queryPatients(patientToSearch, config.getPdqConsumerMpi(), "MPI", connectionContext, t);
		}catch(Exception e){
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the query to the MPI");
		}
		// Any hit, one or several, raises the error, so a normal return means the MPI has no
		// patient for this KVNR and birthdate.
		if(foundPatientsInMpi.size() != 0){
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,"The patient is already in the MPI!");
    	}
    	return null;
	}

}
