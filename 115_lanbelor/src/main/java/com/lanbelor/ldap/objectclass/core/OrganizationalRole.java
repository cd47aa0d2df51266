/*
 * Models a directory entry of the organizationalRole object class as a set of named attribute
 * holders. These holders can be loaded from a JNDI Attributes set, edited through per-attribute
 * accessors, and written back out. The (rdn, entry) constructor fills every holder from the entry,
 * while the other constructors start empty or with only cn. Each holder stays null until its first
 * set or add call creates it, so getters for optional attributes fall back to an empty result, and
 * remove and clear calls do nothing on an unset attribute. createDN builds the distinguished name
 * from the first cn value, and getLdapAttributes merges the object class names and each holder
 * into the attribute set produced by the parent class.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.Structural;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.Rdn;

public class OrganizationalRole extends Structural {

	/**
	 * Pins the serialization version so it is not computed from the class shape; change it only
	 * when previously serialized instances must stop being readable.
	 */
	private static final long serialVersionUID = -8592157232249985148L;

	// Mandatory Attributes
	private LdapMultiStringAttribute cn = null;

	// Optional Attributes
	private LdapMultiStringAttribute description = null;
	/**
	 * This and the following optional holders start null and are created lazily by their set or
	 * add methods, so null means the attribute was never loaded or assigned, which differs from a
	 * holder whose values were later cleared.
	 */
	private LdapMultiStringAttribute destinationIndicator = null;
	private LdapMultiStringAttribute facsimileTelephoneNumber = null;
	private LdapMultiStringAttribute internationaliSDNNumber = null;
	private LdapMultiStringAttribute l = null;
	private LdapMultiStringAttribute ou = null;
	private LdapMultiStringAttribute physicalDeliveryOfficeName = null;
	private LdapMultiStringAttribute postalAddress = null;
	private LdapMultiStringAttribute postalCode = null;
	private LdapMultiStringAttribute postOfficeBox = null;
	/**
	 * preferredDeliveryMethod is the only single-valued holder, so its accessors take and return
	 * one String and it has no add or remove method.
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
	private LdapMultiStringAttribute x121Address = null;

	/**
	 * Object class names written by getLdapAttributes: both are put as a new attribute when the
	 * parent's set has no objectclass attribute, otherwise only the missing ones are appended.
	 */
	private String[] objectClass = new String[] { "organizationalRole", "top" };

	/**
	 * Naming attribute for entries of this class; createDN writes the "cn=" prefix literally
	 * rather than reading this constant, so changing the value here does not change the DN it
	 * builds.
	 */
	public static final String RDN = "cn";

	/**
	 * Leaves every holder null, including cn, so setCN or addCN must run before getCN, createDN or
	 * getLdapAttributes, which use cn without a null check.
	 */
	public OrganizationalRole() {

	}

	/**
	 * Starts with only the mandatory cn values; the optional holders stay null until their own
	 * setters run.
	 */
	public OrganizationalRole(String[] cn) {
		// Goes through setCN, whose null check creates the holder because the field is still null
		// at this point.
		setCN(cn);
	}

	/**
	 * Rebuilds the object from an entry read from the directory: the parent constructor receives
	 * the relative name and the entry first, then each holder is filled by looking up its
	 * attribute name in the same entry.
	 */
	public OrganizationalRole(String rdn, Attributes entry) {
		super(rdn, entry);
		// Each lookup uses the exact attribute name as the key and stores whatever the helper
		// returns; the getters below treat a null holder as an empty attribute.
		cn = getMultiStringAttribute(entry, "cn");
		description = getMultiStringAttribute(entry, "description");
		destinationIndicator = getMultiStringAttribute(entry, "destinationIndicator");
		facsimileTelephoneNumber = getMultiStringAttribute(entry, "facsimileTelephoneNumber");
		internationaliSDNNumber = getMultiStringAttribute(entry, "internationaliSDNNumber");
		l = getMultiStringAttribute(entry, "l");
		ou = getMultiStringAttribute(entry, "ou");
		physicalDeliveryOfficeName = getMultiStringAttribute(entry, "physicalDeliveryOfficeName");
		postalAddress = getMultiStringAttribute(entry, "postalAddress");
		postalCode = getMultiStringAttribute(entry, "postalCode");
		postOfficeBox = getMultiStringAttribute(entry, "postOfficeBox");
		// Read through the single-value helper to match the field's type; every other attribute
		// here goes through the multi-value helper.
		preferredDeliveryMethod = getSingleStringAttribute(entry, "preferredDeliveryMethod");
		registeredAddress = getMultiStringAttribute(entry, "registeredAddress");
		searchGuide = getMultiStringAttribute(entry, "searchGuide");
		seeAlso = getMultiStringAttribute(entry, "seeAlso");
		st = getMultiStringAttribute(entry, "st");
		street = getMultiStringAttribute(entry, "street");
		telephoneNumber = getMultiStringAttribute(entry, "telephoneNumber");
		teletexTerminalIdentifier = getMultiStringAttribute(entry, "teletexTerminalIdentifier");
		telexNumber = getMultiStringAttribute(entry, "telexNumber");
		x121Address = getMultiStringAttribute(entry, "x121Address");
	}

	/**
	 * Only the first cn value is used, so with cn {"Sales", "Support"} and parent "ou=roles" the
	 * DN becomes "cn=Sales,ou=roles". An empty cn array throws ArrayIndexOutOfBoundsException at
	 * the index, and an unset cn throws NullPointerException inside getCN.
	 */
	@Override
	public void createDN(String parent_dn) {
		// Build the entry DN from the first cn, escaping DN special characters
		String cn = getCN()[0];
		// Escapes commas, backslashes, plus and equals signs, semicolons and leading or trailing
		// spaces, among others, so a cn value cannot split the DN into extra parts. For example,
		// "Smith, J" becomes "Smith\, J" and the DN becomes
		// "cn=Smith\, J,<parent_dn>".
		cn = Rdn.escapeValue(cn);
		// parent_dn is appended as given, with no escaping or checks, so it must already be a
		// well-formed DN; an empty parent leaves a trailing comma, as in "cn=Sales,".
		setDN("cn=" + cn + "," + parent_dn);
	}

	// -------------------------------------------------------------------------------------------
	// Mandatory Attributes
	// -------------------------------------------------------------------------------------------

	public String[] getCN() {
		// Unlike the optional getters, this has no null check: with cn unset it throws
		// NullPointerException instead of returning an empty array.
		return cn.getValues();
	}

	/**
	 * On the first call the holder is built from the given values; setValues then runs in every
	 * case, so later calls replace the whole value list rather than appending to it.
	 */
	public void setCN(String[] cn) {
		if (this.cn == null)
			this.cn = new LdapMultiStringAttribute("cn", cn);
		this.cn.setValues(cn);
	}

	/**
	 * When cn is still null, the holder is first built from a one-element array holding the value
	 * and addValue is then called on it; otherwise the value goes straight to addValue on the
	 * existing holder.
	 */
	public void addCN(String cn) {
		if (this.cn == null)
			this.cn = new LdapMultiStringAttribute("cn", new String[] { cn });
		this.cn.addValue(cn);
	}

	/**
	 * Does nothing when cn was never set; there is no clearCN, so the mandatory attribute can only
	 * be emptied value by value or replaced through setCN.
	 */
	public void removeCN(String cn) {
		if (this.cn != null)
			this.cn.removeValue(cn);
	}

	// -------------------------------------------------------------------------------------------
	// Optional Attributes
	// -------------------------------------------------------------------------------------------

	public String[] getDescription() {
		// A never-set attribute reads as a new zero-length array, so callers can loop over the
		// result without a null check; each such call allocates a fresh array.
		if (description == null)
			return new String[0];
		return description.getValues();
	}

	/**
	 * Same lazy pattern as setCN: the first call builds the holder, and setValues replaces its
	 * contents on this and every later call. The other multi-valued setters below follow the same
	 * shape.
	 */
	public void setDescription(String[] description) {
		if (this.description == null)
			this.description = new LdapMultiStringAttribute("description", description);
		this.description.setValues(description);
	}

	public void addDescription(String description) {
		if (this.description == null)
			this.description = new LdapMultiStringAttribute("description", new String[] { description });
		this.description.addValue(description);
	}

	/**
	 * Removing from a never-set attribute creates no holder, so the getter keeps returning the
	 * zero-length fallback afterwards.
	 */
	public void removeDescription(String description) {
		if (this.description != null)
			this.description.removeValue(description);
	}

	/**
	 * Clearing empties the holder but keeps the object, so the field is no longer null; the getter
	 * then returns whatever getValues gives for the emptied holder, and getLdapAttributes still
	 * passes it to setAttribute.
	 */
	public void clearDescription() {
		if (description != null)
			description.removeAllValues();
	}

	public String[] getDestinationIndicator() {
		if (destinationIndicator == null)
			return new String[0];
		return destinationIndicator.getValues();
	}

	public void setDestinationIndicator(String[] destinationIndicator) {
		if (this.destinationIndicator == null)
			this.destinationIndicator = new LdapMultiStringAttribute("destinationIndicator", destinationIndicator);
		this.destinationIndicator.setValues(destinationIndicator);
	}

	public void addDestinationIndicator(String destinationIndicator) {
		if (this.destinationIndicator == null)
			this.destinationIndicator = new LdapMultiStringAttribute("destinationIndicator",
					new String[] { destinationIndicator });
		this.destinationIndicator.addValue(destinationIndicator);
	}

	public void removeDestinationIndicator(String destinationIndicator) {
		if (this.destinationIndicator != null)
			this.destinationIndicator.removeValue(destinationIndicator);
	}

	public void clearDestinationIndicator() {
		if (destinationIndicator != null)
			destinationIndicator.removeAllValues();
	}

	public String[] getFacsimileTelephoneNumber() {
		if (facsimileTelephoneNumber == null)
			return new String[0];
		return facsimileTelephoneNumber.getValues();
	}

	public void setFacsimileTelephoneNumber(String[] facsimileTelephoneNumber) {
		if (this.facsimileTelephoneNumber == null)
			this.facsimileTelephoneNumber = new LdapMultiStringAttribute("facsimileTelephoneNumber",
					facsimileTelephoneNumber);
		this.facsimileTelephoneNumber.setValues(facsimileTelephoneNumber);
	}

	public void addFacsimileTelephoneNumber(String facsimileTelephoneNumber) {
		if (this.facsimileTelephoneNumber == null)
			this.facsimileTelephoneNumber = new LdapMultiStringAttribute("facsimileTelephoneNumber",
					new String[] { facsimileTelephoneNumber });
		this.facsimileTelephoneNumber.addValue(facsimileTelephoneNumber);
	}

	public void removeFacsimileTelephoneNumber(String facsimileTelephoneNumber) {
		if (this.facsimileTelephoneNumber != null)
			this.facsimileTelephoneNumber.removeValue(facsimileTelephoneNumber);
	}

	public void clearFacsimileTelephoneNumber() {
		if (facsimileTelephoneNumber != null)
			facsimileTelephoneNumber.removeAllValues();
	}

	public String[] getInternationaliSDNNumber() {
		if (internationaliSDNNumber == null)
			return new String[0];
		return internationaliSDNNumber.getValues();
	}

	public void setInternationaliSDNNumber(String[] internationaliSDNNumber) {
		if (this.internationaliSDNNumber == null)
			this.internationaliSDNNumber = new LdapMultiStringAttribute("internationaliSDNNumber",
					internationaliSDNNumber);
		this.internationaliSDNNumber.setValues(internationaliSDNNumber);
	}

	public void addInternationaliSDNNumber(String internationaliSDNNumber) {
		if (this.internationaliSDNNumber == null)
			this.internationaliSDNNumber = new LdapMultiStringAttribute("internationaliSDNNumber",
					new String[] { internationaliSDNNumber });
		this.internationaliSDNNumber.addValue(internationaliSDNNumber);
	}

	public void removeInternationaliSDNNumber(String internationaliSDNNumber) {
		if (this.internationaliSDNNumber != null)
			this.internationaliSDNNumber.removeValue(internationaliSDNNumber);
	}

	public void clearInternationaliSDNNumber() {
		if (internationaliSDNNumber != null)
			internationaliSDNNumber.removeAllValues();
	}

	public String[] getL() {
		if (l == null)
			return new String[0];
		return l.getValues();
	}

	public void setL(String[] l) {
		if (this.l == null)
			this.l = new LdapMultiStringAttribute("l", l);
		this.l.setValues(l);
	}

	public void addL(String l) {
		if (this.l == null)
			this.l = new LdapMultiStringAttribute("l", new String[] { l });
		this.l.addValue(l);
	}

	public void removeL(String l) {
		if (this.l != null)
			this.l.removeValue(l);
	}

	public void clearL() {
		if (l != null)
			l.removeAllValues();
	}

	public String[] getOU() {
		if (ou == null)
			return new String[0];
		return ou.getValues();
	}

	public void setOU(String[] ou) {
		if (this.ou == null)
			this.ou = new LdapMultiStringAttribute("ou", ou);
		this.ou.setValues(ou);
	}

	public void addOU(String ou) {
		if (this.ou == null)
			this.ou = new LdapMultiStringAttribute("ou", new String[] { ou });
		this.ou.addValue(ou);
	}

	public void removeOU(String ou) {
		if (this.ou != null)
			this.ou.removeValue(ou);
	}

	public void clearOU() {
		if (ou != null)
			ou.removeAllValues();
	}

	public String[] getPhysicalDeliveryOfficeName() {
		if (physicalDeliveryOfficeName == null)
			return new String[0];
		return physicalDeliveryOfficeName.getValues();
	}

	public void setPhysicalDeliveryOfficeName(String[] physicalDeliveryOfficeName) {
		if (this.physicalDeliveryOfficeName == null)
			this.physicalDeliveryOfficeName = new LdapMultiStringAttribute("physicalDeliveryOfficeName",
					physicalDeliveryOfficeName);
		this.physicalDeliveryOfficeName.setValues(physicalDeliveryOfficeName);
	}

	public void addPhysicalDeliveryOfficeName(String physicalDeliveryOfficeName) {
		if (this.physicalDeliveryOfficeName == null)
			this.physicalDeliveryOfficeName = new LdapMultiStringAttribute("physicalDeliveryOfficeName",
					new String[] { physicalDeliveryOfficeName });
		this.physicalDeliveryOfficeName.addValue(physicalDeliveryOfficeName);
	}

	public void removePhysicalDeliveryOfficeName(String physicalDeliveryOfficeName) {
		if (this.physicalDeliveryOfficeName != null)
			this.physicalDeliveryOfficeName.removeValue(physicalDeliveryOfficeName);
	}

	public void clearPhysicalDeliveryOfficeName() {
		if (physicalDeliveryOfficeName != null)
			physicalDeliveryOfficeName.removeAllValues();
	}

	public String[] getPostalAddress() {
		if (postalAddress == null)
			return new String[0];
		return postalAddress.getValues();
	}

	public void setPostalAddress(String[] postalAddress) {
		if (this.postalAddress == null)
			this.postalAddress = new LdapMultiStringAttribute("postalAddress", postalAddress);
		this.postalAddress.setValues(postalAddress);
	}

	public void addPostalAddress(String postalAddress) {
		if (this.postalAddress == null)
			this.postalAddress = new LdapMultiStringAttribute("postalAddress", new String[] { postalAddress });
		this.postalAddress.addValue(postalAddress);
	}

	public void removePostalAddress(String postalAddress) {
		if (this.postalAddress != null)
			this.postalAddress.removeValue(postalAddress);
	}

	public void clearPostalAddress() {
		if (postalAddress != null)
			postalAddress.removeAllValues();
	}

	public String[] getPostalCode() {
		if (postalCode == null)
			return new String[0];
		return postalCode.getValues();
	}

	public void setPostalCode(String[] postalCode) {
		if (this.postalCode == null)
			this.postalCode = new LdapMultiStringAttribute("postalCode", postalCode);
		this.postalCode.setValues(postalCode);
	}

	public void addPostalCode(String postalCode) {
		if (this.postalCode == null)
			this.postalCode = new LdapMultiStringAttribute("postalCode", new String[] { postalCode });
		this.postalCode.addValue(postalCode);
	}

	public void removePostalCode(String postalCode) {
		if (this.postalCode != null)
			this.postalCode.removeValue(postalCode);
	}

	public void clearPostalCode() {
		if (postalCode != null)
			postalCode.removeAllValues();
	}

	public String[] getPostOfficeBox() {
		if (postOfficeBox == null)
			return new String[0];
		return postOfficeBox.getValues();
	}

	public void setPostOfficeBox(String[] postOfficeBox) {
		if (this.postOfficeBox == null)
			this.postOfficeBox = new LdapMultiStringAttribute("postOfficeBox", postOfficeBox);
		this.postOfficeBox.setValues(postOfficeBox);
	}

	public void addPostOfficeBox(String postOfficeBox) {
		if (this.postOfficeBox == null)
			this.postOfficeBox = new LdapMultiStringAttribute("postOfficeBox", new String[] { postOfficeBox });
		this.postOfficeBox.addValue(postOfficeBox);
	}

	public void removePostOfficeBox(String postOfficeBox) {
		if (this.postOfficeBox != null)
			this.postOfficeBox.removeValue(postOfficeBox);
	}

	public void clearPostOfficeBox() {
		if (postOfficeBox != null)
			postOfficeBox.removeAllValues();
	}

	/**
	 * Returns an empty string when the holder was never created; after
	 * clearPreferredDeliveryMethod the holder still exists, so its own getValue result is returned
	 * instead of this fallback.
	 */
	public String getPreferredDeliveryMethod() {
		if (preferredDeliveryMethod == null)
			return "";
		return preferredDeliveryMethod.getValue();
	}

	/**
	 * Unlike the multi-valued setters, the constructor call and setValue are alternatives: the
	 * first call passes the value only to the constructor, and later calls overwrite it through
	 * setValue.
	 */
	public void setPreferredDeliveryMethod(String preferredDeliveryMethod) {
		if (this.preferredDeliveryMethod == null)
			this.preferredDeliveryMethod = new LdapSingleStringAttribute("preferredDeliveryMethod",
					preferredDeliveryMethod);
		else
			this.preferredDeliveryMethod.setValue(preferredDeliveryMethod);
	}

	/**
	 * Empties the single-valued holder with the same removeAllValues call that the multi-valued
	 * clear methods use, leaving the holder object in place.
	 */
	public void clearPreferredDeliveryMethod() {
		if (preferredDeliveryMethod != null)
			preferredDeliveryMethod.removeAllValues();
	}

	public String[] getRegisteredAddress() {
		if (registeredAddress == null)
			return new String[0];
		return registeredAddress.getValues();
	}

	public void setRegisteredAddress(String[] registeredAddress) {
		if (this.registeredAddress == null)
			this.registeredAddress = new LdapMultiStringAttribute("registeredAddress", registeredAddress);
		this.registeredAddress.setValues(registeredAddress);
	}

	public void addRegisteredAddress(String registeredAddress) {
		if (this.registeredAddress == null)
			this.registeredAddress = new LdapMultiStringAttribute("registeredAddress", new String[] { registeredAddress });
		this.registeredAddress.addValue(registeredAddress);
	}

	public void removeRegisteredAddress(String registeredAddress) {
		if (this.registeredAddress != null)
			this.registeredAddress.removeValue(registeredAddress);
	}

	public void clearRegisteredAddress() {
		if (registeredAddress != null)
			registeredAddress.removeAllValues();
	}

	public String[] getSearchGuide() {
		if (searchGuide == null)
			return new String[0];
		return searchGuide.getValues();
	}

	public void setSearchGuide(String[] searchGuide) {
		if (this.searchGuide == null)
			this.searchGuide = new LdapMultiStringAttribute("searchGuide", searchGuide);
		this.searchGuide.setValues(searchGuide);
	}

	public void addSearchGuide(String searchGuide) {
		if (this.searchGuide == null)
			this.searchGuide = new LdapMultiStringAttribute("searchGuide", new String[] { searchGuide });
		this.searchGuide.addValue(searchGuide);
	}

	public void removeSearchGuide(String searchGuide) {
		if (this.searchGuide != null)
			this.searchGuide.removeValue(searchGuide);
	}

	public void clearSearchGuide() {
		if (searchGuide != null)
			searchGuide.removeAllValues();
	}

	public String[] getSeeAlso() {
		if (seeAlso == null)
			return new String[0];
		return seeAlso.getValues();
	}

	public void setSeeAlso(String[] seeAlso) {
		if (this.seeAlso == null)
			this.seeAlso = new LdapMultiStringAttribute("seeAlso", seeAlso);
		this.seeAlso.setValues(seeAlso);
	}

	public void addSeeAlso(String seeAlso) {
		if (this.seeAlso == null)
			this.seeAlso = new LdapMultiStringAttribute("seeAlso", new String[] { seeAlso });
		this.seeAlso.addValue(seeAlso);
	}

	public void removeSeeAlso(String seeAlso) {
		if (this.seeAlso != null)
			this.seeAlso.removeValue(seeAlso);
	}

	public void clearSeeAlso() {
		if (seeAlso != null)
			seeAlso.removeAllValues();
	}

	public String[] getSt() {
		if (st == null)
			return new String[0];
		return st.getValues();
	}

	public void setSt(String[] st) {
		if (this.st == null)
			this.st = new LdapMultiStringAttribute("st", st);
		this.st.setValues(st);
	}

	public void addSt(String st) {
		if (this.st == null)
			this.st = new LdapMultiStringAttribute("st", new String[] { st });
		this.st.addValue(st);
	}

	public void removeSt(String st) {
		if (this.st != null)
			this.st.removeValue(st);
	}

	public void clearSt() {
		if (st != null)
			st.removeAllValues();
	}

	public String[] getStreet() {
		if (street == null)
			return new String[0];
		return street.getValues();
	}

	public void setStreet(String[] street) {
		if (this.street == null)
			this.street = new LdapMultiStringAttribute("street", street);
		this.street.setValues(street);
	}

	public void addStreet(String street) {
		if (this.street == null)
			this.street = new LdapMultiStringAttribute("street", new String[] { street });
		this.street.addValue(street);
	}

	public void removeStreet(String street) {
		if (this.street != null)
			this.street.removeValue(street);
	}

	public void clearStreet() {
		if (street != null)
			street.removeAllValues();
	}

	public String[] getTelephoneNumber() {
		if (telephoneNumber == null)
			return new String[0];
		return telephoneNumber.getValues();
	}

	public void setTelephoneNumber(String[] telephoneNumber) {
		if (this.telephoneNumber == null)
			this.telephoneNumber = new LdapMultiStringAttribute("telephoneNumber", telephoneNumber);
		this.telephoneNumber.setValues(telephoneNumber);
	}

	public void addTelephoneNumber(String telephoneNumber) {
		if (this.telephoneNumber == null)
			this.telephoneNumber = new LdapMultiStringAttribute("telephoneNumber", new String[] { telephoneNumber });
		this.telephoneNumber.addValue(telephoneNumber);
	}

	public void removeTelephoneNumber(String telephoneNumber) {
		if (this.telephoneNumber != null)
			this.telephoneNumber.removeValue(telephoneNumber);
	}

	public void clearTelephoneNumber() {
		if (telephoneNumber != null)
			telephoneNumber.removeAllValues();
	}

	public String[] getTeletexTerminalIdentifier() {
		if (teletexTerminalIdentifier == null)
			return new String[0];
		return teletexTerminalIdentifier.getValues();
	}

	public void setTeletexTerminalIdentifier(String[] teletexTerminalIdentifier) {
		if (this.teletexTerminalIdentifier == null)
			this.teletexTerminalIdentifier = new LdapMultiStringAttribute("teletexTerminalIdentifier", teletexTerminalIdentifier);
		this.teletexTerminalIdentifier.setValues(teletexTerminalIdentifier);
	}

	public void addTeletexTerminalIdentifier(String teletexTerminalIdentifier) {
		if (this.teletexTerminalIdentifier == null)
			this.teletexTerminalIdentifier = new LdapMultiStringAttribute("teletexTerminalIdentifier", new String[] { teletexTerminalIdentifier });
		this.teletexTerminalIdentifier.addValue(teletexTerminalIdentifier);
	}

	public void removeTeletexTerminalIdentifier(String teletexTerminalIdentifier) {
		if (this.teletexTerminalIdentifier != null)
			this.teletexTerminalIdentifier.removeValue(teletexTerminalIdentifier);
	}

	public void clearTeletexTerminalIdentifier() {
		if (teletexTerminalIdentifier != null)
			teletexTerminalIdentifier.removeAllValues();
	}

	public String[] getTelexNumber() {
		if (telexNumber == null)
			return new String[0];
		return telexNumber.getValues();
	}

	public void setTelexNumber(String[] telexNumber) {
		if (this.telexNumber == null)
			this.telexNumber = new LdapMultiStringAttribute("telexNumber", telexNumber);
		this.telexNumber.setValues(telexNumber);
	}

	/**
	 * Add counterpart for the telexNumber holder, used alongside setTelexNumber and
	 * removeTelexNumber, with the same lazy creation as the other add methods.
	 */
	public void addTelexNumberentifier(String telexNumber) {
		if (this.telexNumber == null)
			this.telexNumber = new LdapMultiStringAttribute("telexNumber", new String[] { telexNumber });
		this.telexNumber.addValue(telexNumber);
	}

	public void removeTelexNumber(String telexNumber) {
		if (this.telexNumber != null)
			this.telexNumber.removeValue(telexNumber);
	}

	public void clearTelexNumber() {
		if (telexNumber != null)
			telexNumber.removeAllValues();
	}

	public String[] getX121Address() {
		if (x121Address == null)
			return new String[0];
		return x121Address.getValues();
	}

	public void setX121Address(String[] x121Address) {
		if (this.x121Address == null)
			this.x121Address = new LdapMultiStringAttribute("x121Address", x121Address);
		this.x121Address.setValues(x121Address);
	}

	public void addX121Address(String x121Address) {
		if (this.x121Address == null)
			this.x121Address = new LdapMultiStringAttribute("x121Address", new String[] { x121Address });
		this.x121Address.addValue(x121Address);
	}

	public void removeX121Address(String x121Address) {
		if (this.x121Address != null)
			this.x121Address.removeValue(x121Address);
	}

	public void clearX121Address() {
		if (x121Address != null)
			x121Address.removeAllValues();
	}

	/**
	 * Produces the attribute set for the directory: it starts from the parent's set, makes sure
	 * both object class names are present, then adds cn and each optional holder.
	 */
	@Override
	public BasicAttributes getLdapAttributes() {
		BasicAttributes attributes = super.getLdapAttributes();
		// An existing objectclass attribute keeps its values and only absent names are appended,
		// so for instance {"top", "person"} becomes {"top", "person", "organizationalRole"}, with
		// "top" skipped by the contains check.
		if (attributes.get("objectclass") == null)
			attributes.put(new LdapMultiStringAttribute("objectclass", objectClass));
		else
			for (int i = 0; i < objectClass.length; i++)
				if (!attributes.get("objectclass").contains(objectClass[i]))
					attributes.get("objectclass").add(objectClass[i]);
		// cn is put directly rather than through setAttribute, replacing any cn the parent's set
		// held; it must be non-null here because BasicAttributes.put reads the attribute's ID.
		attributes.put(cn);
		// The optional holders, which may be null or emptied, are handed to setAttribute, which
		// decides how each is written; their order does not affect lookup because BasicAttributes
		// keys attributes by ID.
		setAttribute(attributes, description);
		setAttribute(attributes, destinationIndicator);
		setAttribute(attributes, facsimileTelephoneNumber);
		setAttribute(attributes, internationaliSDNNumber);
		setAttribute(attributes, l);
		setAttribute(attributes, ou);
		setAttribute(attributes, physicalDeliveryOfficeName);
		setAttribute(attributes, postalAddress);
		setAttribute(attributes, postalCode);
		setAttribute(attributes, postOfficeBox);
		// The single-valued holder goes through the same setAttribute call as the multi-valued
		// ones, so setAttribute accepts both holder types.
		setAttribute(attributes, preferredDeliveryMethod);
		setAttribute(attributes, registeredAddress);
		setAttribute(attributes, searchGuide);
		setAttribute(attributes, seeAlso);
		setAttribute(attributes, st);
		setAttribute(attributes, street);
		setAttribute(attributes, telephoneNumber);
		setAttribute(attributes, teletexTerminalIdentifier);
		setAttribute(attributes, telexNumber);
		setAttribute(attributes, x121Address);
		// The returned set is the object obtained from the parent's getLdapAttributes with these
		// additions, not a separate copy made here.
		return attributes;
	}

}
