package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.ehr.base.UtilEhrBaseVideoIdent;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.codes.ValueSetAccess;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.email.EmailEBPAccess;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.config.SamlArtifactRegistrationCache;
import com.lanbelor.ehr.base.plugin.insureeregistration.config.VideoIdentConfig;
import com.lanbelor.ehr.base.plugin.insureeregistration.core.ValidatorKvnr;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckMobilephoneRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfig;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigAgreement;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigRegistration;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigSmartOnboarding;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLogoutRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyPhoneNumberChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyPhoneNumberChangeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.plugin.sms.SmsEBPAccess;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendTextRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.util.KeycloakUserUtil;
import com.lanbelor.ehr.base.session.AsynchronousActionWaitMap;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.ldap.user.exception.WrongUserException;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.artifact.ArtifactPurposeOfUse;
import com.lanbelor.saml.artifact.ClaimTypeContent;
import com.lanbelor.saml.artifact.SamlArtifactResolveClient;
import com.lanbelor.saml.artifact.SamlArtifiactIssueClient;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.saml.artifact.util.SamlArtifactClientUtil;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.obj.STLContentJSON;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.videoident.status.VideoIdentStatus;
import com.lanbelor.videoident.util.UtilIdentificationEntryVideoIdent;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.lang3.RandomStringUtils;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;

/**
 * The handler holds no per-call state: its only instance fields are the exec objects created at
 * construction, each capturing this, so concurrent calls share nothing here but the plugin config
 * from getCfg() and whatever the session and sibling plugins keep.
 */
public class InsureeRegistrationHandler extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

	/**
	 * Returned by getHandlerName to identify this handler to the EhrBasePluginHandler base class.
	 */
	public static final String HANDLER_NAME = "InsureeRegistrationHandler";
	
	protected static final String URL_PARAMETER_SMS = "SMS";
	protected static final String URL_PARAMETER_RECEIVER = "RECEIVER";
	protected static final String URL_PARAMETER_ORIGINATOR = "ORIGINATOR";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/*
	 * checkUsername
	 */
	public static final String HANDLE_CHECK_USERNAME = "checkUsername";
	/**
	 * Reports whether a user name is still free. The value first runs through the configured
	 * username rules, then, outside mock mode, is looked up via the Keycloak management plugin; a
	 * non-blank uid in the answer means taken, while a lookup failing with WrongUserException
	 * means free. Mock mode waits one second and returns the configured checkUsernameReturn flag.
	 * sendEmail calls this method directly as one of its uniqueness checks.
	 */
	private InsureeRegistrationCheckUsernameRsp _checkUsername(InsureeRegistrationCheckUsernameRq rq, STLSoap t) throws EhrException{
		t.info("InsureeRegistrationHandler -> ############ checkUsername ############ rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationCheckUsernameRsp rsp = null;
		try {

			// Throws a plain Exception when the name breaks the configured rules; the catch at the
			// end turns that into the same generic PLUGIN_EXECUTE error as a lookup failure, so
			// the caller cannot tell the two apart from the message.
			String username = applyDataValidator(rq.getUsername(), config.getValidationInfoUsername(), t);

			t.info("username"+username);

			// Starts false, so a lookup that returns no user without throwing is still reported as
			// not available; only the WrongUserException path below sets it true.
			boolean usernameAvailable = false;
			boolean useMock = config.isUseMock();
			t.info("useMock: "+useMock);
			if (!useMock) {
				t.startPart(this.getClass(), "getUserForUid");
				try {
					// get plugin access
					KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
					
					KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
					rqKeycloakUser.setUid(username);
					
					KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUid(rqKeycloakUser, t);
					if( (rspKeycloakUser != null) && (rspKeycloakUser.getUid() != null) && (!rspKeycloakUser.getUid().trim().isEmpty()) ){
						usernameAvailable = false;
					} 
				} catch (EhrException e) {
					// The Keycloak plugin signals an unknown user as an EhrException whose
					// original type is WrongUserException, and that is the only outcome read as
					// available. Any other EhrException is rethrown, leaves through finally so the
					// log part is closed, and is then wrapped by the outer catch.
					if(WrongUserException.class.getName().equals(e.getOriExceptionType())) {
						usernameAvailable = true;
					}
					else {
						throw e;
					}
				}
				finally {
					t.stopActPart();
				}
			}else {
				//###########Mock Part Start
				Thread.sleep(1000);
				boolean mockValueToReturn = config.isCheckUsernameReturn();
				t.debug("Configured mock value to return: " + mockValueToReturn);
				usernameAvailable = mockValueToReturn;
				//###########Mock Part End
			}
			
			rsp = new InsureeRegistrationCheckUsernameRsp(usernameAvailable);

		}
		catch (Exception e) {			
			// Every failure, including validation errors, config errors and the rethrown lookup
			// errors, is logged in full to the transaction log and replaced by one generic message
			// for the caller.
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");			
		}

		return rsp;
	}
	
	/**
	 * Built once at construction and bound to this handler and the checkUsername handle; exec only
	 * forwards to _checkUsername, and getCheckUsernameExec hands this same instance to every
	 * caller.
	 */
	private SHandlerExecRspRq<InsureeRegistrationCheckUsernameRsp, InsureeRegistrationCheckUsernameRq> _checkUsernameExec = new SHandlerExecRspRq<InsureeRegistrationCheckUsernameRsp,InsureeRegistrationCheckUsernameRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_USERNAME)) {
		protected InsureeRegistrationCheckUsernameRsp exec(InsureeRegistrationCheckUsernameRq rq, STLSoap t) throws Exception {
			return _checkUsername(rq, t);
		}
	};

	/*
	 * get handler access for /checkUsername
	 */
	public SHandlerExecRspRq<InsureeRegistrationCheckUsernameRsp, InsureeRegistrationCheckUsernameRq> getCheckUsernameExec() {
		return _checkUsernameExec;
	}

	/*
	 * checkKvnrDob
	 */
	public static final String HANDLE_CHECK_KVNR_DOB = "checkKvnrDob";
	/**
	 * Reports whether no user exists yet for a KVNR and birthdate pair, using the same
	 * found/WrongUserException logic as _checkUsername but with getUserForKvnrBirthdate. The KVNR
	 * passes two checks in order: the configured format rules, then the checksum check in
	 * validateKvnr when enabled. sendEmail and verifyEmail both call this, the latter to stop a
	 * second account for the same person.
	 */
	private InsureeRegistrationCheckKvnrDobRsp _checkKvnrDob(InsureeRegistrationCheckKvnrDobRq rq, STLSoap t) throws EhrException{
		t.info("InsureeRegistrationHandler -> ############ checkKvnrDob ############ rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationCheckKvnrDobRsp rsp = null;
		try {
			
			String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), t);
			t.info("kvnr: " + kvnr);
			
			// Runs after the format check so the checksum routine only sees values that already
			// match the configured pattern; with validation switched off it returns false and
			// checks nothing.
			validateKvnr(config.isValidateKvnr(), kvnr, t);
			
			String birthdate = applyDataValidator(rq.getBirthdate(), config.getValidationInfoBirthdate(), t);
			t.info("birthdate: " + birthdate);
			
			boolean kvnrDobAvailable = false;
			boolean useMock = config.isUseMock();
			t.info("useMock: "+useMock);
			if (!useMock) {				
				t.startPart(this.getClass(), "getUserForKvnrBirthdate");
					try {

						// get plugin access
						KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
							
						KeycloakUserRequest rqGetUserForKvnrBirthdate = new KeycloakUserRequest();
						rqGetUserForKvnrBirthdate.setKvnr(kvnr);
						rqGetUserForKvnrBirthdate.setBirthdate(birthdate);
						
						KeycloakUserResponse rspGetUserForKvnrBirthdate = keycloakManagementEbp.getUserForKvnrBirthdate(rqGetUserForKvnrBirthdate, t);
						
						// A non-blank uid means an account already holds this pair; as in
						// _checkUsername, a null answer without an exception also leaves the flag
						// false.
						if( (rspGetUserForKvnrBirthdate != null) && (rspGetUserForKvnrBirthdate.getUid() != null) && (!rspGetUserForKvnrBirthdate.getUid().trim().isEmpty()) ){
							kvnrDobAvailable = false;
						} 
					} catch (EhrException e) {
						if(WrongUserException.class.getName().equals(e.getOriExceptionType())) {
							kvnrDobAvailable = true;
						}
						else {
							throw e;
						}
					}
					finally {
						t.stopActPart();
					}
			}else {
				//###########Mock Part Start
				Thread.sleep(1000);
				// Mock mode pauses one second before this, then reports the configured
				// checkKvnrDobReturn value without contacting Keycloak.
				boolean mockValueToReturn = config.isCheckKvnrDobReturn();
				t.debug("Configured mock value to return: " + mockValueToReturn);
				kvnrDobAvailable = mockValueToReturn;
				//###########Mock Part End
			}
			t.info("kvnrDobAvailable: " + kvnrDobAvailable);
			rsp = new InsureeRegistrationCheckKvnrDobRsp(kvnrDobAvailable);
		}
		catch (Exception e) {			
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");			
		}

		return rsp;
	}
	
	private SHandlerExecRspRq<InsureeRegistrationCheckKvnrDobRsp, InsureeRegistrationCheckKvnrDobRq> _checkKvnrDobExec = new SHandlerExecRspRq<InsureeRegistrationCheckKvnrDobRsp,InsureeRegistrationCheckKvnrDobRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_KVNR_DOB)) {
		protected InsureeRegistrationCheckKvnrDobRsp exec(InsureeRegistrationCheckKvnrDobRq rq, STLSoap t) throws Exception {
			return _checkKvnrDob(rq, t);
		}
	};

	/*
	 * get handler access for /checkKvnrDob
	 */
	public SHandlerExecRspRq<InsureeRegistrationCheckKvnrDobRsp, InsureeRegistrationCheckKvnrDobRq> getCheckKvnrDobExec() {
		return _checkKvnrDobExec;
	}

	/*
	 * checkInsuree
	 */
	public static final String HANDLE_CHECK_INSUREE = "checkInsuree";
	/**
	 * Asks the patient registry through a PDQ query whether the KVNR and birthdate identify
	 * exactly one known patient; user accounts are not consulted. The KVNR goes through the same
	 * format and checksum checks as in _checkKvnrDob. The mock switch is its own flag,
	 * useMockCheckInsuree, independent of useMock; in mock mode it sleeps two seconds and returns
	 * checkIsInsureeReturn.
	 */
	private InsureeRegistrationCheckInsureeRsp _checkInsuree(InsureeRegistrationCheckInsureeRq rq, STLSoap t) throws EhrException{
		t.info("InsureeRegistrationHandler -> ############ checkInsuree ############ rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationCheckInsureeRsp rsp = null;
		try {

			String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), t);
			t.info("kvnr"+kvnr);
			
			validateKvnr(config.isValidateKvnr(), kvnr, t);
			
			String birthdate = applyDataValidator(rq.getBirthdate(), config.getValidationInfoBirthdate(), t);
			t.info("birthdate"+birthdate);
			
			boolean result = false;
			boolean useMockCheckInsuree = config.isUseMockCheckInsuree();
			t.info("useMockCheckInsuree: "+useMockCheckInsuree);
			if (!useMockCheckInsuree) {			
		
				t.startPart(this.getClass(), "getUserForKvnrBirthdate");
				
				// The KVNR domain and the organisation OID are required for the query; their
				// absence throws PLUGIN_CFG, which the outer catch still turns into the generic
				// PLUGIN_EXECUTE error. The PDQ consumer name is passed on unchecked, even when
				// null.
				Domain domainKvnr = config.getDomainKvnr();
				t.info("Domain from config: " + domainKvnr);
				if(domainKvnr == null) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No KVNR-Domain configured!");
				}
				
				String userOrganisationOidForPdq = config.getUserOrganisationOidForPdq();
				t.info("UserOrganisationOidForPdq from config: " + userOrganisationOidForPdq);
				if(userOrganisationOidForPdq == null) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No UserOrgiansationOid for PDQ configured!");
				}
				
				String pdqConsumerFromConfig = config.getPdqConsumerName();
				t.info("PdqConsumerName from config: " + pdqConsumerFromConfig);
				
					try {
						
						// build patient to search for pdq query
						EhrPIDClientDto pid = new EhrPIDClientDto();
						// The search patient carries one identifier, the KVNR qualified by the
						// configured domain's universal id, plus the birthdate, so the registry is
						// asked to match on both.
						pid.setPatientID(kvnr);
						EhrDomainClientDto domain = new EhrDomainClientDto();
						domain.setAuthUniversalID(domainKvnr.domain());
						pid.setDomain(domain);
						
						EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
						patientToSearch.setBirthdate(birthdate);
						patientToSearch.addPid(pid);
						
						// get plugin access
						PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
						
						EhrPatientRq rqQueryPatient = new EhrPatientRq();
						// The query runs through the configured PDQ consumer and, below, on behalf
						// of a PdqUser built from the configured organisation OID rather than from
						// the session user.
						rqQueryPatient.setPdqConsumer(pdqConsumerFromConfig);
						rqQueryPatient.setRequestData(patientToSearch);
						
						// create user for pdq query
						PdqUser pdqUser = new PdqUser(userOrganisationOidForPdq);
						
						//call query
						EhrPatientRsp rspQueryPatient = pdqConsumerEbp.queryPatientsInternal(rqQueryPatient, pdqUser);
						// is unique patient found?
						if( (rspQueryPatient != null) && (rspQueryPatient.getResponseData() != null) && (rspQueryPatient.getResponseData().size() == 1) ) {
							result = true;
						}
						else {
							result = false;
							t.info("No patient or unique patient was found!");
						}
					} 
					finally {
						t.stopActPart();
					}
			}else {
				//###########Mock Part Start
				Thread.sleep(2000);
				result = config.isCheckIsInsureeReturn();
				//###########Mock Part End
			}
			rsp = new InsureeRegistrationCheckInsureeRsp(result);
		}
		catch (Exception e) {			
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");			
		}

		return rsp;
	}
	
	private SHandlerExecRspRq<InsureeRegistrationCheckInsureeRsp, InsureeRegistrationCheckInsureeRq> _checkInsureeExec = new SHandlerExecRspRq<InsureeRegistrationCheckInsureeRsp,InsureeRegistrationCheckInsureeRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_INSUREE)) {
		protected InsureeRegistrationCheckInsureeRsp exec(InsureeRegistrationCheckInsureeRq rq, STLSoap t) throws Exception {
			return _checkInsuree(rq, t);
		}
	};

	/*
	 * get handler access for /checkInsuree
	 */
	public SHandlerExecRspRq<InsureeRegistrationCheckInsureeRsp, InsureeRegistrationCheckInsureeRq> getCheckInsureeExec() {
		return _checkInsureeExec;
	}

	/*
	 * checkEmail
	 */
	public static final String HANDLE_CHECK_EMAIL = "checkEmail";
	/**
	 * Reports whether an e-mail address is still free, following the _checkUsername pattern with
	 * getUserForEMail and a non-blank mail field as the taken signal. The address is validated as
	 * sensitive data so the logs show it masked. sendEmail calls this only when checkUniqueEmail
	 * is set.
	 */
	private InsureeRegistrationCheckRsp _checkEmail(InsureeRegistrationCheckEmailRq rq, STLSoap t) throws EhrException{
		t.info("InsureeRegistrationHandler -> ############ checkEmail ############ rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationCheckRsp rsp = null;
		try {
					
			String email = applyDataValidator(rq.getEmail(), config.getValidationInfoEmail(), true, t);
			t.info("email"+t.sensitiveData(email));
			
			// default response
			boolean emailAvailable = false;
			boolean useMock = config.isUseMock();

			t.info("useMock: "+useMock);
			if (!useMock) {				
				t.startPart(this.getClass(), "getUserForEmail");
					try {
						
						// get plugin access
						KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
											
						// call to get user
						KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
						rqKeycloakUser.setMail(email);
						KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForEMail(rqKeycloakUser, t);
						// Decides on the returned mail field, not the uid; a null answer without
						// an exception leaves the address reported as not available.
						if( (rspKeycloakUser != null) && (rspKeycloakUser.getMail() != null) && (!rspKeycloakUser.getMail().trim().isEmpty()) ){
							emailAvailable = false;
						} 
					} catch (EhrException e) {
						if(WrongUserException.class.getName().equals(e.getOriExceptionType())) {
							emailAvailable = true;
						}
						else {
							throw e;
						}
					}
					finally {
						t.stopActPart();
					}
			}else {
				//###########Mock Part Start
				Thread.sleep(1000);
				boolean mockValueToReturn = config.isCheckEmailReturn();
				t.debug("Configured mock value to return: " + mockValueToReturn);
				emailAvailable = mockValueToReturn;
				//###########Mock Part End
			}
			rsp = new InsureeRegistrationCheckRsp(emailAvailable);

		}
		catch (Exception e) {			
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");			
		}

		return rsp;
	}
	
	private SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckEmailRq> _checkEmailExec = new SHandlerExecRspRq<InsureeRegistrationCheckRsp,InsureeRegistrationCheckEmailRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_EMAIL)) {
		protected InsureeRegistrationCheckRsp exec(InsureeRegistrationCheckEmailRq rq, STLSoap t) throws Exception {
			return _checkEmail(rq, t);
		}
	};

	/*
	 * get handler access for /checkEmail
	 */
	public SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckEmailRq> getCheckEmailExec() {
		return _checkEmailExec;
	}
	
	/*
	 * checkMobilephone
	 */
	public static final String HANDLE_CHECK_MOBILEPHONE = "checkMobilephone";
	/**
	 * Same availability check as _checkEmail, applied to the mobile phone number through
	 * getUserForPhone and the returned phone field; sendEmail calls it only when
	 * checkUniqueMobilePhone is set.
	 */
	private InsureeRegistrationCheckRsp _checkMobilephone(InsureeRegistrationCheckMobilephoneRq rq, STLSoap t) throws EhrException{
		t.info("InsureeRegistrationHandler -> ############ checkMobilephone ############ rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationCheckRsp rsp = null;
		try {

			String mobilephone = applyDataValidator(rq.getMobilephone(), config.getValidationInfoMobilePhone(), true, t);
			t.info("mobilephone: " + t.sensitiveData(mobilephone));

			// default response
			boolean mobilephoneAvailable = false;
			boolean useMock = config.isUseMock();

			t.info("useMock: "+useMock);
			if (!useMock) {				
				t.startPart(this.getClass(), "getUserForMobilephone");
					try {
						
						// get plugin access
						KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
											
						// call to get user
						KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
						rqKeycloakUser.setPhone(mobilephone);
						KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForPhone(rqKeycloakUser, t);
						if( (rspKeycloakUser != null) && (rspKeycloakUser.getPhone() != null) && (!rspKeycloakUser.getPhone().trim().isEmpty()) ){
							mobilephoneAvailable = false;
						} 
					} catch (EhrException e) {
						if(WrongUserException.class.getName().equals(e.getOriExceptionType())) {
							mobilephoneAvailable = true;
						}
						else {
							throw e;
						}
					}
					finally {
						t.stopActPart();
					}
			}else {
				//###########Mock Part Start
				Thread.sleep(1000);
				boolean mockValueToReturn = config.isCheckMobilePhoneReturn();
				t.debug("Configured mock value to return: " + mockValueToReturn);
				mobilephoneAvailable = mockValueToReturn;
				//###########Mock Part End
			}
			rsp = new InsureeRegistrationCheckRsp(mobilephoneAvailable);

		}
		catch (Exception e) {			
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");			
		}

		return rsp;
	}
	
	private SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckMobilephoneRq> _checkMobilephoneExec = new SHandlerExecRspRq<InsureeRegistrationCheckRsp,InsureeRegistrationCheckMobilephoneRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_CHECK_MOBILEPHONE)) {
		protected InsureeRegistrationCheckRsp exec(InsureeRegistrationCheckMobilephoneRq rq, STLSoap t) throws Exception {
			return _checkMobilephone(rq, t);
		}
	};

	/*
	 * get handler access for /checkMobilephone
	 */
	public SHandlerExecRspRq<InsureeRegistrationCheckRsp, InsureeRegistrationCheckMobilephoneRq> getCheckMobilephoneExec() {
		return _checkMobilephoneExec;
	}
	
	/*
	 * sendSms
	 */
	public static final String HANDLE_SEND_SMS = "sendSms";

	// ***
	// *** load client config
	// ***

	protected void populateClientConfig(	InsureeRegistrationLoadClientConfigRq	rq,
											InsureeRegistrationEBPCfg				config,
											InsureeRegistrationClientConfig			clientConfig,
											STLSoap									t)
	{
		// Copies the nine settings shared by every client config type, the log level plus the
		// login, logout, privacy, terms, registration, two agreement and network URLs, into the
		// given clientConfig. Callers run it first and then overwrite fields such as the
		// terms-of-use and data-privacy URLs with their own variants, so that call order matters.
		String logLevel = config.getLogLevel();
		t.debug("logLevel: " + logLevel);
		clientConfig.setLogLevel(logLevel);

		String urlLogin = config.getUrlLogin();
		t.debug("urlLogin: " + urlLogin);
		clientConfig.setUrlLogin(urlLogin);

		String urlLogout = config.getUrlLogout();
		t.debug("urlLogout: " + urlLogout);
		clientConfig.setUrlLogout(urlLogout);

		String urlDataPrivacy = config.getUrlDataPrivacy();
		t.debug("urlDataPrivacy: " + urlDataPrivacy);
		clientConfig.setUrlDataPrivacy(urlDataPrivacy);

		String urlTermsOfUse = config.getUrlTermsOfUse();
		t.debug("urlTermsOfUse: " + urlTermsOfUse);
		clientConfig.setUrlTermsOfUse(urlTermsOfUse);

		String urlRegistration = config.getUrlRegistration();
		t.debug("urlRegistration: " + urlRegistration);
		clientConfig.setUrlRegistration(urlRegistration);

		String urlPostIdentAgreement = config.getUrlPostIdentAgreement();
		t.debug("urlPostIdentAgreement: " + urlPostIdentAgreement);
		clientConfig.setUrlPostIdentAgreement(urlPostIdentAgreement);

		String urlMeineBehandlungAgreement = config.getUrlMeineBehandlungAgreement();
		t.debug("urlMeineBehandlungAgreement: " + urlMeineBehandlungAgreement);
		clientConfig.setUrlMeineBehandlungAgreement(urlMeineBehandlungAgreement);

		String urlGesundheitsnetzwerk = config.getUrlGesundheitsnetzwerk();
		t.debug("urlGesundheitsnetzwerk: " + urlGesundheitsnetzwerk);
		clientConfig.setUrlGesundheitsnetzwerk(urlGesundheitsnetzwerk);
	}

	// ***
	// *** send sms
	// ***

	protected String applyDataValidator(String data, StringValidationInfo validationInfo, STLSoap t)
		throws Exception
	{
		// Short form that treats the value as non-sensitive, so it is logged in clear text.
		return applyDataValidator(data, validationInfo, false, t);
	}

	/**
	 * Checks a string against a StringValidationInfo and returns it unchanged, not trimmed, or
	 * throws a plain Exception naming the field. A null validationInfo disables all checks. Null
	 * data fails unless allowNull; non-null data that is blank after trim fails unless allowEmpty;
	 * a non-blank formatRegex must match the whole string, as String.matches requires. Example:
	 * regex [0-9]{4} with data 123 fails, and the message ends with the configured formatExample
	 * or, when none is set, with the regex itself.
	 */
	protected String applyDataValidator(String data, StringValidationInfo validationInfo, boolean sensitiveData, STLSoap t)
		throws Exception
	{
	    // Sensitive values such as passwords, phone numbers and codes go through t.sensitiveData
	    // before logging; which values count as sensitive is decided by the caller through this
	    // flag.
	    if(sensitiveData)
	    {
	      t.debug("data: " + t.sensitiveData(data));
	    }
	    else
	    {
	      t.debug("data: " + data);	        
	    }

	    if (validationInfo != null)
	    {
	    	String dataName = validationInfo.getName();
	    	t.debug("dataName: " + dataName);

		    // check for null
		    if ((!validationInfo.isAllowNull()) && (data == null))
		    {
		      throw new Exception("Given data '" + dataName + "' is null");
		    }

		    // check for empty
		    if (data != null)
		    {
			    // The empty check and the format check only run for non-null data, so a null
			    // accepted by allowNull skips both.
			    if ((!validationInfo.isAllowEmpty()) && (data.trim().isEmpty()))
			    {
			      throw new Exception("Given data '" + dataName + "' is empty");
			    }
			    
		    	// check format
			    String formatRegex = validationInfo.getFormatRegex();
			    t.debug("formatRegex: " + formatRegex);
			    // A missing or blank pattern means no format rule, so only the null and empty
			    // rules apply.
			    if ((formatRegex != null) && (!formatRegex.trim().isEmpty()))
			    {
			    	if (!data.matches(formatRegex))
			    	{
			    		String errorText = "Given data '" + dataName + "' is invalid.";
			    		String formatExample = validationInfo.getFormatExample();
					    t.debug("formatExample: " + formatExample);
					    if ((formatExample != null) && (!formatExample.trim().isEmpty()))
					    {
					    	errorText += " Expected format '" + formatExample + "'";
					    }
					    else
					    {
					    	errorText += " Expected format '" + formatRegex + "'";
					    }

					    throw new Exception(errorText);
				      }
			    }
		    }
	    }
		
		return data;
	}

	/**
	 * Validates the KVNR and the mobile number, then asks the SMS plugin to send a code under the
	 * configured SMS config. The request carries the KVNR, the number, the fixed source tag
	 * InsureeRegistrationEBP and the config name; _verifyCode and _sendEmail build their verify
	 * requests from the same four kinds of values, taken from the same config and the same
	 * validation rules.
	 */
	private InsureeRegistrationSendSmsRsp _sendSms(InsureeRegistrationSendSmsRq rq, STLSoap t)
		throws EhrException
	{
		t.info("InsureeRegistrationHandler -> ############ sendSms ############ rq :" + rq);
		
		InsureeRegistrationEBPCfg config = getCfg();

		InsureeRegistrationSendSmsRsp rsp = null;
		try
		{
			// check kvnr
			String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), t);
			t.info("kvnr: " + kvnr);

			validateKvnr(config.isValidateKvnr(), kvnr, t);

			// check mobile phone number
			String mobilePhoneNumber = applyDataValidator(rq.getMobilePhoneNumber(), config.getValidationInfoMobilePhone(), true, t);
			t.info("mobilePhoneNumber: " + t.sensitiveData(mobilePhoneNumber));

			t.startPart(getClass(), "SendSms");
			try
			{
				// get SMS config
				String smsConfigName = config.getSmsConfigName();
				t.info("smsConfigName: " + smsConfigName);
				// The SMS config name is required and blank counts as missing. The check sits
				// inside the log part, so the finally still closes the part when it throws.
				if ((smsConfigName == null) || (smsConfigName.trim().isEmpty()))
				{
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
				}

				// send sms
				SmsEBPAccess smsEbp = (SmsEBPAccess)getSession().getPluginAccess("SmsEBP");
				SmsSendRq rqSendSms = new SmsSendRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName);
				smsEbp.sendSmsInternal(rqSendSms, t);
			}
			finally
			{
				t.stopActPart();
			}

			rsp = new InsureeRegistrationSendSmsRsp();
		}
		catch (Exception e)
		{
			// Unlike the other calls, this keeps the original exception as cause and does not add
			// it to the transaction log first.
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, e);
		}

		return rsp;
	}

	/**
	 * Plan keyed by the literal sendSms, the same text as HANDLE_SEND_SMS; exec only forwards to
	 * _sendSms.
	 */
	private SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq> _sendSmsExec =
		new SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq>(
			new SExecPlanSessionNoRqValidation(this, "sendSms"))
		{
			@Override
			protected InsureeRegistrationSendSmsRsp exec(InsureeRegistrationSendSmsRq rq, STLSoap t)
				throws Exception
			{
				return _sendSms(rq, t);
			}
		};

	public static final String HANDLE_VERIFY_CODE 	= "verifyCode";

	public SHandlerExecRspRq<InsureeRegistrationSendSmsRsp, InsureeRegistrationSendSmsRq> getSendSmsExec()
	{
		return _sendSmsExec;
	}

	// ***
	// *** verify code
	// ***

	private InsureeRegistrationVerifyCodeRsp _verifyCode(InsureeRegistrationVerifyCodeRq rq, STLSoap t)
		throws EhrException
	{
		// Validates KVNR, number and code, then lets the SMS plugin check the code and returns its
		// valid and expired flags. The KVNR is read from rq.getId() and checked with the KVNR
		// rules. Failures of any kind become the generic PLUGIN_EXECUTE error.
		t.info("InsureeRegistrationHandler -> ############ verifyCode ############ rq :" + rq);
		
		InsureeRegistrationEBPCfg config = getCfg();

		InsureeRegistrationVerifyCodeRsp rsp = null;
		try
		{
			SmsVerifyCodeRsp rspVerifyCode = null;

			// check id
			String kvnr = applyDataValidator(rq.getId(), config.getValidationInfoKvnr(), t);
			t.info("kvnr" + kvnr);

			validateKvnr(config.isValidateKvnr(), kvnr, t);
			
			// check mobile phone number
			String mobilePhoneNumber = applyDataValidator(rq.getMobilePhoneNumber(), config.getValidationInfoMobilePhone(), true, t);
			t.info("mobilePhoneNumber" + t.sensitiveData(mobilePhoneNumber));

			// check verification code
			String code = applyDataValidator(rq.getVerificationCode(), config.getValidationInfoVerificationCode(), true, t);
			t.info("code" + t.sensitiveData(code));
			
			// get SMS config
			String smsConfigName = config.getSmsConfigName();
			t.info("smsConfigName: " + smsConfigName);
			// Checked before the log part starts, so a missing config name fails without opening
			// the VerifyCode part.
			if ((smsConfigName == null) || (smsConfigName.trim().isEmpty()))
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
			}

			t.startPart(getClass(), "VerifyCode");
			try
			{
				SmsEBPAccess smsEbp = (SmsEBPAccess)getSession().getPluginAccess("SmsEBP");
				SmsVerifyCodeRq rqVerifyCodes = new SmsVerifyCodeRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName, code);
				rspVerifyCode = smsEbp.verifyCodeInternal(rqVerifyCodes, t);
			}
			finally
			{
				t.stopActPart();
			}
			// Both flags come straight from the SMS plugin, so the client can tell a wrong code
			// from an expired one.
			rsp = new InsureeRegistrationVerifyCodeRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());
		}
		catch (Exception e)
		{
			t.addException(STLLevel.ERROR, new STLException(e));

			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
		return rsp;
	}

	/**
	 * Exec object for verifyCode, keyed by the literal that equals HANDLE_VERIFY_CODE.
	 */
	private SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq> _verifyCodeExec =
		new SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq>(
			new SExecPlanSessionNoRqValidation(this, "verifyCode"))
		{
			@Override
			protected InsureeRegistrationVerifyCodeRsp exec(InsureeRegistrationVerifyCodeRq rq, STLSoap t)
				throws Exception
			{
				return _verifyCode(rq, t);
			}
		};

	public static final String HANDLE_SEND_EMAIL 	= "sendEmail";

	public SHandlerExecRspRq<InsureeRegistrationVerifyCodeRsp, InsureeRegistrationVerifyCodeRq> getVerifyCodeExec()
	{
		return _verifyCodeExec;
	}

	// ***
	// *** send email
	// ***

	private InsureeRegistrationSendEmailRsp _sendEmail(InsureeRegistrationSendEmailRq rq, STLSoap t)
		throws EhrException
	{
		// Final registration step before the confirmation mail: validates every form field,
		// compares the two passwords, checks the SMS code once more, runs the KVNR/birthdate,
		// username and optional e-mail and phone uniqueness checks, and only then stores the data
		// and sends the mail. Because of this order no artifact is issued and no mail is sent
		// unless every check passes. A wrong or expired code returns normally with the flags set;
		// any other failure throws the generic PLUGIN_EXECUTE error.
		t.info("InsureeRegistrationHandler -> ############ sendEmail ############ rq :" + rq);
		
		InsureeRegistrationEBPCfg config = getCfg();

		InsureeRegistrationSendEmailRsp rsp = null;

		// Read before the try, so a missing KVNR domain reaches the caller as this PLUGIN_CFG
		// error instead of being wrapped; the domain is needed later to build the patient id
		// stored in the artifact.
		Domain domainKvnr = config.getDomainKvnr();
		t.info("Domain from config: " + domainKvnr);
		if (domainKvnr == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No KVNR-Domain configured!");
		}
		
		try
		{
			// check kvnr
			String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), t);
			t.info("kvnr: " + kvnr);

			validateKvnr(config.isValidateKvnr(), kvnr, t);
			
			// check birthdate
			String birthdate = applyDataValidator(rq.getBirthdate(), config.getValidationInfoBirthdate(), t);
			t.info("birthdate: " + birthdate);

			// check gender
			String gender = applyDataValidator(rq.getGender(), config.getValidationInfoGender(), t);
			t.info("gender: " + gender);

			// check family name
			String familyName = applyDataValidator(rq.getFamilyName(), config.getValidationInfoFamilyName(), t);
			t.info("familyName: " + familyName);

			// check given name
			String givenName = applyDataValidator(rq.getGivenName(), config.getValidationInfoGivenName(), t);
			t.info("givenName: " + givenName);

			// check mobile phone number
			String mobilePhoneNumber = applyDataValidator(rq.getMobilePhoneNumber(), config.getValidationInfoMobilePhone(), true, t);
			t.info("mobilePhoneNumber: " + t.sensitiveData(mobilePhoneNumber));

			// check email
			String email = applyDataValidator(rq.getEmail(), config.getValidationInfoEmail(), true, t);
			t.info("email: " + t.sensitiveData(email));

			// secret questions are not collected
			String secretQuestion1 = null;
			// This null and the three beside it fill the security-question parameters of
			// cacheRegistrationInformation, which builds its claim list without them.
			String secretAnswer1 = null;
			String secretQuestion2 = null;
			String secretAnswer2 = null;
			
			// check username
			String username = applyDataValidator(rq.getUsername(), config.getValidationInfoUsername(), t);
			t.info("username: " + username);

			// check password
			String password = applyDataValidator(rq.getPassword(), config.getValidationInfoPassword(), true, t);
			t.info("password: " + t.sensitiveData(password));

			// check password repeat
			String passwordRepeat = applyDataValidator(rq.getPasswordRepeat(), config.getValidationInfoPassword(), true, t);
			t.info("passwordRepeat: " + t.sensitiveData(passwordRepeat));

			// check the two password are the same
			if (!password.equals(passwordRepeat))
			{
				// Comparison is case-sensitive String.equals, after the repeat already passed the
				// same password rules as the password; on mismatch the exception is wrapped like
				// every other failure, so the caller only sees the generic error.
				t.error("passwords are not the same!");
				throw new Exception("Passwords are not the same!");
			}

			String versionTermsOfUse = config.getVersionTermsOfUse();
			t.info("The 'terms of use' version from config: " + versionTermsOfUse);

			String versionDataPrivacy = config.getVersionDataPrivacy();
			t.info("The 'data privacy' version from config: " + versionDataPrivacy);

			// One timestamp serves as the acceptance time for both the terms of use and the data
			// privacy text in the artifact.
			Date dateAgreementAccept = new Date();
			t.info("Agreement accept date: " + dateAgreementAccept);
			
			// check verification code
			String verificationCode = applyDataValidator(rq.getVerificationCode(), config.getValidationInfoVerificationCode(), true, t);
			t.info("verificationCode: " + t.sensitiveData(verificationCode));

			// get SMS config
			String smsConfigName = config.getSmsConfigName();
			t.info("smsConfigName: " + smsConfigName);

			SmsVerifyCodeRsp rspVerifyCode = null;
			if ((smsConfigName == null) || (smsConfigName.trim().isEmpty()))
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No SmsConfigName configured!");
			}

			t.startPart(getClass(), "VerifyCode");
			try
			{
				SmsEBPAccess smsEbp = (SmsEBPAccess)getSession().getPluginAccess("SmsEBP");
				SmsVerifyCodeRq rqVerifyCodes = new SmsVerifyCodeRq(kvnr, mobilePhoneNumber, "InsureeRegistrationEBP", smsConfigName, verificationCode);
				rspVerifyCode = smsEbp.verifyCodeInternal(rqVerifyCodes, t);
			}
			finally
			{
				t.stopActPart();
			}
			// An invalid code ends the call here without an exception; the response then reports
			// valid false plus the expired flag, and no availability check, artifact or mail
			// follows.
			if (!rspVerifyCode.isValid())
			{
				// verification code not valid
				rsp = new InsureeRegistrationSendEmailRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());
				return rsp;
			}
			
			// have to check:
			// - kvnr/birthdate availability
			boolean kvnrDobAvailable = true;
			// - username availability (unique)
			boolean usernameAvailable = true;
			// - email availability (unique)
			boolean emailAvailable = true;
			// - mobile phone availability (unique)
			boolean mobilePhoneAvailable = true;

			// Reuses the check methods in-process. Each re-validates its input, logs and throws
			// its own generic EhrException on error, which this method's catch wraps again; in
			// mock mode each check also sleeps one second, so a full mock run takes several
			// seconds.
			t.startPart(getClass(), "CheckKvnrDob");
			try
			{
				InsureeRegistrationCheckKvnrDobRq rqCheckKvnrDob = new InsureeRegistrationCheckKvnrDobRq(kvnr, birthdate);
				InsureeRegistrationCheckKvnrDobRsp rspCheckKvnrDob = _checkKvnrDob(rqCheckKvnrDob, t);
				kvnrDobAvailable = rspCheckKvnrDob.isAvailable();
			}
			finally
			{
				t.stopActPart();
			}
			// Any unavailable value aborts with a plain Exception; the caller receives the same
			// generic error for all four checks, and only the transaction log names which one
			// failed.
			if (!kvnrDobAvailable)
			{
				throw new Exception("KVNR-DOB combination not available!");
			}

			t.startPart(getClass(), "CheckUsername");
			try
			{
				InsureeRegistrationCheckUsernameRq rqCheckUsername = new InsureeRegistrationCheckUsernameRq(username);
				InsureeRegistrationCheckUsernameRsp rspCheckUsername = _checkUsername(rqCheckUsername, t);
				usernameAvailable = rspCheckUsername.isAvailable();
			}
			finally
			{
				t.stopActPart();
			}
			if (!usernameAvailable)
			{
				throw new Exception("Username not available!");
			}

			t.startPart(getClass(), "CheckEmail");
			try
			{
				// The e-mail check is optional per config; when off, emailAvailable keeps its true
				// default and the address may already belong to another user.
				boolean checkUniqueEmail = config.isCheckUniqueEmail();
				t.info("checkUniqueEmail: " + checkUniqueEmail);
				if (checkUniqueEmail)
				{
					InsureeRegistrationCheckEmailRq rqCheckEmail = new InsureeRegistrationCheckEmailRq(email);
					InsureeRegistrationCheckRsp rspCheckEmail = _checkEmail(rqCheckEmail, t);
					emailAvailable = rspCheckEmail.isAvailable();
				}
			}
			finally
			{
				t.stopActPart();
			}
			if (!emailAvailable)
			{
				throw new Exception("Email not available!");
			}

			t.startPart(getClass(), "CheckMobilePhone");
			try
			{
				// Same optional pattern as the e-mail check; with checkUniqueMobilePhone off the
				// default true stands.
				boolean checkUniqueMobilePhone = config.isCheckUniqueMobilePhone();
				t.info("checkUniqueMobilePhone: " + checkUniqueMobilePhone);
				if (checkUniqueMobilePhone)
				{
					InsureeRegistrationCheckMobilephoneRq rqCheckMobilePhone = new InsureeRegistrationCheckMobilephoneRq(mobilePhoneNumber);
					InsureeRegistrationCheckRsp rspCheckMobilePhone = _checkMobilephone(rqCheckMobilePhone, t);
					mobilePhoneAvailable = rspCheckMobilePhone.isAvailable();
				}
			}
			finally
			{
				t.stopActPart();
			}
			if (!mobilePhoneAvailable)
			{
				throw new Exception("MobilePhoneNumber not available!");
			}
			
			String artifact = null;
			// Outside mock mode the registration data is kept only in the signed SAML artifact,
			// not in the handler or session; the returned artifact id is the single key
			// verifyEmail later needs to finish the registration.
			if (!config.isUseMock())
			{
				// cache the registration data
				artifact = cacheRegistrationInformation(config.getSamlArtifactRegistrationCache(),
														kvnr, domainKvnr.domain(), birthdate, gender, familyName, givenName, mobilePhoneNumber, email,
														secretQuestion1, secretAnswer1, secretQuestion2, secretAnswer2,
														username, password,
														versionTermsOfUse, versionDataPrivacy, dateAgreementAccept,
														t);
				t.info("ArtifactId: " + artifact);

				t.startPart(getClass(), "SendEmail");
				try
				{
					// get email config for verification
					String emailConfigVerification = config.getEmailConfigVerification();
					t.info("emailConfigVerification: " + emailConfigVerification);
					if ((emailConfigVerification == null) || (emailConfigVerification.trim().isEmpty()))
					{
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No EmailConfigVerification configured!");
					}

					// send email
					EmailEBPAccess emailEbp = (EmailEBPAccess)getSession().getPluginAccess("EmailEBP");

					// create content
					HashMap<String, String> templateValues = new HashMap<String, String>(0);

					templateValues.put("familyName", familyName);
					templateValues.put("givenName", givenName);
					// The template receives the artifact id under the key link, next to the two
					// names; verifyEmail later takes the id it is given and resolves it with
					// queryByURI.
					templateValues.put("link", artifact);

					EmailSendRq rqSendEmail = new EmailSendRq();
					rqSendEmail.setConfigName(emailConfigVerification);
					rqSendEmail.setEmail(email);
					rqSendEmail.setTemplateValues(templateValues);

					emailEbp.sendEmail(rqSendEmail, t);
				}
				finally
				{
					t.stopActPart();
				}
			}
			else
			{
				// mock mode: store a generated artifact id in the session cache
				artifact = "" + System.currentTimeMillis();
				// Mock mode issues no artifact and sends no mail; the current millisecond time is
				// used as id and kept in the session cache under IR_ARTIFACT_ID.
				t.info("ArtifactId: " + artifact);

				getSession().getSessionCache().storeCachedObject("IR_ARTIFACT_ID", artifact);
			}

			// Reaching this line means the code was valid, so the response repeats the SMS
			// plugin's flags with valid true.
			rsp = new InsureeRegistrationSendEmailRsp(rspVerifyCode.isValid(), rspVerifyCode.isExpired());
		}
		catch (Exception e)
		{
			t.addException(STLLevel.ERROR, new STLException(e));

			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
		return rsp;
	}

	private SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq> _sendEmailExec =
		new SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq>(
			new SExecPlanSessionNoRqValidation(this, "sendEmail"))
		{
			@Override
			protected InsureeRegistrationSendEmailRsp exec(InsureeRegistrationSendEmailRq rq, STLSoap t)
				throws Exception
			{
				return _sendEmail(rq, t);
			}
		};

	public static final String HANDLE_VERIFY_EMAIL 	= "verifyEmail";

	public SHandlerExecRspRq<InsureeRegistrationSendEmailRsp, InsureeRegistrationSendEmailRq> getSendEmailExec()
	{
		return _sendEmailExec;
	}

	
	// ********************************************************************************************************************************************
	// Verify E-Mail BEGIN
	// ********************************************************************************************************************************************

	private InsureeRegistrationVerifyEmailRsp _verifyEmail(InsureeRegistrationVerifyEmailRq rq, STLSoap t) throws EhrException {
		// Completes a registration from the confirmation link: resolves the registration artifact
		// by its id, reads back the claims cacheRegistrationInformation put in, checks once more
		// that the KVNR/birthdate pair is unused, creates the Keycloak user and sends a welcome
		// mail. The response only says whether addUser answered with a non-blank uid. In mock mode
		// no service is called and the configured addUserReturn flag is returned.
		t.info("InsureeRegistrationHandler -> ############ verifyEmail ############ rq :"+rq);
		InsureeRegistrationEBPCfg config = this.getCfg();
		
		InsureeRegistrationVerifyEmailRsp rsp = null;

		try {			
			String emailArtifactId = rq.getEmailArtifactId();
			t.info("emailArtifactId"+emailArtifactId);
			// Blank ids are rejected before any remote call; the exception is wrapped by the catch
			// at the end like all others.
			if (emailArtifactId==null || emailArtifactId.trim().isEmpty()) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
			}
			
			boolean userAdded = false;
			
			boolean useMock = config.isUseMock();
			t.info("useMock: "+useMock);
			if (!useMock) {
				t.startPart(this.getClass(), "Retrieve Email Artifact");
				Assertion assertion = null;
				try {
					assertion = this.retrieveRegistrationInformation(config.getSamlArtifactRegistrationCache(), emailArtifactId, t);
				}
				finally {
					t.stopActPart();
				}

				// Only the first attribute statement is read; an assertion without one fails with
				// an index error that ends as the generic PLUGIN_EXECUTE error.
				List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();
				
				// the subject-id is the patient id of the KVNR (kvnr^^^&domain&ISO, as cacheRegistrationInformation keeps it)
				String kvnr = SamlArtifactClientUtil.extractPidFromPatientId(getAndExtractAttributeStatementValue(attributes, "urn:oasis:names:tc:xacml:1.0:subject:subject-id"));
				t.info("kvnr: "+kvnr);
				// getAndExtractAttributeStatementValue with the default flag treats the claim as
				// mandatory, so a missing or blank value aborts the whole confirmation.
				String birthdate = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:birthdate");
				t.info("birthdate: "+birthdate);
				String gender = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:gender");
				t.info("gender: "+gender);
				String givenName = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:firstName");
				t.info("givenName: "+givenName);
				String familyName = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:lastName");
				t.info("familyName: "+familyName);

				String username = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:username");
				t.info("username"+username);
				String password = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:password");
				t.info("password: "+ t.sensitiveData(password));
				String email = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:emailAddress");
				t.info("email: "+ t.sensitiveData(email));
				String mobilePhone = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:mobilePhone");
				t.info("mobilePhone: "+ t.sensitiveData(mobilePhone));
				
				// The agreement claims are read as optional because cacheRegistrationInformation
				// only writes them when a version was configured; a missing claim yields null
				// here.
				String versionTermsOfUse = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:ToSVersion", false);
				t.info("versionTermsOfUse: "+versionTermsOfUse);
				String dateAcceptedTermsOfUse = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:ToSTime", false);
				t.info("dateAcceptedTermsOfUse: "+dateAcceptedTermsOfUse);
				String versionDataPrivacy = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:consentVersion", false);
				t.info("versionDataPrivacy: "+versionDataPrivacy);
				String dateAcceptedDataPrivacy = getAndExtractAttributeStatementValue(attributes, "urn:tiani-spirit:claims:consentTime", false);
				t.info("dateAcceptedDataPrivacy: "+dateAcceptedDataPrivacy);

				Domain domainKvnr = config.getDomainKvnr();
				if (domainKvnr==null) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No DomainKvnr configured!");
				}
				// Rebuilt from the extracted KVNR and the currently configured domain, e.g. KVNR
				// X123 and domain 1.2.3 give X123^^^&1.2.3&ISO; the domain config at click time,
				// not the one stored in the artifact, decides the id given to the new user.
				String patientId = kvnr + "^^^&" + domainKvnr.domain() + "&ISO";
				t.info("Created patientId: "+patientId);

				t.startPart(this.getClass(), "Check if user already exists\u201a");
				boolean userIsAvailable = false;
				try {
					// Re-run at confirmation time because the pair may have been taken between
					// mail and click; a second click on the same link then fails with already
					// registered instead of creating a duplicate account.
					InsureeRegistrationCheckKvnrDobRq rqCheckKvnrDob = new InsureeRegistrationCheckKvnrDobRq(kvnr, birthdate);
					InsureeRegistrationCheckKvnrDobRsp rspCheckKvnrDob = this._checkKvnrDob(rqCheckKvnrDob, t);
					userIsAvailable = rspCheckKvnrDob.isAvailable();
				}
				finally {
					t.stopActPart();
				}
				
				t.info("userIsAvailable: "+userIsAvailable);
				if (!userIsAvailable) {
					throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "The user is already registered!");
				}
				
				t.startPart(this.getClass(), "addUser");
				try {
					KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) this.getSession().getPluginAccess("KeycloakManagementEBP");
					KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
					rqKeycloakUser.setKvnr(kvnr);
					rqKeycloakUser.setBirthdate(birthdate);
					rqKeycloakUser.setName(givenName);
					rqKeycloakUser.setSurname(familyName);
					rqKeycloakUser.setPhone(mobilePhone);
					rqKeycloakUser.setMail(email);
					rqKeycloakUser.setUid(username);
					rqKeycloakUser.setPassword(password);
					
					rqKeycloakUser.setPatientID(patientId);
					rqKeycloakUser.setGender(gender);
					
					// Terms and privacy acceptance are written only when a version came with the
					// artifact, each paired with its acceptance time string.
					if (versionTermsOfUse!=null && !versionTermsOfUse.isEmpty()) {
						rqKeycloakUser.setNBVersion(versionTermsOfUse);
						rqKeycloakUser.setNBAccept(dateAcceptedTermsOfUse);
					}
					if (versionDataPrivacy!=null && !versionDataPrivacy.isEmpty()) {
						rqKeycloakUser.setDSVersion(versionDataPrivacy);
						rqKeycloakUser.setDSAccept(dateAcceptedDataPrivacy);
					}
					
					KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.addUser(rqKeycloakUser, t);
					// addUser's answer counts as success only with a non-blank uid; a null answer
					// leaves userAdded false but the flow still continues to the welcome mail.
					if (rspKeycloakUser!=null && rspKeycloakUser.getUid()!=null && !rspKeycloakUser.getUid().trim().isEmpty()) {
						userAdded = true;
					}
				}
				finally {
					t.stopActPart();
				}

				// Runs after the user is created; any failure here, including a missing
				// EmailConfigWelcome, still ends the call with the generic error.
				t.startPart(this.getClass(), "sendWelcomeMail");
				try {
					String emailConfigWelcome = config.getEmailConfigWelcome();
					t.info("emailConfigWelcome: "+emailConfigWelcome);
					if (emailConfigWelcome==null || emailConfigWelcome.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No EmailConfigWelcome configured!");
					}
					
					EmailEBPAccess emailEbp = (EmailEBPAccess) this.getSession().getPluginAccess("EmailEBP");
					HashMap<String, String> templateValues = new HashMap<String, String>(0);
					templateValues.put("familyName", familyName);
					templateValues.put("givenName", givenName);

					EmailSendRq rqSendEmail = new EmailSendRq();
					rqSendEmail.setConfigName(emailConfigWelcome);
					rqSendEmail.setEmail(email);
					rqSendEmail.setTemplateValues(templateValues);
					
					emailEbp.sendEmail(rqSendEmail, t);
				}
				finally {
					t.stopActPart();
				}
			}
			else {
				// Mock mode touches no service and reports the configured addUserReturn value.
				userAdded = config.isAddUserReturn();
			}

			rsp = new InsureeRegistrationVerifyEmailRsp(userAdded);
			return rsp;
		}
		catch (Exception e) {
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
	}
	private SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq> _verifyEmailExec = new SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp, InsureeRegistrationVerifyEmailRq>(new SExecPlanSessionNoRqValidation(this, "verifyEmail")) {
		@Override
		protected InsureeRegistrationVerifyEmailRsp exec(InsureeRegistrationVerifyEmailRq rq, STLSoap t) throws Exception {
			return _verifyEmail(rq, t);
		}
	};
	public SHandlerExecRspRq<InsureeRegistrationVerifyEmailRsp,InsureeRegistrationVerifyEmailRq> getVerifyEmailExec() {
		return _verifyEmailExec;
	}
	
	// ********************************************************************************************************************************************
	// Verify E-Mail END
	// ********************************************************************************************************************************************
	
	protected String cacheRegistrationInformation(SamlArtifactRegistrationCache config, String kvnr, String domainKvnr, String birthdate, String gender, String familyName, String givenName, String mobilePhoneNumber, String email, String securityQuestion1, String securityAnswer1, String securityQuestion2, String securityAnswer2, String username, String password, String versionTermsOfUse, String versionDataPrivacy, Date dateAgreementAccepted, STLSoap t) throws Exception {
		// Stores the registration data as claims of a SAML artifact issued by the configured issue
		// endpoint and returns the artifact id. The key and certificate under the keystore alias
		// sign the issue request; issuer, destination and assertion consumer URL come from the
		// same cache config. The KVNR is stored as a patient id, e.g. X123 with domain 1.2.3
		// becomes X123^^^&1.2.3&ISO, which verifyEmail reduces back to the KVNR.
		KeyStoreCfg ks       = config.getKeystore();   
		PrivateKey signingKey = (PrivateKey) ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
		X509Certificate signingCertificate = (X509Certificate) ks.keyStore().getCertificate(ks.keyStoreAlias());
		
		WSE endpointIssue = config.getEndpointIssue();

		String issuer = config.getArtifactIssuer();
		String destination = config.getArtifactDestination();
		String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
		SamlArtifiactIssueClient issueClient = new SamlArtifiactIssueClient(endpointIssue, assertionConsumerServiceURL, issuer, destination, signingKey, signingCertificate);
		
		String patientId = kvnr + "^^^&" + domainKvnr + "&ISO";
		List<ClaimTypeContent> claimsContent = new ArrayList<ClaimTypeContent>();
		// The purpose claim marks the artifact as a registration, set apart from the consent
		// confirmation artifacts built in updateSmartOnboardingInformation.
		claimsContent.add(ArtifactClaim.PURPOSE_OF_USE.createClaim("REGISTRATION"));
		claimsContent.add(ArtifactClaim.PATIENT_ID.createClaim(patientId));
		claimsContent.add(ArtifactClaim.BIRTH_DATE.createClaim(birthdate));
		claimsContent.add(ArtifactClaim.GENDER.createClaim(gender));
		claimsContent.add(ArtifactClaim.FIRST_NAME.createClaim(givenName));
		claimsContent.add(ArtifactClaim.LAST_NAME.createClaim(familyName));
		claimsContent.add(ArtifactClaim.MOBILE_PHONE.createClaim(mobilePhoneNumber));		
		claimsContent.add(ArtifactClaim.EMAIL_ADDRESS.createClaim(email));
		claimsContent.add(ArtifactClaim.USER_NAME.createClaim(username));
		claimsContent.add(ArtifactClaim.PASSWORD.createClaim(password));

		// Pattern yyyy-MM-dd'T'HH:mm:ssX gives second precision and the JVM default zone's offset,
		// written as Z for UTC and otherwise as sign and hours, with minutes only when they are
		// not zero. The same string serves both acceptance claims.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
		String dateAgreementAcceptAsString = df.format(dateAgreementAccepted);
		// Agreement claims are added only for configured versions, so the artifact may lack them;
		// verifyEmail reads them as optional for that reason.
		if (versionTermsOfUse!=null && !versionTermsOfUse.isEmpty()) {
			claimsContent.add(ArtifactClaim.TOS_VERSION.createClaim(versionTermsOfUse));
			claimsContent.add(ArtifactClaim.TOS_TIME.createClaim(dateAgreementAcceptAsString));
		}
		if (versionDataPrivacy!=null && !versionDataPrivacy.isEmpty()) {
			claimsContent.add(ArtifactClaim.CONSENT_VERSION.createClaim(versionDataPrivacy));
			claimsContent.add(ArtifactClaim.CONSENT_TIME.createClaim(dateAgreementAcceptAsString));
		}

		String artifact = issueClient.execute(claimsContent, t);
		t.info("ArtifactId: "+artifact);
		return artifact;
	}
	
	protected Assertion retrieveRegistrationInformation(SamlArtifactRegistrationCache config, String emailArtifactId, STLSoap t) throws Exception {
		// Resolves a registration artifact through the resolve endpoint, addressing it by URI with
		// the id exactly as given; only the resolve endpoint and the issuer reach the resolve
		// client.
		KeyStoreCfg ks = config.getKeystore();   
		PrivateKey signingKey = (PrivateKey) ks.keyStore().getKey(ks.keyStoreAlias(), ks.keyStorePwd().toCharArray());
		X509Certificate signingCertificate = (X509Certificate) ks.keyStore().getCertificate(ks.keyStoreAlias());
		
		WSE endpointResolve = config.getEndpointResolve();

		String issuer = config.getArtifactIssuer();
		String destination = config.getArtifactDestination();
		String assertionConsumerServiceURL = config.getArtifactAssertionConsumerServiceUrl();
		SamlArtifactResolveClient resolveClient = new SamlArtifactResolveClient(endpointResolve, issuer);
		
		Assertion assertion = resolveClient.queryByURI(emailArtifactId, null, t);
		return assertion;
	}

	/**
	 * Resolves an artifact for the change confirmations: ids starting with http, which includes
	 * https, are resolved as URIs and all others as raw artifact ids. A null or empty id returns
	 * null without any remote call, and callers then fail when reading its attribute statements.
	 */
	protected Assertion retrieveSamlArtifactAssertion(SamlArtifactCache config, String artifactId, STLSoap t) throws Exception {
		KeyStoreCfg ks = config.getKeystore();
		
		WSE endpointResolve = config.getEndpointResolve();

		String issuer = config.getArtifactIssuer();
		
		Assertion assertion = null;
		SamlArtifactResolveClient resolveClient = new SamlArtifactResolveClient(endpointResolve, issuer);
		if (artifactId!=null && !artifactId.isEmpty()) {
			if (artifactId.startsWith("http") || artifactId.startsWith("https")) {
				assertion = resolveClient.queryByURI(artifactId, null, t);
			}
			else {
				assertion = resolveClient.queryByArtifact(artifactId, null, t);
			}
		}
		return assertion;
	}
	
	/**
	 * Finds any attribute with the exact name and returns the text content of its first value's
	 * DOM element. A null list or an unknown name gives null; an attribute present with no values
	 * throws from get(0). With duplicate names findAny may pick either one.
	 */
	protected String extractAttributeStatementValue(List<Attribute> attributes, String attributeName) {
		String ret = null;
		
		if (attributes!=null) {
			Optional<Attribute> attribute = attributes.stream().filter(x -> attributeName.equals(x.getName())).findAny();
			if (attribute.isPresent()) {
				ret = attribute.get().getAttributeValues().get(0).getDOM().getTextContent();
			}
		}
		
		return ret;
	}

	protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName) throws Exception {
		return this.getAndExtractAttributeStatementValue(attributes, attributeName, true);
	}
	/**
	 * With isMandatory set, null and whitespace-only values both throw an Exception naming the
	 * attribute; otherwise the raw value, possibly null or blank, is returned.
	 */
	protected String getAndExtractAttributeStatementValue(List<Attribute> attributes, String attributeName, boolean isMandatory) throws Exception {
		String attributeValue = this.extractAttributeStatementValue(attributes, attributeName);
		
		if (isMandatory && (attributeValue==null || attributeValue.trim().isEmpty())) {
			throw new Exception("The attribute '"+attributeName+"' is missing!");
		}		
		
		return attributeValue;
	}

	// ********************************************************************************************************************************************
	// Start-Video-Ident BEGIN
	// ********************************************************************************************************************************************

	private InsureeRegistrationStartVideoIdentRsp _startVideoIdent(InsureeRegistrationStartVideoIdentRq rq, STLSoap t) throws EhrException {
		// Outside mock mode, looks up the logged-in user by uid, logs the user and its names, and
		// maps a status that stays UNKNOWN here, so the computed status is always PREPARED; mock
		// mode sets STARTED and a fixed URL. Errors end in the generic PLUGIN_EXECUTE error.
		t.info("InsureeRegistrationHandler -> ############ startVideoIdent ############ rq :"+rq);
		InsureeRegistrationEBPCfg config = this.getCfg();
		
		InsureeRegistrationStartVideoIdentRsp rsp = null;

		String videoIdentStatusToReturn = "UNKNOWN";
		String url = null;
		
		try {
			boolean useMock = config.isUseMock();
			t.info("useMock: "+useMock);
			if (!useMock) {
				t.startPart(this.getClass(), "Get LDAP-User");
				KeycloakUserResponse foundLdapUser = null;
				try {
					// The session's logged-in user id is looked up as Keycloak uid here, whereas
					// _queryVideoIdentStatus and _prepareVideoIdent look the same id up as unique
					// identifier.
					String loggedInUserUid = this.getSession().getUsr().getUserID();
					t.info("loggedInUserUid: "+loggedInUserUid);
					KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) this.getSession().getPluginAccess("KeycloakManagementEBP");
					KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
					rqKeycloakUser.setUid(loggedInUserUid);
					
					KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUid(rqKeycloakUser, t);
					if (rspKeycloakUser!=null && rspKeycloakUser.getUid()!=null && !rspKeycloakUser.getUid().trim().isEmpty()) {
						foundLdapUser = rspKeycloakUser;
					}
				}
				finally {
					t.stopActPart();
				}
				// Logged before use; when the lookup found no user the object is null and the
				// gender read below throws, ending in the generic error.
				t.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));
				
				String videoIdentStatus = "UNKNOWN";
				
				String gender = foundLdapUser.getGender();
				t.info("gender: "+gender);
				String givenName = foundLdapUser.getName();
				t.info("givenName: "+givenName);
				String familyName = foundLdapUser.getSurname();
				t.info("familyName: "+familyName);

				// The PostIdent call is not performed yet, so the status stays "UNKNOWN"
				t.startPart(this.getClass(), "HTTP-POST to PostIdent");
				t.stopActPart();

				// UNKNOWN is promoted to PREPARED and the other three listed values keep their
				// name; any other string would leave videoIdentStatusToReturn at its UNKNOWN
				// default.
				switch (videoIdentStatus) {
				case "UNKNOWN":
					videoIdentStatusToReturn = "PREPARED";
					break;
				case "PREPARED":
					videoIdentStatusToReturn = "PREPARED";
					break;
				case "STARTED":
					videoIdentStatusToReturn = "STARTED";
					break;
				case "COMPLETED":
					videoIdentStatusToReturn = "COMPLETED";
					break;
				}
			}
			else {
				videoIdentStatusToReturn = "STARTED";
				url = "http://www.orf.at";
			}

			rsp = new InsureeRegistrationStartVideoIdentRsp();
			return rsp;
		}
		catch (Exception e) {
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
	}
	/**
	 * Refers to HANDLE_START_VIDEO_IDENT declared further down, which compiles because a static
	 * final String constant is resolved at compile time.
	 */
	private SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq> _startVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp, InsureeRegistrationStartVideoIdentRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_START_VIDEO_IDENT)) {
		@Override
		protected InsureeRegistrationStartVideoIdentRsp exec(InsureeRegistrationStartVideoIdentRq rq, STLSoap t) throws Exception {
			return _startVideoIdent(rq, t);
		}
	};
	public SHandlerExecRspRq<InsureeRegistrationStartVideoIdentRsp,InsureeRegistrationStartVideoIdentRq> getStartVideoIdentExec() {
		return _startVideoIdentExec;
	}
	public static final String HANDLE_START_VIDEO_IDENT = "startVideoIdent";
	
	// ********************************************************************************************************************************************
	// Start-Video-Ident END
	// ********************************************************************************************************************************************

	public static final String HANDLE_QUERY_VIDEO_IDENT_STATUS = "queryVideoIdentStatus";


	/**
	 * Reports the video identification state of the logged-in user from the first identification
	 * entry stored on the Keycloak user. For a started or incomplete entry it also checks the
	 * entry's date: a still valid one yields the start URL, config prefix plus case id; an
	 * outdated one is removed from the user and reported as unknown so a new case can be prepared.
	 * Mock mode returns the configured status without URL.
	 */
	private InsureeRegistrationQueryVideoIdentStatusRsp _queryVideoIdentStatus(
			final InsureeRegistrationQueryVideoIdentStatusRq rq, final STLSoap soap) throws EhrException {

		soap.info("InsureeRegistrationHandler -> ############ queryVideoIdentStatus ############ rq :" + rq);

		final InsureeRegistrationEBPCfg cfg = getCfg();
		InsureeRegistrationQueryVideoIdentStatusRsp rsp = null;

		VideoIdentStatus videoIdentStatusToReturn = VideoIdentStatus.unknown;
		String startUrl = null;
		try {
			final boolean useMock = cfg.isUseMock();

			soap.info("useMock: " + useMock);

			KeycloakUserResponse foundLdapUser = null;

			if (useMock) {
				// valueOf needs the exact enum constant name, in the enum's own case; any other
				// configured string throws IllegalArgumentException, which becomes the generic
				// error.
				videoIdentStatusToReturn = VideoIdentStatus.valueOf(cfg.getVideoIdentStatusReturn());

				return new InsureeRegistrationQueryVideoIdentStatusRsp(videoIdentStatusToReturn, startUrl);

			} else {

				// get current logged in user
				soap.startPart(getClass(), "Get LDAP-User");
				try {
					final String loggedInUserUid = getSession().getUsr().getUserID();

					soap.info("loggedInUserUid: " + loggedInUserUid);

					final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession()
							.getPluginAccess("KeycloakManagementEBP");

					final KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
					rqKeycloakUser.setUniqueIdentifier(loggedInUserUid);

					final KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp
							.getUserForUniqueIdentifier(rqKeycloakUser, soap);

					if (rspKeycloakUser != null && rspKeycloakUser.getUid() != null
							&& !rspKeycloakUser.getUid().trim().isEmpty()) {
						foundLdapUser = rspKeycloakUser;
					}
				} finally {
					soap.stopActPart();
				}

				soap.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));

				String latestIdentifciationStatus = null;

				// Only index 0 is read; _prepareVideoIdent writes a one-element list, so that
				// entry is the current one. A null or empty list leaves the status string null for
				// the utility below. If no user was found, foundLdapUser is null and this line
				// throws, ending in the generic error.
				final List<String> identifciationStatus = foundLdapUser.getIdentification();

				if (identifciationStatus != null && !identifciationStatus.isEmpty()) {
					latestIdentifciationStatus = identifciationStatus.get(0);
				}
				soap.info("latestIdentifciationStatus: " + latestIdentifciationStatus);

				videoIdentStatusToReturn = UtilIdentificationEntryVideoIdent
						.getLatestVideoIdentStatus(latestIdentifciationStatus);
				soap.info("videoIdentStatusToReturn: " + videoIdentStatusToReturn);

				// Only started and incomplete statuses get the age check; every other status is
				// returned as the utility reported it, without URL.
				if (VideoIdentStatus.started == videoIdentStatusToReturn
						|| VideoIdentStatus.incomplete == videoIdentStatusToReturn) { // check the age
					final boolean isVideoIdentStatusValid = UtilIdentificationEntryVideoIdent
							.isIdentificationStatusDateValid(latestIdentifciationStatus);

					soap.info("isVideoIdentStatusValid: " + isVideoIdentStatusValid);

					if (isVideoIdentStatusValid) { // videoident status is valid
						// get start-url
						final VideoIdentConfig configVideoIdent = cfg.getVideoIdentConfig();
						if (configVideoIdent == null) {
							throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent configuration available!");
						}
						final String startUrlFromConfig = configVideoIdent.getStartUrl();
						soap.info("startUrlFromConfig: " + startUrlFromConfig);
						if (startUrlFromConfig == null || startUrlFromConfig.isEmpty()) {
							throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent start url configured!");
						}

						final String caseId = UtilIdentificationEntryVideoIdent
								.getCaseIdFromEntry(latestIdentifciationStatus);
						soap.info("caseId: " + caseId);

						// Plain concatenation without separator, e.g. prefix P and case id C7 give
						// PC7, so the configured start URL must already end where the case id
						// belongs.
						startUrl = startUrlFromConfig + caseId;
						soap.info("startUrl: " + startUrl);
					} else { // status is no longer valid => try to remove it
						final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession()
								.getPluginAccess("KeycloakManagementEBP");

						// The outdated entry is deleted from the user, so the next
						// prepareVideoIdent sees status unknown and opens a new case.
						UtilEhrBaseVideoIdent.removeLdapUserIdentificationEntry(keycloakManagementEbp, foundLdapUser,
								soap);

						videoIdentStatusToReturn = VideoIdentStatus.unknown;
					}
				}

				rsp = new InsureeRegistrationQueryVideoIdentStatusRsp(videoIdentStatusToReturn, startUrl);
			}
		} catch (final Exception e) {
			soap.addException(STLLevel.ERROR, new STLException(e));

			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}

		return rsp;
	}

	/**
	 * Runs through the "queryVideoIdentStatus" plan without request validation; rq is only logged.
	 */
	private SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq> _queryVideoIdentStatusExec = new SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq>(
			new SExecPlanSessionNoRqValidation(this, HANDLE_QUERY_VIDEO_IDENT_STATUS)) {
		@Override
		protected InsureeRegistrationQueryVideoIdentStatusRsp exec(InsureeRegistrationQueryVideoIdentStatusRq rq,
				STLSoap soap) throws Exception {
			return _queryVideoIdentStatus(rq, soap);
		}
	};
	public static final String HANDLE_PREPARE_VIDEO_IDENT = "prepareVideoIdent";

	public SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq> getQueryVideoIdentStatusExec() {
		return _queryVideoIdentStatusExec;
	}


	/**
	 * Opens a video identification case for the logged-in user, but only while the user's latest
	 * status is unknown; otherwise nothing happens and an empty response is returned. It checks
	 * the video-ident config, takes the person data from the Keycloak user, optionally sets up
	 * response encryption, posts a JSON case request with basic authentication, parses case id,
	 * validUntil and web start URL from the reply, and stores a single started identification
	 * entry on the user. Each stage logs its error and ends in an EhrException.
	 */
	private InsureeRegistrationPrepareVideoIdentRsp _prepareVideoIdent(InsureeRegistrationPrepareVideoIdentRq rq,
			STLSoap t) throws EhrException {
		t.info("InsureeRegistrationHandler -> ############ prepareVideoIdent ############ rq :" + rq);

		final InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationPrepareVideoIdentRsp rsp = null;
		String videoIdentStatusToReturn = "UNKNOWN";
		String urlToReturn = null;
		try {
			KeycloakUserResponse foundLdapUser = null;

			boolean useMock = config.isUseMock();
			t.info("useMock: " + useMock);

			if (!useMock) {

				t.startPart(getClass(), "Get LDAP-User");
				try {
					// Look up the logged-in user via Keycloak
					String loggedInUserUid = getSession().getUsr().getUserID();
					t.info("loggedInUserUid: " + loggedInUserUid);

					KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession()
							.getPluginAccess("KeycloakManagementEBP");
					KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
					rqKeycloakUser.setUniqueIdentifier(loggedInUserUid);

					KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUniqueIdentifier(
							rqKeycloakUser, t);

					if ((rspKeycloakUser != null) && (rspKeycloakUser.getUid() != null)
							&& !rspKeycloakUser.getUid().trim().isEmpty()) {
						foundLdapUser = rspKeycloakUser;
					}
				} finally {
					t.stopActPart();
				}

				t.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));

				// Passes the whole identification list to the utility, whereas
				// _queryVideoIdentStatus hands it only the first entry.
				VideoIdentStatus currentVideoIdentStatus = UtilIdentificationEntryVideoIdent.getLatestVideoIdentStatus(foundLdapUser.getIdentification());
				t.info("currentVideoIdentStatus: " + currentVideoIdentStatus);

				if (VideoIdentStatus.unknown == currentVideoIdentStatus) {

					// PostIdent only if status not known
					VideoIdentConfig configVideoIdent = config.getVideoIdentConfig();
					if (configVideoIdent == null) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdentConfig available!");
					}

					WSE endpointVideoIdent = configVideoIdent.getEndpoint();
					if (endpointVideoIdent == null) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent-Endpoint configured!");
					}

					// Endpoint, user, password, webhook URL, language and target country are
					// mandatory and each missing one throws PLUGIN_CFG; the five callback URLs are
					// optional and left out of the JSON when empty.
					String user = configVideoIdent.getUser();
					t.info("user " + user);
					if ((user == null) || user.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No user configured!");
					}

					String password = configVideoIdent.getPassword();
					t.info("password ********");
					if ((password == null) || password.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No password configured!");
					}

					String webHookUrl = configVideoIdent.getWebHookUrl();
					t.info("webHookUrl " + webHookUrl);
					if ((webHookUrl == null) || webHookUrl.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No webHookUrl configured!");
					}

					String preferredLanguage = configVideoIdent.getPreferredLanguage();
					t.info("preferredLanguage " + preferredLanguage);
					if ((preferredLanguage == null) || preferredLanguage.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No preferredLanguage configured!");
					}

					String targetCountry = configVideoIdent.getTargetCountry();
					t.info("targetCountry " + targetCountry);
					if ((targetCountry == null) || targetCountry.trim().isEmpty()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No targetCountry configured!");
					}

					String callbackUrlCouponRequested = configVideoIdent.getCallbackUrlCouponRequested();
					t.info("callbackUrlCouponRequested " + callbackUrlCouponRequested);

					String callbackUrlDeclined = configVideoIdent.getCallbackUrlDeclined();
					t.info("callbackUrlDeclined " + callbackUrlDeclined);
					String callbackUrlIncomplete = configVideoIdent.getCallbackUrlIncomplete();
					t.info("callbackUrlIncomplete " + callbackUrlIncomplete);
					String callbackUrlReviewPending = configVideoIdent.getCallbackUrlReviewPending();
					t.info("callbackUrlReviewPending " + callbackUrlReviewPending);
					String callbackUrlSuccess = configVideoIdent.getCallbackUrlSuccess();
					t.info("callbackUrlSuccess " + callbackUrlSuccess);

					// Get necessary data from the found user

					String caseId = null;
					String validUntil = null;
					String caseUrl = null;
					String referenceId = null;

					t.startPart(getClass(), "Prepare data for VideoIdent");
					try {
						// salutation
						String gender = foundLdapUser.getGender();
						t.info("gender: " + gender);
						if ((gender == null) || gender.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no gender!");
						}

						String salutation = null;
						// m or M maps to salutation 1 and f or F to 2; any other gender value
						// leaves salutation null and createJsonPostIdent then omits the field.
						switch (gender) {
						case "m":
						case "M":
							salutation = "1";
							break;
						case "f":
						case "F":
							salutation = "2";
							break;
						default:
							break;
						}
						t.info("salutation: " + salutation);

						// kvnr
						String kvnr = foundLdapUser.getKvnr();
						t.info("kvnr: " + kvnr);

						if ((kvnr == null) || kvnr.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no KVNR!");
						}

						// Copy of the KVNR under its own name; it is checked for blankness again
						// and sent as custom1 in the case request.
						String kvnrToUse = null;
						kvnrToUse = kvnr;

						t.info("kvnrToUse: " + kvnrToUse);

						if ((kvnrToUse == null) || kvnrToUse.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "No valid KVNR!");
						}

						// birthdate
						String birthdate = foundLdapUser.getBirthdate();
						t.info("birthdate: " + birthdate);

						if ((birthdate == null) || birthdate.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no birthdate!");
						}

						// givenName
						String givenName = foundLdapUser.getName();
						t.info("givenName: " + givenName);

						if ((givenName == null) || givenName.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no given name!");
						}

						// familyName
						String familyName = foundLdapUser.getSurname();
						t.info("familyName: " + familyName);

						if ((familyName == null) || familyName.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no family name!");
						}

						String mobilePhone = foundLdapUser.getPhone();
						t.info("mobilePhone: " + t.sensitiveData(mobilePhone));

						if ((mobilePhone == null) || mobilePhone.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no mobilePhone!");
						}

						String mail = foundLdapUser.getMail();
						t.info("mail: " + t.sensitiveData(mail));

						if ((mail == null) || mail.trim().isEmpty()) {
							throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
									"IllegalArgumentException"), "User has no mail!");
						}

						boolean useEncryption = configVideoIdent.isUseEncryption();
						t.info("useEncryption: " + useEncryption);

						// Encryption...
						String publicKeyHmacBase64 = null;
						String publicKeyBase64 = null;
						Key publicKey = null;
						Key privateKey = null;
						// With encryption on, a fresh RSA key pair is made for this call; the
						// public key travels in a header and the private key, held only in this
						// local variable, decrypts the reply below, so both always come from the
						// same call.
						if (useEncryption) {
							t.startPart(this.getClass(), "Prepare encryption data");

							try {
								String dataPassword = configVideoIdent.getDataPassword();
								t.info("dataPassword ********");
								if ((dataPassword == null) || dataPassword.trim().isEmpty()) {
									throw new EhrException(EhrExceptionCode.PLUGIN_CFG,
											"No data password configured!");
								}

								KeyPair keyPair = generateKeyPair("RSA");
								publicKey = keyPair.getPublic();
								privateKey = keyPair.getPrivate();
								byte[] publicKeyBytes = publicKey.getEncoded();
								// HMAC-SHA256 over the encoded public key, keyed with the UTF-8
								// bytes of the configured data password; the 32-byte tag becomes
								// 44 Base64 characters sent as x-scr-keyhash next to the key
								// itself.
								byte[] publicKeyBytesHmac = createHashHMAC(publicKeyBytes,
										dataPassword.getBytes("UTF-8"));
								publicKeyHmacBase64 = Base64.getEncoder().encodeToString(publicKeyBytesHmac);
								publicKeyBase64 = Base64.getEncoder().encodeToString(publicKeyBytes);
							} catch (Exception e) {
								t.addException(STLLevel.ERROR, new STLException(e));
								throw new EhrException(EhrExceptionCode.SECURITY,
										"There was a problem preparing the encryption data!");
							} finally {
								t.stopActPart();
							}
						}

						// If useEncryption == true -> x-scr-key/x-scr-keyhash = header values

						// Generate reference id for postIdent
						int referenceIdLength = configVideoIdent.getReferenceIdLength();
						t.info("referenceIdLength: " + referenceIdLength);

						// commons-lang randomAlphanumeric draws from A-Z, a-z and 0-9, e.g. length
						// 10 gives ten such characters; a length of 0 yields an empty id and a
						// negative one throws. The id is sent as referenceId and later stored in
						// the identification entry.
						referenceId = RandomStringUtils.randomAlphanumeric(referenceIdLength);
						t.info("generated referenceId: " + referenceId);

						// customData1=KVNR, customData2=birthdate

						// callback webUrls are configured and optional

						JSONObject jsonPostIdent = createJsonPostIdent(referenceId, targetCountry, preferredLanguage,
								webHookUrl, kvnrToUse, birthdate, salutation, givenName, familyName, mobilePhone, mail,
								callbackUrlCouponRequested, callbackUrlReviewPending, callbackUrlIncomplete,
								callbackUrlSuccess, callbackUrlDeclined);

						t.addContent(STLLevel.INFO, new STLContentJSON(jsonPostIdent, "Created JSON to PostIdent"));

						// HTTP Basic Auth

						String userPasswordBase64Encoded = Base64.getEncoder().encodeToString(
								(user + ":" + password).getBytes("UTF-8"));

						t.startPart(getClass(), "HTTP-POST to PostIdent to create case");
						byte[] httpRsp = null;
						try {

							// Mock...
							boolean useMockVideoIdent = configVideoIdent.isUseMock();
							t.info("useMockVideoIdent: " + useMockVideoIdent);

							// With the service mock on, a fixed JSON reply is built that reuses
							// the generated referenceId as caseId and in the case URL, so parsing
							// and the user update below run unchanged.
							if (useMockVideoIdent) {
								String mockResponseString = "{\r\n" + "  \"caseId\": \"" + referenceId + "\",\r\n"
										+ "  \"validUntil\": \"2019-11-02T14:23:04+01:00\",\r\n"
										+ "  \"webStart\": {\r\n"
										+ "    \"caseURL\": \"https://postident.deutschepost.de/identportal/?vorgangsnummer="
										+ referenceId + "\"\r\n" + "},\r\n" + "  \"iosStart\": {\r\n"
										+ "    \"caseUrlScheme\": \"postident://cases/YR9W91GEZK24\",\r\n"
										+ "    \"packageName\": \"de.deutschepost.postident\"\r\n"
										+ "  },\r\n" + "  \"androidStart\": {\r\n"
										+ "    \"caseUrlScheme\": \"postident://cases/YR9W91GEZK24\",\r\n"
										+ "    \"packageName\": \"de.deutschepost.postident\"\r\n" + "  }\r\n"
										+ "}";

								httpRsp = mockResponseString.getBytes("UTF-8");
							} else {
								SusiHttpClient httpClient = new SusiHttpClient(endpointVideoIdent, t, "PostIdent",
										null, true);

								// Headers are set on the connection after connect returns and
								// before process writes the body.
								HttpURLConnection uc = httpClient.connect(SusiHttpClient.HttpMethod.POST);
								uc.setRequestProperty("Content-Type", "application/json");
								// The Basic value is Base64 of user:password in UTF-8, e.g. user u
								// and password p give dTpw.
								uc.setRequestProperty("Authorization", "Basic " + userPasswordBase64Encoded);

								if (useEncryption) {
									uc.setRequestProperty("x-scr-key", publicKeyBase64);
									uc.setRequestProperty("x-scr-keyhash", publicKeyHmacBase64);
								}

								httpRsp = httpClient.process(jsonPostIdent.toString().getBytes("UTF-8"));

								// Only 201 Created is accepted; other codes throw here and are
								// rewrapped by the catch below with the communication message.
								int responseCode = uc.getResponseCode();
								t.info("responseCode: " + responseCode);

								// HTTP 201 -> OK / Created
								if (responseCode != 201) {
									throw new Exception(
											"HTTP status :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
								}
							}

						} catch (Exception e) {
							t.addException(STLLevel.ERROR, new STLException(e));
							throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
									"There was a problem commmunicating with the PostIdent");
						} finally {
							t.stopActPart();
						}

						byte[] responsePostIdent = httpRsp;

						// With encryption on, the reply is decrypted in one RSA operation with the
						// private key from above; otherwise the raw bytes are parsed.
						if (useEncryption) {
							t.startPart(this.getClass(), "Decrypt PostIdent response");

							try {
								responsePostIdent = decrypt(httpRsp, privateKey, "RSA");
							} finally {
								t.stopActPart();
							}
						}

						t.startPart(getClass(), "Parse the PostIdent response");
						try {
							// caseId, validUntil and webStart.caseURL must all be non-blank; parse
							// errors and blank values alike end with the parsing error message.
							JSONObject jsonResponse = new JSONObject(new String(responsePostIdent, "UTF-8"));

							caseId = jsonResponse.getString("caseId");
							t.info("caseId: " + caseId);

							// TODO check "state" of caseId...
							if ((caseId == null) || caseId.trim().isEmpty()) {
								throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
										"There is no caseId in the response!");
							}

							validUntil = jsonResponse.getString("validUntil");
							t.info("validUntil: " + validUntil);

							if ((validUntil == null) || validUntil.trim().isEmpty()) {
								throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
										"There is no validUntil in the response!");
							}

							JSONObject jsonWebUrl = jsonResponse.getJSONObject("webStart");
							caseUrl = jsonWebUrl.getString("caseURL");
							t.info("caseUrl: " + caseUrl);

							if ((caseUrl == null) || caseUrl.trim().isEmpty()) {
								throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
										"There is no caseUrl in the response!");
							}
						} catch (Exception e) {
							t.addException(STLLevel.ERROR, new STLException(e));
							throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
									"There was a problem parsing the response of the PostIdent");
						} finally {
							t.stopActPart();
						}

					} finally {
						t.stopActPart();
					}

					// Only one Identification in the list
					t.startPart(getClass(), "Update user in LDAP");
					try {
						KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession()
								.getPluginAccess("KeycloakManagementEBP");

						// Starts from a copy of the found user so its other attributes stay as
						// they are, then replaces the whole identification list with one new entry
						// holding referenceId, caseId, status started, the current time and
						// validUntil.
						KeycloakUserRequest rqKeycloakUser = KeycloakUserUtil.createKeycloakUserRequest(foundLdapUser);
						rqKeycloakUser.setIdentification(new ArrayList<>(1));
						rqKeycloakUser.getIdentification().add(UtilIdentificationEntryVideoIdent.createIdentificationEntry(referenceId, caseId, VideoIdentStatus.started.name(), System.currentTimeMillis(), validUntil));
						keycloakManagementEbp.updateUser(rqKeycloakUser, t);
					} finally {
						t.stopActPart();
					}

				}
			}

			rsp = new InsureeRegistrationPrepareVideoIdentRsp();
			return rsp;
		} catch (Exception e) {
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
	}

	private SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq> _prepareVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq>(
			new SExecPlanSessionNoRqValidation(this, "prepareVideoIdent")) {

		@Override
		protected InsureeRegistrationPrepareVideoIdentRsp exec(InsureeRegistrationPrepareVideoIdentRq rq, STLSoap t)
				throws Exception {

			return _prepareVideoIdent(rq, t);
		}

	};

	public SHandlerExecRspRq<InsureeRegistrationPrepareVideoIdentRsp, InsureeRegistrationPrepareVideoIdentRq> getPrepareVideoIdentExec() {
		return _prepareVideoIdentExec;
	}

	public static final String HANDLE_LOAD_CLIENT_CONFIG_REGISTRATION = "loadClientConfigRegistration";

	/**
	 * Returns a fixed URL only for STARTED and null for every other status, including null.
	 */
	protected String getUrlForStatus(String status) {
		String urlToReturn = null;
		if ("STARTED".equals(status)) {
			urlToReturn = "http://www.orf.at";
		}
		return urlToReturn;
	}

	/**
	 * Builds the case request body from three objects: customData with custom1 as KVNR and custom2
	 * as birthdate; processData with country, language, webhook, referenceId and each non-empty
	 * callback URL wrapped as an object with a webUrl field; and contactDataProvided with names,
	 * phone, mail and the salutation only when it is set.
	 */
	protected JSONObject createJsonPostIdent(String referenceId, String targetCountry, String preferredLanguage,
			String webHookUrl, String kvnr, String birthdate, String salutation, String firstName, String lastName,
			String mobilePhone, String email, String callbackUrlCouponRequested, String callbackUrlReviewPending,
			String callbackUrlIncomplete, String callbackUrlSuccess, String callbackUrlDeclined) throws JSONException {
		JSONObject jsonPostIdent = new JSONObject();

		JSONObject jsonCustomData = new JSONObject();
		jsonCustomData.put("custom1", kvnr);
		jsonCustomData.put("custom2", birthdate);
		jsonPostIdent.put("customData", jsonCustomData);

		JSONObject jsonProcessData = new JSONObject();
		jsonProcessData.put("targetCountry", targetCountry);
		jsonProcessData.put("preferredLanguage", preferredLanguage);
		jsonProcessData.put("webHookUrl", webHookUrl);
		jsonProcessData.put("referenceId", referenceId);

		// Optional
		if ((callbackUrlCouponRequested != null) && !callbackUrlCouponRequested.isEmpty()) {
			JSONObject jsonCallbackUrlCouponRequested = new JSONObject();
			jsonCallbackUrlCouponRequested.put("webUrl", callbackUrlCouponRequested);
			jsonProcessData.put("callbackUrlCouponRequested", jsonCallbackUrlCouponRequested);
		}

		if ((callbackUrlReviewPending != null) && !callbackUrlReviewPending.isEmpty()) {
			JSONObject jsonCallbackUrlReviewPending = new JSONObject();
			jsonCallbackUrlReviewPending.put("webUrl", callbackUrlReviewPending);
			jsonProcessData.put("callbackUrlReviewPending", jsonCallbackUrlReviewPending);
		}

		if ((callbackUrlIncomplete != null) && !callbackUrlIncomplete.isEmpty()) {
			JSONObject jsonCallbackUrlIncomplete = new JSONObject();
			jsonCallbackUrlIncomplete.put("webUrl", callbackUrlIncomplete);
			jsonProcessData.put("callbackUrlIncomplete", jsonCallbackUrlIncomplete);
		}

		if ((callbackUrlSuccess != null) && !callbackUrlSuccess.isEmpty()) {
			JSONObject jsonCallbackUrlSuccess = new JSONObject();
			jsonCallbackUrlSuccess.put("webUrl", callbackUrlSuccess);
			jsonProcessData.put("callbackUrlSuccess", jsonCallbackUrlSuccess);
		}

		if ((callbackUrlDeclined != null) && !callbackUrlDeclined.isEmpty()) {
			JSONObject jsonCallbackUrlDeclined = new JSONObject();
			jsonCallbackUrlDeclined.put("webUrl", callbackUrlDeclined);
			jsonProcessData.put("callbackUrlDeclined", jsonCallbackUrlDeclined);
		}

		jsonPostIdent.put("processData", jsonProcessData);

		JSONObject jsonContactData = new JSONObject();

		if ((salutation != null) && !salutation.isEmpty()) {
			jsonContactData.put("salutation", salutation);
		}
		jsonContactData.put("firstName", firstName);
		jsonContactData.put("lastName", lastName);
		jsonContactData.put("mobilePhone", mobilePhone);
		jsonContactData.put("email", email);

		jsonPostIdent.put("contactDataProvided", jsonContactData);
		return jsonPostIdent;
	}

    /**
     * Builds the client config for the registration form: the shared settings, then
     * registration-specific terms and privacy URLs that replace the shared ones, the KVNR and
     * legal-age settings, client copies of every configured validation rule, the uniqueness flags
     * and the gender code list in the requested language. Any failure becomes an EhrException with
     * code CONFIG rather than PLUGIN_EXECUTE.
     */
    private InsureeRegistrationLoadClientConfigRegistrationRsp _loadClientConfigRegistration(InsureeRegistrationLoadClientConfigRegistrationRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigRegistration ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationClientConfigRegistration clientConfig = new InsureeRegistrationClientConfigRegistration();

        String languageCode = rq.getLanguageCode();
        t.info("languageCode: " + languageCode);

        try
        {
            populateClientConfig(rq, config, clientConfig, t);
            String urlTermsOfUseRegistration = config.getUrlTermsOfUseRegistration();
            t.debug("urlTermsOfUseRegistration: " + urlTermsOfUseRegistration);
            // Overwrites the URL just set by populateClientConfig, so this must run after that
            // call.
            clientConfig.setUrlTermsOfUse(urlTermsOfUseRegistration);
            String urlDataPrivacyRegistration = config.getUrlDataPrivacyRegistration();
            t.debug("urlDataPrivacyRegistration: " + urlDataPrivacyRegistration);
            clientConfig.setUrlDataPrivacy(urlDataPrivacyRegistration);

            boolean isValidateKvnr = config.isValidateKvnr();
            t.debug("isValidateKvnr: " + isValidateKvnr);
            clientConfig.setValidateKvnr(isValidateKvnr);

            String legalAge = config.getLegalAge();
            t.debug("legalAge: " + legalAge);
            clientConfig.setLegalAge(config.getLegalAge());


            // Each configured validation rule is handed to the client as the object
            // recreateCodeObjectAndInitTyped builds from it; rules that are not configured stay
            // unset on the client config.
            if (config.getValidationInfoGender() != null)
            {
              clientConfig.setValidationInfoGender((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoGender()));
            }

            if (config.getValidationInfoKvnr() != null)
            {
              clientConfig.setValidationInfoKvnr((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoKvnr()));
            }

            if (config.getValidationInfoBirthdate() != null)
            {
              clientConfig.setValidationInfoBirthdate((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoBirthdate()));
            }

            if (config.getValidationInfoGivenName() != null)
            {
              clientConfig.setValidationInfoGivenName((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoGivenName()));
            }

            if (config.getValidationInfoFamilyName() != null)
            {
              clientConfig.setValidationInfoFamilyName((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoFamilyName()));
            }

            if (config.getValidationInfoMobilePhone() != null)
            {
              clientConfig.setValidationInfoMobilePhone((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoMobilePhone()));
            }

            if (config.getValidationInfoEmail() != null)
            {
              clientConfig.setValidationInfoEmail((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoEmail()));
            }

            if (config.getValidationInfoSecurityQuestion() != null)
            {
              clientConfig.setValidationInfoSecurityQuestion((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoSecurityQuestion()));
            }

            if (config.getValidationInfoSecurityAnswer() != null)
            {
              clientConfig.setValidationInfoSecurityAnswer((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoSecurityAnswer()));
            }

            if (config.getValidationInfoUsername() != null)
            {
              clientConfig.setValidationInfoUsername((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoUsername()));
            }

            if (config.getValidationInfoPassword() != null)
            {
              clientConfig.setValidationInfoPassword((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoPassword()));
            }

            if (config.getValidationInfoVerificationCode() != null)
            {
              clientConfig.setValidationInfoVerificationCode((StringValidationInfo)CodeSystemConfigGwtConverter.recreateCodeObjectAndInitTyped(config.getValidationInfoVerificationCode()));
            }

            boolean isCheckUniqueEmail = config.isCheckUniqueEmail();
            t.debug("isCheckUniqueEmail: " + isCheckUniqueEmail);
            clientConfig.setCheckUniqueEmail(isCheckUniqueEmail);

            boolean isCheckUniqueMobilePhone = config.isCheckUniqueMobilePhone();
            t.debug("isCheckUniqueMobilePhone: " + isCheckUniqueMobilePhone);
            clientConfig.setCheckUniqueMobilePhone(isCheckUniqueMobilePhone);


            ValueSetAccess valueSetEbp = (ValueSetAccess) getSession().getPluginAccess("CodeServiceEBP");

            t.startPart(getClass(), "Load genders");
            try
            {
                // Asks the code service for the Gender scheme set of the PatientDemographics code
                // system in the request's language; only the first returned scheme set is used.
                SchemeSetRq rqSchemeSetGender = new SchemeSetRq(CSDefinition.PatientDemographics, new SchemeSetDefinition[]{SchemeSetDefinition.Gender});
                rqSchemeSetGender.setLang(languageCode);

                SchemeSetRsp rspSchemeSetGender = valueSetEbp.getSchemeSetIntern(rqSchemeSetGender);

                SchemeSet schemeSetGender=(SchemeSet) rspSchemeSetGender.getSchemeSet().get(0);
                List<Code> codesGender = schemeSetGender.getCodes();

                clientConfig.setCodesGender(codesGender);
            }
            finally
            {
                 t.stopActPart();
            }



        } catch (Exception e)
        {
            // Code-service errors land here too, so an unreachable code service makes the whole
            // registration config fail with the CONFIG message.
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
        }

        InsureeRegistrationLoadClientConfigRegistrationRsp rsp = new InsureeRegistrationLoadClientConfigRegistrationRsp(clientConfig);
        return rsp;
    }

    private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp, InsureeRegistrationLoadClientConfigRegistrationRq> _loadClientConfigRegistrationExec = new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp, InsureeRegistrationLoadClientConfigRegistrationRq>(
            new SExecPlanSessionNoRqValidation(this, "loadClientConfigRegistration")
    )
    {
        @Override
        protected InsureeRegistrationLoadClientConfigRegistrationRsp exec(InsureeRegistrationLoadClientConfigRegistrationRq rq, STLSoap t) throws Exception
        {
            return _loadClientConfigRegistration(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigRegistrationRsp, InsureeRegistrationLoadClientConfigRegistrationRq> getLoadClientConfigRegistrationExec()
    {
        return _loadClientConfigRegistrationExec;
    }

    public static final String HANDLE_LOAD_CLIENT_CONFIG_VERIFICATION = "loadClientConfigVerification";
    /**
     * Verification page config: only the shared settings from populateClientConfig.
     */
    private InsureeRegistrationLoadClientConfigVerificationRsp _loadClientConfigVerification(InsureeRegistrationLoadClientConfigVerificationRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigVerification ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationClientConfigVerification clientConfig = new InsureeRegistrationClientConfigVerification();

        String languageCode = rq.getLanguageCode();
        t.info("languageCode: " + languageCode);

        try
        {
            populateClientConfig(rq, config, clientConfig, t);
        } catch (Exception e)
        {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
        }

        InsureeRegistrationLoadClientConfigVerificationRsp rsp = new InsureeRegistrationLoadClientConfigVerificationRsp(clientConfig);
        return rsp;
    }

    private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp, InsureeRegistrationLoadClientConfigVerificationRq> _loadClientConfigVerificationExec = new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp, InsureeRegistrationLoadClientConfigVerificationRq>(
            new SExecPlanSessionNoRqValidation(this, HANDLE_LOAD_CLIENT_CONFIG_VERIFICATION)
    )
    {
        @Override
        protected InsureeRegistrationLoadClientConfigVerificationRsp exec(InsureeRegistrationLoadClientConfigVerificationRq rq, STLSoap t) throws Exception
        {
            return _loadClientConfigVerification(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVerificationRsp, InsureeRegistrationLoadClientConfigVerificationRq> getLoadClientConfigVerificationExec()
    {
        return _loadClientConfigVerificationExec;
    }

    public static final String HANDLE_LOAD_CLIENT_CONFIG_VIDEO_IDENT = "loadClientConfigVideoIdent";
    /**
     * Video-ident page config: the shared settings plus the participating-HCP file name and
     * whether video identification is enabled.
     */
    private InsureeRegistrationLoadClientConfigVideoIdentRsp _loadClientConfigVideoIdent(InsureeRegistrationLoadClientConfigVideoIdentRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigVideoIdent ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationClientConfigVideoIdent clientConfig = new InsureeRegistrationClientConfigVideoIdent();

        String languageCode = rq.getLanguageCode();
        t.info("languageCode: " + languageCode);

        try
        {
            populateClientConfig(rq, config, clientConfig, t);

            String fileNameParticipatingHcps = config.getFileNameParticipatingHcps();
            t.debug("fileNameParticipatingHcps: " + fileNameParticipatingHcps);
            clientConfig.setFileNameParticipatingHcps(fileNameParticipatingHcps);

            boolean isEnableVideoIdent = config.isEnableVideoIdent();
            t.debug("isEnableVideoIdent: " + isEnableVideoIdent);
            clientConfig.setEnableVideoIdent(isEnableVideoIdent);

        } catch (Exception e)
        {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
        }

        InsureeRegistrationLoadClientConfigVideoIdentRsp rsp = new InsureeRegistrationLoadClientConfigVideoIdentRsp(clientConfig);
        return rsp;
    }

    private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp, InsureeRegistrationLoadClientConfigVideoIdentRq> _loadClientConfigVideoIdentExec = new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp, InsureeRegistrationLoadClientConfigVideoIdentRq>(
            new SExecPlanSessionNoRqValidation(this, HANDLE_LOAD_CLIENT_CONFIG_VIDEO_IDENT)
    )
    {
        @Override
        protected InsureeRegistrationLoadClientConfigVideoIdentRsp exec(InsureeRegistrationLoadClientConfigVideoIdentRq rq, STLSoap t) throws Exception
        {
            return _loadClientConfigVideoIdent(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigVideoIdentRsp, InsureeRegistrationLoadClientConfigVideoIdentRq> getLoadClientConfigVideoIdentExec()
    {
        return _loadClientConfigVideoIdentExec;
    }

    public static final String HANDLE_LOAD_CLIENT_CONFIG_AGREEMENT = "loadClientConfigAgreement";
    /**
     * Agreement page config: the shared settings with the terms and privacy URLs replaced by their
     * agreement-update variants, plus portal and help URLs.
     */
    private InsureeRegistrationLoadClientConfigAgreementRsp _loadClientConfigAgreement(InsureeRegistrationLoadClientConfigAgreementRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ loadClientConfigAgreement ############ rq :" + rq);
        InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationClientConfigAgreement clientConfig = new InsureeRegistrationClientConfigAgreement();

        String languageCode = rq.getLanguageCode();
        t.info("languageCode: " + languageCode);

        try
        {
            populateClientConfig(rq, config, clientConfig, t);

            String urlTermsOfUseAgreementUpdate = config.getUrlTermsOfUseAgreementUpdate();
            t.debug("urlTermsOfUseAgreementUpdate: " + urlTermsOfUseAgreementUpdate);
            clientConfig.setUrlTermsOfUse(urlTermsOfUseAgreementUpdate);

            String urlDataPrivacyAgreementUpdate = config.getUrlDataPrivacyAgreementUpdate();
            t.debug("urlDataPrivacyAgreementUpdate: " + urlDataPrivacyAgreementUpdate);
            clientConfig.setUrlDataPrivacy(urlDataPrivacyAgreementUpdate);

            String urlPortal = config.getUrlPortal();
            t.debug("urlPortal: " + urlPortal);
            clientConfig.setUrlPortal(urlPortal);

            String urlHelp=config.getUrlHelp();
            t.debug("urlHelp: " + urlHelp);
            clientConfig.setUrlHelp(urlHelp);

        } catch (Exception e)
        {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
        }

        InsureeRegistrationLoadClientConfigAgreementRsp rsp = new InsureeRegistrationLoadClientConfigAgreementRsp(clientConfig);
        return rsp;
    }

    private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp, InsureeRegistrationLoadClientConfigAgreementRq> _loadClientConfigAgreementExec = new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp, InsureeRegistrationLoadClientConfigAgreementRq>(
            new SExecPlanSessionNoRqValidation(this, HANDLE_LOAD_CLIENT_CONFIG_AGREEMENT)
    )
    {
        @Override
        protected InsureeRegistrationLoadClientConfigAgreementRsp exec(InsureeRegistrationLoadClientConfigAgreementRq rq, STLSoap t) throws Exception
        {
            return _loadClientConfigAgreement(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationLoadClientConfigAgreementRsp, InsureeRegistrationLoadClientConfigAgreementRq> getLoadClientConfigAgreementExec()
    {
        return _loadClientConfigAgreementExec;
    }

    /**
     * Returns false without checking when validation is off, true when ValidatorKvnr accepts the
     * KVNR, and throws a VALIDATION EhrException otherwise, so callers need not test the result.
     */
    protected boolean validateKvnr(boolean validateKvnr, String kvnr, STLSoap t) throws EhrException
    {
        boolean isKvnrValid=false;
        t.info("validateKvnr: " +validateKvnr);
        if (validateKvnr)
        {
            isKvnrValid = ValidatorKvnr.isValidKvnr(kvnr);
            t.info("isKvnrValid: " + isKvnrValid);
            if (!isKvnrValid)
            {
                throw new EhrException( new EhrExceptionCode("VALIDATION", "VALIDATION"), "KVNR is not valid!");
            }
        }
        return isKvnrValid;
    }

    /**
     * Uses SHandlerExecRsp, the request-less variant, so exec gets only the log object; LOGOUT is
     * declared below, which compiles because it is a compile-time constant.
     */
    private SHandlerExecRsp<InsureeRegistrationLogoutRsp> _logoutExec = new SHandlerExecRsp<InsureeRegistrationLogoutRsp>(
            this, LOGOUT
    )
    {
        @Override
        protected InsureeRegistrationLogoutRsp exec(STLSoap t) throws Exception
        {
            return _logout(t);
        }
    };

    public static final String LOGOUT = "logout";
    public static final String HANDLE_GET_USER_INFO = "getUserInfo";

    public SHandlerExecRsp<InsureeRegistrationLogoutRsp> getLogoutExec()
    {
        return _logoutExec;
    }

    /**
     * Delegates to the SAML assertion login plugin's logout and returns an empty response; there
     * is no catch, so plugin errors reach the caller unchanged.
     */
    private InsureeRegistrationLogoutRsp _logout(STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ logout ############");

        SamlAssertionLoginEBPAccess samlAssertionLoginEBPAccess = (SamlAssertionLoginEBPAccess) getSession().getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
        samlAssertionLoginEBPAccess.logout();

        return new InsureeRegistrationLogoutRsp();
    }

    private SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq> _getUserInfoExec = new SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq>(
            new SExecPlanSessionNoRqValidation(this, HANDLE_GET_USER_INFO)
    )
    {
        @Override
        protected InsureeRegistrationGetUserInfoRsp exec(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws Exception
        {
            return _getUserInfo(rq, t);
        }
    };

    public SHandlerExecRspRq<InsureeRegistrationGetUserInfoRsp, InsureeRegistrationGetUserInfoRq> getGetUserInfoExec()
    {
        return _getUserInfoExec;
    }

    public static final String HANDLE_UPDATE_AGREEMENT = "updateAgreement";
    /**
     * Returns the logged-in user's family and given name, in that order, from the Keycloak plugin,
     * or fixed mock names in mock mode. Without a catch, a plugin failure propagates as thrown.
     */
    private InsureeRegistrationGetUserInfoRsp _getUserInfo(InsureeRegistrationGetUserInfoRq rq, STLSoap t) throws EhrException
    {
        t.info("InsureeRegistrationHandler -> ############ getUserInfo ############ rq :" + rq);
        InsureeRegistrationGetUserInfoRsp rsp=null;

        InsureeRegistrationEBPCfg config = getCfg();

        boolean useMock = config.isUseMock();
        t.info("useMock: " + useMock);

        if (!useMock)
        {
            KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
            KeycloakUserResponse keyCloakUserResponse = keycloakManagementEbp.getLoggedInUser(t);
            rsp = new InsureeRegistrationGetUserInfoRsp(keyCloakUserResponse.getSurname(), keyCloakUserResponse.getName());
        }
        else
        {
            rsp = new InsureeRegistrationGetUserInfoRsp("MockFamilyName", "MockGivenName");
        }

        return rsp;
    }


    /**
     * Records that the logged-in user accepted the currently configured terms-of-use and/or
     * data-privacy versions, stamping each with the same current time, and optionally mails a
     * confirmation. At least one version must be configured, else PLUGIN_CFG is thrown before any
     * remote call. In mock mode only the checks and the date formatting run.
     */
    private InsureeRegistrationUpdateAgreementRsp _updateAgreement(InsureeRegistrationUpdateAgreementRq rq, STLSoap t) throws EhrException {
        t.info("InsureeRegistrationHandler -> ############ updateAgreement ############ rq :" + rq);

        InsureeRegistrationUpdateAgreementRsp rsp = null;
        InsureeRegistrationEBPCfg config = getCfg();

        boolean useMock = config.isUseMock();
        t.info("useMock: " + useMock);

        boolean versionTermsOfUseAvailable = false;
        boolean versionDataPrivacyAvailable = false;
        final String versionTermsOfUse = config.getVersionTermsOfUse();
        // An empty version string counts as not configured, so that agreement is left as it is on
        // the user.
        if (versionTermsOfUse != null && !versionTermsOfUse.isEmpty()) {
            t.info("The 'terms of use' version from config: " + versionTermsOfUse);
            versionTermsOfUseAvailable = true;
        }
        final String versionDataPrivacy = config.getVersionDataPrivacy();
        if (versionDataPrivacy != null && !versionDataPrivacy.isEmpty()) {
            t.info("The 'data privacy' version from config: " + versionDataPrivacy);
            versionDataPrivacyAvailable = true;
        }

        if (!versionTermsOfUseAvailable && !versionDataPrivacyAvailable) {
            t.info("No versions for 'terms of use' and 'data privacy' configured!");
            throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No versions for 'terms of use' and 'data privacy' configured!");
        }

        // Same pattern as in cacheRegistrationInformation, so acceptance times from registration
        // and from later updates share one format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        Date dateNow = new Date();
        final String dateAsString = dateFormat.format(dateNow);
        t.info("Accept date to use: " + dateAsString);

        if (!useMock) {
            // Get access to keycloak management plugin
            final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

            final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getLoggedInUser(t);

            // Starts from a copy of the current user so only the agreement attributes set below
            // change on update.
            final KeycloakUserRequest kcUserRequest = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);

            t.info("Current 'terms of use' version of the user: " + kcUserResponse.getNBVersion());
            t.info("Current 'terms of use' accept date of the user: " + kcUserResponse.getNBAccept());
            if (versionTermsOfUseAvailable) {
                t.info("Set the 'terms of use' version of the user to: " + versionTermsOfUse);
                t.info("Set the 'terms of use' accept date of the user to: " + dateAsString);
                kcUserRequest.setNBVersion(versionTermsOfUse);
                kcUserRequest.setNBAccept(dateAsString);
            }

            t.info("Current 'data privacy' version of the user: " + kcUserResponse.getDSVersion());
            t.info("Current 'data privacy' accept date of the user: " + kcUserResponse.getDSAccept());
            if (versionDataPrivacyAvailable) {
                t.info("Set the 'data privacy' version of the user to: " + versionDataPrivacy);
                t.info("Set the 'data privacy' accept date of the user to: " + dateAsString);
                kcUserRequest.setDSVersion(versionDataPrivacy);
                kcUserRequest.setDSAccept(dateAsString);
            }

            t.info("Update agreement versions of the keycloak user");
            // The mail values below come from the update's answer, so the mail shows what the user
            // store holds after the update.
            final KeycloakUserResponse kcUpdatedUserResponse = keycloakManagementEbp.updateUser(kcUserRequest, t);

            // Send mail
            boolean sendUpdatedAgreementEmail = config.isSendUpdatedAgreementEmail();
            t.info("Send updated agreement email: " + sendUpdatedAgreementEmail);
            if (sendUpdatedAgreementEmail) {
                t.startPart(this.getClass(), "sendUpdatedAgreementMail");
                try {
                    String emailConfigUpdatedAgreement = config.getEmailConfigUpdatedAgreement();
                    t.info("emailConfigUpdatedAgreement: " + emailConfigUpdatedAgreement);
                    if (emailConfigUpdatedAgreement == null || emailConfigUpdatedAgreement.trim().isEmpty()) {
                        throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No emailConfigUpdatedAgreement configured!");
                    }
                    String givenName = kcUpdatedUserResponse.getName();
                    String familyName = kcUpdatedUserResponse.getSurname();
                    String email = kcUpdatedUserResponse.getMail();

                    String dsAccept = kcUpdatedUserResponse.getDSAccept();
                    String dsVersion = kcUpdatedUserResponse.getDSVersion();
                    String nbAccept = kcUpdatedUserResponse.getNBAccept();
                    String nbVersion = kcUpdatedUserResponse.getNBVersion();

                    EmailEBPAccess emailEbp = (EmailEBPAccess) getSession().getPluginAccess("EmailEBP");

                    t.info("Values to use for the updated agreement email:");
                    t.info("givenName: " + givenName);
                    t.info("familyName: " + familyName);
                    t.info("email: " + t.sensitiveData(email));
                    t.info("dsAccept: " + dsAccept);
                    t.info("dsVersion: " + dsVersion);
                    t.info("nbAccept: " + nbAccept);
                    t.info("nbVersion: " + nbVersion);

                    HashMap<String, String> templateValues = new HashMap<String, String>(0);

                    templateValues.put("familyName", familyName);
                    templateValues.put("givenName", givenName);
                    templateValues.put("dsAccept", dsAccept);
                    templateValues.put("dsVersion", dsVersion);
                    templateValues.put("nbAccept", nbAccept);
                    templateValues.put("nbVersion", nbVersion);

                    EmailSendRq rqSendEmail = new EmailSendRq();
                    rqSendEmail.setConfigName(emailConfigUpdatedAgreement);
                    rqSendEmail.setEmail(email);
                    rqSendEmail.setTemplateValues(templateValues);
                    emailEbp.sendEmail(rqSendEmail, t);

                } catch (Exception e) {
                    // Mail failures, including a missing mail config, are only logged; the
                    // agreement update above stays in effect and the call still returns normally.
                    t.addException(STLLevel.ERROR, new STLException(e));
                } finally {
                    t.stopActPart();
                }
            }
        }

        return rsp;
    }

    private SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq> _updateAgreementExec = new SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq>((SExecPlanBase) new SExecPlanSessionNoRqValidation(this, "updateAgreement")) {
        @Override
        protected InsureeRegistrationUpdateAgreementRsp exec(InsureeRegistrationUpdateAgreementRq rq, STLSoap t) throws Exception {
            return _updateAgreement(rq, t);
        }
    };
    
    public SHandlerExecRspRq<InsureeRegistrationUpdateAgreementRsp, InsureeRegistrationUpdateAgreementRq> getUpdateAgreementExec() {
        return _updateAgreementExec;
    }

    /* ************************************************************************************************************* */
    public final static String HANDLE_VERIFY_PHONE_NUMBER_CHANGE = "verifyPhoneNumberChange";

    /**
     * Confirms a phone-number change: resolves the artifact from the phone-change cache, reads the
     * user's unique identifier and the new number, updates the Keycloak user and reports whether
     * the stored number now equals the new one. It then releases the wait entry keyed by the
     * identifier with that result, whichever way it came out. Mock mode uses a fixed identifier
     * and number but still calls the user service.
     */
    private InsureeRegistrationVerifyPhoneNumberChangeRsp _verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws EhrException {
        t.info("InsureeRegistrationHandler -> ############ verifyPhoneNumberChange ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationVerifyPhoneNumberChangeRsp rsp = null;

        try {
            final String emailArtifactId = rq.getEmailArtifactId();
            t.info("emailArtifactId" + emailArtifactId);
            if (emailArtifactId == null || emailArtifactId.trim().isEmpty()) {
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
            }

            boolean phoneNumberChanged = false;
            String uniqueIdentifier = null;

            boolean useMock = config.isUseMock();
            t.info("useMock: " + useMock);
            if (!useMock) {

                t.startPart(this.getClass(), "Retrieve Email Artifact");
                Assertion assertion = null;
                try {
                    assertion = retrieveSamlArtifactAssertion(config.getSamlArtifactCachePhoneNumberChange(), emailArtifactId, t);
                } finally {
                    t.stopActPart();
                }

                List<Attribute> attributes = ((AttributeStatement) assertion.getAttributeStatements().get(0)).getAttributes();

                uniqueIdentifier = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.UNIQUE_IDENTIFIER.attributeName);
                t.info("uniqueIdentifier: " + uniqueIdentifier);

                String newPhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.NEW_PHONE.attributeName);
                t.info("newPhone: " + newPhone);

                t.startPart(this.getClass(), "updateUser");
                try {
                    // Get access to keycloak management plugin
                    final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
                    kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);
                    t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
                    final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
                    t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

                    final KeycloakUserRequest kcUserRequestUpdatePhone = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
                    kcUserRequestUpdatePhone.setPhone(newPhone);
                    KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdatePhone, t);

                    String phoneFromUpdatedUser = rspUpdatedKeycloakUser.getPhone();
                    // Exact String.equals against the requested number; a null or empty stored
                    // value counts as not changed.
                    if (phoneFromUpdatedUser != null && !phoneFromUpdatedUser.isEmpty() && phoneFromUpdatedUser.equals(newPhone)) {
                        phoneNumberChanged = true;
                    } else {
                        phoneNumberChanged = false;
                    }
                } finally {
                    t.stopActPart();
                }
            } else {
                uniqueIdentifier = "1357908642";
                t.info("uniqueIdentifier: " + uniqueIdentifier);
                String newPhone = "+43135792468";
                t.info("newPhone: " + newPhone);

                t.startPart(this.getClass(), "updateUser");
                try {
                    // Get access to keycloak management plugin
                    final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
                    kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);
                    t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
                    final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
                    t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

                    final KeycloakUserRequest kcUserRequestUpdatePhone = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
                    kcUserRequestUpdatePhone.setPhone(newPhone);
                    KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdatePhone, t);

                    String phoneFromUpdatedUser = rspUpdatedKeycloakUser.getPhone();
                    if (phoneFromUpdatedUser != null && !phoneFromUpdatedUser.isEmpty() && phoneFromUpdatedUser.equals(newPhone)) {
                        phoneNumberChanged = true;
                    } else {
                        phoneNumberChanged = false;
                    }
                } finally {
                    t.stopActPart();
                }
            }

            // The key is the prefix with the identifier appended directly, e.g. U1 gives
            // ACTION_ID_CHANGE_PHONEU1; the side waiting on the change has to use the same key to
            // be released.
            final String actionId = "ACTION_ID_CHANGE_PHONE" + uniqueIdentifier;
            t.info("actionId: " + actionId);

            // Runs after the update whether or not the number changed; a failure earlier in the
            // method skips this line, so this call then releases no waiter.
            AsynchronousActionWaitMap.getInstance().unlock(null, actionId, phoneNumberChanged);

            rsp = new InsureeRegistrationVerifyPhoneNumberChangeRsp(phoneNumberChanged);

        } catch (Exception e) {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }

        return rsp;
    }

    private SHandlerExecRspRq<InsureeRegistrationVerifyPhoneNumberChangeRsp, InsureeRegistrationVerifyPhoneNumberChangeRq> _verifyPhoneNumberChangeExec = new SHandlerExecRspRq<InsureeRegistrationVerifyPhoneNumberChangeRsp, InsureeRegistrationVerifyPhoneNumberChangeRq>((SExecPlanBase) new SExecPlanSessionNoRqValidation(this, "verifyPhoneNumberChange")) {
        @Override
        protected InsureeRegistrationVerifyPhoneNumberChangeRsp exec(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws Exception {
            return _verifyPhoneNumberChange(rq, t);
        }
    };

    /**
     * Public entry that runs the exec object through execBase and casts its result.
     */
    public InsureeRegistrationVerifyPhoneNumberChangeRsp verifyPhoneNumberChange(InsureeRegistrationVerifyPhoneNumberChangeRq rq, STLSoap t) throws EhrException {
        return (InsureeRegistrationVerifyPhoneNumberChangeRsp) _verifyPhoneNumberChangeExec.execBase(rq, t);
    }

    /* ************************************************************************************************************* */
    public final static String HANDLE_VERIFY_EMAIL_CHANGE = "verifyEmailChange";

    /**
     * Same flow as _verifyPhoneNumberChange for a new e-mail address: resolved from the
     * e-mail-change artifact cache, written through updateUser, compared with equals, and reported
     * to the waiter under ACTION_ID_CHANGE_EMAIL plus the identifier.
     */
    private InsureeRegistrationVerifyEmailChangeRsp _verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq, STLSoap t) throws EhrException {
        t.info("InsureeRegistrationHandler -> ############ verifyEmailChange ############ rq :" + rq);

        final InsureeRegistrationEBPCfg config = getCfg();
        InsureeRegistrationVerifyEmailChangeRsp rsp = null;

        try {
            final String emailArtifactId = rq.getEmailArtifactId();
            t.info("emailArtifactId" + emailArtifactId);
            if (emailArtifactId == null || emailArtifactId.trim().isEmpty()) {
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given EmailArtifactId is NULL or EMPTY!");
            }

            boolean emailChanged = false;
            String uniqueIdentifier = null;

            boolean useMock = config.isUseMock();
            t.info("useMock: " + useMock);
            if (!useMock) {

                t.startPart(this.getClass(), "Retrieve Email Artifact");
                Assertion assertion = null;
                try {
                    assertion = retrieveSamlArtifactAssertion(config.getSamlArtifactCacheEmailChange(), emailArtifactId, t);
                } finally {
                    t.stopActPart();
                }

                List<Attribute> attributes = ((AttributeStatement) assertion.getAttributeStatements().get(0)).getAttributes();

                uniqueIdentifier = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.UNIQUE_IDENTIFIER.attributeName);
                t.info("uniqueIdentifier: " + uniqueIdentifier);

                String newEmail = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.NEW_EMAIL.attributeName);
                // The new address is logged masked, unlike the new number in
                // _verifyPhoneNumberChange.
                t.info("newEmail: " + t.sensitiveData(newEmail));

                t.startPart(this.getClass(), "updateUser");
                try {
                    // Get access to keycloak management plugin
                    final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
                    kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);
                    t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
                    final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
                    t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

                    final KeycloakUserRequest kcUserRequestUpdateMail = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
                    kcUserRequestUpdateMail.setMail(newEmail);
                    KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdateMail, t);

                    String emailFromUpdatedUser = rspUpdatedKeycloakUser.getMail();
                    if (emailFromUpdatedUser != null && !emailFromUpdatedUser.isEmpty() && emailFromUpdatedUser.equals(newEmail)) {
                        emailChanged = true;
                    } else {
                        emailChanged = false;
                    }
                } finally {
                    t.stopActPart();
                }
            } else {
                uniqueIdentifier = "1357908642";
                t.info("uniqueIdentifier: " + uniqueIdentifier);
                String newEmail = "mock.user@domain.example";
                t.info("newEmail: " + t.sensitiveData(newEmail));

                t.startPart(this.getClass(), "updateUser");
                try {
                    // Get access to keycloak management plugin
                    final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");

                    final KeycloakUserRequest kcUserRequestUserForUniqueIdentifier = new KeycloakUserRequest();
                    kcUserRequestUserForUniqueIdentifier.setUniqueIdentifier(uniqueIdentifier);
                    t.info("Try to get keycoak user with uniqueIdentifier: " + kcUserRequestUserForUniqueIdentifier.getUniqueIdentifier());
                    final KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getUserForUniqueIdentifier(kcUserRequestUserForUniqueIdentifier, t);
                    t.info("Found keycoak user with uniqueIdentifier: " + kcUserResponse.getUniqueIdentifier());

                    final KeycloakUserRequest kcUserRequestUpdateMail = KeycloakUserUtil.createKeycloakUserRequest(kcUserResponse);
                    kcUserRequestUpdateMail.setMail(newEmail);
                    KeycloakUserResponse rspUpdatedKeycloakUser = keycloakManagementEbp.updateUser(kcUserRequestUpdateMail, t);

                    String emailFromUpdatedUser = rspUpdatedKeycloakUser.getMail();
                    if (emailFromUpdatedUser != null && !emailFromUpdatedUser.isEmpty() && emailFromUpdatedUser.equals(newEmail)) {
                        emailChanged = true;
                    } else {
                        emailChanged = false;
                    }
                } finally {
                    t.stopActPart();
                }
            }

            // Example: identifier U1 gives ACTION_ID_CHANGE_EMAILU1.
            final String actionId = "ACTION_ID_CHANGE_EMAIL" + uniqueIdentifier;
            t.info("actionId: " + actionId);

            AsynchronousActionWaitMap.getInstance().unlock(null, actionId, emailChanged);

            rsp = new InsureeRegistrationVerifyEmailChangeRsp(emailChanged);

        } catch (Exception e) {
            t.addException(STLLevel.ERROR, new STLException(e));
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
        }

        return rsp;
    }


	// Exec objects for normal operations
	private SHandlerExecRspRq<InsureeRegistrationVerifyEmailChangeRsp, InsureeRegistrationVerifyEmailChangeRq> _verifyEmailChangeExec = new SHandlerExecRspRq<InsureeRegistrationVerifyEmailChangeRsp, InsureeRegistrationVerifyEmailChangeRq>(
			new SExecPlanSessionNoRqValidation(this, "verifyEmailChange")) {

		@Override
		protected InsureeRegistrationVerifyEmailChangeRsp exec(InsureeRegistrationVerifyEmailChangeRq rq, STLSoap t)
				throws Exception {
			return _verifyEmailChange(rq, t);
		}
	};

	/**
	 * request verify email change implementation
	 */
	public InsureeRegistrationVerifyEmailChangeRsp verifyEmailChange(InsureeRegistrationVerifyEmailChangeRq rq,
			STLSoap t) throws EhrException {
		// Runs _verifyEmailChangeExec via execBase; here the result is returned without a cast.
		return _verifyEmailChangeExec.execBase(rq, t);
	}

	/**
	 * If one or more values is not null or empty, the given entryString is updated properly.
	 * 
	 * @param entryToUpdate
	 *            - represents one entry that comes from the insuree identification
	 * @param newStatus
	 *            - null / empty == no change
	 * @param newTimeInMillis
	 *            - 0 or lesser == no change
	 * @param newValidUntil
	 *            - not null / not empty == change
	 * @return updated entry in case of null not input
	 */
	protected String updateIdentificationEntry(String entryToUpdate, String newStatus, long newTimeInMillis,
			String newValidUntil) {
		// Example: k;v;t;s with newStatus done, time 0 and null validUntil gives k;v;t;done. The
		// join at the end reads four parts, so the entry needs at least four fields; String.split
		// drops trailing empty strings, so an entry like k;v;; yields only two parts.
		if (entryToUpdate != null) {
			// entry substructure: key;validUntil;timestamp;status
			String[] entryParts = entryToUpdate.split(";");
			if ((entryParts.length >= 2) && ((newValidUntil != null) && !newValidUntil.isEmpty())) {
				entryParts[1] = newValidUntil;
			}
			if ((entryParts.length >= 3) && (newTimeInMillis > 0)) {
				entryParts[2] = "" + newTimeInMillis;
			}
			if ((entryParts.length >= 4) && ((newStatus != null) && !newStatus.isEmpty())) {
				entryParts[3] = newStatus;
			}

			return entryParts[0] + ";" + entryParts[1] + ";" + entryParts[2] + ";" + entryParts[3];
		}
		return entryToUpdate;
	}

	/** SMARTonboarding **/

	protected byte[] encrypt(byte[] dataToEncrypt, Key publicKey, String algorithm) throws InvalidKeySpecException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException {

		// One Cipher.doFinal over the whole input, so the data must fit a single RSA block for the
		// key size; getInstance with a bare algorithm name uses the provider's default mode and
		// padding.
		Cipher rsa = Cipher.getInstance(algorithm);
		rsa.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] encryptedData = rsa.doFinal(dataToEncrypt);

		return encryptedData;
	}

	/**
	 * Counterpart of encrypt: one doFinal with the private key, so the input must be a single
	 * cipher block made with the matching public key and the same transformation.
	 */
	protected byte[] decrypt(byte[] encryptedData, Key privateKey, String algorithm) throws InvalidKeySpecException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, UnsupportedEncodingException {
		Cipher rsa = Cipher.getInstance(algorithm);
		rsa.init(Cipher.DECRYPT_MODE, privateKey);

		byte[] decryptedData = rsa.doFinal(encryptedData);
		return decryptedData;
	}

	/**
	 * Each call creates a new 2048-bit pair; _prepareVideoIdent keeps it only for the duration of
	 * one request.
	 */
	protected KeyPair generateKeyPair(String algorithm) throws NoSuchAlgorithmException {
		KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(algorithm);
		keyGenerator.initialize(2048);
		KeyPair keyPair = keyGenerator.genKeyPair();

		return keyPair;
	}

	/**
	 * create a HMAC hash of a given byte array and key
	 * 
	 * @param contentToHash
	 *            the byte array to be hashed
	 * @param key
	 *            the key which will be used for the hash
	 * @return the resulting byte array
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	protected byte[] createHashHMAC(byte[] contentToHash, byte[] key) throws NoSuchAlgorithmException,
			InvalidKeyException {

		String algorithm = "HmacSHA256";
		// HmacSHA256 keyed with the raw key bytes; doFinal returns 32 bytes regardless of input
		// length.
		SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(signingKey);
		mac.update(contentToHash);
		byte[] hmacHashBytes = mac.doFinal();
		return hmacHashBytes;
	}

	/** SMARTonboarding **/
	
	
	/**
	 * Handle load ClientConfig for SMART onboarding activities.
	 */
	public static final String HANDLE_LOAD_CLIENT_CONFIG_SMART_ONBOARDING = "loadClientConfigSmartOnboarding";

	/**
	 * Implementation for loading the client config for SMART onboarding activities.
	 */
	private InsureeRegistrationLoadClientConfigSmartOnboardingRsp _loadClientConfigSmartOnboarding(
			InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t) throws EhrException {

		// Smart onboarding page config: the shared settings, onboarding-specific terms and privacy
		// URLs, KVNR validation, legal age, whether use-case agreements are shown, and client
		// copies of six validation rules. Failures become CONFIG errors.
		t.info("InsureeRegistrationHandler -> ############ loadClientConfigSmartOnboarding ############"
				+ " rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationClientConfigSmartOnboarding clientConfig = new InsureeRegistrationClientConfigSmartOnboarding();
		
		String languageCode = rq.getLanguageCode();
		t.info("languageCode: " + languageCode);

		try {
			// Populate global client config data
			populateClientConfig(rq, config, clientConfig, t);

			// Load SMART onboarding specific configs for general InsureeRegistration config data
			String urlTermsOfUseSmartOnboarding = config.getUrlTermsOfUseSmartOnboarding();
			t.debug("urlTermsOfUseSmartOnboarding: " + urlTermsOfUseSmartOnboarding);
			clientConfig.setUrlTermsOfUse(urlTermsOfUseSmartOnboarding);

			String urlDataPrivacySmartOnboarding = config.getUrlDataPrivacySmartOnboarding();
			t.debug("urlDataPrivacySmartOnboarding: " + urlDataPrivacySmartOnboarding);
			clientConfig.setUrlDataPrivacy(urlDataPrivacySmartOnboarding);

			boolean isValidateKvnr = config.isValidateKvnr();
			t.debug("isValidateKvnr: " + isValidateKvnr);
			clientConfig.setValidateKvnr(isValidateKvnr);

			String legalAge = config.getLegalAge();
			t.debug("legalAge: " + legalAge);
			clientConfig.setLegalAge(legalAge);
			
			boolean isShowUseCaseAgreements = config.isShowUseCaseAgreements();
			t.debug("isShowUseCaseAgreements: " + isShowUseCaseAgreements);
			clientConfig.setShowUseCaseAgreements(isShowUseCaseAgreements);
			
			if (config.getValidationInfoGender() != null) {
				clientConfig.setValidationInfoGender(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoGender()));
			}
			if (config.getValidationInfoKvnr() != null) {
				clientConfig.setValidationInfoKvnr(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoKvnr()));
			}
			if (config.getValidationInfoBirthdate() != null) {
				clientConfig.setValidationInfoBirthdate(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoBirthdate()));
			}
			if (config.getValidationInfoGivenName() != null) {
				clientConfig.setValidationInfoGivenName(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoGivenName()));
			}
			if (config.getValidationInfoFamilyName() != null) {
				clientConfig.setValidationInfoFamilyName(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoFamilyName()));
			}
			if (config.getValidationInfoMobilePhone() != null) {
				clientConfig.setValidationInfoMobilePhone(
						(StringValidationInfo) CodeSystemConfigGwtConverter
								.recreateCodeObjectAndInitTyped(config.getValidationInfoMobilePhone()));
			}
		} catch (Exception e) {
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.CONFIG, "There was a problem loading the config");
		}

		InsureeRegistrationLoadClientConfigSmartOnboardingRsp rsp = new InsureeRegistrationLoadClientConfigSmartOnboardingRsp(
				clientConfig);
		return rsp;
	}

	// Exec object for normal operations
	private SHandlerExecRspRq<InsureeRegistrationLoadClientConfigSmartOnboardingRsp, InsureeRegistrationLoadClientConfigSmartOnboardingRq> _loadClientConfigSmartOnboardingExec =
			new SHandlerExecRspRq<InsureeRegistrationLoadClientConfigSmartOnboardingRsp, InsureeRegistrationLoadClientConfigSmartOnboardingRq>(
					new SExecPlanSessionNoRqValidation(this, "loadClientConfigSmartOnboarding")) {

		@Override
		protected InsureeRegistrationLoadClientConfigSmartOnboardingRsp exec(
				InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t) throws Exception {
			return _loadClientConfigSmartOnboarding(rq, t);
		}
	};
	
	/**
	 * request ClientConfig for SMART onboarding check activities
	 */
	public InsureeRegistrationLoadClientConfigSmartOnboardingRsp loadClientConfigSmartOnboarding(
			InsureeRegistrationLoadClientConfigSmartOnboardingRq rq, STLSoap t) throws EhrException {
		// Runs the exec object via execBase.
		return _loadClientConfigSmartOnboardingExec.execBase(rq, t);
	}

	/** Handle name for querying the SMART onboarding data. */
	public static final String HANDLE_QUERY_SMART_ONBOARDING_DATA = "querySmartOnboardingData";

	/**
	 * Implementation for querying the SMART onboarding data retrieved from the artifact (or mock config).
	 */
	private InsureeRegistrationQuerySmartOnboardingDataRsp _querySmartOnboardingData(
			InsureeRegistrationQuerySmartOnboardingDataRq rq, STLSoap t) throws EhrException {

		// Loads the consent request behind a smart onboarding artifact and returns the consent use
		// cases it asks for. Person data comes from the resolved artifact or, under the cache's
		// own mock flag, from code items of the cache config, and is only logged here. The
		// requested use-case ids are turned into a list and looked up in the consent management
		// plugin, so the response holds those use cases or null when none were requested.
		// Retrieval errors keep their SMART_ONBOARDING_RETRIEVE_ARTIFACT code; all others become
		// PLUGIN_EXECUTE.
		t.info("InsureeRegistrationHandler -> ############ loadClientConfigSmartOnboarding ############"
				+ " rq :" + rq);
		
		InsureeRegistrationQuerySmartOnboardingDataRsp rsp = new InsureeRegistrationQuerySmartOnboardingDataRsp();
		try {
			InsureeRegistrationEBPCfg config = getCfg();
			SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentRequest =
					config.getSamlArtifactCacheSmartOnboardingConsentRequest();
			if (configSamlArtifactCacheSmartOnboardingConsentRequest == null) {
				throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboarding available!");
			}

			String artifactId = rq.getArtifactId();
			t.info("artifactId: " + artifactId);
			if ((artifactId == null) || artifactId.trim().isEmpty()) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given ArtifactId is NULL or EMPTY!");
			}

			t.startPart(getClass(), "Retrieve SmartOnboarding Artifact");
			boolean samlArtifactCacheSmartOnboardingConsentRequestUseMock = 
					configSamlArtifactCacheSmartOnboardingConsentRequest.isUseMock();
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
			// The mock switch here is the artifact cache's own flag, not the handler-wide useMock.
			if (!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
				Assertion assertion = null;
				try {
					assertion =
							SamlArtifactClientUtil.retrieveSamlArtifactAssertion(
									configSamlArtifactCacheSmartOnboardingConsentRequest, artifactId, t);
				} catch (Exception e) {
					t.addException(STLLevel.ERROR, new STLException(e));
					throw new EhrException(EhrExceptionCode.SMART_ONBOARDING_RETRIEVE_ARTIFACT, "There was a problem retrieving the smart onboarding data");
				} finally {
					t.stopActPart();
				}

				List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();

				patientId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.PATIENT_ID.attributeName);
				birthdate = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.BIRTH_DATE.attributeName);
				givenName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.FIRST_NAME.attributeName);
				familyName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.LAST_NAME.attributeName);
				// Organisation id is read as optional here but as mandatory in
				// _decideSmartOnboarding.
				organisationId = SamlArtifactClientUtil.getAndExtractAttributeStatementValue(
						attributes, ArtifactClaim.ORGANIZATION_ID.attributeName, false);
				mobilePhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.MOBILE_PHONE.attributeName);
				requestedUseCases = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.REQUEST_SCENARIO_LIST.attributeName);
			} else {
				// getCINotNull makes the five person values required mock settings, while getCI
				// below lets organisation and use cases be absent.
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
			
			t.info("patientId: " + patientId);
			// Split into pid and domain only for the log.
			patId = SamlArtifactClientUtil.extractPidFromPatientId(patientId);
			t.info("patId: " + patId);
			domainId = SamlArtifactClientUtil.extractDomainFromPatientId(patientId);
			t.info("domainId: " + domainId);
			t.info("birthdate: " + birthdate);
			t.info("givenName: " + givenName);
			t.info("familyName: " + familyName);
			t.info("organisationId: " + organisationId);
			t.info("mobilePhone: " + t.sensitiveData(mobilePhone));
			t.info("requestedUseCases: " + requestedUseCases);
			
			// Convert filter string to list
			List<String> requestedUseCasesIds = null;
			List<ConsentUseCase> foundConsentUseCases = null;
			
			requestedUseCasesIds = SamlArtifactClientUtil.convertDelimitedStringToList(requestedUseCases);
			
			// Only a non-empty id list triggers the consent lookup; otherwise the response carries
			// null use cases.
			if ((requestedUseCasesIds != null) && !requestedUseCasesIds.isEmpty()) {
				t.startPart(getClass(), "getUseCases");
				try {
					ConsentManagementEBPAccess consentManagementEbp =
							(ConsentManagementEBPAccess) getSession().getPluginAccess("ConsentManagementEBP");
					GetConsentUseCasesRq rqGetConsentUseCases = new GetConsentUseCasesRq();
					rqGetConsentUseCases.setFilter(requestedUseCasesIds);
					GetConsentUseCasesRsp rspGetConsentUseCases = 
							consentManagementEbp.getFilteredConsentUseCases(rqGetConsentUseCases);
					
					foundConsentUseCases = rspGetConsentUseCases.getConsentUseCases();
				} finally {
					t.stopActPart();
				}
			}
			
			rsp.setRequestedUseCases(foundConsentUseCases);
			
			return rsp;
		} catch (Exception e) {
			// Retrieval errors are passed on with their own code so the client can tell an
			// unusable artifact from other problems.
			if (e instanceof EhrException) {
				EhrException ehrException = (EhrException) e;
				if (EhrExceptionCode.SMART_ONBOARDING_RETRIEVE_ARTIFACT.equals(ehrException.getExceptionCode())) {
					throw ehrException;
				}
			}
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
					"There was a problem loading the smart onboarding data");
		}
	}

	// Exec object for normal operations
	private SHandlerExecRspRq<InsureeRegistrationQuerySmartOnboardingDataRsp, InsureeRegistrationQuerySmartOnboardingDataRq> _querySmartOnboardingDataExec =
			new SHandlerExecRspRq<InsureeRegistrationQuerySmartOnboardingDataRsp, InsureeRegistrationQuerySmartOnboardingDataRq>(
					new SExecPlanSessionNoRqValidation(this, "querySmartOnboardingData")) {

		@Override
		protected InsureeRegistrationQuerySmartOnboardingDataRsp exec(InsureeRegistrationQuerySmartOnboardingDataRq rq,
				STLSoap t) throws Exception {
			return _querySmartOnboardingData(rq, t);
		}
	};
	
	/**
	 * request the SMART onboarding data
	 */
	public InsureeRegistrationQuerySmartOnboardingDataRsp querySmartOnboardingData(
			InsureeRegistrationQuerySmartOnboardingDataRq rq, STLSoap t) throws EhrException {
		return _querySmartOnboardingDataExec.execBase(rq, t);
	}

	/** Handle name for deciding SMART onboarding. */
	public static final String HANDLE_DECIDE_SMART_ONBOARDING = "decideSmartOnboarding";


    /**
     * Records the insuree's consent decision for a smart onboarding request. A decline is only
     * logged. On accept it checks all required config, reads the request artifact, writes a
     * confirmation artifact with the accepted and declined use cases, calls the onboarding
     * endpoint with the new artifact id and sends a success SMS. The returned response object is
     * always the empty one created here; only an exception signals failure.
     */
    private InsureeRegistrationDecideSmartOnboardingRsp _decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t)
            throws EhrException {
        InsureeRegistrationDecideSmartOnboardingRsp rsp = new InsureeRegistrationDecideSmartOnboardingRsp();
        try {
            boolean accepted = rq.isAccepted();
            t.info("accepted: " + accepted);
            if (accepted) {
                InsureeRegistrationEBPCfg config = getCfg();

                SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentRequest = config.getSamlArtifactCacheSmartOnboardingConsentRequest();
                if (configSamlArtifactCacheSmartOnboardingConsentRequest == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboarding available!");
                }

                SamlArtifactCache configSamlArtifactCacheSmartOnboardingConsentConfirmation = config.getSamlArtifactCacheSmartOnboardingConsentConfirmation();
                if (configSamlArtifactCacheSmartOnboardingConsentConfirmation == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No SamlArtifactCache config for SmartOnboardingUpdate available!");
                }

                WSE endpointSmartOnboarding = config.getEndpointSmartOnboarding();
                t.info("endpointSmartOnboarding: " + endpointSmartOnboarding);
                // Endpoint and its URL, both caches, the artifact id and the KVNR domain are all
                // checked before any remote call.
                if (endpointSmartOnboarding == null) {
                    throw new EhrException(EhrExceptionCode.CONFIG, "No configured SmartOnboarding-Endpoint!");
                }
                String endpointSmartOnboardingUrl = endpointSmartOnboarding.url();
                t.info("endpointSmartOnboardingUrl: " + endpointSmartOnboardingUrl);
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
                    // With the request cache mocked no assertion is fetched, and the data comes
                    // from the cache's mock code items below.
                    if (!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
                        assertion = SamlArtifactClientUtil.retrieveSamlArtifactAssertion(configSamlArtifactCacheSmartOnboardingConsentRequest, artifactIdToRetrieve, t);
                    }
                } catch (Exception e) {
                    t.addException(STLLevel.ERROR, new STLException(e));
                    throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem retrieving the smart onboarding data");
                } finally {
                    t.stopActPart();
                }
                t.startPart(this.getClass(), "Extract SmartOnboarding Artifact data");
                try {
                    if (!samlArtifactCacheSmartOnboardingConsentRequestUseMock) {
                        List<Attribute> attributes = ((AttributeStatement) assertion.getAttributeStatements().get(0)).getAttributes();
                        patientId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.PATIENT_ID.attributeName);
                        birthdate = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.BIRTH_DATE.attributeName);
                        givenName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.FIRST_NAME.attributeName);
                        familyName = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.LAST_NAME.attributeName);
                        mobilePhone = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.MOBILE_PHONE.attributeName);
                        // Unlike _querySmartOnboardingData, every claim including organisation id
                        // is mandatory here.
                        organisationId = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.ORGANIZATION_ID.attributeName);
                        requestedUseCases = getAndExtractAttributeStatementValue(attributes, ArtifactClaim.REQUEST_SCENARIO_LIST.attributeName);
                    } else {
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
                // Rebuilds the patient id from the artifact value with the configured KVNR domain;
                // the result goes into the confirmation artifact and the SMS request.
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
                    // Writes the confirmation artifact through updateSmartOnboardingInformation
                    // unless the confirmation cache is mocked, in which case its
                    // mockDataArtifactId code item supplies the id.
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
                        // The new artifact id is handed to WSEWrapped as the final URL of the
                        // configured endpoint, so it must be usable as a URL on that endpoint.
                        String endpointUrlFinal = artifactIdUpdated;
                        t.info("Created URL: " + endpointUrlFinal);

                        WSE wseWrapped = new WSEWrapped(endpointSmartOnboarding, endpointUrlFinal);
                        t.info("Final endpoint URL: " + wseWrapped.url());

                        SusiHttpClient httpClient = new SusiHttpClient(wseWrapped, t, "SmartOnboardingHandler", null, true);

                        // A GET without body; only HTTP 200 is accepted, and any other status
                        // aborts before the SMS.
                        HttpURLConnection uc = httpClient.connect(SusiHttpClient.HttpMethod.GET);
                        httpClient.process(null);

                        int responseCode = uc.getResponseCode();
                        t.info("responseCode: " + responseCode);
                        if (responseCode != HttpURLConnection.HTTP_OK) {
                            throw new Exception("HTTP status :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
                        }
                    } else {
                        // The mock trigger only waits three seconds.
                        Thread.sleep(3000);
                    }

                    String smsConfigNameSmartOnboardingSuccess = config.getSmsConfigNameSmartOnboardingSuccess();
                    t.info("smsConfigNameSmartOnboardingSuccess: " + smsConfigNameSmartOnboardingSuccess);
                    // Only null is rejected, and the check runs after the onboarding endpoint was
                    // already called.
                    if (smsConfigNameSmartOnboardingSuccess == null) {
                        throw new EhrException(EhrExceptionCode.CONFIG, "No smart onboarding sms name 'smart onboarding success' config available!");
                    }

                    t.startPart(this.getClass(), "SendSms");
                    try {
                        // The SMS text is the configured network URL, sent to the artifact's
                        // mobile number under the source tag
                        // InsureeRegistrationEBP_SMART_ONBOARDING.
                        String smsText = config.getUrlGesundheitsnetzwerk();
                        t.info("smsText: " + smsText);

                        SmsEBPAccess smsEbp = (SmsEBPAccess) getSession().getPluginAccess("SmsEBP");
                        SmsSendTextRq rqSendSms = new SmsSendTextRq(patientId, mobilePhone, "InsureeRegistrationEBP_SMART_ONBOARDING", smsConfigNameSmartOnboardingSuccess, smsText);
                        smsEbp.sendSmsTextInternal(rqSendSms, t);

                    } catch (Exception e) {
                        // SMS failures are logged only, so the decision still succeeds once the
                        // onboarding endpoint has accepted it.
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
     * Runs the decision through its exec object via execBase.
     */
    public InsureeRegistrationDecideSmartOnboardingRsp decideSmartOnboarding(InsureeRegistrationDecideSmartOnboardingRq rq, STLSoap t)
            throws EhrException {
        return _decideSmartOnboardingExec
                .execBase(rq, t);
    }
    
    
    /**
     * Builds the consent confirmation claims, purpose CONSENTCONFIRMATION plus person data,
     * organisation and the accepted and declined use-case lists, and lets SamlArtifactClientUtil
     * update the given artifact with them, returning the resulting artifact id.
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
        // getUseCasesAsString never returns null, so both list claims are always added, with none
        // for an empty or null list.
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
     * Joins the ids with commas, e.g. [A, B, C] gives A,B,C; a null or empty list gives none. The
     * result is refreshed after each element, so after the loop it holds the full join.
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
