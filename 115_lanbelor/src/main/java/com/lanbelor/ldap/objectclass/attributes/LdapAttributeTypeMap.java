package com.lanbelor.ldap.objectclass.attributes;

import java.util.HashMap;

/**
 * <h1>LDAP Attribute Type Map</h1>
 * <p>
 * Contains assignments of attribute names as defined by the LDAP scheme in order to form appropriate LDAP attributes.
 * <p>
 * @see com.lanbelor.ldap.objectclass.attributes.LdapAttributeType
 */
public class LdapAttributeTypeMap
{
	/**
	 * The map is static, so every instance shares it and getMap returns that same live map.
	 */
	protected static HashMap<String, LdapAttributeType> MAP = new HashMap<>(0);
	
	/**
	 * <h3>Get Attribute Type Map</h3>
	 * Returns a HashMap containing case matched attribute names mapped to types used during LDAP object instantiation if not already defined
	 * in the object itself.
	 * <p>
	 * @return HashMap<String, LdapAttributeType> containing case matched LDAP attribute names mapped to types in order to determine appropriate LDAP attribute class to instantiate.
	 * <p>
	 */
	public HashMap<String, LdapAttributeType> getMap()
	{
		return(MAP);
	}
	
	/**
	 * <h3>Put An Attribute Name And Type Into The Map</h3>
	 * If the key is not null and not empty, and the value is not null, and the key has not already been set then it's
	 * added to the map.
	 * <p>
	 * @param key String name of the attribute being put into the map
	 * @param value LdapAttributeType enumeration member being assigned to the key in the map
	 * <p>
	 */
	public static void put( String key, LdapAttributeType value )
	{
		// The first registration wins: a later put for the same name is ignored, not overwritten.
		// Names are matched by exact case, so "cn" and "CN" are separate keys.
		if(key!=null && !key.isEmpty() && value!=null && !MAP.containsKey(key))
			MAP.put(key, value);
	}
	
	/**
	 * <h3>Get An Attribute Type From The Map By Name</h3>
	 * Returns an LdapAttributeType enumeration member based on the name of the attribute passed in.
	 * <p>
	 * @param key String - name of the attribute to look up in the map
	 * @return LdapAttributeType enumeration - type of the attribute name passed in or null if the name was unmatched.
	 * <p>
	 */
	public static LdapAttributeType get( String key )
	{
		// A name that was never registered gives null.
		return(MAP.get(key));
	}
}
