/*
 * Response type with no fields of its own; toString returns the fixed text "not_impl" instead of
 * the base response text.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class DcmDeleteRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 3760489349666089502L;

	@Override
	public String toString()
	{
		return "not_impl";
	} //:~
}
