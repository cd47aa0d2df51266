/*
 * Request for the content of one patient on the uploaded media: the directory ID from
 * XdmPatientOnMediaRq plus the patient DTO picked from the media.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class XdmPatientContentOnMediaRq extends XdmPatientOnMediaRq {

	private static final long serialVersionUID = -2339489144304276679L;

	/**
	 * Read and written through the OnMedia accessors; the subclass XdmImportPatientContentRq uses
	 * it as its media patient.
	 */
	private EhrPatientClientDto patient = null;

	public XdmPatientContentOnMediaRq()
	{
		super();
	}

	public XdmPatientContentOnMediaRq(String directory_id, EhrPatientClientDto patient)
	{
		super(directory_id);
		setPatientOnMedia(patient);
	}

	public void setPatientOnMedia(EhrPatientClientDto patient)
	{
		this.patient = patient;
	}

	public EhrPatientClientDto getPatientOnMedia()
	{
		return patient;
	}

	@Override
	public String toString()
	{
		// Unlike the parent, this writes only the patient and no directory ID, and ends with an
		// extra blank line.
		StringBuffer buffer = toStringBaseRequest(getClass());
		buffer.append("PatientOnMedia: " + getPatientOnMedia() + "\n");
		buffer.append("\n");
		return buffer.toString();
	}
}
