/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.translog.log.msg.STL;

/**
 * A patient identifier of the HL7 v2 request (element "V2PIDResolver", PID-3): its domain list is
 * the Domain elements below it (directly or in a Domains element).
 */
public class V2PIDResolver extends V2ValueResolver {

	private static final long serialVersionUID = 1L;

	/**
	 * The domain of the list the identifier belongs to (its assigning authority OID, else its
	 * namespace), else null.
	 */
	public Domain getDomainFromDomainList(PatID pid, STL stl) {
		for (COB c : getChilds()) {
			if (c instanceof Domain && matches((Domain) c, pid)) return (Domain) c;
			if (c instanceof Domains) for (Domain d : ((Domains) c).list()) if (matches(d, pid)) return d;
		}
		stl.debug("domain of " + pid + " not in the domain list of " + buildCfgHierarchyInfo());
		return null;
	}

	private static boolean matches(Domain d, PatID pid) {
		if (pid.getDomain() != null && pid.getDomain().length() > 0) return pid.getDomain().equals(d.domain());
		return pid.getNameSpace() != null && pid.getNameSpace().equals(d.nameSpace());
	}
}
