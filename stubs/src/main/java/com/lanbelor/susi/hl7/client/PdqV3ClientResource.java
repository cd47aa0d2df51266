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
		QARA,
		/** the same query, the patient's identifiers completed by a PIX query */
		QARA_PIX
	}

	/**
	 * The patient with the identifier, when the PDQ supplier knows one; null else. The PDQ supplier of
	 * the WSE child is asked, unless patients are configured: then the stand-in answers from its child
	 * elements, each one's attribute "ids" holding the identifiers of one patient (HL7 CX values
	 * separated by "|"). With data source identifiers, only a
	 * patient that also has an identifier in one of their domains is found.
	 *
	 * @param assertion the SAML assertions the query carries (to the PDQ supplier, where no patients are configured)
	 * @param options the query options of the host's client (not used by the stand-in)
	 * @param strict whether the host's client fails on a partial answer (not used by the stand-in)
	 */
	public com.lanbelor.hl7v3.ws.interfaces.Patient queryPdqPatientExists(com.lanbelor.generalpurpose.utils.hl7.PatID patId,
			java.util.List<com.lanbelor.generalpurpose.utils.hl7.PatID> dataSourceIDs, com.lanbelor.translog.log.msg.STL stl,
			org.w3c.dom.Element[] assertion, PDQAlgorithm algorithm, Object options, boolean strict) {
		if (getChilds().stream().noneMatch(entry -> entry.getAttrVal("ids") != null) && getWSE() != null) {
			// no patients configured: the PDQ supplier is asked by the identifier
			try {
				com.lanbelor.hl7v3.clients.PdqV3Consumer consumer = createConsumer(stl, assertion);
				com.lanbelor.hl7v3.ws.common.II ii = new com.lanbelor.hl7v3.ws.common.II();
				ii.setRoot(patId.getDomain());
				ii.setExtension(patId.getID());
				consumer.addId(ii);
				com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02 rsp = consumer.findCandidatesQuerySend(consumer.findCandidatesQueryParse());
				boolean found = com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor.countPatient(rsp) > 0;
				stl.debug("PDQ query (" + algorithm + ") at " + getWSE().url() + " for " + patId.getXdsCX() + ": " + (found ? "patient found" : "no patient"));
				return found ? com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor.extractPatient(rsp, 0) : null;
			} catch (Exception e) {
				throw new IllegalStateException("PDQ query at " + getWSE().url() + " failed: " + e.getMessage(), e);
			}
		}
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

	/**
	 * The name of the client (attribute "name"); null or blank for the default client.
	 */
	public String getClientName() {
		return getAttrVal("name");
	}

	/**
	 * The domains a found patient is flagged with (child Domains "patientFlagDomains"), null when not
	 * configured.
	 */
	public com.lanbelor.config.interfaces.domain.Domains getPatientFlagDomains() {
		return patientFlagDomains(this);
	}

	static com.lanbelor.config.interfaces.domain.Domains patientFlagDomains(com.lanbelor.codesystem.model.COB client) {
		for (com.lanbelor.codesystem.model.COB c : client.getChilds())
			if (c instanceof com.lanbelor.config.interfaces.domain.Domains && "patientFlagDomains".equals(c.getKey()))
				return (com.lanbelor.config.interfaces.domain.Domains) c;
		return null;
	}

	/**
	 * The endpoint of the PDQ supplier (the WSE child), else null.
	 */
	public com.lanbelor.config.interfaces.WSE getWSE() {
		return wse(this);
	}

	static com.lanbelor.config.interfaces.WSE wse(com.lanbelor.codesystem.model.COB client) {
		for (com.lanbelor.codesystem.model.COB c : client.getChilds())
			if (c instanceof com.lanbelor.config.interfaces.WSE) return (com.lanbelor.config.interfaces.WSE) c;
		return null;
	}

	/**
	 * Queries the PDQ supplier at the WSE endpoint for the patients matching the patient's data (find
	 * candidates query PRPA_IN201305UV02: its ids, names, gender and birth time as parameters, the return
	 * domains as other ids scoping organisations; for a duplicate management query the period and
	 * duplicate status as attention lines). A call that fails gives a response with its throwable.
	 */
	public com.lanbelor.hl7v3.clients.response.PdqResponse query(com.lanbelor.hl7v3.ws.interfaces.Patient patient,
			com.lanbelor.config.interfaces.domain.Domains returnDoms, com.lanbelor.translog.soap.STLSoap stl, org.w3c.dom.Element[] assertion,
			PDQAlgorithm algorithm, String dblMngStartDate, String dblMngEndDate, com.lanbelor.hl7v3.ws.common.RoleStatusNormal duplicateStatus) {
		try {
			com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02 request = findCandidatesQuery(patient, returnDoms);
			if (dblMngStartDate != null) attentionLine(request, "DBLMNG_START_DATE", dblMngStartDate);
			if (dblMngEndDate != null) attentionLine(request, "DBLMNG_END_DATE", dblMngEndDate);
			if (duplicateStatus != null) attentionLine(request, "DUPLICATE_STATUS", duplicateStatus.value());
			stl.debug("PDQ query (" + algorithm + ") to " + (getWSE() != null ? getWSE().url() : null));
			return new com.lanbelor.hl7v3.clients.response.PdqResponse(send(getWSE(), request, assertion, stl));
		} catch (Exception e) {
			stl.warn("PDQ query failed", e);
			return new com.lanbelor.hl7v3.clients.response.PdqResponse(e);
		}
	}

	/**
	 * Queries the PDQ supplier for the patients of this id (and family name and birth date where given)
	 * as query parameters.
	 */
	public com.lanbelor.hl7v3.clients.response.PdqResponse queryPdq(com.lanbelor.generalpurpose.utils.hl7.PatID patId, String familyName,
			String birthDate, com.lanbelor.translog.log.msg.STL stl, org.w3c.dom.Element[] assertion, PDQAlgorithm algorithm) {
		com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient patient = new com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient();
		if (patId != null) patient.getId().add(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(patId.getDomain(), patId.getID(), null));
		com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person person = new com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person();
		if (familyName != null) {
			try {
				person.getName().add((com.lanbelor.hl7v3.ws.common.PN) com.lanbelor.hl7v3.datatype.creators.NameCreator.createName(familyName, null, null,
						null, null, com.lanbelor.hl7v3.ws.common.PN.class));
			} catch (Exception e) {
				return new com.lanbelor.hl7v3.clients.response.PdqResponse(e);
			}
		}
		if (birthDate != null) {
			com.lanbelor.hl7v3.ws.common.TS birth = new com.lanbelor.hl7v3.ws.common.TS();
			birth.setValue(birthDate);
			person.setBirthTime(birth);
		}
		patient.setPatientPerson(new javax.xml.bind.JAXBElement<com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person>(
				new javax.xml.namespace.QName("urn:hl7-org:v3", "patientPerson"), com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person.class, person));
		com.lanbelor.translog.soap.STLSoap log = stl instanceof com.lanbelor.translog.soap.STLSoap ? (com.lanbelor.translog.soap.STLSoap) stl
				: new com.lanbelor.translog.soap.STLSoapSysOut();
		return query(patient, null, log, assertion, algorithm, null, null, null);
	}

	/**
	 * The find candidates query for the patient's data.
	 */
	static com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02 findCandidatesQuery(com.lanbelor.hl7v3.ws.interfaces.Patient patient,
			com.lanbelor.config.interfaces.domain.Domains returnDoms) {
		com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02 message = new com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02();
		message.setId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(java.util.UUID.randomUUID().toString(), null, null));
		com.lanbelor.hl7v3.ws.common.TS creationTime = new com.lanbelor.hl7v3.ws.common.TS();
		creationTime.setValue(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
		message.setCreationTime(creationTime);
		message.setInteractionId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier("2.16.840.1.113883.1.6", "PRPA_IN201305UV02", null));
		message.setProcessingCode(com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode("P", com.lanbelor.hl7v3.ws.common.CS.class));
		message.setProcessingModeCode(com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode("T", com.lanbelor.hl7v3.ws.common.CS.class));
		message.setAcceptAckCode(com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode("AL", com.lanbelor.hl7v3.ws.common.CS.class));
		com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter query = new com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter();
		query.setQueryId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(java.util.UUID.randomUUID().toString(), null, null));
		query.setStatusCode(com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode("new", com.lanbelor.hl7v3.ws.common.CS.class));
		query.setResponseModalityCode(com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode("R", com.lanbelor.hl7v3.ws.common.CS.class));
		query.setResponsePriorityCode(com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode("I", com.lanbelor.hl7v3.ws.common.CS.class));
		com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.ParameterList parameters = new com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.ParameterList();
		for (com.lanbelor.hl7v3.ws.common.II id : patient.getId()) {
			com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectId parameter = new com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectId();
			parameter.getValue().add(id);
			parameter.setSemanticsText(semanticsText("LivingSubject.id"));
			parameters.getLivingSubjectId().add(parameter);
		}
		for (int i = 0; i < com.lanbelor.hl7v3.extractor.PatientExtractor.countPatientNames(patient); i++) {
			com.lanbelor.hl7v3.ws.common.EN name = com.lanbelor.hl7v3.extractor.PatientExtractor.extractRawPatientName(patient, i);
			if (name == null) continue;
			com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectName parameter = new com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectName();
			parameter.getValue().add(name);
			parameter.setSemanticsText(semanticsText("LivingSubject.name"));
			parameters.getLivingSubjectName().add(parameter);
		}
		String gender = com.lanbelor.hl7v3.extractor.PatientExtractor.extractAdministrativeGenderCode(patient);
		if (gender != null) {
			com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectAdministrativeGender parameter = new com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectAdministrativeGender();
			com.lanbelor.hl7v3.ws.common.CE code = com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode(gender, com.lanbelor.hl7v3.ws.common.CE.class);
			code.setCodeSystem("2.16.840.1.113883.5.1");
			parameter.getValue().add(code);
			parameter.setSemanticsText(semanticsText("LivingSubject.administrativeGender"));
			parameters.getLivingSubjectAdministrativeGender().add(parameter);
		}
		String birth = com.lanbelor.hl7v3.extractor.PatientExtractor.extractHL7BirthTime(patient);
		if (birth != null) {
			com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectBirthTime parameter = new com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.LivingSubjectBirthTime();
			com.lanbelor.hl7v3.ws.common.IVLTS time = new com.lanbelor.hl7v3.ws.common.IVLTS();
			time.setValue(birth);
			parameter.getValue().add(time);
			parameter.setSemanticsText(semanticsText("LivingSubject.birthTime"));
			parameters.getLivingSubjectBirthTime().add(parameter);
		}
		if (returnDoms != null) {
			for (com.lanbelor.config.interfaces.domain.Domain domain : returnDoms.list()) {
				com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.OtherIDsScopingOrganization parameter = new com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter.OtherIDsScopingOrganization();
				parameter.getValue().add(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(domain.domain(), null, domain.nameSpace()));
				parameter.setSemanticsText(semanticsText("OtherIDs.scopingOrganization.id"));
				parameters.getOtherIDsScopingOrganization().add(parameter);
			}
		}
		query.setParameterList(parameters);
		com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02.ControlActProcess controlActProcess = new com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02.ControlActProcess();
		com.lanbelor.hl7v3.ws.common.CD code = com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode("PRPA_TE201305UV02", com.lanbelor.hl7v3.ws.common.CD.class);
		code.setCodeSystem("2.16.840.1.113883.1.6");
		controlActProcess.setCode(code);
		controlActProcess.setQueryByParameter(query);
		message.setControlActProcess(controlActProcess);
		return message;
	}

	private static com.lanbelor.hl7v3.ws.common.ST semanticsText(String text) {
		com.lanbelor.hl7v3.ws.common.ST st = new com.lanbelor.hl7v3.ws.common.ST();
		st.setValue(text);
		return st;
	}

	static void attentionLine(com.lanbelor.hl7v3.ws.common.TransmissionWrapper message, String keyword, String value) {
		com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AttentionLine line = new com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AttentionLine();
		com.lanbelor.hl7v3.ws.common.SC sc = new com.lanbelor.hl7v3.ws.common.SC();
		sc.setCode(keyword);
		sc.setCodeSystem(com.lanbelor.hl7v3.extractor.FindCandidatesResponseExtractor.CS_ATTENTION_LINE_KEYWORD);
		line.setKeyWordText(sc);
		com.lanbelor.hl7v3.ws.common.ST st = new com.lanbelor.hl7v3.ws.common.ST();
		st.setValue(value);
		line.setValue(st);
		message.getAttentionLine().add(line);
	}

	/**
	 * Sends the find candidates query to the endpoint (SOAP 1.2, the assertions in the security header).
	 */
	static com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02 send(com.lanbelor.config.interfaces.WSE wse, com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02 request,
			org.w3c.dom.Element[] assertion, com.lanbelor.translog.log.msg.STL stl) throws Exception {
		if (wse == null)
			throw new IllegalStateException("no WSE configured");
		com.lanbelor.hl7v3.clients.PdqV3Consumer consumer = new com.lanbelor.hl7v3.clients.PdqV3Consumer();
		consumer.setEndpoint(wse.URL());
		consumer.setAssertion(assertion);
		consumer.getSoapLoggingHandler().setLogger(stl);
		return consumer.findCandidatesQuerySend(request);
	}

	/**
	 * A PDQ V3 client to the PDQ supplier of this resource (its WSE child), carrying the given SAML
	 * assertions.
	 */
	public com.lanbelor.hl7v3.clients.PdqV3Consumer createConsumer(com.lanbelor.translog.log.msg.STL stl, org.w3c.dom.Element[] assertions) throws Exception {
		com.lanbelor.config.interfaces.WSE wse = getWSE();
		stl.debug("PDQ V3 consumer of " + wse.url());
		com.lanbelor.hl7v3.clients.PdqV3Consumer consumer = new com.lanbelor.hl7v3.clients.PdqV3Consumer();
		consumer.setEndpoint(new java.net.URL(wse.url()));
		consumer.setAssertion(assertions);
		return consumer;
	}

	/**
	 * A PDQ V3 client to the PDQ supplier of this resource (its WSE child), carrying the SAML
	 * assertions of the transaction.
	 */
	public com.lanbelor.hl7v3.clients.PdqV3Consumer createConsumer(com.lanbelor.susi.core.service.transaction.SusiTransactionInstance trans) throws Exception {
		com.lanbelor.config.interfaces.WSE wse = null;
		for (com.lanbelor.codesystem.model.COB c : getChilds()) if (wse == null && c instanceof com.lanbelor.config.interfaces.WSE) wse = (com.lanbelor.config.interfaces.WSE) c;
		com.lanbelor.hl7v3.clients.PdqV3Consumer consumer = new com.lanbelor.hl7v3.clients.PdqV3Consumer();
		consumer.setEndpoint(new java.net.URL(wse.url()));
		consumer.setAssertion(com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction.assertionElements4WSE(wse, trans));
		return consumer;
	}

	/**
	 * The PDQ supplier's device (the II child "receiverDevice").
	 */
	public IIResource receiverDevice() {
		return getCP("receiverDevice");
	}

	/**
	 * The PDQ supplier's organization (the II child "receiverOrganization").
	 */
	public IIResource receiverOrganization() {
		return getCP("receiverOrganization");
	}
}
