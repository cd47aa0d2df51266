package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The answer to an EFA folder creation; its response detail lists what succeeded.
 */
public class EFACreateRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).toString();
	}
}
