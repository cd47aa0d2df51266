/*
 * Models one LDAP directory entry of object class covidStayFreeOrganizerEvent as a Structural
 * subclass. Every property is read and written by attribute name through inherited single-string,
 * multi-string and boolean helpers. Attribute types are registered when the class loads: the
 * shared ones through LdapAttributeTypeMapCovidStayFreeShared, and startDate, owner and endDate
 * here. A new event gets a random UUID as uniqueIdentifier, and createDN builds its DN from that
 * value and a parent DN. getLdapAttributes adds the object class values to the attribute set
 * before returning it, and entries read from the directory come in through the (rdn, Attributes)
 * constructor.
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
 * HasMember and HasUniqueMember are served by the member and uniqueMember accessors below, both of
 * which are stored as multi-valued string attributes.
 */
public class CovidStayFreeOrganizerEvent extends Structural implements HasMember, HasUniqueMember {
	private static final long serialVersionUID = -3993200978547700266L;
	
	/**
	 * Naming attribute that createDN puts in front of the escaped uniqueIdentifier value.
	 */
	public static final String RDN = "uniqueIdentifier";
	
	/**
	 * Values that getLdapAttributes guarantees are in the objectclass attribute: the structural
	 * class first, then top.
	 */
	private String[] objectClass = {"covidStayFreeOrganizerEvent","top"};
	
	
	static {
	    // map() has an empty body, but calling it forces the shared class to initialize, which
	    // runs its static block and registers the shared types before the three event-only ones
	    // below. A class is initialized only once, so the same call from the organization class
	    // does not register them again.
	    LdapAttributeTypeMapCovidStayFreeShared.map();
		// The static block runs once at class initialization, before any constructor, so these
		// types are registered before the first instance exists.
		LdapAttributeTypeMap.put("startDate", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("owner", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("endDate", LdapAttributeType.STRING_SINGLE);
	}

	/******************************************************************************
	 *                                                                            *
	 *                            CONSTRUCTOR                                     *
	 *                                                                            *
	 ******************************************************************************/

	public CovidStayFreeOrganizerEvent() {
	    super();
	    // Each new entry gets a uniqueIdentifier at once, so createDN can be called without
	    // setting one. A UUID string holds only hex digits and hyphens, so the comma escape in
	    // createDN leaves it unchanged.
	    setUniqueIdentifier(UUID.randomUUID().toString());
	}

	/**
	 * Copy Constructor.
	 */
	public CovidStayFreeOrganizerEvent(CovidStayFreeOrganizerEvent extension) {
		// Passes the source's DN and the set returned by its getLdapAttributes, which already
		// carries both objectclass values, to the attributes constructor. The default constructor
		// is not run, so no new UUID is generated and the source's uniqueIdentifier is kept.
		this(extension.getDN(), extension.getLdapAttributes());
	}

	/**
	 * Constructor for LDAP Attributes Set.
	 */
	public CovidStayFreeOrganizerEvent(String rdn, Attributes entry) {
	    super(rdn, entry);
        try {
            // The cast needs entry to be a BasicAttributes; any other Attributes implementation
            // raises ClassCastException here.
            createAttributeTypes((BasicAttributes)entry);
        }
        catch (Exception e) {
            // Exceptions from the cast or from createAttributeTypes are printed and not rethrown,
            // so the constructor still returns an object holding whatever super(rdn, entry) set.
            e.printStackTrace();
        }
	}

	/**
	 * Create DN for the LDAP Entry. The DN format is RDN=RDN_value + "," + parent_dn.
	 */
	public void createDN(String parent_dn) {
	    // If getUniqueIdentifier returns null, the replaceAll call below throws
	    // NullPointerException, so a uniqueIdentifier must be present before this is called.
	    String uniqueIdentifier = getUniqueIdentifier();
	    // replace "," with "\,"
	    uniqueIdentifier = uniqueIdentifier.replaceAll(",", "\\\\,");
	    // In the Java literal "\\\\," the regex replacement reads \\, which writes a literal
	    // backslash before each comma, as DN syntax needs. For example, uniqueIdentifier "a,b"
	    // with parent_dn "ou=events" gives "uniqueIdentifier=a\,b,ou=events".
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
	
	/**
	 * startDate and endDate are plain strings registered as STRING_SINGLE. Nothing here checks
	 * their format or whether one comes before the other.
	 */
	public String getStartDate() {
        return getSingleStringValue("startDate");
    }
    public void setStartDate(String value) {
        setSingleStringAttribute("startDate", value);
    }
    public void clearStartDate() {
        clearAttribute("startDate");
    }
    public String getEndDate() {
        return getSingleStringValue("endDate");
    }
    public void setEndDate(String value) {
        setSingleStringAttribute("endDate", value);
    }
    public void clearEndDate() {
        clearAttribute("endDate");
    }
	
	public String getCountry() {
	    return getSingleStringValue("country");
	}
	public void setCountry(String value) {
	    setSingleStringAttribute("country", value);
	}
	public void clearCountry() {
	    clearAttribute("country");
	}
	public String getCity() {
	    return getSingleStringValue("city");
	}
	public void setCity(String value) {
	    setSingleStringAttribute("city", value);
	}
	public void clearCity() {
	    clearAttribute("city");
	}
	public String getStreet() {
	    return getSingleStringValue("street");
	}
	public void setStreet(String value) {
	    setSingleStringAttribute("street", value);
	}
	public void clearStreet() {
	    clearAttribute("street");
	}
	public String getPostalCode() {
	    return getSingleStringValue("postalCode");
	}
	public void setPostalCode(String value) {
	    setSingleStringAttribute("postalCode", value);
	}
	public void clearPostalCode() {
	    clearAttribute("postalCode");
	}
	/********** member **********/
    public String[] getMember() {
        // Returns all values of the multi-valued member attribute. addMember and removeMember
        // change one value at a time, while setMember replaces the whole set.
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
    
    public String getDescription() {
        return getSingleStringValue("description");
    }
    public void setDescription(String value) {
        setSingleStringAttribute("description", value);
    }
    public void clearDescription() {
        clearAttribute("description");
    }
    
    
    /**
     * owner is registered by this class's static block as a single string.
     */
    public String getOwner() {
        return getSingleStringValue("owner");
    }
    public void setOwner(String value) {
        setSingleStringAttribute("owner", value);
    }
    public void clearOwner() {
        clearAttribute("owner");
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
     * The shared map registers active as BOOLEAN_SINGLE, so it goes through the boolean helpers
     * instead of the string ones.
     */
    public Boolean isActive() {
        return getSingleBooleanValue("active");
    }
    public void setActive(Boolean value) {
        setSingleBooleanAttribute("active", value);
    }
    public void clearActive() {
        clearAttribute("active");
    }
    

	/******************************************************************************
	 *                                                                            *
	 *                           BASE CLASS SPECIFIC                              *
	 *                                                                            *
	 ******************************************************************************/

	public BasicAttributes getLdapAttributes() {
		// Starts from the base class's attribute set and changes only its objectclass attribute.
		BasicAttributes attributes = super.getLdapAttributes();
    	// With no objectclass attribute, both values are added as one multi-valued attribute.
    	// Otherwise only the missing values are appended, so repeated calls add no duplicates. For
    	// example, an entry read with objectclass {top} ends as {top,
    	// covidStayFreeOrganizerEvent}.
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
		// Adds nothing beyond the base class's string form.
		buffer.append(super.toString());
		return buffer.toString();
	}

}
