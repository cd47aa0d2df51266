package com.lanbelor.ldap.user;

import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.inetorgperson.InetOrgPerson;

import javax.naming.directory.Attributes;

/**
 * A user of the Spirit applications: an inetOrgPerson entry below its organisation in the directory, with
 * the organisation it is logged in for.
 */
public class SpiritUser extends InetOrgPerson {

	private static final long serialVersionUID = 1L;

	private Organization loginOrganisation = null;

	public SpiritUser(String rdn, Attributes entry) {
		super(rdn, entry);
	}

	public Organization getLoginOrganisation() {
		return loginOrganisation;
	}

	public void setLoginOrganisation(Organization loginOrganisation) {
		this.loginOrganisation = loginOrganisation;
	}
}
