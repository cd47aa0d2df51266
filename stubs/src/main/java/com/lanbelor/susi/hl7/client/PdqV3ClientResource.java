/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * A PDQ V3 client (element "PdqV3Client"): the service finds it in its configuration.
 */
public class PdqV3ClientResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PdqV3Client", PdqV3ClientResource.class, "a PDQ V3 client");
	}

	public static void init() {
	}

	/**
	 * How the PDQ supplier is queried.
	 */
	public enum PDQAlgorithm {
		/** a demographics query (QUQI_IN000003UV01 with QARA acknowledgement) */
		QARA
	}

	/**
	 * The patient with the identifier, when the PDQ supplier knows one; null else. The stand-in (no PDQ
	 * supplier runs here) answers from its child elements: each one's attribute "ids" holds the
	 * identifiers of one patient (HL7 CX values separated by "|"). With data source identifiers, only a
	 * patient that also has an identifier in one of their domains is found.
	 *
	 * @param assertion the SAML assertions the query would carry
	 * @param options the query options of the host's client (not used by the stand-in)
	 * @param strict whether the host's client fails on a partial answer (not used by the stand-in)
	 */
	public com.lanbelor.hl7v3.ws.interfaces.Patient queryPdqPatientExists(com.lanbelor.generalpurpose.utils.hl7.PatIdImpl patId,
			java.util.List<com.lanbelor.generalpurpose.utils.hl7.PatID> dataSourceIDs, com.lanbelor.translog.log.msg.STL stl,
			org.w3c.dom.Element[] assertion, PDQAlgorithm algorithm, Object options, boolean strict) {
		for (com.lanbelor.codesystem.model.COB entry : getChilds()) {
			String linked = entry.getAttrVal("ids");
			if (linked == null) continue;
			java.util.List<com.lanbelor.generalpurpose.utils.hl7.PatIdImpl> ids = new java.util.ArrayList<com.lanbelor.generalpurpose.utils.hl7.PatIdImpl>();
			for (String cx : linked.split("\\|")) ids.add(new com.lanbelor.generalpurpose.utils.hl7.PatIdImpl(cx.trim()));
			boolean match = ids.stream().anyMatch(id -> id.getDomain().equals(patId.getDomain()) && id.getID().equals(patId.getID()));
			if (match && dataSourceIDs != null)
				match = ids.stream().anyMatch(id -> dataSourceIDs.stream().anyMatch(ds -> ds.getDomain().equals(id.getDomain())));
			if (!match) continue;
			com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient patient = new com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient();
			for (com.lanbelor.generalpurpose.utils.hl7.PatIdImpl id : ids) {
				com.lanbelor.hl7v3.ws.common.II ii = new com.lanbelor.hl7v3.ws.common.II();
				ii.setRoot(id.getDomain());
				ii.setExtension(id.getID());
				patient.getId().add(ii);
			}
			stl.debug("PDQ query (" + algorithm + ") for " + patId.getXdsCX() + ": patient found");
			return patient;
		}
		stl.debug("PDQ query (" + algorithm + ") for " + patId.getXdsCX() + ": no patient");
		return null;
	}

	/**
	 * The patient's identifier in one of the domains (the first of the patient the PDQ supplier
	 * finds), null when there is none or the patient is unknown; with errorIfNotFound an unknown
	 * patient throws.
	 */
	public com.lanbelor.generalpurpose.utils.hl7.PatID queryPdqPatientExistsPID(com.lanbelor.generalpurpose.utils.hl7.PatID patId,
			java.util.List<com.lanbelor.generalpurpose.utils.hl7.PatID> dataSourceIDs, com.lanbelor.translog.log.msg.STL stl,
			org.w3c.dom.Element[] assertion, PDQAlgorithm algorithm, com.lanbelor.config.interfaces.domain.Domains domains,
			boolean errorIfNotFound) throws com.lanbelor.exception.SException {
		com.lanbelor.hl7v3.ws.interfaces.Patient patient = queryPdqPatientExists(new com.lanbelor.generalpurpose.utils.hl7.PatIdImpl(patId.getXdsCX()),
				dataSourceIDs, stl, assertion, algorithm, null, false);
		if (patient == null) {
			if (errorIfNotFound)
				throw new com.lanbelor.exception.SException(com.lanbelor.exception.info.SExceptionInfoHl7V3Client.PatientNotFoundInPIXUsingPDQ, patId.getXdsCX(), buildCfgHierarchyInfo());
			return null;
		}
		for (com.lanbelor.hl7v3.ws.common.II ii : patient.getId()) {
			if (domains != null && domains.domainExists(ii.getRoot()))
				return new com.lanbelor.generalpurpose.utils.hl7.PatIdImpl(ii.getExtension(), ii.getRoot(), "ISO");
		}
		return null;
	}
}
