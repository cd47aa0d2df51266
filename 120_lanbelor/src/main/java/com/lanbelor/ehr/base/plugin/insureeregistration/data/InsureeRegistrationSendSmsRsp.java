/*
 * A response with no fields of its own; toString returns only the text the base response builds
 * for this class.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class InsureeRegistrationSendSmsRsp extends EhrResponseBase {
	private static final long serialVersionUID = 2565908268131434795L;
	
	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());		
		return sb.toString();
	}
}
