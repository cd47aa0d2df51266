/*
 * A request with no fields of its own; toString returns only the text the base request builds for
 * this class.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationUpdateAgreementRq extends EhrRequestBase {
	private static final long serialVersionUID = 7449598704255533977L;
	
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());		
		return sb.toString();
	} 
}
