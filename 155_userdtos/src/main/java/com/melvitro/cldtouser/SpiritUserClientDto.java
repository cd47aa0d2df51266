package com.melvitro.cldtouser;

import com.lanbelor.gwt.text.UtilXcnFormat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Client dto of a user of the Spirit applications, as logged in: the user's ids, the role and the
 * organisation of the login.
 */
public class SpiritUserClientDto implements Serializable, IPerson {

	private static final long serialVersionUID = 1L;

	protected String[] uid = new String[0];
	protected String[] surname = new String[0];
	protected String[] givenName = new String[0];
	protected String commomName = null;
	protected String[] title = new String[0];
	protected String loginRole = null;
	protected SpiritOrganisationClientDto loginOrganisation = null;
	protected String base64IdentityAssertion = null;
	protected String[] street = new String[0];
	protected String[] locality = new String[0];
	protected String[] state = new String[0];
	protected String[] postalCode = new String[0];
	protected String[] telephoneNumber = new String[0];
	protected String[] homePhone = new String[0];
	protected String[] mobile = new String[0];
	protected String[] mail = new String[0];
	protected String[] description = new String[0];
	protected String preferredLanguage = null;
	protected byte[][] jpegPhoto = null;
	protected byte[][] audio = null;
	protected ArrayList<byte[]> userCertificate = null;
	protected byte[][] userPKCS12Certificate = null;
	protected byte[][] userSMIMECertificate = null;
	protected Boolean legalAuthenticator = null;
	protected String displayName = null;
	protected String[] pager = new String[0];
	protected String loginApplication = null;
	protected SpiritOrganisationClientDto homeOrganisation = null;
	protected String department = null;
	protected String[] businessCategory = null;
	protected ArrayList<OrganisationalRolesClientDto> organisationalRoles = new ArrayList<OrganisationalRolesClientDto>();
	protected String userDN = null;
	protected String[] organisation = new String[0];

	public SpiritUserClientDto() {
	}

	/**
	 * A copy of the user, e.g. to give it another login organisation; arrays, lists and
	 * organisations are shared with the given user.
	 */
	public SpiritUserClientDto(SpiritUserClientDto user) {
		uid = user.uid;
		surname = user.surname;
		givenName = user.givenName;
		commomName = user.commomName;
		title = user.title;
		loginRole = user.loginRole;
		loginOrganisation = user.loginOrganisation;
		base64IdentityAssertion = user.base64IdentityAssertion;
		street = user.street;
		locality = user.locality;
		state = user.state;
		postalCode = user.postalCode;
		telephoneNumber = user.telephoneNumber;
		homePhone = user.homePhone;
		mobile = user.mobile;
		mail = user.mail;
		description = user.description;
		preferredLanguage = user.preferredLanguage;
		jpegPhoto = user.jpegPhoto;
		audio = user.audio;
		userCertificate = user.userCertificate;
		userPKCS12Certificate = user.userPKCS12Certificate;
		userSMIMECertificate = user.userSMIMECertificate;
		legalAuthenticator = user.legalAuthenticator;
		displayName = user.displayName;
		pager = user.pager;
		loginApplication = user.loginApplication;
		homeOrganisation = user.homeOrganisation;
		department = user.department;
		businessCategory = user.businessCategory;
		organisationalRoles = user.organisationalRoles;
		userDN = user.userDN;
		organisation = user.organisation;
	}

	/**
	 * The user of an HL7 XCN (id^family^given^^^title^^^&amp;organisation OID&amp;ISO), as
	 * getXCNFormat writes it.
	 */
	public SpiritUserClientDto(String xcn) {
		String[] c = xcn == null ? new String[0] : xcn.split("\\^", -1);
		uid = part(c, 0);
		surname = part(c, 1);
		givenName = part(c, 2);
		title = part(c, 5);
		if (c.length > 8 && c[8].split("&", -1).length > 1 && !c[8].split("&", -1)[1].isEmpty()) {
			loginOrganisation = new SpiritOrganisationClientDto();
			loginOrganisation.setOid(c[8].split("&", -1)[1]);
		}
	}

	private static String[] part(String[] components, int index) {
		return components.length > index && !components[index].isEmpty() ? new String[] {components[index]} : new String[0];
	}

	/**
	 * The distinguished name of the user's directory entry.
	 */
	public String getUserDN() {
		return userDN;
	}

	public void setUserDN(String userDN) {
		this.userDN = userDN;
	}

	/**
	 * The organisations (o) the user's directory entry names; empty, never null, when none.
	 */
	public String[] getOrganisation() {
		return organisation;
	}

	public void setOrganisation(String[] organisation) {
		this.organisation = organisation == null ? new String[0] : organisation;
	}

	/**
	 * The roles of the user in each organisation; empty, never null, when none is known.
	 */
	public ArrayList<OrganisationalRolesClientDto> getOrganisationalRoles() {
		return organisationalRoles;
	}

	/**
	 * The ids (uid) of the user; empty, never null, when the user has none.
	 */
	public String[] getUid() {
		return uid;
	}

	/**
	 * The family names of the user; empty, never null, when none is known.
	 */
	public String[] getSurname() {
		return surname;
	}

	/**
	 * The given names of the user; empty, never null, when none is known.
	 */
	public String[] getGivenName() {
		return givenName;
	}

	/**
	 * The common name (cn) of the user, or null when none is known.
	 */
	public String getCommomName() {
		return commomName;
	}

	/**
	 * The titles of the user; empty, never null, when none is known.
	 */
	public String[] getTitle() {
		return title;
	}

	/**
	 * The role the user logged in with.
	 */
	public String getLoginRole() {
		return loginRole;
	}

	/**
	 * The organisation the user logged in for, or null.
	 */
	public SpiritOrganisationClientDto getLoginOrganisation() {
		return loginOrganisation;
	}

	/**
	 * The identity assertion (SAML) of the login, base64 encoded, or null.
	 */
	public String getBase64IdentityAssertion() {
		return base64IdentityAssertion;
	}

	public void setUid(String[] uid) {
		this.uid = uid;
	}

	public void setSurname(String[] surname) {
		this.surname = surname;
	}

	public void setGivenName(String[] givenName) {
		this.givenName = givenName;
	}

	public void setCommomName(String commomName) {
		this.commomName = commomName;
	}

	public void setTitle(String[] title) {
		this.title = title;
	}

	/**
	 * The street address lines of the user; empty, never null, when none is known.
	 */
	public String[] getStreet() {
		return street;
	}

	public void setStreet(String[] street) {
		this.street = street;
	}

	/**
	 * The cities of the user; empty, never null, when none is known.
	 */
	public String[] getLocality() {
		return locality;
	}

	public void setLocality(String[] locality) {
		this.locality = locality;
	}

	/**
	 * The states of the user; empty, never null, when none is known.
	 */
	public String[] getState() {
		return state;
	}

	public void setState(String[] state) {
		this.state = state;
	}

	/**
	 * The postal codes of the user; empty, never null, when none is known.
	 */
	public String[] getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String[] postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * The work telephone numbers of the user; empty, never null, when none is known.
	 */
	public String[] getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String[] telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	/**
	 * The home telephone numbers of the user; empty, never null, when none is known.
	 */
	public String[] getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String[] homePhone) {
		this.homePhone = homePhone;
	}

	/**
	 * The mobile telephone numbers of the user; empty, never null, when none is known.
	 */
	public String[] getMobile() {
		return mobile;
	}

	public void setMobile(String[] mobile) {
		this.mobile = mobile;
	}

	/**
	 * The e-mail addresses of the user; empty, never null, when none is known.
	 */
	public String[] getMail() {
		return mail;
	}

	public void setMail(String[] mail) {
		this.mail = mail;
	}

	public void setLoginOrganisation(SpiritOrganisationClientDto loginOrganisation) {
		this.loginOrganisation = loginOrganisation;
	}
	/**
	 * The user's LDAP attributes as in the directory: description, preferredLanguage, the photo and the
	 * certificates (each one byte array).
	 */
	public String[] getDescription() {
		return description;
	}

	public void setDescription(String[] description) {
		this.description = description;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public byte[][] getJpegPhoto() {
		return jpegPhoto;
	}

	public void setJpegPhoto(byte[][] jpegPhoto) {
		this.jpegPhoto = jpegPhoto;
	}

	public ArrayList<byte[]> getUserCertificate() {
		return userCertificate;
	}

	public void setUserCertificate(ArrayList<byte[]> userCertificate) {
		this.userCertificate = userCertificate;
	}

	public byte[][] getUserPKCS12Certificate() {
		return userPKCS12Certificate;
	}

	public void setUserPKCS12Certificate(byte[][] userPKCS12Certificate) {
		this.userPKCS12Certificate = userPKCS12Certificate;
	}

	public byte[][] getUserSMIMECertificate() {
		return userSMIMECertificate;
	}

	public void setUserSMIMECertificate(byte[][] userSMIMECertificate) {
		this.userSMIMECertificate = userSMIMECertificate;
	}

	public void setAudio(byte[][] audio) {
		this.audio = audio;
	}

	/**
	 * Whether the user may sign documents legally; unset counts as not.
	 */
	public boolean isLegalAuthenticatorBooleanValue() {
		return legalAuthenticator != null && legalAuthenticator.booleanValue();
	}

	/**
	 * The user as text: titles, given names and surnames, e.g. "Dr. Max Muster".
	 */
	public String getStringFormat() {
		StringBuilder sb = new StringBuilder();
		for (String[] names : new String[][] { title, givenName, surname }) {
			for (String name : names == null ? new String[0] : names) {
				if (name != null && !name.isEmpty()) {
					sb.append(sb.length() > 0 ? " " : "").append(name);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The department of the login organisation the user works in.
	 */
	public String getDepartment() {
		return department;
	}

	/**
	 * The user as HL7 XCN (id^family^given^^^title^^^&amp;organisation OID&amp;ISO), the id and the
	 * authority only when the login organisation has an OID; null when nothing is known.
	 */
	public String getXCNFormat() {
		return UtilXcnFormat.getXCNFormat(loginOrganisation != null ? loginOrganisation.getOid() : null, uid, surname, givenName, title);
	}

	/**
	 * The business categories (practice) of the user where set, else those of the login organisation;
	 * empty without one.
	 */
	public String[] getBusinessCategory() {
		if (businessCategory != null) {
			return businessCategory;
		}
		return loginOrganisation != null ? loginOrganisation.getBusinessCategory() : new String[0];
	}

	public void setBusinessCategory(String[] businessCategory) {
		this.businessCategory = businessCategory;
	}

	public void setLoginRole(String loginRole) {
		this.loginRole = loginRole;
	}

	public void setBase64IdentityAssertion(String base64IdentityAssertion) {
		this.base64IdentityAssertion = base64IdentityAssertion;
	}

	/**
	 * The application the user logged in to.
	 */
	public String getLoginApplication() {
		return loginApplication;
	}

	public void setLoginApplication(String loginApplication) {
		this.loginApplication = loginApplication;
	}

	/**
	 * The organisation the user belongs to (the login organisation may be another).
	 */
	public void setHomeOrganisation(SpiritOrganisationClientDto homeOrganisation) {
		this.homeOrganisation = homeOrganisation;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * The name to show for the user (e.g. "Dr. Anna Huber"), null when not set.
	 */
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * The pager numbers of the user.
	 */
	public String[] getPager() {
		return pager;
	}

	public void setPager(String[] pager) {
		this.pager = pager;
	}
}
