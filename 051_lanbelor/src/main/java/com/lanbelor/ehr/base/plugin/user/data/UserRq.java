/*
 * Request object holding a user DTO to read, an optional modification DTO, an identity-provider
 * flag, a filter string and a list of return attributes; all are plain fields set through
 * constructors or setters.
 */
package com.lanbelor.ehr.base.plugin.user.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * This request contains the information to read a Spirit-User
 * 
 * @see SpiritUserClientDto
 */
public class UserRq extends EhrRequestBase {

	private static final long serialVersionUID = -7675566306485950398L;

	private SpiritUserClientDto user = null;
	private SpiritUserClientDto user_modification = null;

	private boolean isIdentityProvider = false;
	private String filter = null;
	private String[] returnAttributes = null;

	public UserRq() {
		this.user = null;
	}

	public UserRq(SpiritUserClientDto user) {
		// Delegates with a null modification DTO, so the one-argument form leaves the modification
		// unset.
		this(user, null);
	}

	public UserRq(SpiritUserClientDto user, SpiritUserClientDto user_modification) {
		this.setUser(user);
		this.setUserModification(user_modification);
	}

	@Override
	public String toString() {
		StringBuffer buffer = toStringBaseRequest(this.getClass());
		// With no user set, the method returns an empty string and the base request text built
		// above is dropped.
		if (this.user == null)
			return "";
		else
			buffer.append(user.toString());
		// The newline is added only on the path where a user was appended.
		buffer.append("\n");

		return buffer.toString();
	}

	public void setUser(SpiritUserClientDto user) {
		this.user = user;
	}
	public SpiritUserClientDto getUser() {
		return user;
	}
	public void setUserModification(SpiritUserClientDto user_modification) {
		this.user_modification = user_modification;
	}
	public SpiritUserClientDto getUserModification() {
		return user_modification;
	}
	public void setIsIdentityProvider(boolean isIdentityProvider) {
		this.isIdentityProvider = isIdentityProvider;
	}
	public boolean isIdentityProvider() {
		return isIdentityProvider;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getFilter() {
		return filter;
	}
	/**
	 * The array is stored as passed; no copy is made here.
	 */
	public void setReturnAttributes(String[] returnAttributes) {
		this.returnAttributes = returnAttributes;
	}
	public String[] getReturnAttributes() {
		return returnAttributes;
	}
}
