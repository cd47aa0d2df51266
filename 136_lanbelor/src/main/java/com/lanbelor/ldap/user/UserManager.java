package com.lanbelor.ldap.user;

import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.user.exception.WrongUserException;
import com.unboundid.ldap.sdk.Filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/**
 * Reads the users of the directory: inetOrgPerson entries below their organisation, which is found by its
 * name (o) below the organisation root. Every call opens its own connection and closes it.
 */
public class UserManager extends OrganisationManager {

	private static final long serialVersionUID = 1L;

	static final String FILTER_USER = "(objectClass=inetOrgPerson)";

	/**
	 * All users below the organisation named organisationName, sorted by DN, each with that organisation as
	 * its login organisation and the name asked for among its organisations (o), by which the callers' lists
	 * pick an organisation's users.
	 */
	public SpiritUser[] getUserListForOrganisation(String organisationName) throws Exception {
		return getUserListForOrganisation(organisationName, null);
	}

	/**
	 * As getUserListForOrganisation(String); returnAttributes, when given, limits the attributes read.
	 * Throws when no organisation has that name.
	 */
	public SpiritUser[] getUserListForOrganisation(String organisationName, String[] returnAttributes) throws Exception {
		Organization organisation = getOrganisationForName(organisationName);
		if (organisation == null)
			throw new NamingException("No organisation '" + organisationName + "' found");
		LdapContext dctx = openConnection();
		try {
			List<SpiritUser> users = new ArrayList<SpiritUser>();
			Hashtable<String, Attributes> entries = getLdapEntries(dctx, organisation.getDN(), FILTER_USER, returnAttributes);
			for (Map.Entry<String, Attributes> entry : new TreeMap<String, Attributes>(entries).entrySet()) {
				SpiritUser user = new SpiritUser(entry.getKey(), entry.getValue());
				user.setLoginOrganisation(organisation);
				user.addO(organisationName);
				users.add(user);
			}
			return users.toArray(new SpiritUser[0]);
		} finally {
			dctx.close();
		}
	}

	/**
	 * The user with this uid below the organisation root, with the organisation it stands below as login
	 * organisation. Throws WrongUserException when no user or more than one has the uid.
	 */
	public SpiritUser getUserForUID(String uid) throws Exception {
		LdapContext dctx = openConnection();
		try {
			Hashtable<String, Attributes> entries = getLdapEntries(dctx, getOrganizationRoot(),
					"(&" + FILTER_USER + "(uid=" + Filter.encodeValue(uid) + "))");
			if (entries.size() != 1)
				throw new WrongUserException();
			String dn = entries.keys().nextElement();
			SpiritUser user = new SpiritUser(dn, entries.get(dn));
			String organisationDN = getOrganisationDNFromRDN(dn);
			Attributes organisation = getLdapEntry(dctx, organisationDN);
			if (organisation != null)
				user.setLoginOrganisation(new Organization(organisationDN, organisation));
			return user;
		} finally {
			dctx.close();
		}
	}

	/**
	 * The organisation named name (its o), or with name as its OID (description "OID=..."; a log-in gives the
	 * organisation's OID), below the organisation root, with its organisational units; null when there is none.
	 */
	public Organization getOrganisationForName(String name) throws Exception {
		LdapContext dctx = openConnection();
		try {
			Organization[] organisations = toOrganisations(dctx, getLdapEntries(dctx, getOrganizationRoot(),
					"(&" + FILTER_ORGANISATION + "(|(o=" + Filter.encodeValue(name) + ")(description=OID=" + Filter.encodeValue(name) + ")))"), true);
			return organisations.length == 0 ? null : organisations[0];
		} finally {
			dctx.close();
		}
	}
}
