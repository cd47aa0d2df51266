/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.generalpurpose.utils.hl7.PatID;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of patient identifiers (of a message, of a PIX answer), in their order there.
 */
public class PatIDList extends ArrayList<PatID> {

	private static final long serialVersionUID = 1L;

	/**
	 * The identifiers of the domain (assigning authority OID).
	 */
	public List<PatID> getIDsPerDomain(String domain) {
		List<PatID> list = new ArrayList<PatID>();
		for (PatID id : this) if (domain != null && domain.equals(id.getDomain())) list.add(id);
		return list;
	}

	/**
	 * The identifiers of the domain (assigning authority OID) with that namespace.
	 */
	public List<PatID> getIDForDomainAndNamespace(String domain, String nameSpace) {
		List<PatID> list = new ArrayList<PatID>();
		for (PatID id : getIDsPerDomain(domain)) if (nameSpace != null && nameSpace.equals(id.getNameSpace())) list.add(id);
		return list;
	}
}
