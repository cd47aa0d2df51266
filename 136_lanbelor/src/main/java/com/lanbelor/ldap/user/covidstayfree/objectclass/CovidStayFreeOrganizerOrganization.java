/*
 * Models one LDAP directory entry of object class covidStayFreeOrganizerOrganization as a
 * Structural subclass. Each property maps by name onto an attribute handled by inherited string,
 * multi-string and boolean helpers. The entry keeps two parallel address sets, a main one and a
 * billing one with the suffix Billing, along with contact, VAT, membership and flag fields.
 * Attribute types are registered at class load: the shared ones through
 * LdapAttributeTypeMapCovidStayFreeShared, and vatId, contactPerson and eventBound here. A new
 * instance gets a random UUID as uniqueIdentifier, createDN derives the DN from it, and
 * getLdapAttributes makes sure the objectclass values are present.
 */
package com.lanbelor.ldap.user.covidstayfree.objectclass;

import com.lanbelor.ldap.objectclass.Structural;
import com.lanbelor.ldap.objectclass.attributes.LdapAttributeType;
import com.lanbelor.ldap.objectclass.attributes.LdapAttributeTypeMap;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.interfaces.HasMember;
import com.lanbelor.ldap.objectclass.interfaces.HasUniqueMember;

import java.util.UUID;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * The membership interfaces are met by the member and uniqueMember accessors, both kept as
 * multi-valued string attributes.
 */
public class CovidStayFreeOrganizerOrganization extends Structural implements HasMember, HasUniqueMember {
	private static final long serialVersionUID = -8983704646724737253L;
	
	/**
	 * Naming attribute that createDN places before the escaped uniqueIdentifier.
	 */
	public static final String RDN = "uniqueIdentifier";
	
	/**
	 * Values merged into the objectclass attribute by getLdapAttributes: this structural class,
	 * then top.
	 */
	private String[] objectClass = {"covidStayFreeOrganizerOrganization","top"};
	
	
	static {
	    // Calling the empty map() forces the shared class to initialize and register the common
	    // types, including mail, telephoneNumber and every Billing field, before the three
	    // organization-only types below are added.
	    LdapAttributeTypeMapCovidStayFreeShared.map();
		// vatId and contactPerson are single strings and eventBound is a single boolean. These are
		// registered once, when this class is initialized and before any constructor runs.
		LdapAttributeTypeMap.put("vatId", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("contactPerson", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("eventBound", LdapAttributeType.BOOLEAN_SINGLE);
	}

	/******************************************************************************
	 *                                                                            *
	 *                            CONSTRUCTOR                                     *
	 *                                                                            *
	 ******************************************************************************/

	public CovidStayFreeOrganizerOrganization() {
	    super();
	    // The random UUID gives the entry an identifier at once, so createDN works without a prior
	    // setter call. The UUID has no commas, so the escape step there leaves it unchanged.
	    setUniqueIdentifier(UUID.randomUUID().toString());
	}

	/**
	 * Copy Constructor.
	 */
	public CovidStayFreeOrganizerOrganization(CovidStayFreeOrganizerOrganization extension) {
		// Passes the source's DN and its getLdapAttributes set, which already contains both
		// objectclass values, to the attributes constructor. The default constructor is not run,
		// so the source's uniqueIdentifier is kept and no new UUID is made.
		this(extension.getDN(), extension.getLdapAttributes());
	}

	/**
	 * Constructor for LDAP Attributes Set.
	 */
	public CovidStayFreeOrganizerOrganization(String rdn, Attributes entry) {
	    super(rdn, entry);
        try {
            // Throws ClassCastException unless entry is a BasicAttributes.
            createAttributeTypes((BasicAttributes)entry);
        }
        catch (Exception e) {
            // Any exception is printed and swallowed, so construction still completes with the
            // state that super(rdn, entry) set up.
            e.printStackTrace();
        }
	}

	/**
	 * Create DN for the LDAP Entry. The DN format is RDN=RDN_value + "," + parent_dn.
	 */
	public void createDN(String parent_dn) {
	    // A null uniqueIdentifier makes the following replaceAll throw NullPointerException, so
	    // one must be set first.
	    String uniqueIdentifier = getUniqueIdentifier();
	    // replace "," with "\,"
	    uniqueIdentifier = uniqueIdentifier.replaceAll(",", "\\\\,");
	    // The preceding replaceAll turns each comma into backslash-comma for DN syntax. For
	    // example, uniqueIdentifier "org,1" under parent_dn "ou=orgs" yields
	    // "uniqueIdentifier=org\,1,ou=orgs".
	    setDN(RDN + "=" + uniqueIdentifier + "," + parent_dn);
	}

	/******************************************************************************
	 *                                                                            *
	 *                           GET/SET METHODS                                  *
	 *                                                                            *
	 ******************************************************************************/

	/********** uniqueIdentifier **********/
	public String getUniqueIdentifier() {
	    return getSingleStringValue("uniqueIdentifier");
	}
	public void setUniqueIdentifier(String value) {
	    setSingleStringAttribute("uniqueIdentifier", value);
	}
	public void clearUniqueIdentifier() {
	    clearAttribute("uniqueIdentifier");
	}
	
	/********** countryBilling **********/
	public String getCountryBilling() {
	    // The Billing accessors read and write their own attributes, separate from country, city,
	    // street, postalCode and houseNumber. Setting one address set never changes the other.
	    return getSingleStringValue("countryBilling");
	}
	public void setCountryBilling(String value) {
	    setSingleStringAttribute("countryBilling", value);
	}
	public void clearCountryBilling() {
	    clearAttribute("countryBilling");
	}
	/********** cityBilling **********/
	public String getCityBilling() {
	    return getSingleStringValue("cityBilling");
	}
	public void setCityBilling(String value) {
	    setSingleStringAttribute("cityBilling", value);
	}
	public void clearCityBilling() {
	    clearAttribute("cityBilling");
	}
	/********** streetBilling **********/
	public String getStreetBilling() {
	    return getSingleStringValue("streetBilling");
	}
	public void setStreetBilling(String value) {
	    setSingleStringAttribute("streetBilling", value);
	}
	public void clearStreetBilling() {
	    clearAttribute("streetBilling");
	}
	/********** postalCodeBilling **********/
	public String getPostalCodeBilling() {
	    return getSingleStringValue("postalCodeBilling");
	}
	public void setPostalCodeBilling(String value) {
	    setSingleStringAttribute("postalCodeBilling", value);
	}
	public void clearPostalCodeBilling() {
	    clearAttribute("postalCodeBilling");
	}
	/********** companyNameBilling **********/
	public String getCompanyNameBilling() {
	    return getSingleStringValue("companyNameBilling");
	}
	public void setCompanyNameBilling(String value) {
	    setSingleStringAttribute("companyNameBilling", value);
	}
	public void clearCompanyNameBilling() {
	    clearAttribute("companyNameBilling");
	}
	/********** vatIdBilling **********/
	public String getVatIdBilling() {
	    // vatIdBilling is a separate attribute from vatId. It is registered in the shared map,
	    // while vatId is registered by this class.
	    return getSingleStringValue("vatIdBilling");
	}
	public void setVatIdBilling(String value) {
	    setSingleStringAttribute("vatIdBilling", value);
	}
	public void clearVatIdBilling() {
	    clearAttribute("vatIdBilling");
	}
	
	/********** country **********/
	public String getCountry() {
	    // Main address fields, registered as single strings in the shared map.
	    return getSingleStringValue("country");
	}
	public void setCountry(String value) {
	    setSingleStringAttribute("country", value);
	}
	public void clearCountry() {
	    clearAttribute("country");
	}
	/********** city **********/
	public String getCity() {
	    return getSingleStringValue("city");
	}
	public void setCity(String value) {
	    setSingleStringAttribute("city", value);
	}
	public void clearCity() {
	    clearAttribute("city");
	}
	/********** street **********/
	public String getStreet() {
	    return getSingleStringValue("street");
	}
	public void setStreet(String value) {
	    setSingleStringAttribute("street", value);
	}
	public void clearStreet() {
	    clearAttribute("street");
	}
	/********** postalCode **********/
	public String getPostalCode() {
	    return getSingleStringValue("postalCode");
	}
	public void setPostalCode(String value) {
	    setSingleStringAttribute("postalCode", value);
	}
	public void clearPostalCode() {
	    clearAttribute("postalCode");
	}
	/********** vatId **********/
	public String getVatId() {
	    return getSingleStringValue("vatId");
	}
	public void setVatId(String value) {
	    setSingleStringAttribute("vatId", value);
	}
	public void clearVatId() {
	    clearAttribute("vatId");
	}
	
	/********** telephoneNumber **********/
	public String getTelephoneNumber() {
	    // telephoneNumber is single-valued, so each set replaces any earlier number.
	    return getSingleStringValue("telephoneNumber");
	}
	public void setTelephoneNumber(String value) {
	    setSingleStringAttribute("telephoneNumber", value);
	}
	public void clearTelephoneNumber() {
	    clearAttribute("telephoneNumber");
	}
	
	/********** name **********/
	public String getName() {
	    return getSingleStringValue("name");
	}
	public void setName(String value) {
	    setSingleStringAttribute("name", value);
	}
	public void clearName() {
	    clearAttribute("name");
	}
	/********** member **********/
    public String[] getMember() {
        // Returns every value of member. addMember and removeMember change one value, while
        // setMember replaces them all.
        return getMultiStringValue("member");
    }
    public void setMember(String[] value) {
        setMultiStringAttribute("member", value);
    }
    public void addMember(String value) {
        addMultiStringAttribute("member", value);
    }
    public void removeMember(String value) {
        removeMultiStringAttribute("member", value);
    }
    public void clearMember() {
        clearAttribute("member");
    }
    /********** uniqueMember **********/
    public String[] getUniqueMember() {
        // Same pattern as member, but on the separate uniqueMember attribute.
        return getMultiStringValue("uniqueMember");
    }
    public void setUniqueMember(String[] value) {
        setMultiStringAttribute("uniqueMember", value);
    }
    public void addUniqueMember(String value) {
        addMultiStringAttribute("uniqueMember", value);
    }
    public void removeUniqueMember(String value) {
        removeMultiStringAttribute("uniqueMember", value);
    }
    public void clearUniqueMember() {
        clearAttribute("uniqueMember");
    }
    
    public String getContactPerson() {
        // contactPerson is a single string registered by this class's static block.
        return getSingleStringValue("contactPerson");
    }
    public void setContactPerson(String value) {
        setSingleStringAttribute("contactPerson", value);
    }
    public void clearContactPerson() {
        clearAttribute("contactPerson");
    }
    
    public String getDescription() {
        return getSingleStringValue("description");
    }
    public void setDescription(String value) {
        setSingleStringAttribute("description", value);
    }
    public void clearDescription() {
        clearAttribute("description");
    }
    
    
    public String getMail() {
        // mail is single-valued, as registered in the shared map, so only one address is held.
        return getSingleStringValue("mail");
    }
    public void setMail(String value) {
        setSingleStringAttribute("mail", value);
    }
    public void clearMail() {
        clearAttribute("mail");
    }
    
    
    public String getHouseNumber() {
        return getSingleStringValue("houseNumber");
    }
    public void setHouseNumber(String value) {
        setSingleStringAttribute("houseNumber", value);
    }
    public void clearHouseNumber() {
        clearAttribute("houseNumber");
    }
    /**
     * houseNumberBilling pairs with houseNumber the same way the other Billing fields pair with
     * their main address fields.
     */
    public String getHouseNumberBilling() {
        return getSingleStringValue("houseNumberBilling");
    }
    public void setHouseNumberBilling(String value) {
        setSingleStringAttribute("houseNumberBilling", value);
    }
    public void clearHouseNumberBilling() {
        clearAttribute("houseNumberBilling");
    }
    
    public Boolean isActive() {
        // active is a single boolean from the shared map and is handled by the boolean helpers.
        return getSingleBooleanValue("active");
    }
    public void setActive(Boolean value) {
        setSingleBooleanAttribute("active", value);
    }
    public void clearActive() {
        clearAttribute("active");
    }
    
    
    
    public Boolean isEventBound() {
        // eventBound is a single boolean that this class registers itself, and it is accessed the
        // same way as active.
        return getSingleBooleanValue("eventBound");
    }
    public void setEventBound(Boolean value) {
        setSingleBooleanAttribute("eventBound", value);
    }
    public void clearEventBound() {
        clearAttribute("eventBound");
    }
    

	/******************************************************************************
	 *                                                                            *
	 *                           BASE CLASS SPECIFIC                              *
	 *                                                                            *
	 ******************************************************************************/

	public BasicAttributes getLdapAttributes() {
		// Takes the base class's attribute set and adds only to its objectclass attribute.
		BasicAttributes attributes = super.getLdapAttributes();
    	// When objectclass is absent, both values are put as one multi-valued attribute. Otherwise
    	// each missing value is appended and values already present are skipped. For example,
    	// existing {top} becomes {top, covidStayFreeOrganizerOrganization}.
    	if (attributes.get("objectclass") == null)
    		attributes.put(new LdapMultiStringAttribute("objectclass", objectClass));
    	else {
			for (int i=0; i<objectClass.length; i++) {
				if (!attributes.get("objectclass").contains(objectClass[i]))
					attributes.get("objectclass").add(objectClass[i]);
			}
    	}
		return attributes;
	}
	

	/******************************************************************************
	 *                                                                            *
	 *                           TO STRING METHOD                                 *
	 *                                                                            *
	 ******************************************************************************/

	/**
	 * Returns a string representation of the object.
	 * @return a string representation of the object.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Returns exactly the base class's string form.
		buffer.append(super.toString());
		return buffer.toString();
	}

}
