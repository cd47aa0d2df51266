package com.melvitro.cldtouser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Client dto of an organisation of the Spirit applications: its ids and address, and the domains,
 * communities and assigning authorities a login at it works with.
 */
public class SpiritOrganisationClientDto implements Serializable, IOrganization {

	private static final long serialVersionUID = 1L;

	protected String oid = null;
	protected String organisationName = null;
	protected String[] street = new String[0];
	protected String[] locality = new String[0];
	protected String[] state = new String[0];
	protected String[] postalCode = new String[0];
	protected String[] telephoneNumber = new String[0];
	protected String email = null;
	protected String[] businessCategory = new String[0];
	protected String organisationDN = null;
	protected String[] destinationIndicator = new String[0];
	protected String[] facsimileTelephoneNumber = new String[0];
	protected String[] internationaliSDNNumber = new String[0];
	protected String[] physicalDeliveryOfficeName = new String[0];
	protected String[] postalAddress = new String[0];
	protected String[] postOfficeBox = new String[0];
	protected String preferredDeliveryMethod = null;
	protected String[] registeredAddress = new String[0];
	protected String[] searchGuide = new String[0];
	protected String[] seeAlso = new String[0];
	protected String[] teletexTerminalIdentifier = new String[0];
	protected String[] telexNumber = new String[0];
	protected ArrayList<byte[]> userPassword = null;
	protected String[] x121Address = new String[0];
	protected String url = null;
	protected String idIssuer = null;
	protected String oidExt = null;
	protected Boolean displayable = null;
	protected String encounterAssigningAuthority = null;
	protected String visitAssigningAuthority = null;
	protected String gdaID = null;
	protected String sourcePatientIDDomain = null;
	protected String userAssigningAuthority = null;
	protected String organizationNameShortcut = null;
	protected java.util.List<String> facilityGroup = null;
	protected String CGMID = null;
	protected String moveAET = null;
	protected String pacsGroup = null;
	protected String LGPIDDomain = null;
	protected String homeCommunityID = null;
	protected String elgaCommunityID = null;

	public SpiritOrganisationClientDto() {
	}

	/**
	 * The organisation of an HL7 XON (name^^^^^^^^^OID), as getXONFormat writes it.
	 */
	public SpiritOrganisationClientDto(String xon) {
		String[] c = xon == null ? new String[0] : xon.split("\\^", -1);
		organisationName = c.length > 0 && !c[0].isEmpty() ? c[0] : null;
		oid = c.length > 9 && !c[9].isEmpty() ? c[9] : null;
	}

	/**
	 * The OID of the organisation.
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * The name of the organisation.
	 */
	public String getOrganisationName() {
		return organisationName;
	}

	/**
	 * The organisation as HL7 XON: its name, and its OID in the tenth component ("Ward^^^^^^^^^1.2.3");
	 * only the name without an OID, null without a name.
	 */
	public String getXONFormat() {
		if (organisationName == null || organisationName.isEmpty()) {
			return null;
		}
		if (oid == null || oid.isEmpty()) {
			return organisationName;
		}
		return organisationName + "^^^^^^^^^" + oid;
	}

	/**
	 * The organisation as health care provider (GDA) in HL7 XON: its name and its GDA id (see getXONFormat,
	 * which it is without a GDA id).
	 */
	public String getGDAXONFormat() {
		if (gdaID == null || gdaID.isEmpty() || organisationName == null || organisationName.isEmpty()) {
			return getXONFormat();
		}
		return organisationName + "^^^^^^^^^" + gdaID;
	}

	/**
	 * The short form of the organisation's name.
	 */
	public String getOrganizationNameShortcut() {
		return organizationNameShortcut;
	}

	/**
	 * The DICOM application entity title that images of the organisation are moved to.
	 */
	public String getMoveAET() {
		return moveAET;
	}

	/**
	 * The PACS group of the organisation: images of the same group need no move.
	 */
	public String getPacsGroup() {
		return pacsGroup;
	}

	/**
	 * The id of the organisation at the consultation (XDW) workflow service.
	 */
	public String getCGMID() {
		return CGMID;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setOrganisationName(String organisationName) {
		this.organisationName = organisationName;
	}

	/**
	 * The street address lines of the organisation.
	 */
	public String[] getStreet() {
		return street;
	}

	public void setStreet(String[] street) {
		this.street = street;
	}

	/**
	 * The cities of the organisation.
	 */
	public String[] getLocality() {
		return locality;
	}

	public void setLocality(String[] locality) {
		this.locality = locality;
	}

	/**
	 * The states of the organisation.
	 */
	public String[] getState() {
		return state;
	}

	public void setState(String[] state) {
		this.state = state;
	}

	/**
	 * The postal codes of the organisation.
	 */
	public String[] getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String[] postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * The telephone numbers of the organisation.
	 */
	public String[] getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String[] telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	/**
	 * The e-mail address of the organisation.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * The business categories (kinds of organisation) of the organisation.
	 */
	public String[] getBusinessCategory() {
		return businessCategory;
	}

	public void setBusinessCategory(String[] businessCategory) {
		this.businessCategory = businessCategory;
	}
	/**
	 * The LDAP attributes of the organisation entry (organisationDN: its DN), named as in the directory;
	 * url and idIssuer are kept in its description attributes (ExtendedOrganisation).
	 */
	public String getOrganisationDN() {
		return organisationDN;
	}

	public void setOrganisationDN(String organisationDN) {
		this.organisationDN = organisationDN;
	}

	public String[] getDestinationIndicator() {
		return destinationIndicator;
	}

	public void setDestinationIndicator(String[] destinationIndicator) {
		this.destinationIndicator = destinationIndicator;
	}

	public String[] getFacsimileTelephoneNumber() {
		return facsimileTelephoneNumber;
	}

	public void setFacsimileTelephoneNumber(String[] facsimileTelephoneNumber) {
		this.facsimileTelephoneNumber = facsimileTelephoneNumber;
	}

	public String[] getInternationaliSDNNumber() {
		return internationaliSDNNumber;
	}

	public void setInternationaliSDNNumber(String[] internationaliSDNNumber) {
		this.internationaliSDNNumber = internationaliSDNNumber;
	}

	public String[] getPhysicalDeliveryOfficeName() {
		return physicalDeliveryOfficeName;
	}

	public void setPhysicalDeliveryOfficeName(String[] physicalDeliveryOfficeName) {
		this.physicalDeliveryOfficeName = physicalDeliveryOfficeName;
	}

	public String[] getPostalAddress() {
		return postalAddress;
	}

	public void setPostalAddress(String[] postalAddress) {
		this.postalAddress = postalAddress;
	}

	public String[] getPostOfficeBox() {
		return postOfficeBox;
	}

	public void setPostOfficeBox(String[] postOfficeBox) {
		this.postOfficeBox = postOfficeBox;
	}

	public String getPreferredDeliveryMethod() {
		return preferredDeliveryMethod;
	}

	public void setPreferredDeliveryMethod(String preferredDeliveryMethod) {
		this.preferredDeliveryMethod = preferredDeliveryMethod;
	}

	public String[] getRegisteredAddress() {
		return registeredAddress;
	}

	public void setRegisteredAddress(String[] registeredAddress) {
		this.registeredAddress = registeredAddress;
	}

	public String[] getSearchGuide() {
		return searchGuide;
	}

	public void setSearchGuide(String[] searchGuide) {
		this.searchGuide = searchGuide;
	}

	public String[] getSeeAlso() {
		return seeAlso;
	}

	public void setSeeAlso(String[] seeAlso) {
		this.seeAlso = seeAlso;
	}

	public String[] getTeletexTerminalIdentifier() {
		return teletexTerminalIdentifier;
	}

	public void setTeletexTerminalIdentifier(String[] teletexTerminalIdentifier) {
		this.teletexTerminalIdentifier = teletexTerminalIdentifier;
	}

	public String[] getTelexNumber() {
		return telexNumber;
	}

	public void setTelexNumber(String[] telexNumber) {
		this.telexNumber = telexNumber;
	}

	public ArrayList<byte[]> getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(ArrayList<byte[]> userPassword) {
		this.userPassword = userPassword;
	}

	public String[] getX121Address() {
		return x121Address;
	}

	public void setX121Address(String[] x121Address) {
		this.x121Address = x121Address;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIdIssuer() {
		return idIssuer;
	}

	public void setIdIssuer(String idIssuer) {
		this.idIssuer = idIssuer;
	}

	/**
	 * The extension of the OID, when the organisation is identified by OID and extension.
	 */
	public String getOidExt() {
		return oidExt;
	}

	public void setOidExt(String oidExt) {
		this.oidExt = oidExt;
	}

	public void setDisplayable(Boolean displayable) {
		this.displayable = displayable;
	}

	/**
	 * Whether the organisation is shown to the users; unset counts as not displayable.
	 */
	public boolean isDisplayableBooleanValue() {
		return displayable != null && displayable.booleanValue();
	}

	/**
	 * The assigning authority (OID) of the organisation's encounter numbers, or null.
	 */
	public String getEncounterAssigningAuthority() {
		return encounterAssigningAuthority;
	}

	public void setEncounterAssigningAuthority(String encounterAssigningAuthority) {
		this.encounterAssigningAuthority = encounterAssigningAuthority;
	}

	/**
	 * The assigning authority (OID) of the organisation's visit numbers, or null.
	 */
	public String getVisitAssigningAuthority() {
		return visitAssigningAuthority;
	}

	public void setVisitAssigningAuthority(String visitAssigningAuthority) {
		this.visitAssigningAuthority = visitAssigningAuthority;
	}

	public String getGdaID() {
		return gdaID;
	}

	public void setGdaID(String gdaID) {
		this.gdaID = gdaID;
	}

	/**
	 * The patient id domain (OID) of the organisation's own patient ids, or null.
	 */
	public String getSourcePatientIDDomain() {
		return sourcePatientIDDomain;
	}

	public void setSourcePatientIDDomain(String sourcePatientIDDomain) {
		this.sourcePatientIDDomain = sourcePatientIDDomain;
	}

	/**
	 * The assigning authority (OID) of the organisation's user ids, or null.
	 */
	public String getUserAssigningAuthority() {
		return userAssigningAuthority;
	}

	public void setUserAssigningAuthority(String userAssigningAuthority) {
		this.userAssigningAuthority = userAssigningAuthority;
	}

	public void setOrganizationNameShortcut(String organizationNameShortcut) {
		this.organizationNameShortcut = organizationNameShortcut;
	}

	public void setFacilityGroup(java.util.List<String> facilityGroup) {
		this.facilityGroup = facilityGroup;
	}

	public void setCGMID(String CGMID) {
		this.CGMID = CGMID;
	}

	public void setMoveAET(String moveAET) {
		this.moveAET = moveAET;
	}

	public void setPacsGroup(String pacsGroup) {
		this.pacsGroup = pacsGroup;
	}

	public void setLGPIDDomain(String LGPIDDomain) {
		this.LGPIDDomain = LGPIDDomain;
	}

	public String getHomeCommunityID() {
		return homeCommunityID;
	}

	public void setHomeCommunityID(String homeCommunityID) {
		this.homeCommunityID = homeCommunityID;
	}

	public void setElgaCommunityID(String elgaCommunityID) {
		this.elgaCommunityID = elgaCommunityID;
	}
}
