package com.melvitro.cldtouser;

import java.io.Serializable;

/**
 * Client dto of a user of the Spirit applications, as logged in: the user's ids, the role and the
 * organisation of the login.
 */
public class SpiritUserClientDto implements Serializable, IPerson {

	private static final long serialVersionUID = 1L;

	protected String[] uid = new String[0];
	protected String[] surname = new String[0];
	protected String[] givenName = new String[0];
	protected String[] title = new String[0];
	protected String loginRole = null;
	protected SpiritOrganisationClientDto loginOrganisation = null;
	protected String base64IdentityAssertion = null;

	public SpiritUserClientDto() {
	}

	/**
	 * The ids (uid) of the user; empty, never null, when the user has none.
	 */
	public String[] getUid() {
		return uid;
	}

	/**
	 * The family names of the user; empty, never null, when none is known.
	 */
	public String[] getSurname() {
		return surname;
	}

	/**
	 * The given names of the user; empty, never null, when none is known.
	 */
	public String[] getGivenName() {
		return givenName;
	}

	/**
	 * The titles of the user; empty, never null, when none is known.
	 */
	public String[] getTitle() {
		return title;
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

	/**
	 * The identity assertion (SAML) of the login, base64 encoded, or null.
	 */
	public String getBase64IdentityAssertion() {
		return base64IdentityAssertion;
	}
}
