package com.melvitro.cldtouser;

/**
 * A person as the Spirit applications know it (a logged-in user): ids, names, titles and the
 * organisation of the login. The name parts are arrays, as a person can have several.
 */
public interface IPerson {

	/**
	 * The ids (uid) of the person; empty when the person has none.
	 */
	String[] getUid();

	/**
	 * The family names; empty when none is known.
	 */
	String[] getSurname();

	/**
	 * The given names, first one first; empty when none is known.
	 */
	String[] getGivenName();

	/**
	 * The titles (as "Dr."), used as name prefix; empty when none is known.
	 */
	String[] getTitle();

	/**
	 * The organisation the person logged in for, or null.
	 */
	SpiritOrganisationClientDto getLoginOrganisation();

	void setSurname(String[] surname);

	void setGivenName(String[] givenName);

	void setTitle(String[] title);

	void setTelephoneNumber(String[] telephoneNumber);

	void setHomePhone(String[] homePhone);

	void setPager(String[] pager);

	void setMail(String[] mail);
}
