/*
 * Wraps one LDAP directory entry for a user and exposes its attributes as typed get, set, add,
 * remove and clear calls, most of which pass an attribute name to inherited helpers. Loading the
 * class registers the value kind of its attributes in the shared LdapAttributeTypeMap. An instance
 * is built in one of two ways: fresh, with a random UUID as its uniqueIdentifier, or from an
 * existing DN and attribute set, in which case the password encoding label is inferred from the
 * stored passwords. createDN derives the entry's DN from that uniqueIdentifier, so the identifier
 * must be set first. When attributes are read back, getLdapAttributes merges this class's object
 * class names into the objectclass attribute.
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

/** This class represents a user in the CovidStayFree tool
 */
public class CovidStayFreeKeycloakUser extends Structural implements HasMember, HasUniqueMember {

	/**
	 * Fixed serialization id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -8832412021210580741L;

	/**
	 * Attribute name that createDN puts first in the DN, paired with the escaped uniqueIdentifier
	 * value.
	 */
	public static final String RDN = "uniqueIdentifier";
	/**
	 * Labels for passwordEncoding; the constructor only ever sets one of these three, though
	 * setUserPassword and addUserPassword accept any string.
	 */
	public static final String PWD_PLAIN_ENCODING = "plain";
	public static final String PWD_MD5_ENCODING = "md5";
	public static final String PWD_SHA_ENCODING = "sha";
	static {
				
		// Runs once when the class is first loaded, before any instance exists: the shared
		// attribute types are registered first, then the value kind of each attribute this class
		// lists, as single string, date, binary, certificate or multi-valued string.
		LdapAttributeTypeMapCovidStayFreeShared.map();
		
		// Each kind here pairs with the helper family the accessors below use. For example,
		// userCertificate is CERTIFICATE_MULTI and is read through the certificate helpers, while
		// userPassword is BINARY_MULTI and is read through the binary helpers.
		LdapAttributeTypeMap.put("allowScience", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("birthdate", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("citizenship", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("gender", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("givenName", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("patientID", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("jpegPhoto", LdapAttributeType.BINARY_MULTI);
		LdapAttributeTypeMap.put("jpegPhotoDate", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("pwdAccountLockedTime", LdapAttributeType.DATE_SINGLE);
		LdapAttributeTypeMap.put("ssn", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("sn", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("title", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("tosAccept", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("tosVersion", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("userCertificate", LdapAttributeType.CERTIFICATE_MULTI);
		LdapAttributeTypeMap.put("userPassword", LdapAttributeType.BINARY_MULTI);
		LdapAttributeTypeMap.put("userPKCS12Certificate", LdapAttributeType.BINARY_MULTI);
		LdapAttributeTypeMap.put("userSMIMECertificate", LdapAttributeType.BINARY_MULTI);
		LdapAttributeTypeMap.put("username", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("x500UniqueIdentifier", LdapAttributeType.BINARY_MULTI);
		LdapAttributeTypeMap.put("testKitId", LdapAttributeType.STRING_MULTI);
		LdapAttributeTypeMap.put("previousInfectionDate", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("passportId", LdapAttributeType.STRING_SINGLE);
		LdapAttributeTypeMap.put("patientIDReg", LdapAttributeType.STRING_SINGLE);
	}
	
	/**
	 * Held only on this object and never written into the LDAP attributes by this class. It starts
	 * as plain and is changed by the (rdn, entry) constructor, setUserPassword and
	 * addUserPassword, while removeUserPassword and clearUserPassword leave it as it was.
	 */
	private String passwordEncoding = PWD_PLAIN_ENCODING;
	/**
	 * Object class names that getLdapAttributes merges into the entry's objectclass attribute
	 * without adding any name twice.
	 */
	private String[] objectClass = {
			CovidStayFreeObjectClassName.COVID_STAY_FREE_KEYCLOAK_USER,
			"top"
	};
	
	/**
	 * A new entry gets a random UUID string as uniqueIdentifier, so createDN has a value to build
	 * the DN from.
	 */
	public CovidStayFreeKeycloakUser() {
		setUniqueIdentifier(UUID.randomUUID().toString());
	}
	
	/**
	 * Copies by passing the source's full DN as the rdn argument together with its attribute set.
	 * That set already carries the objectclass names added by getLdapAttributes, and
	 * passwordEncoding is re-inferred from the stored passwords rather than taken from the source.
	 */
	public CovidStayFreeKeycloakUser(CovidStayFreeKeycloakUser user) {
		this(user.getDN(),user.getLdapAttributes()); 
	}
	
	public CovidStayFreeKeycloakUser(String rdn, Attributes entry) {
		super(rdn, entry);
		// Any failure while creating attribute types is only printed, including a
		// ClassCastException from an entry that is not a BasicAttributes. Construction then goes
		// on with whatever state was reached.
		try {
			createAttributeTypes((BasicAttributes)entry);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The encoding is inferred from the first stored password only, by a prefix in any
		// case. When there is no password, the plain default stays.
		String[] pwds = getUserPassword();
		if(pwds!=null && pwds.length!=0) {
			String pwd = pwds[0];
			// regionMatches with ignoreCase true compares the first five characters, so "{SHA}x9"
			// gives sha and "{Md5}ab" gives md5. A value shorter than five characters, such as
			// "abc", matches neither and leaves plain.
			if(pwd.regionMatches(true, 0, "{md5}", 0, 5)) {
				passwordEncoding = PWD_MD5_ENCODING;
			}
			else if(pwd.regionMatches(true, 0, "{sha}", 0, 5)) {
				passwordEncoding = PWD_SHA_ENCODING;
			}
			else {
				passwordEncoding = PWD_PLAIN_ENCODING;
			}
		}
		// Fills the inherited pwdAccountLockedTime field straight from the given entry;
		// getPwdAccountLockedTime reads the attribute through getSingleDateValue instead.
		pwdAccountLockedTime = getSingleDateAttribute(entry,"pwdAccountLockedTime");
	}
	
	/** 
	 * Creates the DN corresponding to this entry and the given one that will be the parent's one.<br>
	 * @param parent_dn
	 */
	@Override
	public void createDN(String parent_dn) {
		// Needs a non-null uniqueIdentifier, which the no-argument constructor always sets; for an
		// entry loaded without one, the replaceAll call throws a NullPointerException.
		String uniqueIdentifier = getUniqueIdentifier();
		// The replacement text is a backslash followed by a comma, so a comma in the value cannot
		// end the RDN. For example, "a,b" under parent "ou=users,dc=ex" gives
		// "uniqueIdentifier=a\,b,ou=users,dc=ex"; only commas are escaped.
		uniqueIdentifier = uniqueIdentifier.replaceAll(",", "\\\\,");
		setDN(RDN+"="+uniqueIdentifier+","+parent_dn);
	}
	
	/**
	 * Returns the recorded label only; it is never checked against the stored password values.
	 */
	public String getPasswordEncoding() {
		return passwordEncoding;
	}
			
	public java.util.Date getPwdAccountLockedTime() {
		return getSingleDateValue("pwdAccountLockedTime");
	}

	public void setPwdAccountLockedTime(java.util.Date value) {
		setSingleDateAttribute("pwdAccountLockedTime",value);
	}

	public void clearPwdAccountLockedTime() {
		clearAttribute("pwdAccountLockedTime");
	}

	/**
	 * Read-only here; this class has no setter or clear method for pwdChangedTime.
	 */
	public java.util.Date getPwdChangedTime() {
		return getSingleDateValue("pwdChangedTime");
	}
	
	/**
	 * Stored under the attribute name pwdReset, which getPwdMustChange reads back.
	 */
	public void setPwdMustChange(boolean value) {
		setSingleBooleanAttribute("pwdReset",value);
	}
	
	public boolean getPwdMustChange() {
		return getSingleBooleanValue("pwdReset");
	}
	
	/**
	 * Values come back as strings built from the binary userPassword attribute; the constructor
	 * looks only at the first one.
	 */
	public String[] getUserPassword() {
		return getMultiBinaryStringValue("userPassword");
	}

	/**
	 * No encoding or hashing happens here: the values are stored as given and one label is
	 * recorded for all of them, so callers pass values already in the named encoding.
	 */
	public void setUserPassword(String[] value, String passwordEncoding) {
		this.passwordEncoding = passwordEncoding;
		setMultiBinaryAttribute("userPassword",value);
	}

	/**
	 * The label replaces the one for every stored password, not only for the added value.
	 */
	public void addUserPassword(String value, String passwordEncoding) {
		this.passwordEncoding = passwordEncoding;
		addMultiBinaryAttribute("userPassword",value);
	}

	/**
	 * Leaves passwordEncoding unchanged even when the last password is removed.
	 */
	public void removeUserPassword(String value) {
		removeMultiBinaryAttribute("userPassword",value);
	}

	public void clearUserPassword() {
		clearAttribute("userPassword");
	}

	
	public String getUniqueIdentifier() {
		return getSingleStringValue("uniqueIdentifier");
	}

	/**
	 * Only the attribute changes; the DN is not rebuilt, so call createDN again after changing the
	 * identifier.
	 */
	public void setUniqueIdentifier(String value) {
		setSingleStringAttribute("uniqueIdentifier",value);
	}

	public void clearUniqueIdentifier() {
		clearAttribute("uniqueIdentifier");
	}

	public String getGivenName() {
		return getSingleStringValue("givenName");
	}

	public void setGivenName(String value) {
		setSingleStringAttribute("givenName",value);
	}

	public void clearGivenName() {
		clearAttribute("givenName");
	}

	public String getSurname() {
		return getSingleStringValue("sn");
	}

	public void setSurname(String value) {
		setSingleStringAttribute("sn",value);
	}

	public void clearSurname() {
		clearAttribute("sn");
	}

	public String getTitle() {
		return getSingleStringValue("title");
	}

	public void setTitle(String value) {
		setSingleStringAttribute("title",value);
	}

	public void clearTitle() {
		clearAttribute("title");
	}

	public String getBirthdate() {
		return getSingleStringValue("birthdate");
	}

	public void setBirthdate(String value) {
		setSingleStringAttribute("birthdate",value);
	}

	public void clearBirthdate() {
		clearAttribute("birthdate");
	}

	public String getGender() {
		return getSingleStringValue("gender");
	}

	public void setGender(String value) {
		setSingleStringAttribute("gender",value);
	}

	public void clearGender() {
		clearAttribute("gender");
	}

	public String getUsername() {
		return getSingleStringValue("username");
	}

	public void setUsername(String value) {
		setSingleStringAttribute("username",value);
	}

	public void clearUsername() {
		clearAttribute("username");
	}

	public String getTelephoneNumber() {
		return getSingleStringValue("telephoneNumber");
	}

	public void setTelephoneNumber(String value) {
		setSingleStringAttribute("telephoneNumber",value);
	}

	public void clearTelephoneNumber() {
		clearAttribute("telephoneNumber");
	}

	public String getPatientId() {
		return getSingleStringValue("patientID");
	}

	public void setPatientId(String value) {
		setSingleStringAttribute("patientID",value);
	}

	public void clearPatientId() {
		clearAttribute("patientID");
	}

	public String getSsn() {
		return getSingleStringValue("ssn");
	}

	public void setSsn(String value) {
		setSingleStringAttribute("ssn",value);
	}

	public void clearSsn() {
		clearAttribute("ssn");
	}

	/**
	 * String view of the binary jpegPhoto values; getJpegPhotoBinary returns the raw bytes of the
	 * same attribute.
	 */
	public String[] getJpegPhoto() {
		return getMultiBinaryStringValue("jpegPhoto");
	}
	
	public byte[][] getJpegPhotoBinary() {
		return getMultiBinaryValue("jpegPhoto");
	}

	public void setJpegPhoto(String[] value) {
		setMultiBinaryAttribute("jpegPhoto",value);
	}
	
	public void setJpegPhoto(byte[][] value) {
		setMultiBinaryAttribute("jpegPhoto",value);
	}

	public void addJpegPhoto(String value) {
		addMultiBinaryAttribute("jpegPhoto",value);
	}
	
	public void addJpegPhoto(byte[] value) {
		addMultiBinaryAttribute("jpegPhoto",value);
	}

	public void removeJpegPhoto(String value) {
		removeMultiBinaryAttribute("jpegPhoto",value);
	}
	
	public void removeJpegPhoto(byte[] value) {
		removeMultiBinaryAttribute("jpegPhoto",value);
	}

	public void clearJpegPhoto() {
		clearAttribute("jpegPhoto");
	}

	public String getMail() {
		return getSingleStringValue("mail");
	}
	
	public void setMail(String value) {
		setSingleStringAttribute("mail",value);
	}

	public void clearMail() {
		clearAttribute("mail");
	}

	public String getDpVersion() {
		return getSingleStringValue("dpVersion");
	}

	public void setDpVersion(String value) {
		setSingleStringAttribute("dpVersion",value);
	}

	public void clearDpVersion() {
		clearAttribute("dpVersion");
	}

	public String getDpAccept() {
		return getSingleStringValue("dpAccept");
	}

	public void setDpAccept(String value) {
		setSingleStringAttribute("dpAccept",value);
	}

	public void clearDpAccept() {
		clearAttribute("dpAccept");
	}

	public String getTosVersion() {
		return getSingleStringValue("tosVersion");
	}

	public void setTosVersion(String value) {
		setSingleStringAttribute("tosVersion",value);
	}

	public void clearTosVersion() {
		clearAttribute("tosVersion");
	}

	public String getTosAccept() {
		return getSingleStringValue("tosAccept");
	}

	public void setTosAccept(String value) {
		setSingleStringAttribute("tosAccept",value);
	}

	public void clearTosAccept() {
		clearAttribute("tosAccept");
	}

	public String getCitizenship() {
		return getSingleStringValue("citizenship");
	}

	public void setCitizenship(String value) {
		setSingleStringAttribute("citizenship",value);
	}

	public void clearCitizenship() {
		clearAttribute("citizenship");
	}
	
	public String getCountry() {
		return getSingleStringValue("country");
	}

	public void setCountry(String value) {
		setSingleStringAttribute("country",value);
	}

	public void clearCountry() {
		clearAttribute("country");
	}
	
	public String getCity() {
		return getSingleStringValue("city");
	}

	public void setCity(String value) {
		setSingleStringAttribute("city",value);
	}

	public void clearCity() {
		clearAttribute("city");
	}
	
	public String getStreet() {
		return getSingleStringValue("street");
	}
	
	public void setStreet(String value) {
		setSingleStringAttribute("street",value);
	}

	public void clearStreet() {
		clearAttribute("street");
	}
	
	public String getPostalCode() {
		return getSingleStringValue("postalCode");
	}

	public void setPostalCode(String value) {
		setSingleStringAttribute("postalCode",value);
	}

	public void clearPostalCode() {
		clearAttribute("postalCode");
	}
	
	public String getCountryBilling() {
		return getSingleStringValue("countryBilling");
	}

	public void setCountryBilling(String value) {
		setSingleStringAttribute("countryBilling",value);
	}

	public void clearCountryBilling() {
		clearAttribute("countryBilling");
	}
	
	public String getCityBilling() {
		return getSingleStringValue("cityBilling");
	}

	public void setCityBilling(String value) {
		setSingleStringAttribute("cityBilling",value);
	}

	public void clearCityBilling() {
		clearAttribute("cityBilling");
	}
	
	public String getStreetBilling() {
		return getSingleStringValue("streetBilling");
	}
	
	public void setStreetBilling(String value) {
		setSingleStringAttribute("streetBilling",value);
	}

	public void clearStreetBilling() {
		clearAttribute("streetBilling");
	}
	
	public String getPostalCodeBilling() {
		return getSingleStringValue("postalCodeBilling");
	}

	public void setPostalCodeBilling(String value) {
		setSingleStringAttribute("postalCodeBilling",value);
	}

	public void clearPostalCodeBilling() {
		clearAttribute("postalCodeBilling");
	}

	public String getCompanyNameBilling() {
		return getSingleStringValue("companyNameBilling");
	}

	public void setCompanyNameBilling(String value) {
		setSingleStringAttribute("companyNameBilling",value);
	}

	public void clearCompanyNameBilling() {
		clearAttribute("companyNameBilling");
	}

	public String getVatIdBilling() {
		return getSingleStringValue("vatIdBilling");
	}

	public void setVatIdBilling(String value) {
		setSingleStringAttribute("vatIdBilling",value);
	}

	public void clearVatIdBilling() {
		clearAttribute("vatIdBilling");
	}

	public String getAllowScience() {
		return getSingleStringValue("allowScience");
	}

	public void setAllowScience(String value) {
		setSingleStringAttribute("allowScience",value);
	}

	public void clearAllowScience() {
		clearAttribute("allowScience");
	}

	/**
	 * userCertificate goes through the certificate helpers, matching its CERTIFICATE_MULTI
	 * registration, while the PKCS12 and S/MIME attributes below use the plain binary helpers.
	 */
	public String[] getUserCertificate() {
			return getMultiCertificateStringValue("userCertificate");
	}


	public byte[][] getUserCertificateBinary() {
			return getMultiCertificateBinaryValue("userCertificate");
	}


	public void setUserCertificate(String[] value) {
			setMultiCertificateAttribute("userCertificate", value);
	}
	
	public void setUserCertificate(byte[][] value) {
			setMultiCertificateAttribute("userCertificate", value);
	}

	public void addUserCertificate(String value) {
			addMultiCertificateAttribute("userCertificate", value);
	}
		
	public void addUserCertificate(byte[] value) {
			addMultiCertificateAttribute("userCertificate", value);
	}

	public void removeUserCertificate(String value) {
			removeMultiCertificateAttribute("userCertificate", value);
	}
		
	public void removeUserCertificate(byte[] value) {
			removeMultiCertificateAttribute("userCertificate", value);
	}

	public void clearUserCertificate() {
			clearAttribute("userCertificate");
	}
	
	/**
	 * The String and byte[] overloads read and write the same single attribute, as with jpegPhoto.
	 */
	public String[] getUserPKCS12Certificate() {
		return getMultiBinaryStringValue("userPKCS12Certificate");
	}


	public byte[][] getUserPKCS12CertificateBinary() {
		return getMultiBinaryValue("userPKCS12Certificate");
	}


	public void setUserPKCS12Certificate(String[] value) {
		setMultiBinaryAttribute("userPKCS12Certificate", value);
	}
	
	public void setUserPKCS12Certificate(byte[][] value) {
		setMultiBinaryAttribute("userPKCS12Certificate", value);
	}

	public void addUserPKCS12Certificate(String value) {
		addMultiBinaryAttribute("userPKCS12Certificate", value);
	}
		
	public void addUserPKCS12Certificate(byte[] value) {
		addMultiBinaryAttribute("userPKCS12Certificate", value);
	}

	public void removeUserPKCS12Certificate(String value) {
		removeMultiBinaryAttribute("userPKCS12Certificate", value);
	}
		
	public void removeUserPKCS12Certificate(byte[] value) {
		removeMultiBinaryAttribute("userPKCS12Certificate", value);
	}

	public void clearUserPKCS12Certificate() {
		clearAttribute("userPKCS12Certificate");
	}
	
	public String[] getUserSMIMECertificate() {
		return getMultiBinaryStringValue("userSMIMECertificate");
	}


	public byte[][] getUserSMIMECertificateBinary() {
		return getMultiBinaryValue("userSMIMECertificate");
	}


	public void setUserSMIMECertificate(String[] value) {
		setMultiBinaryAttribute("userSMIMECertificate", value);
	}
	
	public void setUserSMIMECertificate(byte[][] value) {
		setMultiBinaryAttribute("userSMIMECertificate", value);
	}

	public void addUserSMIMECertificate(String value) {
		addMultiBinaryAttribute("userSMIMECertificate", value);
	}
		
	public void addUserSMIMECertificate(byte[] value) {
		addMultiBinaryAttribute("userSMIMECertificate", value);
	}

	public void removeUserSMIMECertificate(String value) {
		removeMultiBinaryAttribute("userSMIMECertificate", value);
	}
		
	public void removeUserSMIMECertificate(byte[] value) {
		removeMultiBinaryAttribute("userSMIMECertificate", value);
	}

	public void clearUserSMIMECertificate() {
		clearAttribute("userSMIMECertificate");
	}
	
	public String[] getX500UniqueIdentifier() {
		return getMultiBinaryStringValue("x500UniqueIdentifier");
	}
	
	/** Please note that converting the byte[] returned by this method directly
	 * into a String can lead to problems in case c=UTF8. In that case please
	 * use new String(byte[], "UTF8");instead
	 */
	public byte[][] getX500UniqueIdentifierBinary() {
		return getMultiBinaryValue("x500UniqueIdentifier");
	}



	public void setX500UniqueIdentifier(String[] value) {
		setMultiBinaryAttribute("x500UniqueIdentifier", value);
	}
	
	public void setX500UniqueIdentifier(byte[][] value) {
		setMultiBinaryAttribute("x500UniqueIdentifier", value);
	}

	public void addX500UniqueIdentifier(String value) {
		addMultiBinaryAttribute("x500UniqueIdentifier", value);
	}
		
	public void addX500UniqueIdentifier(byte[] value) {
		addMultiBinaryAttribute("x500UniqueIdentifier", value);
	}

	public void removeX500UniqueIdentifier(String value) {
		removeMultiBinaryAttribute("x500UniqueIdentifier", value);
	}
		
	public void removeX500UniqueIdentifier(byte[] value) {
		removeMultiBinaryAttribute("x500UniqueIdentifier", value);
	}

	public void clearX500UniqueIdentifier() {
		clearAttribute("x500UniqueIdentifier");
	}
	
	/**
	 * Builds a bit-string value from the current time but does not store it; pass the result to
	 * setX500UniqueIdentifier or addX500UniqueIdentifier. Two calls in the same millisecond return
	 * equal values.
	 */
	public byte[] createX500UniqueIdentifier() {
		long time = System.currentTimeMillis();
		// Long.toBinaryString gives the base-2 digits with no leading zeros; a time of 5 would
		// give "101", which the next line wraps as "'101'B".
		String bs = Long.toBinaryString(time);
		// getBytes uses the platform default charset; the text holds only quotes, binary digits
		// and B.
		return new String("'"+bs+"'B").getBytes();
	}

	/**
	 * member and uniqueMember are plain multi-valued string attributes, exposed here to satisfy
	 * HasMember and HasUniqueMember.
	 */
	@Override
	public String[] getMember() {
		return getMultiStringValue("member");
	}
	
	@Override
	public void setMember(String[] values) {
		setMultiStringAttribute("member", values);
	}


	@Override
	public void addMember(String value) {
		addMultiStringAttribute("member", value);
	}
		


	@Override
	public void removeMember(String value) {
		removeMultiStringAttribute("member", value);
	}
		

	@Override
	public void clearMember() {
		clearAttribute("member");
	}

	@Override
	public String[] getUniqueMember() {
		return getMultiStringValue("uniqueMember");
	}
	
	@Override
	public void setUniqueMember(String[] values) {
		setMultiStringAttribute("uniqueMember", values);
	}


	@Override
	public void addUniqueMember(String value) {
		addMultiStringAttribute("uniqueMember", value);
	}
		


	@Override
	public void removeUniqueMember(String value) {
		removeMultiStringAttribute("uniqueMember", value);
	}
		

	@Override
	public void clearUniqueMember() {
		clearAttribute("uniqueMember");
	}

	/**
	 * The getter is named in the plural while the other methods use the singular; all of them act
	 * on the testKitId attribute registered as STRING_MULTI.
	 */
	public String[] getTestKitIds() {
		return getMultiStringValue("testKitId");
	}
	
	public void setTestKitId(String[] values) {
		setMultiStringAttribute("testKitId", values);
	}

	public void addTestKitId(String value) {
		addMultiStringAttribute("testKitId", value);
	}
		
	public void removeTestKitId(String value) {
		removeMultiStringAttribute("testKitId", value);
	}

	public void clearTestKitId() {
		clearAttribute("testKitId");
	}
	
	public String getJpegPhotoDate() {
		return getSingleStringValue("jpegPhotoDate");
	}

	public void setJpegPhotoDate(String value) {
		setSingleStringAttribute("jpegPhotoDate",value);
	}

	public void clearJpegPhotoDate() {
		clearAttribute("jpegPhotoDate");
	}

	public String getHouseNumber() {
		return getSingleStringValue("houseNumber");
	}

	public void setHouseNumber(String value) {
		setSingleStringAttribute("houseNumber",value);
	}

	public void clearHouseNumber() {
	  clearAttribute("houseNumber");
	}
	
	public String getHouseNumberBilling() {
		return getSingleStringValue("houseNumberBilling");
	}

	public void setHouseNumberBilling(String value) {
		setSingleStringAttribute("houseNumberBilling",value);
	}

	public void clearHouseNumberBilling() {
	  clearAttribute("houseNumberBilling");
	}
	
	/**
	 * Returns a Boolean object, unlike getPwdMustChange, which returns a primitive boolean from
	 * the same kind of helper.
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

	  public String getPassportId() {
			return getSingleStringValue("passportId");
		}

	  public void setPassportId(String value) {
			setSingleStringAttribute("passportId",value);
		}

	  public void clearPassportId() {
		clearAttribute("passportId");
	  }

	  /**
	   * Kept as a single string, not as a date value like pwdAccountLockedTime, so no date parsing
	   * happens here.
	   */
	  public String getPreviousInfectionDate() {
			return getSingleStringValue("previousInfectionDate");
		}

	  public void setPreviousInfectionDate(String value) {
			setSingleStringAttribute("previousInfectionDate",value);
		}

	  public void clearPreviousInfectionDate() {
		clearAttribute("previousInfectionDate");
	  }
	  
	  public String getPatientIdReg() {
			return getSingleStringValue("patientIDReg");
		}

	  public void setPatientIdReg(String value) {
			setSingleStringAttribute("patientIDReg",value);
		}

	  public void clearPatientIdReg() {
		clearAttribute("patientIDReg");
	  }
	  
	/**
	 * Runs the merge on every call, so the returned set always holds both names from objectClass,
	 * whatever the stored entry had.
	 */
	@Override
	public BasicAttributes getLdapAttributes() {
		BasicAttributes attributes = super.getLdapAttributes();
		// With no objectclass attribute yet, the whole array is added as one multi-string
		// attribute. Otherwise each missing name is appended to the existing one, so a set holding
		// only "top" gains just covidStayFreeKeycloakUser.
		if(attributes.get("objectclass")==null) {
			attributes.put(new LdapMultiStringAttribute("objectclass", objectClass));
		}
		else {
			for(int i=0; i<objectClass.length; i++) {
				if(!attributes.get("objectclass").contains(objectClass[i]))
					attributes.get("objectclass").add(objectClass[i]);
			}
		}
		return attributes;
	}
	
	/**
	 * Adds nothing to the superclass text; the buffer only wraps super.toString().
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		return buffer.toString();
	}
}
