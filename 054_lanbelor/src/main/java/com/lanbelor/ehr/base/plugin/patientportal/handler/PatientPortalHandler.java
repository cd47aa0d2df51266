/*
 * Resolves the logged-in portal user to one patient record and decides whether that user must
 * accept newer agreement versions. The getPatient path parses a patient id and a domain id from
 * the session user's resource id and asks the configured PDQ consumer for exactly one match. If
 * the config requires it, the path then makes the patient local: it fills in demographics from the
 * user-management plugin, feeds or updates the patient through the ADT source plugin, waits, and
 * queries again. The checkAgreement path compares the configured terms-of-use and data-privacy
 * versions with those stored on the user. It returns the agreement page URL when a configured
 * version is newer. Other plugins are reached through session plugin access, and settings are read
 * from PatientPortalEBPCfg via getCfg.
 */
package com.lanbelor.ehr.base.plugin.patientportal.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.patientportal.PatientPortalEBPCfg;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRsp;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRsp;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

public class PatientPortalHandler extends EhrBasePluginHandler<PatientPortalEBPCfg> {
    public static final String HANDLER_NAME = "PatientPortalHandler";
    /**
     * Operation name bound to the getPatient exec object below; the checkAgreement operation has
     * its own constant further down.
     */
    public static final String HANDLE_GET_PATIENT = "getPatient";
	
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	//getPatient
    private SHandlerExecRspRq<GetPatientRsp, GetPatientRq> _getPatientExec = new SHandlerExecRspRq<GetPatientRsp, GetPatientRq>(this, HANDLE_GET_PATIENT) {
        @Override
        protected GetPatientRsp exec(GetPatientRq rq, STLSoap t) throws Exception {
            return _getPatient(rq, t);
        }
    };

    /**
     * Returns the one exec instance created with this handler; its exec override forwards the
     * request and transaction log straight to _getPatient, so the request object itself is never
     * read on that path.
     */
    public SHandlerExecRspRq<GetPatientRsp, GetPatientRq> getGetPatientExec() {
        return _getPatientExec;
    }

    /**
     * The patient is found from the session user, not from rq. Any exception inside the try,
     * including the EhrExceptions thrown there on purpose, reaches the caller as a LOGIN
     * EhrException with a generic message. The specific cause is kept only in the transaction log.
     */
    private GetPatientRsp _getPatient(GetPatientRq rq, STLSoap t) throws EhrException {
    	t.info("_getPatient");

		EhrPatientClientDto foundPatient = null;

    	try {
    		// The user's resource id is the only source of the patient identity; a null or empty
    		// value ends the login attempt.
    		String resourceId = this.getSession().getUsr().getResourceid();
    		t.info("resourceId/patientId: " + resourceId);
    		if (resourceId == null || resourceId.isEmpty()) {
				throw new EhrException(EhrExceptionCode.LOGIN, "No PatientId from user available!");
			}

			// get PatientId and DomainId from ResourceId (format: <PatientId>^^^&<DomainId>&...)
			final String delimiterFirst = "^^^&";
			final String delimiterSecond = "&";

			// Example: "123^^^&1.2.3&ISO" gives indexOf 3 and lastIndexOf 12, so patientId is
			// substring(0,3) = "123" and domainId is substring(7,12) = "1.2.3". The domain ends at
			// the last "&", so any further &-separated fields stay inside domainId.
			int indexFirstPatientIdPart = resourceId.indexOf(delimiterFirst);
			int indexFirstDomainIdPart = resourceId.lastIndexOf(delimiterSecond);

			if (indexFirstPatientIdPart == -1 || indexFirstDomainIdPart == -1) {
				throw new EhrException(EhrExceptionCode.LOGIN, "Malformed PatientId!");
			}

			// Without an "&" after the domain, lastIndexOf finds the "&" inside "^^^&" itself, the
			// end index falls before the start, and substring throws; the catch block turns that
			// into the login error.
			String patientId = resourceId.substring(0, indexFirstPatientIdPart);
			String domainId = resourceId.substring(indexFirstPatientIdPart + delimiterFirst.length(), indexFirstDomainIdPart);

			t.info ("PatientId: " + patientId);
			t.info ("DomainId: " + domainId);

			// Catches inputs that pass the index check but leave a part empty, such as
			// "^^^&1.2.3&x" (empty patient id) or "123^^^&&x" (empty domain).
			if (patientId == null || patientId.isEmpty() || domainId == null || domainId.isEmpty()) {
				throw new EhrException(EhrExceptionCode.LOGIN, "Malformed PatientId!");
			}

			// get PdqConsumer from config
			PatientPortalEBPCfg config = getCfg();
			String pdqConsumerFromConfig = config.getPdqConsumer();
			t.info("Configured PdqConsumer: " + pdqConsumerFromConfig);

			// -------------------------------------------------------------------------------
			// query the patient via the configured PDQ consumer
			EhrPIDClientDto pid = new EhrPIDClientDto();
			// The search patient carries only one PID with its assigning authority; it is also
			// passed to ensurePatientIsLocal so the requery uses the same criteria.
			pid.setPatientID(patientId);
			EhrDomainClientDto domain = new EhrDomainClientDto();
			domain.setAuthUniversalID(domainId);
			pid.setDomain(domain);
				
			EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
			patientToSearch.addPid(pid);

			PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess) this.getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);

			EhrPatientRq rqQueryPatient = new EhrPatientRq();
			rqQueryPatient.setPdqConsumer(pdqConsumerFromConfig);
			rqQueryPatient.setRequestData(patientToSearch);
		
			EhrPatientRsp rspQueryPatient = pdqConsumerEbp.queryPatients(rqQueryPatient, null, t);

			// Exactly one result is required; zero hits or several candidates both leave
			// foundPatient null and raise the PLUGIN_EXECUTE error below.
			if (rspQueryPatient != null && rspQueryPatient.getResponseData() != null && rspQueryPatient.getResponseData().size() == 1) {
				foundPatient = rspQueryPatient.getResponseData().get(0);
			}

			if (foundPatient == null) {
				throw new EhrException (EhrExceptionCode.PLUGIN_EXECUTE, "No patient or unique patient was found!");
			}

			// -------------------------------------------------
			// check if patient is "local" from IDP's perspective
			boolean makePatientLocal = config.isEnsureLocalPatient();

			t.info ("isEnsureLocalPatient: " + makePatientLocal);

			// When the flag is off, the PDQ result is returned unchanged even if it is not local
			// or lacks a C-PID.
			if (makePatientLocal) {
				foundPatient = this.ensurePatientIsLocal(foundPatient, config, patientToSearch, t);
			}	
		} catch (Exception e) {
			// Logs the cause both to stderr and to the transaction log before hiding it behind the
			// LOGIN code.
			e.printStackTrace();
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.LOGIN, "There was a problem with the login");
		}

		// foundPatient is non-null here, because every path that leaves it null throws first.
		GetPatientRsp rsp = new GetPatientRsp(foundPatient);
		return rsp;
    }

    /**
     * Get the patient as is if it is local and has a C-PID, otherwise make it local.
     * 
     * If the patient is not local or has no C-PID, its data is completed from the logged-in user.
     * A patient that is not local is fed as local patient, a local patient without C-PID is updated.
     * Afterwards the patient is queried again.
     * 
     * @param patient Patient with PIDs from the PID-Manager
     * @param config if null <code>this.getCfg()</code> is used 
     * @param patientToSearch the patient that was used to search for "patient" -> is searched again after the feed/update
     * @throws EhrException
     */
    private EhrPatientClientDto ensurePatientIsLocal(EhrPatientClientDto patient, PatientPortalEBPCfg config, EhrPatientClientDto patientToSearch, STLSoap t) throws EhrException, CodeSystemException {
    	t.info("ensurePatientIsLocal");
    	
    	if (config == null) {
    		config = getCfg();
    	}
    	
    	// Both flags are read once from the incoming patient and steer every later branch. A local
    	// patient with a C-PID skips all plugin calls and comes back as the same object.
    	boolean isPatientLocal = patient.isPatLocal();
    	boolean hasPatientCpid = this.hasCPID(patient, null);
    	
    	t.info("isPatientLocal: " + isPatientLocal);
    	t.info("hasPatientCpid: " + hasPatientCpid);
    	
    	EhrPatientClientDto patientToReturn = patient;
    	
    	// The user-management lookup runs for both the feed and the update case. Its values are
    	// written into the passed-in patient object, which is then sent to the ADT source.
    	if (!isPatientLocal || !hasPatientCpid) {
    		// patient is not local or missing the CPID
    		
    		t.info("Get user from LDAP");
    		
			KeycloakUserResponse foundUser = _getUser(t);
			t.addContent(STLLevel.INFO, new STLContentObjToString(foundUser, "Found user"));

			String foundFamilyName = foundUser.getSurname();
			t.info("foundFamilyName: " + foundFamilyName);
			String foundGivenName = foundUser.getName();
			t.info("foundGivenName: " + foundGivenName);
			String foundPhone = foundUser.getPhone();
			t.info("foundPhone: " + foundPhone);
			String foundGender = foundUser.getGender();
			t.info("foundGender: " + foundGender);
			String foundMail = foundUser.getMail();
			t.info("foundMail: " + foundMail);
			
			// A field is overwritten only when the user value is non-blank, so existing PDQ data
			// survives missing or whitespace-only user attributes.
			if (foundFamilyName != null && !foundFamilyName.trim().isEmpty()) {
				patient.setFamilyName(foundFamilyName);
			}
			if (foundGivenName != null && !foundGivenName.trim().isEmpty()) {
				patient.setGivenName(foundGivenName);
			}
			if (foundPhone != null && !foundPhone.trim().isEmpty()) {
				patient.setHomePhone(foundPhone);
			}
			if (foundGender != null && !foundGender.trim().isEmpty()) {
				patient.setSex(foundGender);
			}
			if (foundMail != null && !foundMail.trim().isEmpty()) {
				patient.setEmailHome(foundMail);
			}
			
			t.addContent(STLLevel.INFO, new STLContentClientDto(patient, "Patient to feed/update"));
    	}
    		
    	if (!isPatientLocal) {
    		// patient is not local -> make it local (feed it)
    		
    		t.info("Patient is not local -> make local");
    		t.startPart(this.getClass(), "Feed patient local");
    		
       		try {
				AdtSourceEBPAccess adtSourceEBP = (AdtSourceEBPAccess) this.getSession().getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
				
				// New local PIDs are appended to the patient's existing PID list, so the fed
				// patient keeps the identifiers it was found by alongside the new local one.
				EhrPatIdRsp patIdRsp = adtSourceEBP.createLocalPID(null, t);
				patient.getPid().addAll(patIdRsp.getResponseData());
				
				EhrPatientRq patientRequest = new EhrPatientRq(patient);
				EhrPatientRsp patientResponse = adtSourceEBP.insertPatient(patientRequest, null, t);
    			
    			// With exactly one created patient the return value is switched to it; otherwise
    			// it stays the enriched input. The requery below replaces it in either case.
    			if (patientResponse.getResponseData() != null && patientResponse.getResponseData().size() == 1) {
    				patientToReturn = patientResponse.getResponseData().get(0);

    				t.addContent(STLLevel.INFO, new STLContentClientDto(patientToReturn, "Created local patient"));
    			}
    		} finally {
    			// Closing the part in finally keeps the transaction log's start/stop pairs
    			// balanced even when a plugin call throws.
    			t.stopActPart();
    		}
    	} else if (!hasPatientCpid) {
    		// patient has no CPID
    		
    		t.startPart(this.getClass(), "Update patient");

    		try {
    			AdtSourceEBPAccess adtSourceEBP = (AdtSourceEBPAccess) this.getSession().getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
    			EhrPatientRq rqUpdatePatient = new EhrPatientRq();
    			rqUpdatePatient.setRequestData(patient);
    			
    			// Only reached for a local patient without a C-PID. The updated patient is checked
    			// and logged, but the return value still comes from the requery.
    			EhrPatientRsp rspMakeLocal = adtSourceEBP.updatePatient(rqUpdatePatient, null, t);
    			ArrayList<EhrPatientClientDto> affectedPatients = rspMakeLocal.getResponseData(); 
    			
    			EhrPatientClientDto updatedPatient = null;
    			
    			t.info("Affected patient size: " + (affectedPatients != null ? affectedPatients.size() : 0));
    			
    			if (affectedPatients != null && affectedPatients.size() == 1) {
    				updatedPatient = affectedPatients.get(0);
    			} else {
    				t.warn("Expected to only have exactly one affected patient!");
    			}

    			// Zero or several affected patients first log a warning and then fail here, which
    			// _getPatient reports as a login error.
    			if (updatedPatient == null) {
    				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem making the patient local!");
    			}
    			
    			t.addContent(STLLevel.INFO, new STLContentClientDto(updatedPatient, "Updated patient"));
    		} finally {
    			t.stopActPart();
    		}
    	}
    	
    	// Same condition as the enrichment block, so every feed or update is followed by a fresh
    	// PDQ lookup and its result becomes the return value.
    	if (!isPatientLocal || !hasPatientCpid) {
    		// the patient has been fed or updated -> requery it

    		t.startPart(this.getClass(), "Requery patient");

    		List<EhrPatientClientDto> foundPatients = new ArrayList<EhrPatientClientDto>(1);
    		
    		try {
    			// wait the configured time before requerying
    			int waitMillisBeforeRequeryAfterFeed = config.getWaitMillisBeforeRequeryAfterFeed();

    			t.info("waitMillisBeforeRequeryAfterFeed: " + waitMillisBeforeRequeryAfterFeed);

    			// A value of zero or below skips the pause. A positive value blocks the calling
    			// thread for that many milliseconds so the feed or update can become visible to
    			// PDQ before the requery.
    			if (waitMillisBeforeRequeryAfterFeed > 0) {
        			t.info("Waiting...");
        			
        			try {
    					// An interrupt cuts the pause short but is only logged; the requery still
    					// runs.
    					Thread.sleep(waitMillisBeforeRequeryAfterFeed);
    				} catch (InterruptedException e) {
    					t.addException(STLLevel.ERROR, new STLException(e));
    					e.printStackTrace();
    				}

        			t.info("Waiting done!");
        		}

    			PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess) this.getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);

    			EhrPatientRq rqSearchPatient = new EhrPatientRq();
    			rqSearchPatient.setPdqConsumer(config.getPdqConsumer());
    			rqSearchPatient.setRequestData(patientToSearch);

    			// Reuses the original search criteria (patient id plus domain) and the same
    			// configured PDQ consumer as the first query.
    			EhrPatientRsp rspSearchPatient = pdqConsumerEbp.queryPatients(rqSearchPatient, null, t);
    			if (rspSearchPatient == null) {
    				throw new EhrException (EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the PDQ!");
    			}

    			foundPatients = rspSearchPatient.getResponseData();

    			// As in the first lookup, only a single unique hit is accepted after the feed or
    			// update.
    			if (foundPatients == null || foundPatients.size() != 1) {
    				throw new EhrException (EhrExceptionCode.PLUGIN_EXECUTE, "The patient has not been found!");
    			}

    			patientToReturn = foundPatients.get(0);

    			t.addContent(STLLevel.INFO, new STLContentClientDto(patientToReturn, "Requeried patient"));
    		} finally {
    			t.stopActPart();
    		}
    	}

    	// This is either the unchanged input, the requeried patient, or an exception has been
    	// thrown.
    	return patientToReturn;
    }

	private KeycloakUserResponse _getUser(STLSoap t) throws EhrException {

		t.startPart(this.getClass(), "getUser");
		try {
			// The user plugin is looked up by this literal name, unlike the PDQ and ADT plugins,
			// which use creator constants.
			KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) this.getSession().getPluginAccess("KeycloakManagementEBP");
			KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getLoggedInUser(t);

			return rspKeycloakUser;
		} finally {
			t.stopActPart();
		}
	}

	/**
     * Check if the patient has at least one C-PID (XDS PID)
     * 
     * @param patient
     * @param domainIdRegex not evaluated
     * @return true if at least one XDS PID exists, false otherwise or on error
     */
    protected boolean hasCPID(EhrPatientClientDto patient, String domainIdRegex) {
    	// Any exception from reading the XDS PIDs counts as "no C-PID", which sends the patient
    	// down the update path.
    	try {
        	List<EhrPIDClientDto> foundXdsPids = patient.getXDSPIDs();

        	if (foundXdsPids == null || foundXdsPids.isEmpty()) {
        		return false;
        	}

        	return true;
    	} catch (Exception e) {
    		return false;
    	}
    }

	// checkAgreement
	public static final String HANDLE_CHECK_AGREEMENT = "checkAgreement";

	private SHandlerExecRspRq<CheckAgreementRsp, CheckAgreementRq> _getCheckAgreementExec = new SHandlerExecRspRq<CheckAgreementRsp, CheckAgreementRq>(this, HANDLE_CHECK_AGREEMENT) {
		@Override
		protected CheckAgreementRsp exec(CheckAgreementRq rq, STLSoap t) throws Exception {
			return _checkAgreement(rq, t);
		}
	};

	/**
	 * Returns the exec object bound to HANDLE_CHECK_AGREEMENT; like getPatient it delegates
	 * directly, here to _checkAgreement.
	 */
	public SHandlerExecRspRq<CheckAgreementRsp, CheckAgreementRq> getCheckAgreementExec() {
		return _getCheckAgreementExec;
	}

	/**
	 * An empty response (no URL) means the user has accepted everything configured; a set URL
	 * means the agreement page must be shown. Unlike _getPatient, exceptions here are not wrapped.
	 */
	private CheckAgreementRsp _checkAgreement(CheckAgreementRq rq, STLSoap t) throws EhrException {

		t.info("PatientPortalHandler -> ############ checkAgreement ############ " + "rq :" + rq);

		CheckAgreementRsp rsp = new CheckAgreementRsp();

		// get the versions of the 'terms of use' and 'data privacy' to be displayed as configured from the config
		PatientPortalEBPCfg config = getCfg();

		boolean versionTermsOfUseFromConfigAvailable = false;
		boolean versionDataPrivacyFromConfigAvailable = false;

		// for each version configured - set a flag
		String versionTermsOfUseFromConfig = config.getVersionTermsOfUse();
		// A null or empty configured version disables that check. Comparing null with any user
		// version gives -1 or 0, never 1, so it cannot trigger the URL.
		if (versionTermsOfUseFromConfig != null && ! versionTermsOfUseFromConfig.isEmpty()) {
			t.info("The 'terms of use' version from config: " + versionTermsOfUseFromConfig);
			versionTermsOfUseFromConfigAvailable = true;
		}
		String versionDataPrivacyFromConfig = config.getVersionDataPrivacy();
		if (versionDataPrivacyFromConfig != null && ! versionDataPrivacyFromConfig.isEmpty()) {
			t.info("The 'data privacy' version from config: " + versionDataPrivacyFromConfig);
			versionDataPrivacyFromConfigAvailable = true;
		}

		// no versions are configured to display -> throw an exception because it is a config error
		if (!versionTermsOfUseFromConfigAvailable && !versionDataPrivacyFromConfigAvailable) {
			// With neither version configured there is nothing to compare, so this is treated as a
			// configuration error rather than an empty response.
			t.info("No versions for 'terms of use' and 'data privacy' configured!");
			throw new EhrException (EhrExceptionCode.PLUGIN_CFG, "No versions for 'terms of use' and 'data privacy' configured!");
		}

		// call the method from Keycloak-Management-Plugin - "getLoggedInUser" for the accepted -versions and dates

		KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) this.getSession().getPluginAccess("KeycloakManagementEBP");
		// The accepted versions come from the logged-in user's stored attributes. The accept dates
		// are only logged and take no part in the decision.
		KeycloakUserResponse kcUserResponse = keycloakManagementEbp.getLoggedInUser(t);

		String versionTermsOfUseFromUser = kcUserResponse.getNBVersion();
		String dateAcceptTermsOfUseFromUser = kcUserResponse.getNBAccept();

		t.info("The 'terms of use' version from the user: " + versionTermsOfUseFromUser);
		t.info("The accept date of 'terms of use' from the user: " + dateAcceptTermsOfUseFromUser);

		String versionDataPrivacyFromUser = kcUserResponse.getDSVersion();
		String dateAcceptDataPrivacyFromUser = kcUserResponse.getDSAccept();

		t.info("The 'data privacy' version from the user: " + versionDataPrivacyFromUser);
		t.info("The accept date of 'data privacy' from the user: " + dateAcceptDataPrivacyFromUser);

		// do the comparison of config-version and versions from the user

		// if the configured version is higher - then return the configured agreement URL, else keep the url empty


		// compare the versions of the 'terms of use'
		int compareResultTermsOfUse = compareVersions(versionTermsOfUseFromConfig, versionTermsOfUseFromUser);

		t.info("Version comparison of 'terms of use' from config (" + versionTermsOfUseFromConfig + ") and from user (" + versionTermsOfUseFromUser + ")");

		// Example: config "2.1" against user "2.0.5" compares 2 = 2, then 1 > 0, giving 1. A user
		// with no stored version also gives 1. Either case returns the URL at once without
		// checking data privacy.
		if (compareResultTermsOfUse == 1) {
			t.info("Version of the 'terms of use' from the config is higher");
			rsp.setUrlAgreement(config.getUrlAgreementPage());
			return rsp;
		} else if (compareResultTermsOfUse == 0) {
			t.info("Versions of 'terms of use' are equal");
		} else if (compareResultTermsOfUse == -1) {
			t.info("Version of the 'terms of use' from the user is higher");
		}

		// compare the versions of the 'data privacy'
		int compareResultDataPrivacy = compareVersions(versionDataPrivacyFromConfig, versionDataPrivacyFromUser);

		t.info("Version comparison of 'data privacy' from config (" + versionDataPrivacyFromConfig + ") and from user (" + versionDataPrivacyFromUser + ")");

		// Reached only when the terms-of-use version did not require a new acceptance; the same
		// rule applies to data privacy.
		if (compareResultDataPrivacy == 1) {
			t.info("Version of the configured 'data privacy' is higher");
			rsp.setUrlAgreement(config.getUrlAgreementPage());
			return rsp;
		} else if (compareResultDataPrivacy == 0) {
			t.info("Versions of 'data privacy' are equal");
		} else if (compareResultDataPrivacy == -1) {
			t.info("Version of the 'data privacy' from the user is higher");
		}

		// Neither configured version is newer than the user's, so the URL stays unset.
		return rsp;
	}

	/**
	 * Returns only -1, 0 or 1, comparing dot-separated numeric versions part by part. A null or
	 * empty side counts as lower than any non-empty version, and two empty sides are equal.
	 */
	public int compareVersions(String versionA, String versionB) {
		if ((versionA == null || versionA.isEmpty()) && (versionB == null || versionB.isEmpty())) {
			return 0;
		} else if (versionA == null || versionA.isEmpty()) {
			return -1;
		} else if (versionB == null || versionB.isEmpty()) {
			return 1;
		}

		// split takes a regex, so the dot must be escaped; an unescaped "." would match every
		// character and yield no parts.
		String[] versionAParts = versionA.split("\\.");
		String[] versionBParts = versionB.split("\\.");

		// Missing trailing parts count as 0, so "1.0" and "1" compare equal, while "1.0.1" is
		// higher than "1".
		int length = Math.max(versionAParts.length, versionBParts.length);
		for (int i = 0; i < length; i++) {
			// A non-numeric part such as "1.a" throws NumberFormatException, which propagates out
			// of _checkAgreement.
			int versionAPart = i < versionAParts.length ? Integer.parseInt(versionAParts[i]) : 0;
			int versionBPart = i < versionBParts.length ? Integer.parseInt(versionBParts[i]) : 0;
			if (versionAPart < versionBPart)
				return -1;
			if (versionAPart > versionBPart)
				return 1;
		}
		return 0;
	}
}
