package com.lanbelor.ldap.objectclass.attributes;

/**
 * <h1>LDAP Attribute Type Enumeration</h1>
 * <p>
 * Defines the different typing options when defining an LDAP attribute.
 * <p>
 * @see com.lanbelor.ldap.objectclass.attributes.LdapAttributeTypeMap
 * @see com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute
 * @see com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute
 * @see com.lanbelor.ldap.objectclass.attributes.LdapSingleBooleanAttribute
 * @see com.lanbelor.ldap.objectclass.attributes.LdapSingleIntegerAttribute
 * @see com.lanbelor.ldap.objectclass.attributes.LdapSingleDateAttribute
 * @see com.lanbelor.ldap.objectclass.attributes.LdapMultiDateAttribute
 * @see com.lanbelor.ldap.objectclass.attributes.LdapSingleBinaryAttribute
 * @see com.lanbelor.ldap.objectclass.attributes.LdapMultiBinaryAttribute
 * @see com.lanbelor.ldap.objectclass.attributes.LdapMultiCertificateAttribute
 */
public enum LdapAttributeType
{
	/**
	 * A value's type decides which attribute class is built for a name; see LdapAttributeTypeMap.
	 */
	STRING_SINGLE(), // Single String Typed Attribute
	STRING_MULTI(),  // Multi String Typed Attribute
	INTEGER_SINGLE(),// Single Integer Typed Attribute
	/**
	 * INTEGER_MULTI and BOOLEAN_MULTI have no matching class among those listed above.
	 */
	INTEGER_MULTI(), // Multi Integer Typed Attribute
	BOOLEAN_SINGLE(),// Single Boolean Typed Attribute
	BOOLEAN_MULTI(), // Multi Boolean Typed Attribute
	DATE_SINGLE(),   // Single Date Typed Attribute
	DATE_MULTI(),    // Multi Date Type Attribute
	BINARY_SINGLE(), // Single Binary Type Attribute
	BINARY_MULTI(),  // Multi Binary Type Attribute
	/**
	 * Certificates are stored as binary values under a name ending in ";binary".
	 */
	CERTIFICATE_MULTI() // Multi Certificate array Type
}
