/*
 * Registers the attribute types shared by the covidStayFree organizer event and organization
 * entries with the static LdapAttributeTypeMap, using one static initializer. Each entity class
 * calls map() from its own static block, which makes this class initialize first. A class is
 * initialized once, so these entries are registered once however many entity classes use them.
 */
package com.lanbelor.ldap.user.covidstayfree.objectclass;

import com.lanbelor.ldap.objectclass.attributes.LdapAttributeType;
import com.lanbelor.ldap.objectclass.attributes.LdapAttributeTypeMap;

public class LdapAttributeTypeMapCovidStayFreeShared {
    
    static {
        // Address, billing, contact, name and identifier fields are single strings. Only member
        // and uniqueMember are multi-valued, and active is the only boolean in this map.
        LdapAttributeTypeMap.put("city", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("cityBilling", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("country", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("countryBilling", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("description", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("name", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("mail", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("member", LdapAttributeType.STRING_MULTI);
        LdapAttributeTypeMap.put("postalCode", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("postalCodeBilling", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("street", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("streetBilling", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("telephoneNumber", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("uniqueIdentifier", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("uniqueMember", LdapAttributeType.STRING_MULTI);
        LdapAttributeTypeMap.put("vatIdBilling", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("companyNameBilling", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("houseNumber", LdapAttributeType.STRING_SINGLE);
        LdapAttributeTypeMap.put("houseNumberBilling", LdapAttributeType.STRING_SINGLE);
        
        LdapAttributeTypeMap.put("active", LdapAttributeType.BOOLEAN_SINGLE);
    }
    
    /**
     * The body is empty, so the first call's only effect is to trigger class initialization and
     * with it the static block above.
     */
    public static void map() {};

}
