/*
 * Carries one configuration entry between the server and the GWT client as public fields: the XML
 * document text, object and instance identity, LDAP connection settings, owner DNs and directory
 * bookkeeping values. getData joins a subset of these fields, separated by newlines, and prints
 * null for any field left unset.
 */
package com.lanbelor.gwt.configuration.client.dataobject;

import java.io.Serializable;

public class GwtConfiguration implements Serializable
{	// ----------------------------------------------------------------------
	private static final long serialVersionUID = -1942001232589687849L;

	// ----------------------------------------------------------------------

	public String configuration_type;
	public String document;
	public String object_name;
	public String instance_name;
	public String instance_id;
	public String reload_impl;
	public String host_address;
	public String host_name;

	// ----------------------------------------------------------------------
	public String ldap_host;
	/**
	 * Stays 0, like the other LDAP fields keeping their defaults, when the server entry has no
	 * LDAP configuration.
	 */
	public int ldap_port = 0;
	public String ldap_base;
	public String ldap_principal;
	public String ldap_cedentials;
	public boolean ldap_isSSL = false;

	public boolean is_updated;

	public String dn;
	public String organisation_dn;
	public String user_dn;

	/**
	 * These three stay null unless the server copies them from the loaded configuration.
	 */
	public String entryCSN = null;
	public String modifiersName = null;
	public String modifyTimestamp = null;

	public boolean multi = false;
	/**
	 * Filled from the entry's host member list on the server; never read here.
	 */
	public String[] host_member;

	// ----------------------------------------------------------------------

	public GwtConfiguration()
	{	super();
	}

	// ----------------------------------------------------------------------

	public String getData()
	{	return document + "\n" + object_name + "\n" + instance_name + "\n" + instance_id + "\n" + dn + "\n" + organisation_dn + "\n" + user_dn + "\n" + is_updated + "\n"
			+ entryCSN + "\n" + modifiersName + "\n" + modifyTimestamp;
	}
}
