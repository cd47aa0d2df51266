package com.lanbelor.ehr.base.plugin.duplicatemanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Response of a change of a duplicate's status or comment.
 */
public class DblMngAdministrationRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 4712078120379164233L;

	private EhrPatientClientDto responseData = null;

	public DblMngAdministrationRsp()
	{
	}

	public DblMngAdministrationRsp(EhrPatientClientDto responseData)
	{
		this.responseData = responseData;
	}

	/**
	 * The patient as the change left it.
	 */
	public EhrPatientClientDto getResponseData()
	{
		return this.responseData;
	}

	@Override
	public String toString()
	{
		return this.toStringBaseRsp(this.getClass()).toString();
	}
}
