/*
 * A response with no fields of its own; toString returns only the text the base response builds
 * for this class.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class InsureeRegistrationUpdateAgreementRsp extends EhrResponseBase {
	private static final long serialVersionUID = -4176415326153919980L;
	
	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());		
		return sb.toString();
	}
}
