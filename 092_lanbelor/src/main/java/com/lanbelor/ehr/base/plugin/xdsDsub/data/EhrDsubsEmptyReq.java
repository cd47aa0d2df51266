package com.lanbelor.ehr.base.plugin.xdsDsub.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Asks for the subscriptions of the session's user.
 */
public class EhrDsubsEmptyReq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).toString();
	}
}
