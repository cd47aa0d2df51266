/*
 * Maps one directory entry of object class organizationalUnit to a Java object and back. The (rdn,
 * Attributes) constructor pulls each known attribute out of an entry read from the directory. The
 * other constructors start empty and rely on the setters. Each attribute sits in its own wrapper
 * field that stays null until it is read or first set, and the getters turn a null field into an
 * empty array or empty string. getLdapAttributes then rebuilds a BasicAttributes set from the
 * superclass's attributes plus these fields, for writing back. A parent Organization, a device
 * list and a password-encoding tag are also kept, and getLdapAttributes here adds none of them to
 * that set.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.Structural;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiBinaryAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Holds the organizationalUnit attributes as separate wrapper fields; ou is the only one that
 * getLdapAttributes puts directly instead of passing it through setAttribute.
 */
public class OrganizationalUnit extends Structural {
	
	/**
	 * Attribute type that names this entry within its parent; createDN writes the same type as the
	 * literal "ou=" prefix when it builds the DN.
	 */
	public static final String RDN = "ou";
	
	private static final long serialVersionUID = 7026253507866975086L;
	
	/**
	 * getOU, createDN and getLdapAttributes read this field without a null check, so an instance
	 * needs at least one ou value before those are called; the (String) and (String, String)
	 * constructors provide it through addOU.
	 */
	private LdapMultiStringAttribute ou = null; // Required
	/**
	 * This and the optional fields below start null and stay so until the entry constructor reads
	 * them or a setter or add method is first called; getLdapAttributes passes each one to
	 * setAttribute.
	 */
	private LdapMultiStringAttribute businessCategory = null;
	private LdapMultiStringAttribute description = null;
	private LdapMultiStringAttribute destinationIndicator = null;
	private LdapMultiStringAttribute facsimileTelephoneNumber = null;
	private LdapMultiStringAttribute internationaliSDNNumber = null;
	private LdapMultiStringAttribute l = null;
	private LdapMultiStringAttribute physicalDeliveryOfficeName = null;
	private LdapMultiStringAttribute postalAddress = null;
	private LdapMultiStringAttribute postalCode = null;
	private LdapMultiStringAttribute postOfficeBox = null;
	/**
	 * The only single-valued wrapper among these fields, so its getter returns an empty string
	 * rather than an empty array when the field is unset.
	 */
	private LdapSingleStringAttribute preferredDeliveryMethod = null;
	private LdapMultiStringAttribute registeredAddress = null;
	private LdapMultiStringAttribute searchGuide = null;
	private LdapMultiStringAttribute seeAlso = null;
	private LdapMultiStringAttribute st = null;
	private LdapMultiStringAttribute street = null;
	private LdapMultiStringAttribute telephoneNumber = null;
	private LdapMultiStringAttribute teletexTerminalIdentifier = null;
	private LdapMultiStringAttribute telexNumber = null;
	/**
	 * Stored as a binary attribute but exposed to callers as strings: the getter uses
	 * getStringValues, and the add and remove methods take String values.
	 */
	private LdapMultiBinaryAttribute userPassword = null;
	private LdapMultiStringAttribute x121Address = null;
	
	/**
	 * Object class values that getLdapAttributes merges into the outgoing objectclass attribute,
	 * with top listed alongside organizationalUnit.
	 */
	private String[] objectClass = {"organizationalUnit","top"};

	/**
	 * Tags for passwordEncoding. The entry constructor picks MD5 or SHA from the first stored
	 * password's prefix, while the password setters store whatever tag the caller passes.
	 */
	public static final String PWD_PLAIN_ENCODING = "plain";
	public static final String PWD_MD5_ENCODING = "md5";
	public static final String PWD_SHA_ENCODING = "sha";
	/**
	 * Starts as plain and changes only in the entry constructor or in setUserPassword and
	 * addUserPassword; no code here checks that a caller's tag is one of the three constants.
	 */
	private String passwordEncoding = PWD_PLAIN_ENCODING;
	
	/**
	 * Only stored and returned; no other method in this class reads it.
	 */
	private Organization parent_organisation = null;
	/**
	 * Starts as an empty list, so addDevice works on a fresh instance; setDevices swaps in the
	 * caller's own list object.
	 */
	private List<Device> devices = new ArrayList<Device>();
	
	/**
	 * Leaves every attribute field null, including ou, so addOU or setOU must run before getOU,
	 * createDN or getLdapAttributes.
	 */
	public OrganizationalUnit() {
		super();
	}
	
	/**
	 * Fills each wrapper field from the entry under its LDAP attribute name, then derives
	 * passwordEncoding from the passwords just loaded. The userPassword read must therefore come
	 * before the prefix check.
	 */
	public OrganizationalUnit(String rdn, Attributes entry) {
		super(rdn, entry);
		// The getters below treat a null field as empty, so any field left null here reads as
		// having no values.
		ou = getMultiStringAttribute(entry, "ou");
		businessCategory = getMultiStringAttribute(entry, "businessCategory");
		description = getMultiStringAttribute(entry, "description");
		destinationIndicator = getMultiStringAttribute(entry, "destinationIndicator");
		facsimileTelephoneNumber = getMultiStringAttribute(entry, "facsimileTelephoneNumber");
		internationaliSDNNumber = getMultiStringAttribute(entry, "internationaliSDNNumber");
		l = getMultiStringAttribute(entry, "l");
		physicalDeliveryOfficeName = getMultiStringAttribute(entry, "physicalDeliveryOfficeName");
		postalAddress = getMultiStringAttribute(entry, "postalAddress");
		postalCode = getMultiStringAttribute(entry, "postalCode");
		postOfficeBox = getMultiStringAttribute(entry, "postOfficeBox");
		preferredDeliveryMethod = getSingleStringAttribute(entry, "preferredDeliveryMethod");
		registeredAddress = getMultiStringAttribute(entry, "registeredAddress");
		searchGuide = getMultiStringAttribute(entry, "searchGuide");
		seeAlso = getMultiStringAttribute(entry, "seeAlso");
		st = getMultiStringAttribute(entry, "st");
		street = getMultiStringAttribute(entry, "street");
		telephoneNumber = getMultiStringAttribute(entry, "telephoneNumber");
		teletexTerminalIdentifier = getMultiStringAttribute(entry, "teletexTerminalIdentifier");
		telexNumber = getMultiStringAttribute(entry, "telexNumber");
		userPassword = getMultiBinaryAttribute(entry, "userPassword");
		x121Address = getMultiStringAttribute(entry, "x121Address");
		// getUserPassword yields an empty array when no userPassword wrapper exists, which is why
		// the length test guards the [0] access.
		String[] passwords = getUserPassword();
		if (passwords.length!=0) {
			String pwd = passwords[0];
			// Only the first stored password is checked, and the prefix match ignores case, so
			// "{MD5}..." and "{SHA}..." are recognised as well. With no stored password the field
			// keeps its default of plain.
			if (pwd.regionMatches(true, 0, "{md5}", 0, 5))
				passwordEncoding = PWD_MD5_ENCODING;
			else if (pwd.regionMatches(true, 0, "{sha}", 0, 5))
				passwordEncoding = PWD_SHA_ENCODING;
			else
				passwordEncoding = PWD_PLAIN_ENCODING;
		}
	}
	
	/**
	 * Seeds the required attribute with one ou value and sets no DN; createDN can derive one from
	 * that value later.
	 */
	public OrganizationalUnit(String ou) {
		super();
		addOU(ou);
	}
	
	/**
	 * Sets the DN exactly as given, without escaping it or checking it against the ou value, then
	 * records the ou value.
	 */
	public OrganizationalUnit(String dn, String ou) {
		super();
		setDN(dn);;
		addOU(ou);
	}

	/**
	 * Builds the DN from the first ou value only and escapes each comma with a backslash, so the
	 * comma is not read as a separator between relative names. For example, ou "Sales, East" under
	 * "o=Example" gives "ou=Sales\, East,o=Example". Only commas are escaped; other characters are
	 * copied unchanged.
	 */
	@Override
	public void createDN(String parent_dn) {
		String ou = getOU()[0];
		// At runtime the replacement string is backslash, backslash, comma. In replaceAll a
		// doubled backslash means one literal backslash, so each comma becomes \, in the result.
		ou=ou.replaceAll(",", "\\\\,");
		setDN("ou="+ou+","+parent_dn);
	}
	
	/**
	 * Returns the wrapper's values directly and, unlike the other getters, has no null fallback.
	 */
	public String[] getOU() {
		return ou.getValues();
	}

	/**
	 * On first use the wrapper is created under the LDAP name ou; later calls replace the values
	 * of the existing wrapper through setValues.
	 */
	public void setOU(String[] ou) {
		if (this.ou == null)
			this.ou = new LdapMultiStringAttribute("ou", ou);
		this.ou.setValues(ou);
	}

	/**
	 * Appends to an existing wrapper, or creates one named ou on first use; both String
	 * constructors seed the required attribute this way.
	 */
	public void addOU(String ou) {
		if (this.ou == null)
			this.ou = new LdapMultiStringAttribute("ou", new String[]{ou});
		this.ou.addValue(ou);
	}

	/**
	 * Does nothing when no ou wrapper exists yet. Removing the last value can leave an empty
	 * wrapper, and getLdapAttributes still puts that wrapper.
	 */
	public void removeOU(String ou) {
		if (this.ou != null)
			this.ou.removeValue(ou);
	}
	
	public void setParentOrganisation(Organization parent_organisation) {
		this.parent_organisation = parent_organisation;
	}
	
	public Organization getParentOrganisation() {
		return this.parent_organisation;
	}
	
	/**
	 * Appends to whichever list is current, so after setDevices this changes the caller's list.
	 */
	public void addDevice(Device device) {
		devices.add(device);
	}
	
	/**
	 * Keeps the given reference, not a copy. Passing null makes addDevice, getDevices and
	 * removeDevice throw NullPointerException, so the argument must be non-null.
	 */
	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}
	
	/**
	 * Returns a new array on each call, so changing the array does not change the list; the Device
	 * objects themselves are shared.
	 */
	public Device[] getDevices() {
		return devices.toArray(new Device[0]);
	}
	
	/**
	 * Removes the first element that equals the argument and reports whether one was found.
	 */
	public boolean removeDevice(Device device) {
		return devices.remove(device);
	}
	
	/**
	 * Turns an absent wrapper into an empty array so callers can loop without a null check; every
	 * multi-valued getter below follows the same pattern.
	 */
	public String[] getBusinessCategory() {
		if (businessCategory == null) {
			return new String[]{};
		}
		return businessCategory.getValues();
	}

	/**
	 * Builds the wrapper under its LDAP name on first use, then setValues replaces its contents;
	 * later calls reuse the same wrapper.
	 */
	public void setBusinessCategory(String[] businessCategory) {
		if (this.businessCategory == null)
			this.businessCategory = new LdapMultiStringAttribute("businessCategory", businessCategory);
		this.businessCategory.setValues(businessCategory);
	}

	public void addBusinessCategory(String businessCategory) {
		if (this.businessCategory == null)
			this.businessCategory = new LdapMultiStringAttribute("businessCategory", new String[]{businessCategory});
		this.businessCategory.addValue(businessCategory);
	}

	public void removeBusinessCategory(String businessCategory) {
		if (this.businessCategory != null)
			this.businessCategory.removeValue(businessCategory);
	}

	/**
	 * Empties the wrapper but keeps the instance, so the field stays non-null after clearing. The
	 * remove and clear methods all ignore a null field.
	 */
	public void clearBusinessCategory() {
		if (this.businessCategory != null)
			this.businessCategory.removeAllValues();
	}

	
	public String[] getDescription() {
		if (description == null) {
			return new String[]{};
		}
		return description.getValues();
	}
	
	/**
	 * Hands out the live wrapper, so changes made through it show up in this object; it is null
	 * when no description was read or set.
	 */
	public LdapMultiStringAttribute getDescriptionAttributes() {
		return description;
	}
	
	public void setDescription(String[] description) {
		if (this.description == null)
			this.description = new LdapMultiStringAttribute("description", description);
		this.description.setValues(description);
	}

	/**
	 * Replaces the wrapper outright. Null is accepted here, and getDescription then returns an
	 * empty array.
	 */
	public void setDescriptionAttributes(LdapMultiStringAttribute description) {
		this.description = description;
	}

	public void addDescription(String description) {
		if (this.description == null)
			this.description = new LdapMultiStringAttribute("description", new String[]{description});
		this.description.addValue(description);
	}

	public void removeDescription(String description) {
		if (this.description != null)
			this.description.removeValue(description);
	}
	
	public void clearDescription() {
		if (this.description != null)
			this.description.removeAllValues();
	}

	public String[] getDestinationIndicator() {
		if (destinationIndicator == null) {
			return new String[]{};
		}
		return destinationIndicator.getValues();
	}

	public void setDestinationIndicator(String[] destinationIndicator) {
		if (this.destinationIndicator == null)
			this.destinationIndicator = new LdapMultiStringAttribute("destinationIndicator", destinationIndicator);
		this.destinationIndicator.setValues(destinationIndicator);
	}

	public void addDestinationIndicator(String destinationIndicator) {
		if (this.destinationIndicator == null)
			this.destinationIndicator = new LdapMultiStringAttribute("destinationIndicator", new String[]{destinationIndicator});
		this.destinationIndicator.addValue(destinationIndicator);
	}

	public void removeDestinationIndicator(String destinationIndicator) {
		if (this.destinationIndicator != null)
			this.destinationIndicator.removeValue(destinationIndicator);
	}
	
	public void clearDestinationIndicator() {
		if (this.destinationIndicator != null)
			this.destinationIndicator.removeAllValues();
	}

	
	public String[] getFacsimileTelephoneNumber() {
		if (facsimileTelephoneNumber == null) {
			return new String[]{};
		}
		return facsimileTelephoneNumber.getValues();
	}

	public void setFacsimileTelephoneNumber(String[] facsimileTelephoneNumber) {
		if (this.facsimileTelephoneNumber == null)
			this.facsimileTelephoneNumber = new LdapMultiStringAttribute("facsimileTelephoneNumber", facsimileTelephoneNumber);
		this.facsimileTelephoneNumber.setValues(facsimileTelephoneNumber);
	}

	public void addFacsimileTelephoneNumber(String facsimileTelephoneNumber) {
		if (this.facsimileTelephoneNumber == null)
			this.facsimileTelephoneNumber = new LdapMultiStringAttribute("facsimileTelephoneNumber", new String[]{facsimileTelephoneNumber});
		this.facsimileTelephoneNumber.addValue(facsimileTelephoneNumber);
	}

	public void removeFacsimileTelephoneNumber(String facsimileTelephoneNumber) {
		if (this.facsimileTelephoneNumber != null)
			this.facsimileTelephoneNumber.removeValue(facsimileTelephoneNumber);
	}
	
	public void clearFacsimileTelephoneNumber() {
		if (this.facsimileTelephoneNumber != null)
			this.facsimileTelephoneNumber.removeAllValues();
	}

	
	public String[] getInternationaliSDNNumber() {
		if (internationaliSDNNumber == null) {
			return new String[]{};
		}
		return internationaliSDNNumber.getValues();
	}

	public void setInternationaliSDNNumber(String[] internationaliSDNNumber) {
		if (this.internationaliSDNNumber == null)
			this.internationaliSDNNumber = new LdapMultiStringAttribute("internationaliSDNNumber", internationaliSDNNumber);
		this.internationaliSDNNumber.setValues(internationaliSDNNumber);
	}

	public void addInternationaliSDNNumber(String internationaliSDNNumber) {
		if (this.internationaliSDNNumber == null)
			this.internationaliSDNNumber = new LdapMultiStringAttribute("internationaliSDNNumber", new String[]{internationaliSDNNumber});
		this.internationaliSDNNumber.addValue(internationaliSDNNumber);
	}

	public void removeInternationaliSDNNumber(String internationaliSDNNumber) {
		if (this.internationaliSDNNumber != null)
			this.internationaliSDNNumber.removeValue(internationaliSDNNumber);
	}
	
	public void clearInternationaliSDNNumber() {
		if (this.internationaliSDNNumber != null)
			this.internationaliSDNNumber.removeAllValues();
	}

	/**
	 * l is used as given, both as the field name and as the LDAP name passed to the wrapper and to
	 * the entry constructor's lookup.
	 */
	public String[] getL() {
		if (l == null) {
			return new String[]{};
		}
		return l.getValues();
	}

	public void setL(String[] l) {
		if (this.l == null)
			this.l = new LdapMultiStringAttribute("l", l);
		this.l.setValues(l);
	}

	public void addL(String l) {
		if (this.l == null)
			this.l = new LdapMultiStringAttribute("l", new String[]{l});
		this.l.addValue(l);
	}

	public void removeL(String l) {
		if (this.l != null)
			this.l.removeValue(l);
	}
	
	public void clearL() {
		if (this.l != null)
			this.l.removeAllValues();
	}

	public String[] getPhysicalDeliveryOfficeName() {
		if (physicalDeliveryOfficeName == null) {
			return new String[]{};
		}
		return physicalDeliveryOfficeName.getValues();
	}

	public void setPhysicalDeliveryOfficeName(String[] physicalDeliveryOfficeName) {
		if (this.physicalDeliveryOfficeName == null)
			this.physicalDeliveryOfficeName = new LdapMultiStringAttribute("physicalDeliveryOfficeName", physicalDeliveryOfficeName);
		this.physicalDeliveryOfficeName.setValues(physicalDeliveryOfficeName);
	}

	public void addPhysicalDeliveryOfficeName(String physicalDeliveryOfficeName) {
		if (this.physicalDeliveryOfficeName == null)
			this.physicalDeliveryOfficeName = new LdapMultiStringAttribute("physicalDeliveryOfficeName", new String[]{physicalDeliveryOfficeName});
		this.physicalDeliveryOfficeName.addValue(physicalDeliveryOfficeName);
	}

	public void removePhysicalDeliveryOfficeName(String physicalDeliveryOfficeName) {
		if (this.physicalDeliveryOfficeName != null)
			this.physicalDeliveryOfficeName.removeValue(physicalDeliveryOfficeName);
	}
	
	public void clearPhysicalDeliveryOfficeName() {
		if (this.physicalDeliveryOfficeName != null)
			this.physicalDeliveryOfficeName.removeAllValues();
	}

	
	public String[] getPostalAddress() {
		if (postalAddress == null) {
			return new String[]{};
		}
		return postalAddress.getValues();
	}

	public void setPostalAddress(String[] postalAddress) {
		if (this.postalAddress == null)
			this.postalAddress = new LdapMultiStringAttribute("postalAddress",postalAddress) ;
		this.postalAddress.setValues(postalAddress);
	}

	public void addPostalAddress(String postalAddress) {
		if (this.postalAddress == null)
			this.postalAddress = new LdapMultiStringAttribute("postalAddress",new String[]{postalAddress}) ;
		this.postalAddress.addValue(postalAddress);
	}

	public void removePostalAddress(String postalAddress) {
		if (this.postalAddress != null)
			this.postalAddress.removeValue(postalAddress);
	}
	
	public void clearPostalAddress() {
		if (this.postalAddress != null)
			this.postalAddress.removeAllValues();
	}

	
	public String[] getPostalCode() {
		if (postalCode == null) {
			return new String[]{};
		}
		return postalCode.getValues();
	}

	public void setPostalCode(String[] postalCode) {
		if (this.postalCode == null)
			this.postalCode = new LdapMultiStringAttribute("postalCode", postalCode);
		this.postalCode.setValues(postalCode);
	}

	public void addPostalCode(String postalCode) {
		if (this.postalCode == null)
			this.postalCode = new LdapMultiStringAttribute("postalCode", new String[]{postalCode});
		this.postalCode.addValue(postalCode);
	}

	public void removePostalCode(String postalCode) {
		if (this.postalCode != null)
			this.postalCode.removeValue(postalCode);
	}
	
	public void clearPostalCode() {
		if (this.postalCode != null)
			this.postalCode.removeAllValues();
	}

	
	public String[] getPostOfficeBox() {
		if (postOfficeBox == null) {
			return new String[]{};
		}
		return postOfficeBox.getValues();
	}

	public void setPostOfficeBox(String[] postOfficeBox) {
		if (this.postOfficeBox == null)
			this.postOfficeBox = new LdapMultiStringAttribute("postOfficeBox", postOfficeBox);
		this.postOfficeBox.setValues(postOfficeBox);
	}

	public void addPostOfficeBox(String postOfficeBox) {
		if (this.postOfficeBox == null)
			this.postOfficeBox = new LdapMultiStringAttribute("postOfficeBox", new String[]{postOfficeBox});
		this.postOfficeBox.addValue(postOfficeBox);
	}

	public void removePostOfficeBox(String postOfficeBox) {
		if (this.postOfficeBox != null)
			this.postOfficeBox.removeValue(postOfficeBox);
	}
	
	public void clearPostOfficeBox() {
		if (this.postOfficeBox != null)
			this.postOfficeBox.removeAllValues();
	}

	
	/**
	 * Returns an empty string rather than null when the wrapper is absent, and otherwise whatever
	 * the wrapper's getValue returns.
	 */
	public String getPreferredDeliveryMethod() {
		if (preferredDeliveryMethod == null) {
			return "";
		}
		return preferredDeliveryMethod.getValue();
	}

	/**
	 * Unlike the multi-valued setters, this one branches: the first call builds the wrapper with
	 * the value, and later calls only replace that value through setValue.
	 */
	public void setPreferredDeliveryMethod(String preferredDeliveryMethod) {
		if (this.preferredDeliveryMethod == null)
			this.preferredDeliveryMethod = new LdapSingleStringAttribute("preferredDeliveryMethod", preferredDeliveryMethod);
		else
			this.preferredDeliveryMethod.setValue(preferredDeliveryMethod);
	}

	/**
	 * Empties the wrapper but keeps the field non-null, so the getter then reports the wrapper's
	 * getValue instead of using its empty-string fallback.
	 */
	public void clearPreferredDeliveryMethod() {
		if (this.preferredDeliveryMethod != null)
			this.preferredDeliveryMethod.removeAllValues();
	}

	
	public String[] getRegisteredAddress() {
		if (registeredAddress == null) {
			return new String[]{};
		}
		return registeredAddress.getValues();
	}

	public void setRegisteredAddress(String[] registeredAddress) {
		if (this.registeredAddress == null)
			this.registeredAddress = new LdapMultiStringAttribute("registeredAddress", registeredAddress);
		this.registeredAddress.setValues(registeredAddress);
	}

	public void addRegisteredAddress(String registeredAddress) {
		if (this.registeredAddress == null)
			this.registeredAddress = new LdapMultiStringAttribute("registeredAddress", new String[]{registeredAddress});
		this.registeredAddress.addValue(registeredAddress);
	}

	public void removeRegisteredAddress(String registeredAddress) {
		if (this.registeredAddress != null)
			this.registeredAddress.removeValue(registeredAddress);
	}
	
	public void clearRegisteredAddress() {
		if (this.registeredAddress != null)
			this.registeredAddress.removeAllValues();
	}

	
	public String[] getSearchGuide() {
		if (searchGuide == null) {
			return new String[]{};
		}
		return searchGuide.getValues();
	}

	public void setSearchGuide(String[] searchGuide) {
		if (this.searchGuide == null)
			this.searchGuide = new LdapMultiStringAttribute("searchGuide", searchGuide);
		this.searchGuide.setValues(searchGuide);
	}

	public void addSearchGuide(String searchGuide) {
		if (this.searchGuide == null)
			this.searchGuide = new LdapMultiStringAttribute("searchGuide", new String[]{searchGuide});
		this.searchGuide.addValue(searchGuide);
	}

	public void removeSearchGuide(String searchGuide) {
		if (this.searchGuide != null)
			this.searchGuide.removeValue(searchGuide);
	}
	
	public void clearSearchGuide() {
		if (this.searchGuide != null)
			this.searchGuide.removeAllValues();
	}

	
	public String[] getSeeAlso() {
		if (seeAlso == null) {
			return new String[]{};
		}
		return seeAlso.getValues();
	}

	public void setSeeAlso(String[] seeAlso) {
		if (this.seeAlso == null)
			this.seeAlso = new LdapMultiStringAttribute("seeAlso", seeAlso);
		this.seeAlso.setValues(seeAlso);
	}

	public void addSeeAlso(String seeAlso) {
		if (this.seeAlso == null)
			this.seeAlso = new LdapMultiStringAttribute("seeAlso", new String[]{seeAlso});
		this.seeAlso.addValue(seeAlso);
	}

	public void removeSeeAlso(String seeAlso) {
		if (this.seeAlso != null)
			this.seeAlso.removeValue(seeAlso);
	}
	
	public void clearSeeAlso() {
		if (this.seeAlso != null)
			this.seeAlso.removeAllValues();
	}
	
	public String[] getSt() {
		if (st == null) {
			return new String[]{};
		}
		return st.getValues();
	}

	public void setSt(String[] st) {
		if (this.st == null)
			this.st = new LdapMultiStringAttribute("st", st);
		this.st.setValues(st);
	}

	public void addSt(String st) {
		if (this.st == null)
			this.st = new LdapMultiStringAttribute("st", new String[]{st});
		this.st.addValue(st);
	}

	public void removeSt(String st) {
		if (this.st != null)
			this.st.removeValue(st);
	}

	public void clearSt() {
		if (this.st != null)
			this.st.removeAllValues();
	}


	public String[] getStreet() {
		if (street == null) {
			return new String[]{};
		}
		return street.getValues();
	}

	public void setStreet(String[] street) {
		if (this.street == null)
			this.street = new LdapMultiStringAttribute("street", street);
		this.street.setValues(street);
	}

	public void addStreet(String street) {
		if (this.street == null)
			this.street = new LdapMultiStringAttribute("street", new String[]{street});
		this.street.addValue(street);
	}

	public void removeStreet(String street) {
		if (this.street != null)
			this.street.removeValue(street);
	}
	
	public void clearStreet() {
		if (this.street != null)
			this.street.removeAllValues();
	}

	
	public String[] getTelephoneNumber() {
		if (telephoneNumber == null) {
			return new String[]{};
		}
		return telephoneNumber.getValues();
	}

	public void setTelephoneNumber(String[] telephoneNumber) {
		if (this.telephoneNumber == null)
			this.telephoneNumber = new LdapMultiStringAttribute("telephoneNumber", telephoneNumber);
		this.telephoneNumber.setValues(telephoneNumber);
	}

	public void addTelephoneNumber(String telephoneNumber) {
		if (this.telephoneNumber == null)
			this.telephoneNumber = new LdapMultiStringAttribute("telephoneNumber", new String[]{telephoneNumber});
		this.telephoneNumber.addValue(telephoneNumber);
	}

	public void removeTelephoneNumber(String telephoneNumber) {
		if (this.telephoneNumber != null)
			this.telephoneNumber.removeValue(telephoneNumber);
	}
	
	public void clearTelephoneNumber() {
		if (this.telephoneNumber != null)
			this.telephoneNumber.removeAllValues();
	}

	
	public String[] getTeletexTerminalIdentifier() {
		if (teletexTerminalIdentifier == null) {
			return new String[]{};
		}
		return teletexTerminalIdentifier.getValues();
	}

	public void setTeletexTerminalIdentifier(String[] teletexTerminalIdentifier) {
		if (this.teletexTerminalIdentifier == null)
			this.teletexTerminalIdentifier = new LdapMultiStringAttribute("teletexTerminalIdentifier", teletexTerminalIdentifier);
		this.teletexTerminalIdentifier.setValues(teletexTerminalIdentifier);
	}

	public void addTeletexTerminalIdentifier(String teletexTerminalIdentifier) {
		if (this.teletexTerminalIdentifier == null)
			this.teletexTerminalIdentifier = new LdapMultiStringAttribute("teletexTerminalIdentifier", new String[]{teletexTerminalIdentifier});
		this.teletexTerminalIdentifier.addValue(teletexTerminalIdentifier);
	}

	public void removeTeletexTerminalIdentifier(String teletexTerminalIdentifier) {
		if (this.teletexTerminalIdentifier != null)
			this.teletexTerminalIdentifier.removeValue(teletexTerminalIdentifier);
	}

	public void clearTeletexTerminalIdentifier() {
		if (this.teletexTerminalIdentifier != null)
			this.teletexTerminalIdentifier.removeAllValues();
	}

	
	public String[] getTelexNumber() {
		if (telexNumber == null) {
			return new String[]{};
		}
		return telexNumber.getValues();
	}

	public void setTelexNumber(String[] telexNumber) {
		if (this.telexNumber == null)
			this.telexNumber = new LdapMultiStringAttribute("telexNumber", telexNumber);
		this.telexNumber.setValues(telexNumber);
	}

	/**
	 * Appends one telexNumber value and creates the wrapper on first use, like the other add
	 * methods.
	 */
	public void addTelexNumberentifier(String telexNumber) {
		if (this.telexNumber == null)
			this.telexNumber = new LdapMultiStringAttribute("telexNumber", new String[]{telexNumber});
		this.telexNumber.addValue(telexNumber);
	}

	public void removeTelexNumber(String telexNumber) {
		if (this.telexNumber != null)
			this.telexNumber.removeValue(telexNumber);
	}
	
	public void clearTelexNumber() {
		if (this.telexNumber != null)
			this.telexNumber.removeAllValues();
	}

	
	/**
	 * Converts the binary wrapper's values to strings through getStringValues; the entry
	 * constructor relies on this to read the first password's prefix.
	 */
	public String[] getUserPassword() {
		if (userPassword == null) {
			return new String[]{};
		}
		return userPassword.getStringValues();
	}

	/**
	 * Records the caller's encoding tag before storing the values. The values are stored as given;
	 * this method neither hashes them nor adds a prefix.
	 */
	public void setUserPassword(String[] userPassword,String passwordEncoding) {
		this.passwordEncoding = passwordEncoding;
		if (this.userPassword == null)
			this.userPassword = new LdapMultiBinaryAttribute("userPassword", userPassword);
		this.userPassword.setValues(userPassword);
	}

	/**
	 * The tag is a single field covering all stored passwords, so each call overwrites it with the
	 * caller's value.
	 */
	public void addUserPassword(String userPassword,String passwordEncoding) {
		this.passwordEncoding = passwordEncoding;
		if (this.userPassword == null)
			this.userPassword = new LdapMultiBinaryAttribute("userPassword", new String[]{userPassword});
		this.userPassword.addValue(userPassword);
	}

	/**
	 * Leaves passwordEncoding unchanged; the binary wrapper's removeValue receives the string form
	 * of the value.
	 */
	public void removeUserPassword(String userPassword) {
		if (this.userPassword != null)
			this.userPassword.removeValue(userPassword);
	}
	
	public void clearUserPassword() {
		if (this.userPassword != null)
			this.userPassword.removeAllValues();
	}
	
	/**
	 * Reports the tag last set by the entry constructor or a password setter, and plain if neither
	 * has changed it.
	 */
	public String getPasswordEncoding() {
		return this.passwordEncoding;
	}
	
	
	public String[] getX121Address() {
		if (x121Address == null) {
			return new String[]{};
		}
		return x121Address.getValues();
	}

	public void setX121Address(String[] x121Address) {
		if (this.x121Address == null)
			this.x121Address = new LdapMultiStringAttribute("x121Address", x121Address);
		this.x121Address.setValues(x121Address);
	}

	public void addX121Address(String x121Address) {
		if (this.x121Address == null)
			this.x121Address = new LdapMultiStringAttribute("x121Address", new String[]{x121Address});
		this.x121Address.addValue(x121Address);
	}

	public void removeX121Address(String x121Address) {
		if (this.x121Address != null)
			this.x121Address.removeValue(x121Address);
	}

	public void clearX121Address() {
		if (this.x121Address != null)
			this.x121Address.removeAllValues();
	}

	
	
	/**
	 * Starts from the superclass's attribute set and merges in this class's object classes and
	 * attributes, then returns that same BasicAttributes instance.
	 */
	@Override
	public BasicAttributes getLdapAttributes() {
		BasicAttributes attributes = super.getLdapAttributes();
		// When no objectclass is present, a new one is added holding organizationalUnit and top.
		// Otherwise each missing value is appended, so values the superclass placed there are kept
		// and none is added twice. For example, an existing objectclass of only top ends up
		// holding top and organizationalUnit.
		if (attributes.get("objectclass")==null) {
			attributes.put(new LdapMultiStringAttribute("objectclass",objectClass));
		}
		else {
			for (int i=0; i<objectClass.length; i++) {
				if (!attributes.get("objectclass").contains(objectClass[i])) {
					attributes.get("objectclass").add(objectClass[i]);
				}
			}
		}
		// ou is put directly, replacing any ou the superclass set. put needs a non-null attribute,
		// so ou must have been read or set before this call.
		attributes.put(this.ou);
		// The remaining fields go through the superclass helper setAttribute, which receives each
		// wrapper as it is, null or not.
		setAttribute(attributes, this.businessCategory);
		setAttribute(attributes, this.description);
		setAttribute(attributes, this.destinationIndicator);
		setAttribute(attributes, this.facsimileTelephoneNumber);
		setAttribute(attributes, this.internationaliSDNNumber);
		setAttribute(attributes, this.l);
		setAttribute(attributes, this.physicalDeliveryOfficeName);
		setAttribute(attributes, this.postalAddress);
		setAttribute(attributes, this.postalCode);
		setAttribute(attributes, this.postOfficeBox);
		setAttribute(attributes, this.preferredDeliveryMethod);
		setAttribute(attributes, this.registeredAddress);
		setAttribute(attributes, this.searchGuide);
		setAttribute(attributes, this.seeAlso);
		setAttribute(attributes, this.st);
		setAttribute(attributes, this.street);
		setAttribute(attributes, this.telephoneNumber);
		setAttribute(attributes, this.teletexTerminalIdentifier);
		setAttribute(attributes, this.telexNumber);
		// userPassword is passed as its binary wrapper, and passwordEncoding does not appear in
		// the returned set.
		setAttribute(attributes, this.userPassword);
		setAttribute(attributes, this.x121Address);
		return attributes;
	}
	
}
