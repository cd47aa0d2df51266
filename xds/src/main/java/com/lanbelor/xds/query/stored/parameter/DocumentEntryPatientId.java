package com.lanbelor.xds.query.stored.parameter;

/**
 * The stored query parameter $XDSDocumentEntryPatientId.
 */
public class DocumentEntryPatientId extends PatientId
{
	private static final long serialVersionUID = 1L;

	public static final String NAME = "$XDSDocumentEntryPatientId";

	private final String patientId;

	/**
	 * @param patientId the patient id in CX form
	 */
	public DocumentEntryPatientId(String patientId)
	{
		super(NAME, patientId);
		this.patientId = patientId;
	}

	/**
	 * The slot value: the id quoted.
	 */
	public String slotValue()
	{
		return "'" + patientId + "'";
	}
}
