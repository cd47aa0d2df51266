/*
 * Carries the patient identifier domains back to the caller of getDomains.
 */
package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient identifier domains of the configuration.
 */
public class DomainsRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so an answer with no domains still has a list for getDomains and toString.
	 */
	private ArrayList<EhrDomain> domains = new ArrayList<EhrDomain>();

	public DomainsRsp() {
	}

	public DomainsRsp(ArrayList<EhrDomain> domains) {
		// Keeps the given list itself, not a copy.
		this.domains = domains;
	}

	public List<EhrDomain> getDomains() {
		return domains;
	}

	@Override
	public String toString() {
		// Logs only the number of domains.
		return toStringBaseRsp(getClass()).append("domains: " + domains.size()).toString();
	}
}
