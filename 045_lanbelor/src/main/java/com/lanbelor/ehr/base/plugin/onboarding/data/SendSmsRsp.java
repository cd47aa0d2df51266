/*
 * Response carrying only the base response state; its toString returns the base text without the
 * trailing newline the other responses add.
 */
package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class SendSmsRsp extends EhrResponseBase {

	private static final long serialVersionUID = 3955526078593700609L;

	/**
	 * String representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuilder sb = toStringBaseRsp(getClass());
		return sb.toString();
	}
}
