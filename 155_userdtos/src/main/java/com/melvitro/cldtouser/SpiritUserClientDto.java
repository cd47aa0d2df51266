package com.melvitro.cldtouser;

import java.io.Serializable;

/**
 * Client dto of a user of the Spirit applications, as logged in: the user's ids, the role and the
 * organisation of the login.
 */
public class SpiritUserClientDto implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String[] uid = new String[0];
	protected String loginRole = null;
	protected SpiritOrganisationClientDto loginOrganisation = null;

	public SpiritUserClientDto() {
	}

	/**
	 * The ids (uid) of the user; empty, never null, when the user has none.
	 */
	public String[] getUid() {
		return uid;
	}

	/**
	 * The role the user logged in with.
	 */
	public String getLoginRole() {
		return loginRole;
	}

	/**
	 * The organisation the user logged in for, or null.
	 */
	public SpiritOrganisationClientDto getLoginOrganisation() {
		return loginOrganisation;
	}
}
