/*
 * Request type with no data of its own beyond EhrRequestBase; its text form is the base request
 * text followed by a newline.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class LoadSharedConfigRq extends EhrRequestBase{
	
	private static final long serialVersionUID = 2949545398047198761L;

	@Override
	public String toString() {
		final StringBuffer sb = this.toStringBaseRequest(this.getClass());
		sb.append("\n"); //$NON-NLS-1$
		return sb.toString();
	}
}
