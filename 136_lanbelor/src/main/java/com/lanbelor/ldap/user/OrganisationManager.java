package com.lanbelor.ldap.user;

import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;

/**
 * Reads the organisations of the directory: the organisation entries directly below the organisation root
 * (the configured base DN) and, as child organisations, those nested below another organisation. Each
 * organisation comes with its organisational units (the organizationalUnit entries directly below it).
 * Every call opens its own connection and closes it.
 */
public class OrganisationManager extends LdapActionHandler {

	private static final long serialVersionUID = 1L;

	static final String FILTER_ORGANISATION = "(objectClass=organization)";

	/**
	 * The organisations directly below the organisation root, sorted by DN; withUnits also reads their
	 * organisational units.
	 */
	public Organization[] getOrganisationList(boolean withUnits) throws NamingException, IOException {
		LdapContext dctx = openConnection();
		try {
			return toOrganisations(dctx, getLdapEntries(dctx, getOrganizationRoot(), FILTER_ORGANISATION,
					SearchControls.ONELEVEL_SCOPE), withUnits);
		} finally {
			dctx.close();
		}
	}

	/**
	 * The organisations below the organisation root (at any depth) that also match the LDAP filter (null: all),
	 * without their organisational units, sorted by DN.
	 */
	public Organization[] getOrganisationList(String filter) throws NamingException, IOException {
		LdapContext dctx = openConnection();
		try {
			return toOrganisations(dctx, getLdapEntries(dctx, getOrganizationRoot(),
					filter == null ? FILTER_ORGANISATION : "(&" + FILTER_ORGANISATION + filter + ")"), false);
		} finally {
			dctx.close();
		}
	}

	/**
	 * The organisations nested below another organisation (two or more levels below the organisation root),
	 * with their organisational units, sorted by DN.
	 */
	public Organization[] getOrganisationChildList() throws NamingException, IOException {
		LdapContext dctx = openConnection();
		try {
			int rootDepth = new LdapName(getOrganizationRoot()).size();
			Hashtable<String, Attributes> entries = getLdapEntries(dctx, getOrganizationRoot(), FILTER_ORGANISATION);
			Hashtable<String, Attributes> children = new Hashtable<String, Attributes>();
			for (Map.Entry<String, Attributes> entry : entries.entrySet()) {
				if (new LdapName(entry.getKey()).size() > rootDepth + 1)
					children.put(entry.getKey(), entry.getValue());
			}
			return toOrganisations(dctx, children, true);
		} finally {
			dctx.close();
		}
	}

	Organization[] toOrganisations(LdapContext dctx, Hashtable<String, Attributes> entries, boolean withUnits)
			throws NamingException {
		List<Organization> organisations = new ArrayList<Organization>();
		for (Map.Entry<String, Attributes> entry : new TreeMap<String, Attributes>(entries).entrySet()) {
			Organization organisation = new Organization(entry.getKey(), entry.getValue());
			if (withUnits) {
				Hashtable<String, Attributes> units = getLdapEntries(dctx, entry.getKey(),
						"(objectClass=organizationalUnit)", SearchControls.ONELEVEL_SCOPE);
				for (Map.Entry<String, Attributes> unit : new TreeMap<String, Attributes>(units).entrySet())
					organisation.addOrganisationalUnit(new OrganizationalUnit(unit.getKey(), unit.getValue()));
			}
			organisations.add(organisation);
		}
		return organisations.toArray(new Organization[0]);
	}
}
