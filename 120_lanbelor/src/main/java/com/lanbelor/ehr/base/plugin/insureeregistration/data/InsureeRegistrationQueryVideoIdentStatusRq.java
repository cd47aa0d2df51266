/*
 * A request with no fields of its own; toString returns only the text the base request builds for
 * this class.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class InsureeRegistrationQueryVideoIdentStatusRq extends EhrRequestBase {
	private static final long serialVersionUID = -2278859630540754368L;
	
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());		
		return sb.toString();
	} 
}
