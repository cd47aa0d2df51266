package com.melvitro.log.base;

/**
 * An object an audited event concerns: its id, the name of its type, and an optional detail.
 */
public class ParticipantObject extends com.lanbelor.audit.ParticipantObject {

	public ParticipantObject(String participantObjectID, String idTypeDisplayName, String idTypeCode, String detailType, byte[] detailValue) {
		super(participantObjectID, idTypeDisplayName, idTypeCode, detailType, detailValue);
	}
}
