/*
 * Response listing the patients found on the media as an ArrayList of patient DTOs; the list stays
 * null until set.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class XdmPatientOnMediaRsp extends EhrResponseBase {

	private static final long serialVersionUID = 6885741742433994898L;

	/**
	 * Stored as given, and the getter returns that same list.
	 */
	private ArrayList<EhrPatientClientDto> patients = null;

	public XdmPatientOnMediaRsp()
	{
		super();
	}

	public XdmPatientOnMediaRsp(ArrayList<EhrPatientClientDto> patients)
	{
		super();
		setPatients(patients);
	}

	public void setPatients(ArrayList<EhrPatientClientDto> patients)
	{
		this.patients = patients;
	}

	public ArrayList<EhrPatientClientDto> getPatients()
	{
		return patients;
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = toStringBaseRsp(getClass());
		// A null list adds no patient lines. Otherwise one line is added per entry, and toString
		// is called on each entry, so a null entry throws a NullPointerException. Example: two
		// patients give two lines, then the closing newline and space.
		if (patients != null)
			for(int i=0; i<patients.size(); i++)
				buffer.append(patients.get(i).toString() + "\n");
		buffer.append("\n ");

		return buffer.toString();
	}
}
