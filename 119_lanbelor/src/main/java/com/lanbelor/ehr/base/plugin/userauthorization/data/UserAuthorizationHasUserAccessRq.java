package com.lanbelor.ehr.base.plugin.userauthorization.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.List;

/**
 * Asks whether the session's user holds all of the given access rules.
 */
public class UserAuthorizationHasUserAccessRq extends EhrRequestBase {

	private static final long serialVersionUID = 4532127310927816534L;

	private List<String> accessRules;

	/**
	 * Constructor
	 */
	public UserAuthorizationHasUserAccessRq() {
	}

	/**
	 * Constructor
	 * 
	 * @param accessRules
	 */
	public UserAuthorizationHasUserAccessRq(final List<String> accessRules) {
		this.accessRules = accessRules;
	}

	@Override
	public String toString() {
		final StringBuffer sb = this.toStringBaseRequest(this.getClass());
		sb.append("accessRules: " + this.accessRules + "\n"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Getter for accessRules
	 * 
	 * @return accessRules
	 */
	public List<String> getAccessRules() {
		return this.accessRules;
	}
}
