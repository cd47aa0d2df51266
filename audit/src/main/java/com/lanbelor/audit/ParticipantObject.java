package com.lanbelor.audit;

/**
 * An object of an audited event (RFC 3881 / DICOM Supp 95 ParticipantObjectIdentification): its id,
 * the code of its id type (with display name) and one or two details (type and value, sent base64
 * encoded). What is null is left to the audit message.
 */
public class ParticipantObject {

	private final String participantObjectID;
	private final String idTypeDisplayName;
	private final String idTypeCode;
	private String detailType;
	private byte[] detailValue;
	private final String secondDetailType;
	private final byte[] secondDetailValue;

	public ParticipantObject(String participantObjectID, String idTypeDisplayName, String idTypeCode, String detailType, byte[] detailValue) {
		this(participantObjectID, idTypeDisplayName, idTypeCode, detailType, detailValue, null, null);
	}

	/**
	 * An object with a second detail, written when its value is not null (its type attribute only
	 * when the type is not null).
	 */
	public ParticipantObject(String participantObjectID, String idTypeDisplayName, String idTypeCode, String detailType, byte[] detailValue,
			String secondDetailType, byte[] secondDetailValue) {
		this.participantObjectID = participantObjectID;
		this.idTypeDisplayName = idTypeDisplayName;
		this.idTypeCode = idTypeCode;
		this.detailType = detailType;
		this.detailValue = detailValue;
		this.secondDetailType = secondDetailType;
		this.secondDetailValue = secondDetailValue;
	}

	public String getParticipantObjectID() {
		return participantObjectID;
	}

	public String getIdTypeDisplayName() {
		return idTypeDisplayName;
	}

	public String getIdTypeCode() {
		return idTypeCode;
	}

	public String getDetailType() {
		return detailType;
	}

	public byte[] getDetailValue() {
		return detailValue;
	}

	public void setDetailType(String detailType) {
		this.detailType = detailType;
	}

	public void setDetailValue(byte[] detailValue) {
		this.detailValue = detailValue;
	}

	public String getSecondDetailType() {
		return secondDetailType;
	}

	public byte[] getSecondDetailValue() {
		return secondDetailValue;
	}
}
