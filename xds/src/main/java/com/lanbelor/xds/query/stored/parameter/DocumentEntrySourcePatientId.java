package com.lanbelor.xds.query.stored.parameter;

/**
 * The stored query parameter $XDSDocumentEntrySourcePatientId: the documents of the patient in the
 * source's domain, asked for together with the patient's XDS id ($XDSDocumentEntryPatientId).
 */
public class DocumentEntrySourcePatientId extends PatientId
{
	private static final long serialVersionUID = 1L;

	public static final String NAME = "$XDSDocumentEntrySourcePatientId";

	private String xdPatientID = null;

	/**
	 * @param sourcePatientId the source patient id in CX form
	 */
	public DocumentEntrySourcePatientId(String sourcePatientId)
	{
		super(NAME, sourcePatientId);
	}

	/**
	 * @param xdPatientID the patient's XDS id (CX) the query is done for
	 */
	public DocumentEntrySourcePatientId setXdPatientID(String xdPatientID)
	{
		this.xdPatientID = xdPatientID;
		return this;
	}

	public String getXdPatientID()
	{
		return xdPatientID;
	}
}
