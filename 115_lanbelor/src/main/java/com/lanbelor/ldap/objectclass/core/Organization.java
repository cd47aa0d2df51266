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
 * LDAP object class "organization".
 */
public class Organization extends Structural {

	/**
	 * Fixed serialization id; changing it breaks reading of previously serialized instances.
	 */
	private static final long serialVersionUID = -579487196283248219L;

	/** MUST attributes: */

	/** "o" MUST attribute. Can have several values. */
	private LdapMultiStringAttribute o = null;

	/** MAY attributes */
	/** "businessCategory" optional attribute. Can have several values. */
	private LdapMultiStringAttribute businessCategory = null;

	/** "description" optional attribute. Can have several values. */
	private LdapMultiStringAttribute description = null;

	/** "destinationIndicator" optional attribute. Can have several values. */
	private LdapMultiStringAttribute destinationIndicator = null;

	/** "facsimileTelephoneNumber" optional attribute. Can have several values. */
	private LdapMultiStringAttribute facsimileTelephoneNumber = null;

	/** "internationaliSDNNumber" optional attribute. Can have several values. */
	private LdapMultiStringAttribute internationaliSDNNumber = null;

	/** "l" optional attribute. Can have several values. */
	private LdapMultiStringAttribute l = null;

	/** "physicalDeliveryOfficeName" optional attribute. Can have several values. */
	private LdapMultiStringAttribute physicalDeliveryOfficeName = null;

	/** "postalAddress" optional attribute. Can have several values. */
	private LdapMultiStringAttribute postalAddress = null;

	/** "postalCode" optional attribute. Can have several values. */
	private LdapMultiStringAttribute postalCode = null;

	/** "postOfficeBox" optional attribute. Can have several values. */
	private LdapMultiStringAttribute postOfficeBox = null;

	/** "preferredDeliveryMethod" optional attribute. Single string attribute. */
	private LdapSingleStringAttribute preferredDeliveryMethod = null;

	/** "registeredAddress" optional attribute. Can have several values. */
	private LdapMultiStringAttribute registeredAddress = null;

	/** "searchGuide" optional attribute. Can have several values. */
	private LdapMultiStringAttribute searchGuide = null;

	/** "seeAlso" optional attribute. Can have several values. */
	private LdapMultiStringAttribute seeAlso = null;

	/** "st" optional attribute. Can have several values. */
	private LdapMultiStringAttribute st = null;

	/** "street" optional attribute. Can have several values. */
	private LdapMultiStringAttribute street = null;

	/** "telephoneNumber" optional attribute. Can have several values. */
	private LdapMultiStringAttribute telephoneNumber = null;

	/** "teletexTerminalIdentifier" optional attribute. Can have several values. */
	private LdapMultiStringAttribute teletexTerminalIdentifier = null;

	/** "telexNumber" optional attribute. Can have several values. */
	private LdapMultiStringAttribute telexNumber = null;

	/** "userPassword" optional attribute. Can have several values. */
	private LdapMultiBinaryAttribute userPassword = null;

	/** "x121Address" optional attribute. Can have several values. */
	private LdapMultiStringAttribute x121Address = null;

	/**
	 * The object classes of this entry.
	 */
	private String[] objectClass = {"organization", "top"};

	/** The rdn ("name"). */
	public static final String RDN = "o";

	/** Password encoding: plain case. */
	public static final String PWD_PLAIN_ENCODING = "plain";

	/** Password encoding: md5 case. */
	public static final String PWD_MD5_ENCODING = "md5";

	/** Password encoding: sha case. */
	public static final String PWD_SHA_ENCODING = "sha";

	/**
	 * Password encoding.
	 */
	private String passwordEncoding = PWD_PLAIN_ENCODING;

	/**
	 * Parent organization.
	 */
	private Organization parent_organisation = null;

	/** The organizational units included in this organization. */
	private List<OrganizationalUnit> ou = new ArrayList<OrganizationalUnit>();

	/** The devices included in this organization. */
	private List<Device> devices = new ArrayList<Device>();

	/**
	 * Create an Organization from scratch.
	 */
	public Organization() {
		// A fresh instance has no "o" value, so createDN or getO would fail until addO or setO is
		// called.
		super();
	}

	/**
	 * Creates an Organization from an LDAP entry.
	 *
	 * @param rdn
	 *            the rdn
	 * @param entry
	 *            the attributes of the entry
	 */
	public Organization(final String rdn, final Attributes entry) {
		super(rdn, entry);
		// Each attribute is read from the entry after super(rdn, entry) has set up the base state.
		// Attributes missing from the entry are taken to give null fields, which the getters turn
		// into empty results.
		this.o = getMultiStringAttribute(entry, "o");
		this.businessCategory = getMultiStringAttribute(entry, "businessCategory");
		this.description = getMultiStringAttribute(entry, "description");
		this.destinationIndicator = getMultiStringAttribute(entry, "destinationIndicator");
		this.facsimileTelephoneNumber = getMultiStringAttribute(entry, "facsimileTelephoneNumber");
		this.internationaliSDNNumber = getMultiStringAttribute(entry, "internationaliSDNNumber");
		this.l = getMultiStringAttribute(entry, "l");
		this.physicalDeliveryOfficeName = getMultiStringAttribute(entry, "physicalDeliveryOfficeName");
		this.postalAddress = getMultiStringAttribute(entry, "postalAddress");
		this.postalCode = getMultiStringAttribute(entry, "postalCode");
		this.postOfficeBox = getMultiStringAttribute(entry, "postOfficeBox");
		this.preferredDeliveryMethod = getSingleStringAttribute(entry, "preferredDeliveryMethod");
		this.registeredAddress = getMultiStringAttribute(entry, "registeredAddress");
		this.searchGuide = getMultiStringAttribute(entry, "searchGuide");
		this.seeAlso = getMultiStringAttribute(entry, "seeAlso");
		this.st = getMultiStringAttribute(entry, "st");
		this.street = getMultiStringAttribute(entry, "street");
		this.telephoneNumber = getMultiStringAttribute(entry, "telephoneNumber");
		this.teletexTerminalIdentifier = getMultiStringAttribute(entry, "teletexTerminalIdentifier");
		this.telexNumber = getMultiStringAttribute(entry, "telexNumber");
		this.userPassword = getMultiBinaryAttribute(entry, "userPassword");
		this.x121Address = getMultiStringAttribute(entry, "x121Address");

		// Find the password encoding
		final String[] passwords = getUserPassword();

		// The encoding is guessed only from the first password value. An entry with no password
		// keeps the field default, "plain".
		if (passwords.length != 0) {
			final String pwd = passwords[0];

			// The prefix check ignores case, so "{MD5}" or "{SHA}" is recognised as well.
			// Any prefix other than these two, for example "{ssha}", is reported as "plain".
			if (pwd.regionMatches(true, 0, "{md5}", 0, 5)) {
				this.passwordEncoding = PWD_MD5_ENCODING;

			} else if (pwd.regionMatches(true, 0, "{sha}", 0, 5)) {
				this.passwordEncoding = PWD_SHA_ENCODING;

			} else {
				this.passwordEncoding = PWD_PLAIN_ENCODING;
			}
		}
	}

	/**
	 * Instantiates a new organization.
	 *
	 * @param o
	 *            the o
	 */
	public Organization(final String o) {
		super();
		// The given name becomes the first "o" value, which createDN later uses for the RDN.
		this.addO(o);
	}

	/**
	 * Instantiates a new organization.
	 *
	 * @param dn
	 *            the dn
	 * @param o
	 *            the o
	 */
	public Organization(final String dn, final String o) {
		super();
		// The DN is taken as given and is not checked against the "o" value added next.
		this.setDN(dn);
		this.addO(o);
	}

	/**
	 * Recompute DN from parent (parent_dn & o attribute)
	 */
	@Override
	public void createDN(final String parent_dn) {
		// Only the first "o" value becomes the RDN; extra values stay as attributes only. An entry
		// with no "o" values fails here, because getO() does not guard against a null or empty
		// attribute.
		String _o = getO()[0];
		// Commas are escaped so that a name such as "Acme, Inc" gives "o=Acme\, Inc,<parent_dn>"
		// and is not split into two RDNs. In the source the regex replacement "\\\\," is the
		// runtime text \\, which yields one literal backslash before the comma. Other DN special
		// characters such as '+', '=' or '"' are left as they are.
		_o = _o.replaceAll(",", "\\\\,") ;
		// Resets the DN
		setDN(RDN + "=" + _o + "," + parent_dn);
	}

	/**
	 * Retrieve the o attributes.
	 *
	 * @return the o.
	 */
	public String[] getO() {
		// Unlike the other getters there is no null check, so calling this on an instance with no
		// "o" attribute throws a NullPointerException.
		return this.o.getValues();
	}

	/**
	 * This method replaces the actual organization names.
	 *
	 * @param o
	 *            the o to set.
	 */
	public void setO(final String[] o) {

		// The attribute is created lazily, so a replacement on a fresh instance works the same as
		// on one loaded from the directory.
		if (this.o == null) {
			this.o = new LdapMultiStringAttribute("o", o);
		}
		this.o.setValues(o);
	}

	/**
	 * This method only add one 'o' value to the list.
	 *
	 * @param o
	 *            the o to add.
	 */
	public void addO(final String o) {

		// On first use the attribute is created with this value and then addValue is called with
		// it again. Whether the value then appears twice depends on
		// LdapMultiStringAttribute.addValue; the same pattern repeats in every add method of this
		// class.
		if (this.o == null) {
			this.o = new LdapMultiStringAttribute("o", new String[] { o });
		}
		this.o.addValue(o);
	}

	/**
	 * @param o
	 *            The o value to remove.
	 *
	 */
	public void removeO(final String o) {

		if (this.o != null) {
			this.o.removeValue(o);
		}
	}

	/**
	 * Sets the parent organisation.
	 *
	 * @param parent_organisation
	 *            The diretory information tree parent organisation.
	 */
	public void setParentOrganisation(final Organization parent_organisation) {
		// Only an object link is stored here; the DN is not recomputed when the parent changes.
		this.parent_organisation = parent_organisation;
	}

	/**
	 * Retrieves the parent organisation.
	 *
	 * @return The DIT entry which is the parent of this organization.
	 */
	public Organization getParentOrganisation() {
		return this.parent_organisation;
	}

	/**
	 * Add an organisational unit.
	 */
	public void addOrganisationalUnit(final OrganizationalUnit unit) {
		this.ou.add(unit);
	}

	/**
	 * Replaces the actual organizational units.
	 *
	 * @param units
	 *            the units to set.
	 */
	public void setOrganisationalUnits(final List<OrganizationalUnit> units) {
		// The given list is kept by reference, not copied, so later changes the caller makes to it
		// show up here. Passing null makes later adds, removes and getters throw.
		this.ou = units;
	}

	/**
	 * @return the organisational units of the organization.
	 */
	public OrganizationalUnit[] getOrganisationalUnits() {
		// A new array is returned on each call, so changes to it do not touch this organization.
		return ou.toArray(new OrganizationalUnit[0]);
	}

	/**
	 * Removes the specified organisational unit.
	 */
	public boolean removeOrganisationalUnit(final OrganizationalUnit unit) {
		// Removal uses the units' equals method and removes only the first match; it returns false
		// when the unit is absent.
		return ou.remove(unit);
	}

	/**
	 * Add a device.
	 */
	public void addDevice(final Device device) {
		this.devices.add(device);
	}

	/**
	 * Replaces the actual devices.
	 *
	 * @param devices
	 *            the devices to set.
	 */
	public void setDevices(final List<Device> devices) {
		// The given list is kept by reference, not copied. Passing null makes later adds, removes
		// and getters throw.
		this.devices = devices;
	}

	/**
	 * @return the devices of the organization.
	 */
	public Device[] getDevices() {
		return devices.toArray(new Device[0]);
	}

	/**
	 * Removes the specified device.
	 */
	public boolean removeDevice(final Device device) {
		// Removal uses the devices' equals method and removes only the first match; it returns
		// false when the device is absent.
		return devices.remove(device);
	}

	/**
	 *
	 * Retrieves the "businessCategory" attribute. that can have several values.
	 *
	 * @return the businessCategory attribute.
	 */
	public String[] getBusinessCategory() {
		if (businessCategory == null) {
			return new String[0];
		}
		return businessCategory.getValues();
	}

	/**
	 * This method replaces the actual businessCategory values.
	 *
	 * @param businessCategory
	 *            the businessCategory to set.
	 */
	public void setBusinessCategory(final String[] businessCategory) {

		if (this.businessCategory == null) {
			this.businessCategory = new LdapMultiStringAttribute("businessCategory", businessCategory);
		}
		this.businessCategory.setValues(businessCategory);
	}

	/**
	 * This method only add one 'businessCategory' value to the list.
	 *
	 * @param businessCategory
	 *            the businessCategory to add.
	 */
	public void addBusinessCategory(final String businessCategory) {

		if (this.businessCategory == null) {
			this.businessCategory = new LdapMultiStringAttribute("businessCategory", new String[] { businessCategory });
		}
		this.businessCategory.addValue(businessCategory);
	}

	/**
	 * @param businessCategory
	 *            The businessCategory value to remove.
	 *
	 */
	public void removeBusinessCategory(final String businessCategory) {

		if (this.businessCategory != null) {
			this.businessCategory.removeValue(businessCategory);
		}
	}

	/**
	 *
	 *     Removes all the 'businessCategory' values.
	 *
	 */
	public void clearBusinessCategory() {
		if (businessCategory != null) {
			businessCategory.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "description" attribute that can have several values
	 *
	 * @return the description attribute.
	 */
	public String[] getDescription() {
		if (description == null) {
			return new String[0];
		}
		return description.getValues();
	}

	/**
	 *
	 * Retrieves the description attribute.
	 *
	 * @return The description attributes.
	 */
	protected LdapMultiStringAttribute getDescriptionAttributes() {
		return description;
	}

	/**
	 * This method replaces the actual description values.
	 *
	 * @param description
	 *            the description to set.
	 */
	public void setDescription(final String[] description) {

		if (this.description == null) {
			this.description = new LdapMultiStringAttribute("description", description);
		}
		this.description.setValues(description);
	}

	/**
	 *
	 * Sets the description attribute
	 *
	 * @param description
	 */
	protected void setDescriptionAttributes(final LdapMultiStringAttribute description) {
		this.description = description;
	}

	/**
	 * This method only add one 'description' value to the list.
	 *
	 * @param description
	 *            the description to add.
	 */
	public void addDescription(final String description) {

		if (this.description == null) {
			this.description = new LdapMultiStringAttribute("description", new String[] { description });
		}
		this.description.addValue(description);
	}

	/**
	 *
	 * Removes the specified 'description' value.
	 *
	 * @param description
	 *            The description value to remove.
	 */
	public void removeDescription(final String description) {

		if (this.description != null) {
			this.description.removeValue(description);
		}
	}

	/**
	 *
	 * Removes all the 'description' values.
	 *
	 */
	public void clearDescription() {
		if (description != null) {
			description.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "destinationIndicator" attribute that can have several values
	 *
	 * @return the destinationIndicator attribute.
	 */
	public String[] getDestinationIndicator() {
		if (destinationIndicator == null) {
			return new String[0];
		}
		return destinationIndicator.getValues();
	}

	/**
	 * This method replaces the actual destinationIndicator values.
	 *
	 * @param destinationIndicator
	 *            the destinationIndicator to set.
	 */
	public void setDestinationIndicator(final String[] destinationIndicator) {

		if (this.destinationIndicator == null) {
			this.destinationIndicator = new LdapMultiStringAttribute("destinationIndicator", destinationIndicator);
		}
		this.destinationIndicator.setValues(destinationIndicator);
	}

	/**
	 * This method only add one 'destinationIndicator' value to the list.
	 *
	 * @param destinationIndicator
	 *            the destinationIndicator to add.
	 */
	public void addDestinationIndicator(final String destinationIndicator) {

		if (this.destinationIndicator == null) {
			this.destinationIndicator = new LdapMultiStringAttribute("destinationIndicator", new String[] { destinationIndicator });
		}
		this.destinationIndicator.addValue(destinationIndicator);
	}

	/**
	 *
	 * @param destinationIndicator
	 *            The destinationIndicator value to remove.
	 *
	 */
	public void removeDestinationIndicator(final String destinationIndicator) {

		if (this.destinationIndicator != null) {
			this.destinationIndicator.removeValue(destinationIndicator);
		}
	}

	/**
	 *
	 * Removes all the 'destinationIndicator' values.
	 *
	 */
	public void clearDestinationIndicator() {
		if (destinationIndicator != null) {
			destinationIndicator.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "facsimileTelephoneNumber" attribute that can have several values
	 *
	 * @return the facsimileTelephoneNumber attribute.
	 */
	public String[] getFacsimileTelephoneNumber() {
		if (facsimileTelephoneNumber == null) {
			return new String[0];
		}
		return facsimileTelephoneNumber.getValues();
	}

	/**
	 * This method replaces the actual facsimileTelephoneNumber values.
	 *
	 * @param facsimileTelephoneNumber
	 *            the facsimileTelephoneNumber to set.
	 */
	public void setFacsimileTelephoneNumber(final String[] facsimileTelephoneNumber) {

		if (this.facsimileTelephoneNumber == null) {
			this.facsimileTelephoneNumber = new LdapMultiStringAttribute("facsimileTelephoneNumber", facsimileTelephoneNumber);
		}
		this.facsimileTelephoneNumber.setValues(facsimileTelephoneNumber);
	}

	/**
	 * This method only add one 'facsimileTelephoneNumber' value to the list.
	 *
	 * @param facsimileTelephoneNumber
	 *            the facsimileTelephoneNumber to add.
	 */
	public void addFacsimileTelephoneNumber(final String facsimileTelephoneNumber) {

		if (this.facsimileTelephoneNumber == null) {
			this.facsimileTelephoneNumber = new LdapMultiStringAttribute("facsimileTelephoneNumber", new String[] { facsimileTelephoneNumber });
		}
		this.facsimileTelephoneNumber.addValue(facsimileTelephoneNumber);
	}

	/**
	 *
	 * @param facsimileTelephoneNumber
	 *            The facsimileTelephoneNumber value to remove.
	 *
	 */
	public void removeFacsimileTelephoneNumber(final String facsimileTelephoneNumber) {

		if (this.facsimileTelephoneNumber != null) {
			this.facsimileTelephoneNumber.removeValue(facsimileTelephoneNumber);
		}
	}

	/**
	 *
	 * Removes all the 'facsimileTelephoneNumber' values.
	 *
	 */
	public void clearFacsimileTelephoneNumber() {
		if (facsimileTelephoneNumber != null) {
			facsimileTelephoneNumber.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "internationaliSDNNumber" attribute that can have several values
	 *
	 * @return the internationaliSDNNumber attribute.
	 */
	public String[] getInternationaliSDNNumber() {
		if (internationaliSDNNumber == null) {
			return new String[0];
		}
		return internationaliSDNNumber.getValues();
	}

	/**
	 * This method replaces the actual internationaliSDNNumber values.
	 *
	 * @param internationaliSDNNumber
	 *            the internationaliSDNNumber to set.
	 */
	public void setInternationaliSDNNumber(final String[] internationaliSDNNumber) {

		if (this.internationaliSDNNumber == null) {
			this.internationaliSDNNumber = new LdapMultiStringAttribute("internationaliSDNNumber", internationaliSDNNumber);
		}
		this.internationaliSDNNumber.setValues(internationaliSDNNumber);
	}

	/**
	 * This method only add one 'internationaliSDNNumber' value to the list.
	 *
	 * @param internationaliSDNNumber
	 *            the internationaliSDNNumber to add.
	 */
	public void addInternationaliSDNNumber(final String internationaliSDNNumber) {

		if (this.internationaliSDNNumber == null) {
			this.internationaliSDNNumber = new LdapMultiStringAttribute("internationaliSDNNumber", new String[] { internationaliSDNNumber });
		}
		this.internationaliSDNNumber.addValue(internationaliSDNNumber);
	}

	/**
	 *
	 * @param internationaliSDNNumber
	 *            The internationaliSDNNumber value to remove.
	 *
	 */
	public void removeInternationaliSDNNumber(final String internationaliSDNNumber) {

		if (this.internationaliSDNNumber != null) {
			this.internationaliSDNNumber.removeValue(internationaliSDNNumber);
		}
	}

	/**
	 *
	 * Removes all the 'internationaliSDNNumber' values.
	 *
	 */
	public void clearInternationaliSDNNumber() {
		if (internationaliSDNNumber != null) {
			internationaliSDNNumber.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "l" attribute that can have several values
	 *
	 * @return the l attribute.
	 */
	public String[] getL() {
		if (l == null) {
			return new String[0];
		}
		return l.getValues();
	}

	/**
	 * This method replaces the actual l values.
	 *
	 * @param l
	 *            the l to set.
	 */
	public void setL(final String[] l) {

		if (this.l == null) {
			this.l = new LdapMultiStringAttribute("l", l);
		}
		this.l.setValues(l);
	}

	/**
	 * This method only add one 'l' value to the list.
	 *
	 * @param l
	 *            the l to add.
	 */
	public void addL(final String l) {

		if (this.l == null) {
			this.l = new LdapMultiStringAttribute("l", new String[] { l });
		}
		this.l.addValue(l);
	}

	/**
	 *
	 * @param l
	 *            The l value to remove.
	 *
	 */
	public void removeL(final String l) {

		if (this.l != null) {
			this.l.removeValue(l);
		}
	}

	/**
	 *
	 * Removes all the 'l' values.
	 *
	 */
	public void clearL() {
		if (l != null) {
			l.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "physicalDeliveryOfficeName" attribute that can have several values
	 *
	 * @return the physicalDeliveryOfficeName attribute.
	 */
	public String[] getPhysicalDeliveryOfficeName() {
		if (physicalDeliveryOfficeName == null) {
			return new String[0];
		}
		return physicalDeliveryOfficeName.getValues();
	}

	/**
	 * This method replaces the actual physicalDeliveryOfficeName values.
	 *
	 * @param physicalDeliveryOfficeName
	 *            the physicalDeliveryOfficeName to set.
	 */
	public void setPhysicalDeliveryOfficeName(final String[] physicalDeliveryOfficeName) {

		if (this.physicalDeliveryOfficeName == null) {
			this.physicalDeliveryOfficeName = new LdapMultiStringAttribute("physicalDeliveryOfficeName", physicalDeliveryOfficeName);
		}
		this.physicalDeliveryOfficeName.setValues(physicalDeliveryOfficeName);
	}

	/**
	 * This method only add one 'physicalDeliveryOfficeName' value to the list.
	 *
	 * @param physicalDeliveryOfficeName
	 *            the physicalDeliveryOfficeName to add.
	 */
	public void addPhysicalDeliveryOfficeName(final String physicalDeliveryOfficeName) {

		if (this.physicalDeliveryOfficeName == null) {
			this.physicalDeliveryOfficeName = new LdapMultiStringAttribute("physicalDeliveryOfficeName", new String[] { physicalDeliveryOfficeName });
		}
		this.physicalDeliveryOfficeName.addValue(physicalDeliveryOfficeName);
	}

	/**
	 *
	 * @param physicalDeliveryOfficeName
	 *            The physicalDeliveryOfficeName value to remove.
	 *
	 */
	public void removePhysicalDeliveryOfficeName(final String physicalDeliveryOfficeName) {

		if (this.physicalDeliveryOfficeName != null) {
			this.physicalDeliveryOfficeName.removeValue(physicalDeliveryOfficeName);
		}
	}

	/**
	 *
	 * Removes all the 'physicalDeliveryOfficeName' values.
	 *
	 */
	public void clearPhysicalDeliveryOfficeName() {
		if (physicalDeliveryOfficeName != null) {
			physicalDeliveryOfficeName.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "postalAddress" attribute that can have several values
	 *
	 * @return the postalAddress attribute.
	 */
	public String[] getPostalAddress() {
		if (postalAddress == null) {
			return new String[0];
		}
		return postalAddress.getValues();
	}

	/**
	 * This method replaces the actual postalAddress values.
	 *
	 * @param postalAddress
	 *            the postalAddress to set.
	 */
	public void setPostalAddress(final String[] postalAddress) {

		if (this.postalAddress == null) {
			this.postalAddress = new LdapMultiStringAttribute("postalAddress", postalAddress);
		}
		this.postalAddress.setValues(postalAddress);
	}

	/**
	 * This method only add one 'postalAddress' value to the list.
	 *
	 * @param postalAddress
	 *            the postalAddress to add.
	 */
	public void addPostalAddress(final String postalAddress) {

		if (this.postalAddress == null) {
			this.postalAddress = new LdapMultiStringAttribute("postalAddress", new String[] { postalAddress });
		}
		this.postalAddress.addValue(postalAddress);
	}

	/**
	 *
	 * @param postalAddress
	 *            The postalAddress value to remove.
	 *
	 */
	public void removePostalAddress(final String postalAddress) {

		if (this.postalAddress != null) {
			this.postalAddress.removeValue(postalAddress);
		}
	}

	/**
	 *
	 * Removes all the 'postalAddress' values.
	 *
	 */
	public void clearPostalAddress() {
		if (postalAddress != null) {
			postalAddress.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "postalCode" attribute that can have several values
	 *
	 * @return the postalCode attribute.
	 */
	public String[] getPostalCode() {
		if (postalCode == null) {
			return new String[0];
		}
		return postalCode.getValues();
	}

	/**
	 * This method replaces the actual postalCode values.
	 *
	 * @param postalCode
	 *            the postalCode to set.
	 */
	public void setPostalCode(final String[] postalCode) {

		if (this.postalCode == null) {
			this.postalCode = new LdapMultiStringAttribute("postalCode", postalCode);
		}
		this.postalCode.setValues(postalCode);
	}

	/**
	 * This method only add one 'postalCode' value to the list.
	 *
	 * @param postalCode
	 *            the postalCode to add.
	 */
	public void addPostalCode(final String postalCode) {

		if (this.postalCode == null) {
			this.postalCode = new LdapMultiStringAttribute("postalCode", new String[] { postalCode });
		}
		this.postalCode.addValue(postalCode);
	}

	/**
	 *
	 * @param postalCode
	 *            The postalCode value to remove.
	 *
	 */
	public void removePostalCode(final String postalCode) {

		if (this.postalCode != null) {
			this.postalCode.removeValue(postalCode);
		}
	}

	/**
	 *
	 * Removes all the 'postalCode' values.
	 *
	 */
	public void clearPostalCode() {
		if (postalCode != null) {
			postalCode.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "postOfficeBox" attribute that can have several values
	 *
	 * @return the postOfficeBox attribute.
	 */
	public String[] getPostOfficeBox() {
		if (postOfficeBox == null) {
			return new String[0];
		}
		return postOfficeBox.getValues();
	}

	/**
	 * This method replaces the actual postOfficeBox values.
	 *
	 * @param postOfficeBox
	 *            the postOfficeBox to set.
	 */
	public void setPostOfficeBox(final String[] postOfficeBox) {

		if (this.postOfficeBox == null) {
			this.postOfficeBox = new LdapMultiStringAttribute("postOfficeBox", postOfficeBox);
		}
		this.postOfficeBox.setValues(postOfficeBox);
	}

	/**
	 * This method only add one 'postOfficeBox' value to the list.
	 *
	 * @param postOfficeBox
	 *            the postOfficeBox to add.
	 */
	public void addPostOfficeBox(final String postOfficeBox) {

		if (this.postOfficeBox == null) {
			this.postOfficeBox = new LdapMultiStringAttribute("postOfficeBox", new String[] { postOfficeBox });
		}
		this.postOfficeBox.addValue(postOfficeBox);
	}

	/**
	 *
	 * @param postOfficeBox
	 *            The postOfficeBox value to remove.
	 *
	 */
	public void removePostOfficeBox(final String postOfficeBox) {

		if (this.postOfficeBox != null) {
			this.postOfficeBox.removeValue(postOfficeBox);
		}
	}

	/**
	 *
	 * Removes all the 'postOfficeBox' values.
	 *
	 */
	public void clearPostOfficeBox() {
		if (postOfficeBox != null) {
			postOfficeBox.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "preferredDeliveryMethod" attribute that can have one value
	 *
	 * @return the preferredDeliveryMethod attribute.
	 */
	public String getPreferredDeliveryMethod() {
		// Absent returns an empty string rather than null, unlike the multi-valued getters, which
		// return an empty array.
		if (preferredDeliveryMethod == null) {
			return "";
		}
		return preferredDeliveryMethod.getValue();
	}

	/**
	 * This method replaces the actual preferredDeliveryMethod values.
	 *
	 * @param preferredDeliveryMethod
	 *            the preferredDeliveryMethod to set.
	 */
	public void setPreferredDeliveryMethod(final String preferredDeliveryMethod) {
		// A single-valued attribute is either created with the value or updated in place, so the
		// value is never set twice.
		if (this.preferredDeliveryMethod == null) {
			this.preferredDeliveryMethod = new LdapSingleStringAttribute("preferredDeliveryMethod", preferredDeliveryMethod);
		} else {
			this.preferredDeliveryMethod.setValue(preferredDeliveryMethod);
		}
	}

	/**
	 *
	 * Removes value.
	 *
	 */
	public void clearPreferredDeliveryMethod() {
		if (preferredDeliveryMethod != null) {
			// The attribute object is kept but emptied, so a later set reuses it instead of
			// creating a new one.
			preferredDeliveryMethod.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "registeredAddress" attribute that can have several values
	 *
	 * @return the registeredAddress attribute.
	 */
	public String[] getRegisteredAddress() {
		if (registeredAddress == null) {
			return new String[0];
		}
		return registeredAddress.getValues();
	}

	/**
	 * This method replaces the actual registeredAddress values.
	 *
	 * @param registeredAddress
	 *            the registeredAddress to set.
	 */
	public void setRegisteredAddress(final String[] registeredAddress) {

		if (this.registeredAddress == null) {
			this.registeredAddress = new LdapMultiStringAttribute("registeredAddress", registeredAddress);
		}
		this.registeredAddress.setValues(registeredAddress);
	}

	/**
	 * This method only add one 'registeredAddress' value to the list.
	 *
	 * @param registeredAddress
	 *            the registeredAddress to add.
	 */
	public void addRegisteredAddress(final String registeredAddress) {

		if (this.registeredAddress == null) {
			this.registeredAddress = new LdapMultiStringAttribute("registeredAddress", new String[] { registeredAddress });
		}
		this.registeredAddress.addValue(registeredAddress);
	}

	/**
	 *
	 * @param registeredAddress
	 *            The registeredAddress value to remove.
	 *
	 */
	public void removeRegisteredAddress(final String registeredAddress) {

		if (this.registeredAddress != null) {
			this.registeredAddress.removeValue(registeredAddress);
		}
	}

	/**
	 *
	 * Removes all the 'registeredAddress' values.
	 *
	 */
	public void clearRegisteredAddress() {
		if (registeredAddress != null) {
			registeredAddress.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "searchGuide" attribute that can have several values
	 *
	 * @return the searchGuide attribute.
	 */
	public String[] getSearchGuide() {
		if (searchGuide == null) {
			return new String[0];
		}
		return searchGuide.getValues();
	}

	/**
	 * This method replaces the actual searchGuide values.
	 *
	 * @param searchGuide
	 *            the searchGuide to set.
	 */
	public void setSearchGuide(final String[] searchGuide) {

		if (this.searchGuide == null) {
			this.searchGuide = new LdapMultiStringAttribute("searchGuide", searchGuide);
		}
		this.searchGuide.setValues(searchGuide);
	}

	/**
	 * This method only add one 'searchGuide' value to the list.
	 *
	 * @param searchGuide
	 *            the searchGuide to add.
	 */
	public void addSearchGuide(final String searchGuide) {

		if (this.searchGuide == null) {
			this.searchGuide = new LdapMultiStringAttribute("searchGuide", new String[] { searchGuide });
		}
		this.searchGuide.addValue(searchGuide);
	}

	/**
	 *
	 * @param searchGuide
	 *            The searchGuide value to remove.
	 *
	 */
	public void removeSearchGuide(final String searchGuide) {

		if (this.searchGuide != null) {
			this.searchGuide.removeValue(searchGuide);
		}
	}

	/**
	 *
	 * Removes all the 'searchGuide' values.
	 *
	 */
	public void clearSearchGuide() {
		if (searchGuide != null) {
			searchGuide.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "seeAlso" attribute that can have several values
	 *
	 * @return the seeAlso attribute.
	 */
	public String[] getSeeAlso() {
		if (seeAlso == null) {
			return new String[0];
		}
		return seeAlso.getValues();
	}

	/**
	 * This method replaces the actual seeAlso values.
	 *
	 * @param seeAlso
	 *            the seeAlso to set.
	 */
	public void setSeeAlso(final String[] seeAlso) {

		if (this.seeAlso == null) {
			this.seeAlso = new LdapMultiStringAttribute("seeAlso", seeAlso);
		}
		this.seeAlso.setValues(seeAlso);
	}

	/**
	 * This method only add one 'seeAlso' value to the list.
	 *
	 * @param seeAlso
	 *            the seeAlso to add.
	 */
	public void addSeeAlso(final String seeAlso) {

		if (this.seeAlso == null) {
			this.seeAlso = new LdapMultiStringAttribute("seeAlso", new String[] { seeAlso });
		}
		this.seeAlso.addValue(seeAlso);
	}

	/**
	 *
	 * @param seeAlso
	 *            The seeAlso value to remove.
	 *
	 */
	public void removeSeeAlso(final String seeAlso) {

		if (this.seeAlso != null) {
			this.seeAlso.removeValue(seeAlso);
		}
	}

	/**
	 *
	 * Removes all the 'seeAlso' values.
	 *
	 */
	public void clearSeeAlso() {
		if (seeAlso != null) {
			seeAlso.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "st" attribute that can have several values
	 *
	 * @return the st attribute.
	 */
	public String[] getSt() {
		if (st == null) {
			return new String[0];
		}
		return st.getValues();
	}

	/**
	 * This method replaces the actual st values.
	 *
	 * @param st
	 *            the st to set.
	 */
	public void setSt(final String[] st) {

		if (this.st == null) {
			this.st = new LdapMultiStringAttribute("st", st);
		}
		this.st.setValues(st);
	}

	/**
	 * This method only add one 'st' value to the list.
	 *
	 * @param st
	 *            the st to add.
	 */
	public void addSt(final String st) {

		if (this.st == null) {
			this.st = new LdapMultiStringAttribute("st", new String[] { st });
		}
		this.st.addValue(st);
	}

	/**
	 *
	 * @param st
	 *            The st value to remove.
	 *
	 */
	public void removeSt(final String st) {

		if (this.st != null) {
			this.st.removeValue(st);
		}
	}

	/**
	 *
	 * Removes all the 'st' values.
	 *
	 */
	public void clearSt() {
		if (st != null) {
			st.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "street" attribute that can have several values
	 *
	 * @return the street attribute.
	 */
	public String[] getStreet() {
		if (street == null) {
			return new String[0];
		}
		return street.getValues();
	}

	/**
	 * This method replaces the actual street values.
	 *
	 * @param street
	 *            the street to set.
	 */
	public void setStreet(final String[] street) {

		if (this.street == null) {
			this.street = new LdapMultiStringAttribute("street", street);
		}
		this.street.setValues(street);
	}

	/**
	 * This method only add one 'street' value to the list.
	 *
	 * @param street
	 *            the street to add.
	 */
	public void addStreet(final String street) {

		if (this.street == null) {
			this.street = new LdapMultiStringAttribute("street", new String[] { street });
		}
		this.street.addValue(street);
	}

	/**
	 *
	 * @param street
	 *            The street value to remove.
	 *
	 */
	public void removeStreet(final String street) {

		if (this.street != null) {
			this.street.removeValue(street);
		}
	}

	/**
	 *
	 * Removes all the 'street' values.
	 *
	 */
	public void clearStreet() {
		if (street != null) {
			street.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "telephoneNumber" attribute that can have several values
	 *
	 * @return the telephoneNumber attribute.
	 */
	public String[] getTelephoneNumber() {
		if (telephoneNumber == null) {
			return new String[0];
		}
		return telephoneNumber.getValues();
	}

	/**
	 * This method replaces the actual telephoneNumber values.
	 *
	 * @param telephoneNumber
	 *            the telephoneNumber to set.
	 */
	public void setTelephoneNumber(final String[] telephoneNumber) {

		if (this.telephoneNumber == null) {
			this.telephoneNumber = new LdapMultiStringAttribute("telephoneNumber", telephoneNumber);
		}
		this.telephoneNumber.setValues(telephoneNumber);
	}

	/**
	 * This method only add one 'telephoneNumber' value to the list.
	 *
	 * @param telephoneNumber
	 *            the telephoneNumber to add.
	 */
	public void addTelephoneNumber(final String telephoneNumber) {

		if (this.telephoneNumber == null) {
			this.telephoneNumber = new LdapMultiStringAttribute("telephoneNumber", new String[] { telephoneNumber });
		}
		this.telephoneNumber.addValue(telephoneNumber);
	}

	/**
	 *
	 * @param telephoneNumber
	 *            The telephoneNumber value to remove.
	 *
	 */
	public void removeTelephoneNumber(final String telephoneNumber) {

		if (this.telephoneNumber != null) {
			this.telephoneNumber.removeValue(telephoneNumber);
		}
	}

	/**
	 *
	 * Removes all the 'telephoneNumber' values.
	 *
	 */
	public void clearTelephoneNumber() {
		if (telephoneNumber != null) {
			telephoneNumber.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "teletexTerminalIdentifier" attribute that can have several values
	 *
	 * @return the teletexTerminalIdentifier attribute.
	 */
	public String[] getTeletexTerminalIdentifier() {
		if (teletexTerminalIdentifier == null) {
			return new String[0];
		}
		return teletexTerminalIdentifier.getValues();
	}

	/**
	 * This method replaces the actual teletexTerminalIdentifier values.
	 *
	 * @param teletexTerminalIdentifier
	 *            the teletexTerminalIdentifier to set.
	 */
	public void setTeletexTerminalIdentifier(final String[] teletexTerminalIdentifier) {

		if (this.teletexTerminalIdentifier == null) {
			this.teletexTerminalIdentifier = new LdapMultiStringAttribute("teletexTerminalIdentifier", teletexTerminalIdentifier);
		}
		this.teletexTerminalIdentifier.setValues(teletexTerminalIdentifier);
	}

	/**
	 * This method only add one 'teletexTerminalIdentifier' value to the list.
	 *
	 * @param teletexTerminalIdentifier
	 *            the teletexTerminalIdentifier to add.
	 */
	public void addTeletexTerminalIdentifier(final String teletexTerminalIdentifier) {

		if (this.teletexTerminalIdentifier == null) {
			this.teletexTerminalIdentifier = new LdapMultiStringAttribute("teletexTerminalIdentifier", new String[] { teletexTerminalIdentifier });
		}
		this.teletexTerminalIdentifier.addValue(teletexTerminalIdentifier);
	}

	/**
	 *
	 * @param teletexTerminalIdentifier
	 *            The teletexTerminalIdentifier value to remove.
	 *
	 */
	public void removeTeletexTerminalIdentifier(final String teletexTerminalIdentifier) {

		if (this.teletexTerminalIdentifier != null) {
			this.teletexTerminalIdentifier.removeValue(teletexTerminalIdentifier);
		}
	}

	/**
	 *
	 * Removes all the 'teletexTerminalIdentifier' values.
	 *
	 */
	public void clearTeletexTerminalIdentifier() {
		if (teletexTerminalIdentifier != null) {
			teletexTerminalIdentifier.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "telexNumber" attribute that can have several values
	 *
	 * @return the telexNumber attribute.
	 */
	public String[] getTelexNumber() {
		if (telexNumber == null) {
			return new String[0];
		}
		return telexNumber.getValues();
	}

	/**
	 * This method replaces the actual telexNumber values.
	 *
	 * @param telexNumber
	 *            the telexNumber to set.
	 */
	public void setTelexNumber(final String[] telexNumber) {

		if (this.telexNumber == null) {
			this.telexNumber = new LdapMultiStringAttribute("telexNumber", telexNumber);
		}
		this.telexNumber.setValues(telexNumber);
	}

	/**
	 * This method only add one 'telexNumber' value to the list.
	 *
	 * @param telexNumber
	 *            the telexNumber to add.
	 */
	public void addTelexNumberentifier(final String telexNumber) {

		// The method name has a trailing "entifier" but it adds to "telexNumber" like the other
		// add methods.
		if (this.telexNumber == null) {
			this.telexNumber = new LdapMultiStringAttribute("telexNumber", new String[] { telexNumber });
		}
		this.telexNumber.addValue(telexNumber);
	}

	/**
	 *
	 * @param telexNumber
	 *            The telexNumber value to remove.
	 *
	 */
	public void removeTelexNumber(final String telexNumber) {

		if (this.telexNumber != null) {
			this.telexNumber.removeValue(telexNumber);
		}
	}

	/**
	 *
	 * Removes all the 'telexNumber' values.
	 *
	 */
	public void clearTelexNumber() {
		if (telexNumber != null) {
			telexNumber.removeAllValues();
		}
	}

	/**
	 *
	 * Retrieves the "userPassword" attribute that can have several values
	 *
	 * @return the userPassword attribute.
	 */
	public String[] getUserPassword() {
		// Absent returns an empty array, which the constructor relies on when it checks
		// passwords.length.
		if (userPassword == null) {
			return new String[0];
		}
		// The binary values are returned as strings so the constructor can test their prefixes.
		return userPassword.getStringValues();
	}

	/**
	 * This method replaces the actual userPassword values.
	 *
	 * @param userPassword
	 *            the userPassword to set.
	 */
	public void setUserPassword(final String[] userPassword, final String passwordEncoding) {

		// The encoding is stored as given and is not checked against the values' prefixes, so the
		// caller must keep the two consistent.
		this.passwordEncoding = passwordEncoding;

		// The first call builds the attribute from the array and then sets the same values again.
		// Later calls only replace the values.
		if (this.userPassword == null) {
			this.userPassword = new LdapMultiBinaryAttribute("userPassword", userPassword);
		}

		this.userPassword.setValues(userPassword);
	}

	/**
	 * This method only add one 'userPassword' value to the list.
	 *
	 * @param userPassword
	 *            the userPassword to add.
	 */
	public void addUserPassword(final String userPassword, final String passwordEncoding) {

		// The new encoding applies to the whole attribute. Earlier values stored with another
		// encoding are not re-tagged.
		this.passwordEncoding = passwordEncoding;

		// On first use the attribute is created with this value and then addValue is called with
		// it again. Whether the value then appears twice depends on
		// LdapMultiBinaryAttribute.addValue.
		if (this.userPassword == null) {
			this.userPassword = new LdapMultiBinaryAttribute("userPassword", new String[] { userPassword });
		}
		this.userPassword.addValue(userPassword);
	}

	/**
	 *
	 * @param userPassword
	 *            The userPassword value to remove.
	 *
	 */
	public void removeUserPassword(final String userPassword) {

		if (this.userPassword != null) {
			this.userPassword.removeValue(userPassword);
		}
	}

	/**
	 *
	 * Removes all the 'userPassword' values.
	 *
	 */
	public void clearUserPassword() {
		if (userPassword != null) {
			userPassword.removeAllValues();
		}
	}

	/**
	 * Retrieves the password encoding ("plain", "md5" or "sha").
	 */
	public String getPasswordEncoding() {
		return passwordEncoding;
	}

	/**
	 *
	 * Retrieves the "x121Address" attribute that can have several values
	 *
	 * @return the x121Address attribute.
	 */
	public String[] getX121Address() {
		if (x121Address == null) {
			return new String[0];
		}
		return x121Address.getValues();
	}

	/**
	 * This method replaces the actual x121Address values.
	 *
	 * @param x121Address
	 *            the x121Address to set.
	 */
	public void setX121Address(final String[] x121Address) {

		if (this.x121Address == null) {
			this.x121Address = new LdapMultiStringAttribute("x121Address", x121Address);
		}
		this.x121Address.setValues(x121Address);
	}

	/**
	 * This method only add one 'x121Address' value to the list.
	 *
	 * @param x121Address
	 *            the x121Address to add.
	 */
	public void addX121Address(final String x121Address) {

		if (this.x121Address == null) {
			this.x121Address = new LdapMultiStringAttribute("x121Address", new String[] { x121Address });
		}
		this.x121Address.addValue(x121Address);
	}

	/**
	 *
	 * @param x121Address
	 *            The x121Address value to remove.
	 *
	 */
	public void removeX121Address(final String x121Address) {

		if (this.x121Address != null) {
			this.x121Address.removeValue(x121Address);
		}
	}

	/**
	 *
	 * Removes all the 'x121Address' values.
	 *
	 */
	public void clearX121Address() {
		if (x121Address != null) {
			x121Address.removeAllValues();
		}
	}

	/**
	 * Retrieves all the attributes as instances of LdapAttribute.
	 *
	 * @return The attributes, ready to add in a new LdapEntry
	 */
	@Override
	public BasicAttributes getLdapAttributes() {
		final BasicAttributes attributes = super.getLdapAttributes();

		// If the superclass already produced an objectclass attribute, "organization" and "top"
		// are merged into it rather than replacing it, so classes added by the superclass are
		// kept. Each class is added only if it is not already present.
		if (attributes.get("objectclass") == null) {
			attributes.put(new LdapMultiStringAttribute("objectclass", objectClass));
		} else {
			for (int i = 0; i < objectClass.length; i++) {
				if (!attributes.get("objectclass").contains(objectClass[i])) {
					attributes.get("objectclass").add(objectClass[i]);
				}
			}
		}

		// "o" is put directly because it is a MUST attribute. If it was never set, this passes
		// null to BasicAttributes.put.
		attributes.put(this.o);
		// Optional attributes go through setAttribute; how null or empty attributes are treated
		// there decides whether they appear in the result.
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
		// userPassword is sent as a binary attribute, as read in the constructor.
		setAttribute(attributes, this.userPassword);
		setAttribute(attributes, this.x121Address);

		return attributes;
	}

	/**
	 * Builds the address of the organization from the first st, postalAddress,
	 * postalCode and street values. Empty if one of them is missing.
	 */
	public String getWrittenAddress() {

		// Each part holds the first value of its attribute, or null when the attribute is missing
		// or empty.
		String state = null ,post_address = null ,post_code = null ,street= null;

		if (this.st != null && this.st.getValues().length != 0)
			state = this.st.getValues()[0];
		if (this.postalAddress != null && this.postalAddress.getValues().length != 0)
			post_address = this.postalAddress.getValues()[0];
		if (this.postalCode != null && this.postalCode.getValues().length != 0)
			post_code = this.postalCode.getValues()[0];
		if (this.street != null && this.street.getValues().length != 0)
			street = this.street.getValues()[0];

		String address = "";
		// All four parts are required; if any one is missing the result is the empty string. For
		// example, st "IDF", postalCode "75001", postalAddress "Paris" and street "1 rue X" give
		// "IDF-75001 Paris, 1 rue X".
		if(state != null && post_address != null && post_code != null && street != null)
			address = state + "-" + post_code + " " + post_address + ", " + street;

		return address;
	}

	/**
	 * Converts this object to a String representation. Used mainly for
	 * editing.
	 *
	 * @return the object as a String.
	 */
	@Override
	public String toString() {

		final StringBuffer buffer = new StringBuffer();

		buffer.append(super.toString());

		// getOrganisationalUnits() builds a new array on every call, so this loop copies the list
		// once per iteration. The null check can never fail, because toArray always returns an
		// array.
		if (getOrganisationalUnits() != null && getOrganisationalUnits().length != 0) {

			for (int i = 0; i < getOrganisationalUnits().length; i++) {
				buffer.append("\n ");
				buffer.append(getOrganisationalUnits()[i]);
			}
		}

		return buffer.toString();
	}
}
