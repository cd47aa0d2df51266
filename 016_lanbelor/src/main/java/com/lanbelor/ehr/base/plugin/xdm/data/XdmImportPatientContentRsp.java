/*
 * Response of an import, holding one patient DTO that stays null until set.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class XdmImportPatientContentRsp extends EhrResponseBase {

	private static final long serialVersionUID = 8292712388082272262L;

	private EhrPatientClientDto patient = null;

	public XdmImportPatientContentRsp()
	{
		super();
	}

	public XdmImportPatientContentRsp(EhrPatientClientDto patient)
	{
		super();
		setPatient(patient);
	}

	public void setPatient(EhrPatientClientDto patient)
	{
		this.patient = patient;
	}

	public EhrPatientClientDto getPatient()
	{
		return patient;
	}

	@Override
	public String toString()
	{
		// The patient follows the base response text; a null patient prints as "null", followed by
		// a newline.
		StringBuilder sb = toStringBaseRsp(getClass());
		sb.append(patient);
		sb.append("\n");

		return sb.toString();
	}
}
