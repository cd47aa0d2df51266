/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers. It stands in
 * for the host's PIX V3 client: it answers from the identifier links it is configured with, or, where
 * it has none but a PIX manager's endpoint, hands the feeds and queries to that PIX manager; a
 * potential duplicate status change goes to the PIX manager of its WSE.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A PIX V3 client (element "PixV3Client"). Each child element's attribute "ids" links the
 * identifiers of one patient (HL7 CX values separated by "|"); a query answers the identifiers
 * linked with the queried one. The patients the feeds register (record added / revised,
 * duplicates resolved) are kept in memory and answered as well. A client without such links whose
 * WSE child names a PIX manager sends the patient feeds (record added and revised, the merge of
 * duplicates resolved) and the identifier queries there (SOAP 1.2, the assertions in the security
 * header).
 */
public class PixV3ClientResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	/** The identifier links the feeds registered, one list per patient. */
	private final transient List<List<PatID>> registered = new ArrayList<List<PatID>>();

	static {
		COBClassModel.instance().addClassDef("PixV3Client", PixV3ClientResource.class, "a PIX V3 client (stand-in answering from configured identifier links)");
	}

	public static void init() {
	}

	/**
	 * The identifiers of the patient in the given domains (all domains when null).
	 *
	 * @param assertion the SAML assertions the query would carry
	 */
	public PixQueryRsp queryForIdentfiers(PatIdImpl patId, String[] domains, STL stl, Element[] assertion) {
		List<PatID> ids = new ArrayList<PatID>();
		String queried = patId.getXdsCX();
		if (toManager()) {
			try {
				List<II> sources = new ArrayList<II>();
				if (domains != null) for (String domain : domains) sources.add(ii(null, domain));
				PixV3Consumer consumer = consumer(assertion, stl);
				PRPAIN201310UV02 answer = consumer.getIdentifiersQuerySend(consumer.getIdentifiersQueryParse(ii(patId.getID(), patId.getDomain()), sources));
				for (PRPAIN201310UV02.Subject1 subject : answer.getControlActProcess().getSubject())
					for (II id : subject.getRegistrationEvent().getSubject1().getPatient().getId()) ids.add(new PatIdImpl(id.getExtension(), id.getRoot(), "ISO"));
				stl.debug("PIX query for " + queried + " at " + wse().url() + ": " + ids.size() + " identifiers");
				return new PixQueryRsp(ids, null);
			} catch (Exception e) {
				throw new IllegalStateException("PIX query at " + wse().url() + " failed: " + e.getMessage(), e);
			}
		}
		for (COB link : getChilds()) {
			String linked = link.getAttrVal("ids");
			if (linked == null) continue;
			List<PatID> candidates = new ArrayList<PatID>();
			boolean match = false;
			for (String cx : linked.split("\\|")) {
				PatIdImpl id = new PatIdImpl(cx.trim());
				candidates.add(id);
				if (id.getXdsCX().equals(queried)) match = true;
			}
			if (!match) continue;
			for (PatID id : candidates) {
				if (domains == null || java.util.Arrays.asList(domains).contains(id.getDomain())) ids.add(id);
			}
		}
		synchronized (registered) {
			for (List<PatID> link : registered) {
				boolean match = false;
				for (PatID id : link) if (id.getXdsCX().equals(queried)) match = true;
				if (!match) continue;
				for (PatID id : link) {
					if (domains == null || java.util.Arrays.asList(domains).contains(id.getDomain())) ids.add(id);
				}
			}
		}
		stl.debug("PIX query for " + queried + ": " + ids.size() + " identifiers");
		return new PixQueryRsp(ids, null);
	}

	/**
	 * The identifiers of the patient in the given domains (all domains when null).
	 *
	 * @param assertion the SAML assertions the query would carry
	 * @param useCache whether the host may answer from its cache (this stand-in always answers from its links)
	 */
	/**
	 * Queries the identifiers of the patient (as the PatIdImpl form).
	 */
	public PixQueryRsp queryForIdentfiers(PatID patId, String[] domains, STL stl, Element[] assertion) {
		return queryForIdentfiers(patId, domains, stl, assertion, false);
	}

	public PixQueryRsp queryForIdentfiers(PatID patId, String[] domains, STL stl, Element[] assertion, boolean useCache) {
		return queryForIdentfiers(patId instanceof PatIdImpl ? (PatIdImpl) patId : new PatIdImpl(patId.getXdsCX()), domains, stl, assertion);
	}

	/**
	 * The client name (attribute "name").
	 */
	public String getClientName() {
		return getAttrVal("name");
	}

	/**
	 * The endpoint of the PIX manager (the WSE child), else null.
	 */
	public WSE wse() {
		for (COB c : getChilds()) if (c instanceof WSE) return (WSE) c;
		return null;
	}

	/**
	 * Registers the patient of a patient registry record added (ITI-44): its identifiers are linked.
	 */
	public PixV3UpdateRsp recordAdded(PRPAIN201301UV02 msg, Element[] assertion, STL stl) {
		try {
			register(msg.getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().getPatient().getId(), null, stl);
			return new PixV3UpdateRsp(null);
		} catch (RuntimeException e) {
			return new PixV3UpdateRsp(e);
		}
	}

	/**
	 * Updates the patient of a patient registry record revised (ITI-44): its identifiers are linked.
	 */
	public PixV3UpdateRsp recordRevised(PRPAIN201302UV02 msg, Element[] assertion, STL stl) {
		try {
			register(msg.getControlActProcess().getSubject().get(0).getRegistrationEvent().getSubject1().getPatient().getId(), null, stl);
			return new PixV3UpdateRsp(null);
		} catch (RuntimeException e) {
			return new PixV3UpdateRsp(e);
		}
	}

	/**
	 * Merges the patients of a duplicates resolved (ITI-44): the prior (obsolete) identifiers leave
	 * their links, the surviving patient's identifiers are linked.
	 */
	public PixV3UpdateRsp duplicatesResolved(PRPAIN201304UV02 msg, Element[] assertion, STL stl) {
		try {
			PRPAIN201304UV02.RegistrationEvent event = msg.getControlActProcess().getSubject().get(0).getRegistrationEvent();
			List<II> prior = new ArrayList<II>();
			for (PRPAIN201304UV02.ReplacementOf r : event.getReplacementOf()) prior.addAll(r.getPriorRegistration().getSubject1().getPriorRegisteredRole().getId());
			register(event.getSubject1().getPatient().getId(), prior, stl);
			return new PixV3UpdateRsp(null);
		} catch (RuntimeException e) {
			return new PixV3UpdateRsp(e);
		}
	}

	/**
	 * Links the identifiers (with those already linked to any of them); the obsolete ones are dropped
	 * from all links.
	 */
	private void register(List<II> ids, List<II> obsolete, STL stl) {
		List<PatID> link = new ArrayList<PatID>();
		for (II ii : ids) link.add(new PatIdImpl(ii.getExtension(), ii.getRoot(), "ISO"));
		List<String> dropped = new ArrayList<String>();
		if (obsolete != null) for (II ii : obsolete) dropped.add(new PatIdImpl(ii.getExtension(), ii.getRoot(), "ISO").getXdsCX());
		synchronized (registered) {
			List<String> cxs = new ArrayList<String>();
			for (PatID id : link) cxs.add(id.getXdsCX());
			for (java.util.Iterator<List<PatID>> it = registered.iterator(); it.hasNext();) {
				List<PatID> other = it.next();
				boolean joined = false;
				for (PatID id : other) if (cxs.contains(id.getXdsCX())) joined = true;
				if (!joined) continue;
				it.remove();
				for (PatID id : other) if (!cxs.contains(id.getXdsCX())) {
					link.add(id);
					cxs.add(id.getXdsCX());
				}
			}
			registered.add(link);
			for (java.util.Iterator<List<PatID>> links = registered.iterator(); links.hasNext();) {
				List<PatID> other = links.next();
				for (java.util.Iterator<PatID> it = other.iterator(); it.hasNext();) if (dropped.contains(it.next().getXdsCX())) it.remove();
				if (other.isEmpty()) links.remove();
			}
		}
		stl.debug("PIX registered " + link.size() + " identifiers" + (dropped.isEmpty() ? "" : ", " + dropped + " obsolete"));
	}

	/**
	 * The endpoint of the PIX manager (as wse()).
	 */
	public WSE getWSE() {
		return wse();
	}

	/**
	 * The patient's identifier in one of the insertable domains (the first the PIX manager links);
	 * null when the patient is unknown or has none there, unless the matching error flag is set, then
	 * it throws.
	 */
	public PatID query4InsertableIDInPix(com.lanbelor.susi.core.service.transaction.SusiTransactionInstance trans, PatID patId,
			com.lanbelor.config.interfaces.domain.Domains insertableDomains, boolean errorIfNoInsertableID, boolean errorIfPatientNotFound,
			Element[] assertion) throws com.lanbelor.exception.SException {
		PixQueryRsp rsp = queryForIdentfiers(patId, null, trans.stl(), assertion);
		if (!rsp.patientExists()) {
			if (errorIfPatientNotFound)
				throw new com.lanbelor.exception.SException(com.lanbelor.exception.info.SExceptionInfoHl7V3Client.PatientNotFoundInPIX, patId.getXdsCX(), buildCfgHierarchyInfo());
			return null;
		}
		for (PatID id : rsp.getIDs()) {
			if (insertableDomains != null && insertableDomains.domainExists(id.getDomain())) return id;
		}
		if (errorIfNoInsertableID)
			throw new com.lanbelor.exception.SException(com.lanbelor.exception.info.SExceptionInfoHl7V3Client.NOInsertableIDFoundInPixForPatient, patId.getXdsCX(), buildCfgHierarchyInfo());
		return null;
	}

	/**
	 * The identifiers of the patient in the domains of the return domain ids (all domains when null
	 * or empty).
	 */
	public PixQueryRsp queryForIdentfiers(PatID patId, List<PatID> returnDomains, com.lanbelor.translog.soap.STLSoap stl, Element[] assertion) {
		String[] domains = null;
		if (returnDomains != null && !returnDomains.isEmpty()) {
			domains = new String[returnDomains.size()];
			for (int i = 0; i < domains.length; i++) domains[i] = returnDomains.get(i).getDomain();
		}
		return queryForIdentfiers(patId, domains, stl, assertion);
	}

	/**
	 * Patient registry record added (PRPA_IN201301UV02): the patient's identifiers are linked.
	 */
	public void recordAdded(com.lanbelor.hl7v3.ws.interfaces.Patient patient, com.lanbelor.hl7v3.clients.UpdateReasonCode reasonCode, Element[] assertion, STL stl) {
		stl.debug("PIX record added (reason " + reasonCode + ")");
		if (toManager()) {
			PixV3Consumer consumer = consumer(assertion, stl);
			accepted(() -> consumer.recordAddedSend(consumer.recordAddedParse((PRPAMT201301UV02Patient) patient, null, null, null)), "record added");
		} else {
			register(patient.getId(), null, stl);
		}
	}

	/**
	 * Patient registry record revised (PRPA_IN201302UV02): the patient's identifiers are linked.
	 */
	public void recordRevised(com.lanbelor.hl7v3.ws.interfaces.Patient patient, com.lanbelor.hl7v3.clients.UpdateReasonCode reasonCode, Element[] assertion, STL stl) {
		stl.debug("PIX record revised (reason " + reasonCode + ")");
		if (toManager()) {
			PRPAIN201302UV02.Subject2 subject2 = new PRPAIN201302UV02.Subject2();
			subject2.setPatient((PRPAMT201302UV02Patient) patient);
			PRPAIN201302UV02.RegistrationEvent event = new PRPAIN201302UV02.RegistrationEvent();
			event.setStatusCode(cs("active"));
			event.setSubject1(subject2);
			PRPAIN201302UV02.Subject1 subject = new PRPAIN201302UV02.Subject1();
			subject.setRegistrationEvent(event);
			PRPAIN201302UV02 message = new PRPAIN201302UV02();
			message.setId(id());
			message.setCreationTime(now());
			message.setInteractionId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier("2.16.840.1.113883.1.6", "PRPA_IN201302UV02"));
			message.setProcessingCode(cs("P"));
			message.setProcessingModeCode(cs("T"));
			message.setAcceptAckCode(cs("AL"));
			message.setControlActProcess(new PRPAIN201302UV02.ControlActProcess());
			message.getControlActProcess().getSubject().add(subject);
			accepted(() -> consumer(assertion, stl).recordRevisedSend(message), "record revised");
		} else {
			register(patient.getId(), null, stl);
		}
	}

	/**
	 * Patient registry record nullified: the patient's identifiers leave their links.
	 */
	public void recordNullified(com.lanbelor.hl7v3.ws.interfaces.Patient patient, com.lanbelor.hl7v3.clients.UpdateReasonCode reasonCode, Element[] assertion, STL stl) {
		stl.debug("PIX record nullified (reason " + reasonCode + ")");
		unlink(patient.getId(), stl);
	}

	/**
	 * Duplicates resolved (PRPA_IN201304UV02): without reason code the prior patients (mergeIds) are
	 * merged into the patient (their identifiers are dropped), LINK links their identifiers with the
	 * patient's (at the PIX manager: its patients joined), UNLINK takes them out of the patient's link (at the PIX manager: the
	 * message with its reason code).
	 */
	public void duplicatesResolved(com.lanbelor.hl7v3.ws.interfaces.Patient patient, List<II> mergeIds, com.lanbelor.hl7v3.clients.MergeReasonCode reasonCode,
			Element[] assertion, STL stl) {
		if (reasonCode == com.lanbelor.hl7v3.clients.MergeReasonCode.LINK && !toManager()) {
			linkPatients(patient, mergeIds, assertion, stl);
		} else if (reasonCode == com.lanbelor.hl7v3.clients.MergeReasonCode.UNLINK && !toManager()) {
			unlink(mergeIds, stl);
			register(mergeIds, null, stl);
		} else if (toManager()) {
			PRPAIN201304UV02.PriorRegisteredRole prior = new PRPAIN201304UV02.PriorRegisteredRole();
			prior.getId().addAll(mergeIds);
			PRPAIN201304UV02.Subject3 subject3 = new PRPAIN201304UV02.Subject3();
			subject3.setPriorRegisteredRole(prior);
			PRPAIN201304UV02.PriorRegistration priorRegistration = new PRPAIN201304UV02.PriorRegistration();
			priorRegistration.setStatusCode(cs("obsolete"));
			priorRegistration.setSubject1(subject3);
			PRPAIN201304UV02.ReplacementOf replacementOf = new PRPAIN201304UV02.ReplacementOf();
			replacementOf.setPriorRegistration(priorRegistration);
			PRPAIN201304UV02.Subject2 subject2 = new PRPAIN201304UV02.Subject2();
			subject2.setPatient((com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient) patient);
			PRPAIN201304UV02.RegistrationEvent event = new PRPAIN201304UV02.RegistrationEvent();
			event.setStatusCode(cs("active"));
			event.setSubject1(subject2);
			event.getReplacementOf().add(replacementOf);
			PRPAIN201304UV02.Subject1 subject = new PRPAIN201304UV02.Subject1();
			subject.setRegistrationEvent(event);
			PRPAIN201304UV02 message = new PRPAIN201304UV02();
			message.setId(id());
			message.setCreationTime(now());
			message.setInteractionId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier("2.16.840.1.113883.1.6", "PRPA_IN201304UV02"));
			message.setProcessingCode(cs("P"));
			message.setProcessingModeCode(cs("T"));
			message.setAcceptAckCode(cs("AL"));
			message.setControlActProcess(new PRPAIN201304UV02.ControlActProcess());
			if (reasonCode != null)
				message.getControlActProcess().getReasonCode().add(com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode(reasonCode.name(),
						com.lanbelor.hl7v3.ws.common.CE.class));
			message.getControlActProcess().getSubject().add(subject);
			accepted(() -> consumer(assertion, stl).duplicatesResolvedSend(message), "duplicates resolved");
		} else {
			register(patient.getId(), mergeIds, stl);
		}
	}

	/** Whether feeds and queries go to the PIX manager of the WSE child: it has one, and no identifier links are configured. */
	private boolean toManager() {
		return wse() != null && getChilds().stream().noneMatch(c -> c.getAttrVal("ids") != null);
	}

	private PixV3Consumer consumer(Element[] assertion, STL stl) {
		try {
			PixV3Consumer consumer = new PixV3Consumer();
			consumer.setEndpoint(new java.net.URL(wse().url()));
			consumer.setAssertion(assertion);
			consumer.getSoapLoggingHandler().setLogger(stl);
			return consumer;
		} catch (java.net.MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A feed sent to the PIX manager; it must acknowledge it as accepted (AA or CA). */
	private void accepted(java.util.concurrent.Callable<MCCIIN000002UV01> feed, String what) {
		String code;
		try {
			MCCIIN000002UV01 ack = feed.call();
			code = ack.getAcknowledgement().isEmpty() ? null : ack.getAcknowledgement().get(0).getTypeCode().getCode();
		} catch (Exception e) {
			throw new IllegalStateException(what + " at " + wse().url() + " failed: " + e.getMessage(), e);
		}
		if (!"AA".equals(code) && !"CA".equals(code))
			throw new IllegalStateException(what + " at " + wse().url() + " not accepted: " + code);
	}

	private static II id() {
		return com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(java.util.UUID.randomUUID().toString(), null);
	}

	private static com.lanbelor.hl7v3.ws.common.TS now() {
		com.lanbelor.hl7v3.ws.common.TS creationTime = new com.lanbelor.hl7v3.ws.common.TS();
		creationTime.setValue(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
		return creationTime;
	}

	private static com.lanbelor.hl7v3.ws.common.CS cs(String code) {
		com.lanbelor.hl7v3.ws.common.CS cs = new com.lanbelor.hl7v3.ws.common.CS();
		cs.setCode(code);
		return cs;
	}

	private static II ii(String extension, String root) {
		II ii = new II();
		ii.setExtension(extension);
		ii.setRoot(root);
		return ii;
	}

	/**
	 * Links the identifiers of the other patients (mergeIds) with the patient's.
	 */
	public void linkPatients(com.lanbelor.hl7v3.ws.interfaces.Patient patient, List<II> mergeIds, Element[] assertion, STL stl) {
		List<II> ids = new ArrayList<II>(patient.getId());
		ids.addAll(mergeIds);
		register(ids, null, stl);
	}

	/**
	 * Withdraws the declaration that the patients differ; their identifiers stay as they are.
	 */
	public void undeclareDifferent(com.lanbelor.hl7v3.ws.interfaces.Patient patient, List<II> mergeIds, Element[] assertion, STL stl) {
		stl.debug("PIX undeclare different: " + mergeIds.size() + " patients");
	}

	/**
	 * Changes the potential duplicate status and/or comment of the patient and the other patient
	 * (mergeIds; the patient's own ids: all its potential duplicates) at the PIX manager of the WSE
	 * child: a duplicates resolved (PRPA_IN201304UV02) with the reason CHANGE_DUP_STATUS, the status and
	 * comment given as attention lines DUPLICATE_STATUS and DUPLICATE_COMMENT; their identifiers stay as
	 * they are. A message the PIX manager does not accept (AA) throws.
	 */
	public void changeDuplicateStatus(com.lanbelor.hl7v3.ws.interfaces.Patient patient, List<II> mergeIds, com.lanbelor.hl7v3.ws.common.RoleStatusNormal status,
			String comment, Element[] assertion, STL stl) throws Exception {
		stl.debug("PIX duplicate status " + status + " (" + comment + ") for " + mergeIds.size() + " patients");
		PRPAIN201304UV02 message = new PRPAIN201304UV02();
		message.setId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(java.util.UUID.randomUUID().toString(), null));
		message.setInteractionId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier("2.16.840.1.113883.1.6", "PRPA_IN201304UV02"));
		if (status != null) PdqV3ClientResource.attentionLine(message, "DUPLICATE_STATUS", status.value());
		if (comment != null) PdqV3ClientResource.attentionLine(message, "DUPLICATE_COMMENT", comment);
		PRPAIN201304UV02.Subject2 subject2 = new PRPAIN201304UV02.Subject2();
		subject2.setPatient((com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient) patient);
		PRPAIN201304UV02.PriorRegisteredRole prior = new PRPAIN201304UV02.PriorRegisteredRole();
		prior.getId().addAll(mergeIds);
		PRPAIN201304UV02.Subject3 subject3 = new PRPAIN201304UV02.Subject3();
		subject3.setPriorRegisteredRole(prior);
		PRPAIN201304UV02.PriorRegistration priorRegistration = new PRPAIN201304UV02.PriorRegistration();
		priorRegistration.setSubject1(subject3);
		PRPAIN201304UV02.ReplacementOf replacementOf = new PRPAIN201304UV02.ReplacementOf();
		replacementOf.setPriorRegistration(priorRegistration);
		PRPAIN201304UV02.RegistrationEvent event = new PRPAIN201304UV02.RegistrationEvent();
		event.setSubject1(subject2);
		event.getReplacementOf().add(replacementOf);
		PRPAIN201304UV02.Subject1 subject = new PRPAIN201304UV02.Subject1();
		subject.setRegistrationEvent(event);
		PRPAIN201304UV02.ControlActProcess controlActProcess = new PRPAIN201304UV02.ControlActProcess();
		controlActProcess.getReasonCode().add(com.lanbelor.hl7v3.datatype.creators.CodeCreator.createCode(
				com.lanbelor.hl7v3.clients.MergeReasonCode.CHANGE_DUP_STATUS.name(), com.lanbelor.hl7v3.ws.common.CE.class));
		controlActProcess.getSubject().add(subject);
		message.setControlActProcess(controlActProcess);
		com.lanbelor.hl7v3.clients.PixV3Consumer consumer = new com.lanbelor.hl7v3.clients.PixV3Consumer();
		consumer.setEndpoint(new java.net.URL(wse().url()));
		consumer.setAssertion(assertion);
		com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01 ack = consumer.duplicatesResolvedSend(message);
		if (ack.getAcknowledgement().isEmpty() || !"AA".equals(ack.getAcknowledgement().get(0).getTypeCode().getCode()))
			throw new IllegalStateException("PIX manager did not accept the duplicate status change");
	}

	/**
	 * Takes the identifiers out of the links the feeds registered.
	 */
	private void unlink(List<II> ids, STL stl) {
		List<String> cxs = new ArrayList<String>();
		for (II ii : ids) cxs.add(new PatIdImpl(ii.getExtension(), ii.getRoot(), "ISO").getXdsCX());
		synchronized (registered) {
			for (List<PatID> link : registered)
				link.removeIf(id -> cxs.contains(id.getXdsCX()));
			registered.removeIf(List::isEmpty);
		}
		stl.debug("PIX unlinked " + cxs);
	}

	/**
	 * A PIX V3 client to the PIX manager of this resource (its WSE child), carrying the SAML
	 * assertions of the transaction.
	 */
	public com.lanbelor.hl7v3.clients.PixV3Consumer createConsumer(com.lanbelor.susi.core.service.transaction.SusiTransactionInstance trans) throws Exception {
		com.lanbelor.hl7v3.clients.PixV3Consumer consumer = new com.lanbelor.hl7v3.clients.PixV3Consumer();
		consumer.setEndpoint(new java.net.URL(wse().url()));
		consumer.setAssertion(com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction.assertionElements4WSE(wse(), trans));
		return consumer;
	}
}
