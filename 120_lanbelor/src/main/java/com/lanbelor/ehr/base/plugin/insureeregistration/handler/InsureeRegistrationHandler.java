package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckMobilephoneRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRsp;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ldap.user.exception.WrongUserException;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Plugin handler for the pre-registration checks of an insuree: username, KVNR with birthdate,
 * insuree lookup via PDQ, e-mail and mobile phone. Each check is exposed as an SHandlerExecRspRq
 * built from its HANDLE_* name. Each one either calls a plugin or, when the mock flag is set,
 * returns a configured boolean.
 */
public class InsureeRegistrationHandler extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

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
	 * Returns true only if no user with the validated username exists. The input is validated
	 * before any lookup, so an invalid username fails instead of reporting false.
	 */
	private InsureeRegistrationCheckUsernameRsp _checkUsername(InsureeRegistrationCheckUsernameRq rq, STLSoap t) throws EhrException{
		t.info("InsureeRegistrationHandler -> ############ checkUsername ############ rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationCheckUsernameRsp rsp = null;
		try {

			String username = applyDataValidator(rq.getUsername(), config.getValidationInfoUsername(), t);

			t.info("username"+username);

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
					// A hit leaves the result at false. A null response or a blank uid without an
					// exception also stays false, so only the not-found exception can yield true.
					if( (rspKeycloakUser != null) && (rspKeycloakUser.getUid() != null) && (!rspKeycloakUser.getUid().trim().isEmpty()) ){
						usernameAvailable = false;
					} 
				} catch (EhrException e) {
					// A lookup that finds nobody surfaces as an EhrException whose original type
					// is WrongUserException. Only this case marks the value as available; any
					// other EhrException is rethrown and ends up as PLUGIN_EXECUTE.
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
				// The mock waits 1000 ms and then returns the configured value, whatever the
				// input.
				boolean mockValueToReturn = config.isCheckUsernameReturn();
				t.debug("Configured mock value to return: " + mockValueToReturn);
				usernameAvailable = mockValueToReturn;
				//###########Mock Part End
			}
			
			rsp = new InsureeRegistrationCheckUsernameRsp(usernameAvailable);

		}
		catch (Exception e) {			
			// Every failure is collapsed here, including validation errors, configuration errors
			// and interrupts of the mock sleep. The cause only goes to the transaction log, and
			// the caller gets PLUGIN_EXECUTE with a generic message.
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");			
		}

		return rsp;
	}
	
	/**
	 * The handle name given to the execution plan must match HANDLE_CHECK_USERNAME. Requests reach
	 * this plan without request validation, which is why each method validates its fields itself.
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
	 * Returns true only if no user is registered for this KVNR and birthdate pair. It uses the
	 * same not-found rule as checkUsername.
	 */
	private InsureeRegistrationCheckKvnrDobRsp _checkKvnrDob(InsureeRegistrationCheckKvnrDobRq rq, STLSoap t) throws EhrException{
		t.info("InsureeRegistrationHandler -> ############ checkKvnrDob ############ rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationCheckKvnrDobRsp rsp = null;
		try {
			
			String kvnr = applyDataValidator(rq.getKvnr(), config.getValidationInfoKvnr(), t);
			t.info("kvnr: " + kvnr);
			
			// The KVNR is checked before the birthdate is validated. A bad KVNR therefore fails
			// first, and validateKvnr decides from the config flag whether any check happens.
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
	 * Returns true when a PDQ query by KVNR and birthdate finds exactly one patient. Unlike the
	 * other checks, true here means the person is known rather than free.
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
			// This uses a separate mock flag from useMock, so the PDQ lookup can be mocked or live
			// independently of the Keycloak checks.
			boolean useMockCheckInsuree = config.isUseMockCheckInsuree();
			t.info("useMockCheckInsuree: "+useMockCheckInsuree);
			if (!useMockCheckInsuree) {			
		
				t.startPart(this.getClass(), "getUserForKvnrBirthdate");
				
				Domain domainKvnr = config.getDomainKvnr();
				t.info("Domain from config: " + domainKvnr);
				// This PLUGIN_CFG exception is rewrapped by the catch below. Callers see
				// PLUGIN_EXECUTE, and the missing setting is visible only in the log.
				if(domainKvnr == null) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No KVNR-Domain configured!");
				}
				
				String userOrganisationOidForPdq = config.getUserOrganisationOidForPdq();
				t.info("UserOrganisationOidForPdq from config: " + userOrganisationOidForPdq);
				if(userOrganisationOidForPdq == null) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No UserOrgiansationOid for PDQ configured!");
				}
				
				// Unlike the domain and the organisation OID, this name is not null-checked and is
				// passed to the request as it is.
				String pdqConsumerFromConfig = config.getPdqConsumerName();
				t.info("PdqConsumerName from config: " + pdqConsumerFromConfig);
				
					try {
						
						// build patient to search for pdq query
						EhrPIDClientDto pid = new EhrPIDClientDto();
						pid.setPatientID(kvnr);
						EhrDomainClientDto domain = new EhrDomainClientDto();
						// The KVNR is sent as patient ID under the configured KVNR domain, so the
						// query matches only IDs from that assigning authority.
						domain.setAuthUniversalID(domainKvnr.domain());
						pid.setDomain(domain);
						
						EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
						patientToSearch.setBirthdate(birthdate);
						patientToSearch.addPid(pid);
						
						// get plugin access
						PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
						
						EhrPatientRq rqQueryPatient = new EhrPatientRq();
						rqQueryPatient.setPdqConsumer(pdqConsumerFromConfig);
						rqQueryPatient.setRequestData(patientToSearch);
						
						// create user for pdq query
						PdqUser pdqUser = new PdqUser(userOrganisationOidForPdq);
						
						//call query
						EhrPatientRsp rspQueryPatient = pdqConsumerEbp.queryPatientsInternal(rqQueryPatient, pdqUser);
						// is unique patient found?
						if( (rspQueryPatient != null) && (rspQueryPatient.getResponseData() != null) && (rspQueryPatient.getResponseData().size() == 1) ) {
							// Only a single match counts. Zero hits or several hits both give
							// false, so an ambiguous KVNR and birthdate never confirm an insuree.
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
				// The mock waits 2000 ms and returns the configured value for every request.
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
	 * Returns true only if no user with this e-mail address exists. It follows the same
	 * WrongUserException rule as the other Keycloak checks.
	 */
	private InsureeRegistrationCheckRsp _checkEmail(InsureeRegistrationCheckEmailRq rq, STLSoap t) throws EhrException{
		t.info("InsureeRegistrationHandler -> ############ checkEmail ############ rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationCheckRsp rsp = null;
		try {
					
			// This overload takes an extra true flag that the username and KVNR checks do not
			// pass. Keep it in step with the mobile phone check.
			String email = applyDataValidator(rq.getEmail(), config.getValidationInfoEmail(), true, t);
			// The e-mail is logged only through t.sensitiveData, unlike username and KVNR, which
			// are logged in plain form.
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
						// A hit is judged by the returned mail field, not the uid as in
						// checkUsername.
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
	 * Returns true only if no user with this mobile number exists. Validation, logging and the
	 * not-found rule mirror checkEmail.
	 */
	private InsureeRegistrationCheckRsp _checkMobilephone(InsureeRegistrationCheckMobilephoneRq rq, STLSoap t) throws EhrException{
		t.info("InsureeRegistrationHandler -> ############ checkMobilephone ############ rq :" + rq);
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationCheckRsp rsp = null;
		try {

			String mobilephone = applyDataValidator(rq.getMobilephone(), config.getValidationInfoMobilePhone(), true, t);
			// The number is logged only through t.sensitiveData.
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
						// A hit is judged by the returned phone field.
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
}
