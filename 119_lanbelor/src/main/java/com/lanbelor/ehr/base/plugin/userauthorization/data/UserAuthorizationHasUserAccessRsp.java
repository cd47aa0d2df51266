package com.lanbelor.ehr.base.plugin.userauthorization.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Whether the session's user holds the asked access rules.
 */
public class UserAuthorizationHasUserAccessRsp extends EhrResponseBase {

	private static final long serialVersionUID = -1793524100625311853L;

	private boolean hasAccess = false;

	/**
	 * Constructor
	 */
	public UserAuthorizationHasUserAccessRsp() {
	}

	/**
	 * Constructor
	 * 
	 * @param hasAccess
	 */
	public UserAuthorizationHasUserAccessRsp(final boolean hasAccess) {
		this.hasAccess = hasAccess;
	}

	@Override
	public String toString() {
		final StringBuilder sb = this.toStringBaseRsp(this.getClass());
		sb.append("hasAccess: " + this.hasAccess + "\n"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Getter for hasAccess
	 * 
	 * @return hasAccess
	 */
	public boolean isHasAccess() {
		return this.hasAccess;
	}
}
