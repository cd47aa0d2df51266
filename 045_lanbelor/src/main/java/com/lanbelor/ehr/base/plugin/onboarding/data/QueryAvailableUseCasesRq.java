package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Transfer object to request the available use cases.
 *
 */
public class QueryAvailableUseCasesRq extends EhrRequestBase {

	/**
	 * Carries no parameters of its own; only the base request data is sent.
	 */
	private static final long serialVersionUID = -3220900591963870594L;

	/**
	 * String representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		// Output is the base request text followed by one newline.
		StringBuffer sb = toStringBaseRequest(getClass());

		sb.append("\n");
		return sb.toString();
	}
}
