package com.lanbelor.ehr.base.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;

/**
 * The patient identifier domains a plugin works with (element "EhrDomains" in a plugin's configuration
 * or above it). Its children, by key: Domain "localWorkingDomain" (one per login organisation, attribute
 * organisationOID; the one without it is the default), Domain "localXdsDomain", Domain
 * "regionalDomain", Domains "selectedReturnDomains" (the domains whose patients a query returns) and
 * Domains "patientFlagDomains" (the domains a found patient is flagged with), Domains
 * "addAndRemoveableDomains" (the domains whose PIDs a patient feed may add and remove) and Domains
 * "feedKeepDomains" (the domains whose PIDs a patient feed keeps) and Domains "domainsNotUsedForPixQ" (the
 * domains whose ids a PIX query is never started from).
 */
public class EhrDomains extends CI {

	private static final long serialVersionUID = -6519017418868305462L;

	static {
		COBClassModel.instance().addClassDef("EhrDomains", EhrDomains.class, "The patient identifier domains of a plugin");
		Domains.init();
	}

	public static void init() {
	}

	private Domain domain(String key) {
		for (COB child : getChilds())
			if (child instanceof Domain && key.equals(child.getKey()))
				return (Domain) child;
		return null;
	}

	private Domains domains(String key) {
		for (COB child : getChilds())
			if (child instanceof Domains && key.equals(child.getKey()))
				return (Domains) child;
		return null;
	}

	/**
	 * The local working domain of the login organisation, else the one configured without
	 * organisation; null when there is none.
	 */
	public Domain getLocalWorkingDomain(String organisationOID) {
		Domain fallback = null;
		for (COB child : getChilds()) {
			if (child instanceof Domain && "localWorkingDomain".equals(child.getKey())) {
				String org = child.getAttrVal("organisationOID");
				if (org == null || org.trim().length() == 0) {
					if (fallback == null)
						fallback = (Domain) child;
				} else if (org.equals(organisationOID)) {
					return (Domain) child;
				}
			}
		}
		return fallback;
	}

	public Domain getLocalXdsDomain() {
		return domain("localXdsDomain");
	}

	public Domain getRegionalDomain() {
		return domain("regionalDomain");
	}

	/**
	 * Null when not configured.
	 */
	public Domains getSelectedReturnDomains() {
		return domains("selectedReturnDomains");
	}

	/**
	 * Null when not configured.
	 */
	public Domains getPatientFlagDomains() {
		return domains("patientFlagDomains");
	}

	/**
	 * Null when not configured.
	 */
	public Domains getAddAndRemoveableDomains() {
		return domains("addAndRemoveableDomains");
	}

	/**
	 * Null when not configured.
	 */
	public Domains getFeedKeepDomains() {
		return domains("feedKeepDomains");
	}

	/**
	 * The domains whose ids a PIX query is never started from. Null when not configured.
	 */
	public Domains getDomainsNotUsedForPixQ() {
		return domains("domainsNotUsedForPixQ");
	}
}
