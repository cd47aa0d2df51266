/*
 * Response to the content listing for one patient, holding one PatientContentClientDto that stays
 * null until set.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

public class XdmPatientContentOnMediaRsp extends EhrResponseBase {

	private static final long serialVersionUID = 6885741742433994898L;

	private PatientContentClientDto patientContent = null;

	public XdmPatientContentOnMediaRsp()
	{
		super();
	}

	public XdmPatientContentOnMediaRsp(PatientContentClientDto patientContent)
	{
		super();
		setPatientContent(patientContent);
	}

	public void setPatientContent(PatientContentClientDto patientContent)
	{
		this.patientContent = patientContent;
	}

	public PatientContentClientDto getPatientContent()
	{
		return patientContent;
	}

	@Override
	public String toString()
	{
		// Appends the content after the base response text; null content prints as "null", and the
		// text ends with a newline and a space.
		StringBuilder buffer = toStringBaseRsp(getClass());
		buffer.append(getPatientContent());
		buffer.append("\n ");

		return buffer.toString();
	}
}
