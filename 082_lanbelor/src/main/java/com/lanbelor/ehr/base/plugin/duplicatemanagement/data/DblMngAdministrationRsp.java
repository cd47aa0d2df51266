package com.lanbelor.ehr.base.plugin.duplicatemanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response of a change of a duplicate's status or comment.
 */
public class DblMngAdministrationRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 4712078120379164233L;

	public DblMngAdministrationRsp()
	{
	}

	@Override
	public String toString()
	{
		return this.toStringBaseRsp(this.getClass()).toString();
	}
}
