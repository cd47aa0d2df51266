package com.lanbelor.ldap.user.keycloak;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute;
import com.lanbelor.ldap.objectclass.inetorgperson.InetOrgPerson;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * A user of the Keycloak user directory: an inetOrgPerson (uid, sn, givenName, cn, mail, telephoneNumber,
 * userPassword) named by its uniqueIdentifier, with the patient portal's attributes (gender, birthdate,
 * patientID, kvnr, security questions, identification entries and the accepted terms of use (NB) and data
 * privacy (DS) versions and dates).
 */
public class KeycloakUser extends InetOrgPerson {

	private static final long serialVersionUID = 1L;

	/**
	 * Attribute that createDN uses as the RDN.
	 */
	public static final String RDN = "uniqueIdentifier";

	public KeycloakUser() {
		super();
	}

	public KeycloakUser(String rdn, Attributes entry) {
		super(rdn, entry);
	}

	/**
	 * The DN is uniqueIdentifier=&lt;value&gt;,parent_dn; commas in the value are escaped.
	 */
	@Override
	public void createDN(String parent_dn) {
		setDN(RDN + "=" + getUniqueIdentifier().replaceAll(",", "\\\\,") + "," + parent_dn);
	}

	/**
	 * The patient portal's attributes are kept in the entry itself; a value set here replaces the one read
	 * from the directory (a plain attribute of the server is not cast, it is replaced).
	 */
	private void putSingle(String name, String value) {
		if (value != null)
			setAttribute(new LdapSingleStringAttribute(name, value));
	}

	private void putMulti(String name, String[] values) {
		if (values != null)
			setAttribute(new LdapMultiStringAttribute(name, values));
	}

	private String[] multi(String name) {
		Attribute attribute = getAttribute(name);
		if (attribute == null || attribute.size() == 0)
			return null;
		return getMultiStringValue(name);
	}

	public String getUniqueIdentifier() {
		return getSingleStringValue(RDN);
	}

	public void setUniqueIdentifier(String value) {
		putSingle(RDN, value);
	}

	public String getGender() {
		return getSingleStringValue("gender");
	}

	public void setGender(String value) {
		putSingle("gender", value);
	}

	public String getBirthdate() {
		return getSingleStringValue("birthdate");
	}

	public void setBirthdate(String value) {
		putSingle("birthdate", value);
	}

	public String getPatientID() {
		return getSingleStringValue("patientID");
	}

	public void setPatientID(String value) {
		putSingle("patientID", value);
	}

	public String getKvnr() {
		return getSingleStringValue("kvnr");
	}

	public void setKvnr(String value) {
		putSingle("kvnr", value);
	}

	public String[] getSecurityQuestion() {
		return multi("securityQuestion");
	}

	public void setSecurityQuestion(String[] values) {
		putMulti("securityQuestion", values);
	}

	public String[] getIdentification() {
		return multi("identification");
	}

	/**
	 * An empty array removes all identification entries (the attribute is written without values).
	 */
	public void setIdentification(String[] values) {
		putMulti("identification", values);
	}

	public String getNBVersion() {
		return getSingleStringValue("nbVersion");
	}

	public void setNBVersion(String value) {
		putSingle("nbVersion", value);
	}

	public String getNBAccept() {
		return getSingleStringValue("nbAccept");
	}

	public void setNBAccept(String value) {
		putSingle("nbAccept", value);
	}

	public String getDSVersion() {
		return getSingleStringValue("dsVersion");
	}

	public void setDSVersion(String value) {
		putSingle("dsVersion", value);
	}

	public String getDSAccept() {
		return getSingleStringValue("dsAccept");
	}

	public void setDSAccept(String value) {
		putSingle("dsAccept", value);
	}
}
