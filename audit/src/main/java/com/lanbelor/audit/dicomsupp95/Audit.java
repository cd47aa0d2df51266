/*
 * Builds an RFC 3881 audit message as a DOM tree. getXML makes a new document with an AuditMessage
 * root and hands the root to the subclass's buildXML, which calls the protected helpers below.
 * Each helper appends its element after the ones already added, so the call order is the element
 * order. The outcome, the source fields and the event time are fixed when the object is built and
 * are shared by every getXML call.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An audit message in the DICOM Supplement 95 (RFC 3881) schema: the subclass names the event and
 * adds the participants and objects; the audit source and the outcome are common.
 */
public abstract class Audit {

	protected final int eventOutcomeIndicator;
	protected final String auditSourceID;
	protected final String auditEnterpriseSiteID;
	protected final String auditSourceTypeCode;
	/**
	 * Taken once, at construction, not when getXML runs. Truncating it keeps at most three
	 * fraction digits in the ISO output, so 12:30:05.123456789 becomes 12:30:05.123.
	 */
	protected final OffsetDateTime eventDateTime = OffsetDateTime.now().truncatedTo(ChronoUnit.MILLIS);

	protected Audit(int eventOutcomeIndicator, String auditSourceID, String auditEnterpriseSiteID, String auditSourceTypeCode) {
		this.eventOutcomeIndicator = eventOutcomeIndicator;
		this.auditSourceID = auditSourceID;
		this.auditEnterpriseSiteID = auditEnterpriseSiteID;
		this.auditSourceTypeCode = auditSourceTypeCode;
	}

	/**
	 * The AuditMessage element, the root of a new document.
	 */
	public Element getXML() throws AuditException {
		Document doc;
		try {
			// Each call builds a separate document, so two getXML calls give two independent trees
			// with the same timestamp.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// Wraps the checked parser exception in the audit's own exception type.
			throw new AuditException("unable to create the audit message document", e);
		}
		Element root = doc.createElement("AuditMessage");
		doc.appendChild(root);
		// The root is attached before buildXML runs, so the returned element is already its
		// document's root.
		buildXML(root);
		return root;
	}

	/**
	 * Adds the event identification, participants, audit source and objects to the AuditMessage.
	 */
	protected abstract void buildXML(Element root);

	protected Element eventIdentification(Element root, String eventActionCode, String[] eventID, String[] eventTypeCode) {
		Element e = add(root, "EventIdentification");
		e.setAttribute("EventActionCode", eventActionCode);
		e.setAttribute("EventDateTime", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(eventDateTime));
		e.setAttribute("EventOutcomeIndicator", Integer.toString(eventOutcomeIndicator));
		// eventID is read by code at indexes 0 to 2, so it needs three slots; the last two may
		// hold null.
		code(e, "EventID", eventID);
		// EventTypeCode is optional; a null array leaves it out.
		if (eventTypeCode != null) code(e, "EventTypeCode", eventTypeCode);
		return e;
	}

	protected Element activeParticipant(Element root, ActiveParticipant participant, boolean userIsRequestor, String[] roleIDCode) {
		Element e = add(root, "ActiveParticipant");
		// UserID is always written, as an empty string when the participant has none; the other
		// null values are left out by attr.
		attr(e, "UserID", participant.getUserID() != null ? participant.getUserID() : "");
		attr(e, "AlternativeUserID", participant.getAlternativeUserID());
		attr(e, "UserName", participant.getUserName());
		e.setAttribute("UserIsRequestor", Boolean.toString(userIsRequestor));
		attr(e, "NetworkAccessPointID", participant.getNetworkAccessPointID());
		// The access point type is written only together with an access point id.
		if (participant.getNetworkAccessPointID() != null) attr(e, "NetworkAccessPointTypeCode", participant.getNetworkAccessPointTypeCode());
		code(e, "RoleIDCode", roleIDCode);
		return e;
	}

	protected Element auditSourceIdentification(Element root) {
		Element e = add(root, "AuditSourceIdentification");
		attr(e, "AuditEnterpriseSiteID", auditEnterpriseSiteID);
		attr(e, "AuditSourceID", auditSourceID);
		// Only the code is known here, so the system and display slots are null and code writes
		// just csd-code.
		if (auditSourceTypeCode != null) code(e, "AuditSourceTypeCode", new String[] {auditSourceTypeCode, null, null});
		return e;
	}

	/**
	 * A ParticipantObjectIdentification; query and the object's details (when set) go in base64.
	 */
	protected Element participantObject(Element root, String id, String typeCode, String typeCodeRole, String[] idTypeCode, byte[] query, ParticipantObject object) {
		Element e = add(root, "ParticipantObjectIdentification");
		// ParticipantObjectID is always present (empty when id is null), while the two type
		// attributes are set as given.
		e.setAttribute("ParticipantObjectID", id != null ? id : "");
		e.setAttribute("ParticipantObjectTypeCode", typeCode);
		e.setAttribute("ParticipantObjectTypeCodeRole", typeCodeRole);
		code(e, "ParticipantObjectIDTypeCode", idTypeCode);
		// The raw bytes become base64 text; for example, the bytes of "ab" give "YWI=".
		if (query != null) add(e, "ParticipantObjectQuery").setTextContent(Base64.getEncoder().encodeToString(query));
		// The first detail depends on its type being set; its value is empty when there are no
		// bytes.
		if (object != null && object.getDetailType() != null) {
			Element d = add(e, "ParticipantObjectDetail");
			d.setAttribute("type", object.getDetailType());
			d.setAttribute("value", object.getDetailValue() != null ? Base64.getEncoder().encodeToString(object.getDetailValue()) : "");
		}
		// The second detail depends on its value instead, and its type may be missing.
		if (object != null && object.getSecondDetailValue() != null) {
			Element d = add(e, "ParticipantObjectDetail");
			attr(d, "type", object.getSecondDetailType());
			d.setAttribute("value", Base64.getEncoder().encodeToString(object.getSecondDetailValue()));
		}
		return e;
	}

	/**
	 * A coded value: code, code system name, display name (the last two may be null).
	 */
	protected static Element code(Element parent, String name, String[] code) {
		Element e = add(parent, name);
		// csd-code is always set; the system name and original text appear only when not null.
		e.setAttribute("csd-code", code[0]);
		attr(e, "codeSystemName", code[1]);
		attr(e, "originalText", code[2]);
		return e;
	}

	protected static Element add(Element parent, String name) {
		// The element is created in the parent's own document and appended last.
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	protected static void attr(Element e, String name, String value) {
		// Only null is skipped; an empty string is still written as an attribute.
		if (value != null) e.setAttribute(name, value);
	}
}
