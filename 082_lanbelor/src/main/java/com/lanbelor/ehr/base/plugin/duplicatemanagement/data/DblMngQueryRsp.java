package com.lanbelor.ehr.base.plugin.duplicatemanagement.data;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

/**
 * Response of a duplicate query: the potential duplicates (or the linked patients) found.
 */
public class DblMngQueryRsp extends EhrPatientRsp
{
	private static final long serialVersionUID = -3618841216640259532L;

	public DblMngQueryRsp()
	{
	}
}
