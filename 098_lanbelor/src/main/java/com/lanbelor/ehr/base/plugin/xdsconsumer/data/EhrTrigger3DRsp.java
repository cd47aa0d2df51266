/*
 * Response type adding no fields to its base; toString returns only the base response text.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class EhrTrigger3DRsp 
	extends EhrResponseBase
{
	private static final long serialVersionUID = -4364086316358918074L;

	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(getClass());
		return sb.toString();
	}
}
