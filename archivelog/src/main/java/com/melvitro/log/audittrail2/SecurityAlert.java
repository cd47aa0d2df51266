/*
 * Builds a DICOM Security Alert audit. The constructor turns the outcome string into an int and
 * the source type into its display name for the base class. buildXML writes the event
 * identification, then the user and the organisation as active participants when present, then the
 * source identification, and last one participant object.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.ParticipantObject;
import com.melvitro.log.tables.AuditEventTypeCode;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.tables.ParticipantObjectIDType;

import org.w3c.dom.Element;

/**
 * A Security Alert audit (DCM 110113): who (user, organisation) did something security relevant
 * to which object.
 */
public class SecurityAlert extends AuditMessage2 {

	/**
	 * The same role code is used for both the user and the organisation.
	 */
	private static final String[] SOURCE_ROLE = {"110153", "DCM", "Source Role ID"};

	private final AuditEventTypeCode eventType;
	private final ActiveParticipant user;
	private final ActiveParticipant organisation;
	private final ParticipantObjectIDType objectIDType;
	private final ParticipantObject object;

	/**
	 * @param eventOutcome the outcome ("0": success)
	 */
	public SecurityAlert(String eventOutcome, AuditEventTypeCode eventType, String auditSourceID, String auditEnterpriseSiteID,
			AuditSourceType auditSourceType, ActiveParticipant user, ActiveParticipant organisation, ParticipantObjectIDType objectIDType,
			ParticipantObject object) {
		// An outcome that is not a number, for example "success" instead of "0", throws
		// NumberFormatException; a null auditSourceType throws NullPointerException.
		super(Integer.parseInt(eventOutcome), auditSourceID, auditEnterpriseSiteID, auditSourceType.getDisplayName());
		this.eventType = eventType;
		this.user = user;
		this.organisation = organisation;
		this.objectIDType = objectIDType;
		this.object = object;
	}

	@Override
	protected void buildXML(Element root) {
		eventIdentification(root, "E", new String[] {"110113", "DCM", "Security Alert"}, eventType.getCode());
		// The user is passed with true and the organisation with false as the third argument;
		// either one may be null and is then left out.
		if (user != null)
			activeParticipant(root, user, true, SOURCE_ROLE);
		if (organisation != null)
			activeParticipant(root, organisation, false, SOURCE_ROLE);
		auditSourceIdentification(root);
		// Unlike the participants, object and objectIDType are required here; null throws
		// NullPointerException.
		participantObject(root, object.getParticipantObjectID(), "2", "3", objectIDType.getCode(), null, object);
	}
}
