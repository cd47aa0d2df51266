/*
 * Sets classification flags on each patient id of a patient, then stores per-patient domain flags
 * on the patient. flagPatient calls flagEhrPidType for every id, then flagPatientDomains, which
 * uses hasDomain to build a label-to-id map from patientFlagCfg. flagEhrPidType compares the id's
 * domain with the local working and local XDS domains and adds flags from the configured domain
 * types. If a home community id was set with setHomeCommunityID, it also adds remote flags for a
 * non-local community. When isXCPD is true, that id must be set before flagging, or an exception
 * is thrown.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.mapper;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.mapper.patient.interfaces.EhrPatValidatorI;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Flags the patient ids of a patient according to the configured domains
 *
 */
public class EhrPatValidator implements EhrPatValidatorI {
	private Domain _locWorkDom = null;
	private Domain _locXdsDom = null;
	private String _homeCommunityID = null;
	/**
	 * A value of 2 drops the namespace check when flagging local XDS ids; any other value requires
	 * the namespace to match the local working domain. Both constructors overwrite the -1 default.
	 */
	private int subSetPatIdBehavior = -1;
	private boolean allowRemoteSubmit = false;
	private boolean isXCPD; //whether PDU is XCPD or PDQm

	/**
	 * Domains whose patient ids are reported per patient; when null, the patient still gets an
	 * empty flag map.
	 */
	private Domains patientFlagCfg = null;

	/**
	 * 
	 * @param locWorkDom local working patient domain
	 * @param locXdsDom local XDS domain
	 * @param subSetPatIdBehavior value for sub pat id behavior
	 * @param allowRemoteSubmit whether remote submission is allowed
	 * @param isXCPD whether PDU is XCPD or PDQm
	 */
	public EhrPatValidator(Domain locWorkDom, Domain locXdsDom, int subSetPatIdBehavior, boolean allowRemoteSubmit, boolean isXCPD) {
		_locWorkDom = locWorkDom;
		_locXdsDom = locXdsDom;
		this.subSetPatIdBehavior = subSetPatIdBehavior;
		this.allowRemoteSubmit = allowRemoteSubmit;
		this.isXCPD = isXCPD;
	}
	
	/**
	 * Like the first constructor, but also sets patientFlagCfg, which the other constructor leaves
	 * null until setPatientFlagCfg is called.
	 */
	public EhrPatValidator(Domain locWorkDom, Domain locXdsDom, int subSetPatIdBehavior, boolean allowRemoteSubmit, boolean isXCPD, Domains patientFlagCfg) {
		_locWorkDom = locWorkDom;
		_locXdsDom = locXdsDom;
		this.subSetPatIdBehavior = subSetPatIdBehavior;
		this.allowRemoteSubmit = allowRemoteSubmit;
		this.isXCPD = isXCPD;
		this.patientFlagCfg = patientFlagCfg;
	}
	
	public void setPatientFlagCfg(Domains patientFlagCfg) {
		this.patientFlagCfg = patientFlagCfg;
	}

	/**
	 * An exception from flagEhrPidType stops the loop, so later ids stay unflagged and
	 * flagPatientDomains is not run.
	 */
	public void flagPatient(EhrPatientClientDto pat, STLSoap t) throws Exception {
		if (pat == null) 
			return;
		
		ArrayList<EhrPIDClientDto> pids = pat.getPid();
		if (pids == null || pids.size() == 0) {
			return;
		}
		// flag all single patient ids
		for (EhrPIDClientDto pid : pids)
			this.flagEhrPidType(pid, t);

		// add patient flags about patient enrollment src:
		this.flagPatientDomains(pat, t);
		
	}

	@SuppressWarnings("deprecation")
	public void flagEhrPidType(EhrPIDClientDto pid, STLSoap t) throws Exception {
		if (pid == null) 
			return;

		String pidTypeStr = pid.getPatientIDType();
		// Ids of type "PNT" get no flags at all, not even local or type flags.
		if (pidTypeStr != null && pidTypeStr.equals("PNT"))
			return;

		// pid.getDomain() is dereferenced without a check, so every non-PNT id needs a domain.
		String domID = pid.getDomain().getAuthUniversalID();
		String nameSpace = pid.getDomain().getAuthNamespaceID();
		
		if (this._locWorkDom != null) {
			if (this._locWorkDom.domain().equals(domID)) {
				pid.setFlagLocalPI();
			}
			else if ((!(domID != null && domID.length() > 0)) && this._locWorkDom.nameSpace().equals(nameSpace)) {
				pid.setFlagLocalPI();
			}
		}
		boolean nsMatch;
		if (this.subSetPatIdBehavior == 2) {
			t.trace("EhrPatValidator.flagEhrPidType: SUBSETPATID_BEHAVIOR_LOCXDSPID_NO_NSCHECK -> NS ignored for flagging locXDS");
			nsMatch = true;
		}
		else {
			// Namespace is compared ignoring case here, whereas the local working domain check
			// above uses exact equals.
			nsMatch = this._locWorkDom != null && this._locWorkDom.nameSpace().equalsIgnoreCase(nameSpace);
		}
		
		// Domain ids are compared ignoring case for local XDS, so "ABC" and "abc" both match.
		if (this._locXdsDom != null && this._locXdsDom.domain().equalsIgnoreCase(domID)
				&&  nsMatch ) {
			pid.setFlagLocalXDS();
		}
			
		try {
			// Each configured domain type sets its own flag, so a domain typed both PI and XDS
			// gets both flags. An unknown domain is only logged, and flags set above are kept.
			List<Domain.DomainType> pidTypes = EhrBaseCodeSystemTool.getDomain(domID).types();
			t.trace("EhrPatValidator.flagEhrPidType: pidTypes=" + pidTypes + ", for domain :" + domID);
			if (pidTypes != null) {
				if (pidTypes.contains(Domain.DomainType.PI)) {
					pid.setFlagPI();
				}
				if (pidTypes.contains(Domain.DomainType.HC_ID)) {
					pid.setFlagHC();
				}
				if (pidTypes.contains(Domain.DomainType.XDS)) {
					pid.setFlagXDS();
				}
				if (pidTypes.contains(Domain.DomainType.LG_ID)) {
					pid.setFlagREG();
				}
			}
			else {
				t.warn("EhrPatValidator.flagEhrPidType: coud not resove domainType for domain '" + domID + "' in the config --> pidType == UNKNOWN");
			}
		}
		catch (CodeSystemException e) {
			 t.warn("EhrPatValidator.flagEhrPidType: coud not find domain '" + domID + "' in the config --> pidType == UNKNOWN", e);
		}
		
		// Remote flags are checked only when a non-empty home community id was set before this
		// call.
		if (this._homeCommunityID != null && this._homeCommunityID.length() > 0) {
			t.debug("EhrPatValidator.flagEhrPidType: homeCommunityID= " + this._homeCommunityID);
			// Only a community whose localCommunity() is false yields remote flags; for a local
			// community no remote flag is set.
			Community xcpdCommunity = EhrBaseCodeSystemTool.getCommunity(this._homeCommunityID);
			// check if that Community is locally defined	
			if (!xcpdCommunity.localCommunity()) 
			{
				/*
				 * remote Community: flag the PIDs matching its PI and XDS domains
				 */
				String remoteSubmitPIDom = xcpdCommunity.domains().singleDomain(Domain.DomainType.PI, true, true).domain();
				t.debug("EhrPatValidator.flagEhrPidType: remoteSubmitPIDom= " + remoteSubmitPIDom);
				
				String remoteSubmitXdsDom = xcpdCommunity.domains().singleDomain(Domain.DomainType.XDS, true, true).domain();
				t.debug("EhrPatValidator.flagEhrPidType: remoteSubmitXdsDom= " + remoteSubmitXdsDom);
		
				// Exact comparison, so an id with a null domain never gets a remote flag.
				if (domID != null && domID.equals(remoteSubmitPIDom)) {
					pid.setFlagRemotePIPID();
				}
				if (domID != null && domID.equals(remoteSubmitXdsDom)) {
					pid.setFlagRemoteXdsPID();
				}
			}
		}
		else if (this.isXCPD){
			t.error("EhrPatValidator.flagEhrPidType: NO homeCommunityID given and isXCPD=true --> This may not be");
			// throw exception, as XCPD rsp without homeCommunity id as not possible
			throw new Exception("isXCPD= true, but no homeCommunityID found");
		}
		else {
		// PDQm
			t.trace("EhrPatValidator.flagEhrPidType: NO homeCommunityID given and isXCPD=false --> NOT checking RemotePID-Flags");
		}

		t.trace("EhrPatValidator.flagEhrPidType: PIDDump: " + pid.toString());
	}

	private void flagPatientDomains(EhrPatientClientDto pat, STLSoap t) throws Exception {
		// Keys are the domain's displayLabel attribute, or display() when that is absent. Two
		// domains with the same key overwrite each other, and the later one in list() wins.
		HashMap<String, String> patientFlags = new HashMap<>();
		if (this.patientFlagCfg != null) {
			t.debug("EhrPatValidator.flagPatientDomains: got '" + this.patientFlagCfg.list().size() + "' domains to flag");
			for (Domain domain : this.patientFlagCfg.list()) {
				String key = domain.getAttrVal("displayLabel");
				patientFlags.put(((key != null) ? key : domain.display()), this.hasDomain(pat, domain));
			}
		} else { t.debug("EhrPatValidator.flagPatientDomains: got NO domains to flag"); }

		pat.setPatientFlags(patientFlags);
	}

	/**
	 * Returns the patient id of the first id whose universal id equals the domain id. When there
	 * is no match, findFirst().get() throws NoSuchElementException, which becomes "".
	 */
	private String hasDomain(EhrPatientClientDto pat, Domain domain) {
		try {
			EhrPIDClientDto found = pat.getPid()
					.stream()
					.filter(pid -> domain.domain().equals(pid.getDomain().getAuthUniversalID()))
					.findFirst()
					.get();

			return found.getPatientID();
		} catch (NoSuchElementException nse) {
			return "";
		}
	}

	/**
	 * Must be set before flagPatient or flagEhrPidType to enable the remote checks and the XCPD
	 * requirement.
	 */
	public void setHomeCommunityID(String homeCommunityID) {
		this._homeCommunityID = homeCommunityID;
	}

	public int getSubSetPatIdBehavior() {
		return subSetPatIdBehavior;
	}

	public boolean isAllowRemoteSubmit() {
		return allowRemoteSubmit;
	}

}
