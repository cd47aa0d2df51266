package com.lanbelor.ldap.objectclass.inetorgperson;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiBinaryAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiCertificateAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute;
import com.lanbelor.ldap.objectclass.core.OrganizationalPerson;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Each optional inetOrgPerson attribute is held in its own field that stays null until it is read
 * from the directory or first set. Getters turn null into an empty default, and remove/clear calls
 * do nothing on null.
 */
public class InetOrgPerson extends OrganizationalPerson
{
	/**
	 * This must be changed if the serialized form of the class changes incompatibly, or previously
	 * serialized instances will fail to deserialize.
	 */
	private static final long serialVersionUID = -1229088351691658009L;

	// attributes
	private LdapMultiBinaryAttribute audio = null;
	/**
	 * Multi-valued string attributes use LdapMultiStringAttribute, and the single-valued ones such
	 * as displayName use LdapSingleStringAttribute.
	 */
	private LdapMultiStringAttribute businessCategory = null;
	private LdapMultiStringAttribute carLicense = null;
	private LdapMultiStringAttribute departmentNumber = null;
	private LdapSingleStringAttribute displayName = null;
	private LdapSingleStringAttribute employeeNumber = null;
	private LdapMultiStringAttribute employeeType = null;
	private LdapMultiStringAttribute givenName = null;
	private LdapMultiStringAttribute homePhone = null;
	private LdapMultiStringAttribute homePostalAdress = null;
	private LdapMultiStringAttribute initials = null;
	private LdapMultiBinaryAttribute jpegPhoto = null;
	private LdapMultiStringAttribute labeledURI = null;
	private LdapMultiStringAttribute mail = null;
	private LdapMultiStringAttribute manager = null;
	private LdapMultiStringAttribute mobile = null;
	private LdapMultiStringAttribute o = null;
	private LdapMultiStringAttribute pager = null;
	private LdapMultiStringAttribute photo = null;
	private LdapSingleStringAttribute preferredLanguage = null;
	private LdapMultiStringAttribute roomNumber = null;
	private LdapMultiStringAttribute secretary = null;
	private LdapMultiStringAttribute uid = null;
	private LdapMultiCertificateAttribute userCertificate = null;
	private LdapMultiBinaryAttribute userPKCS12Certificate = null;
	private LdapMultiBinaryAttribute userSMIMECertificate = null;
	private LdapMultiBinaryAttribute x500UniqueIdentifier = null;
	
	// objectClass information
	private String[] objectClass = {"inetOrgPerson"};
	
	/**
	 * Create new empty InetOrgPerson
	 */
	public InetOrgPerson()
	{
		// All attribute fields stay null, so every getter returns its empty default until a setter
		// or adder runs.
		super();
	}
	
	/**
	 * Create new InetOrgPerson with an relative distinguished name and the LDAP attributes
	 *
	 * @param	rdn			a relative distinguished name
	 * @param	attributes	LDAP attributes
	 */
	public InetOrgPerson( String rdn, Attributes attributes )
	{
		// The parent reads its own attributes first. Each lookup below leaves its field as
		// whatever the helper returns, possibly null, for names absent from the entry.
		super(rdn, attributes);

		// attributes
		this.audio = getMultiBinaryAttribute(attributes, "audio");
		this.businessCategory = getMultiStringAttribute(attributes, "businessCategory");
		this.carLicense = getMultiStringAttribute(attributes, "carLicense");
		this.departmentNumber = getMultiStringAttribute(attributes, "departmentNumber");
		this.displayName = getSingleStringAttribute(attributes, "displayName");
		this.employeeNumber = getSingleStringAttribute(attributes, "employeeNumber");
		this.employeeType = getMultiStringAttribute(attributes, "employeeType");
		this.givenName = getMultiStringAttribute(attributes, "givenName");
		this.homePhone = getMultiStringAttribute(attributes, "homePhone");
		// The LDAP name "homePostalAddress" is used both when reading and when the
		// attribute is recreated in setHomePostalAdress.
		this.homePostalAdress = getMultiStringAttribute(attributes, "homePostalAddress");
		this.initials = getMultiStringAttribute(attributes, "initials");
		this.jpegPhoto = getMultiBinaryAttribute(attributes, "jpegPhoto");
		this.labeledURI = getMultiStringAttribute(attributes, "labeledURI");
		this.mail = getMultiStringAttribute(attributes, "mail");
		this.manager = getMultiStringAttribute(attributes, "manager");
		this.mobile = getMultiStringAttribute(attributes, "mobile");
		this.o = getMultiStringAttribute(attributes, "o");
		this.pager = getMultiStringAttribute(attributes, "pager");
		this.photo = getMultiStringAttribute(attributes, "photo");
		this.preferredLanguage = getSingleStringAttribute(attributes, "preferredLanguage");
		this.roomNumber = getMultiStringAttribute(attributes, "roomNumber");
		this.secretary = getMultiStringAttribute(attributes, "secretary");
		this.uid = getMultiStringAttribute(attributes, "uid");
		// This is the only field read as a certificate attribute. The other binary values use
		// LdapMultiBinaryAttribute.
		this.userCertificate = getMultiCertificateAttribute(attributes, "userCertificate");
		// The LDAP attribute name is "userPKCS12", not the field name. The same name is used by
		// every setter and adder of this field.
		this.userPKCS12Certificate = getMultiBinaryAttribute(attributes, "userPKCS12");
		this.userSMIMECertificate = getMultiBinaryAttribute(attributes, "userSMIMECertificate");
		this.x500UniqueIdentifier = getMultiBinaryAttribute(attributes, "x500UniqueIdentifier");
	}
	
	/**
	 * Create a new InetOrgPerson
	 * 
	 * @param cn		common name
	 * @param sn		sure name
	 * @param uid		user id
	 * @param password	password
	 * @param encoding	encoding of the password
	 */
	public InetOrgPerson(String cn, String[] sn, String uid, String password, String encoding )
	{
		// The parent handles cn, sn and the password, so this constructor only adds the
		// inetOrgPerson-specific values.
		super(cn, sn, password, encoding);
		
		// The single uid is wrapped in a one-element array. A null uid becomes an array holding
		// one null.
		setUid( new String[]{uid});
		// Every InetOrgPerson built through this constructor gets a fresh time-based identifier as
		// its only x500UniqueIdentifier value, replacing any set earlier.
		setX500UniqueIdentifier( new byte[][]{ createX500UniqueIdentifier() } );		
	}
		
	/**
	 * Get the full user name from GN and SN
	 * @return	the full user name
	 */
	public String getUserFullName()
	{
		// The result is "given sn", for example "Ada Lovelace", or just the sn when no given name
		// exists.
		String full_name = null;
		// This requires the parent to report at least one sn value. An empty sn array makes
		// indexing [0] throw ArrayIndexOutOfBoundsException.
		String sure_name = getSN()[0];
		
		// getGivenName never returns null (it falls back to an empty array), so only the length
		// needs checking. Only the first given name is used.
		if( getGivenName().length != 0 )
			full_name = getGivenName()[0] + " " + sure_name;
		else
			full_name = sure_name;
		
		return full_name; 
	}
	
	/**
	 * The audio attribute type contains data which represents an audio file.
	 * It should be read in like the java.io.Serializable interface.
	 */
	public String[] getAudio()
	{
		// An absent audio attribute reads as an empty String array.
		if(this.audio == null) return new String[0];
		return this.audio.getStringValues();
	}

	/**
	 * The audio attribute type contains data which represents an audio file.
	 * It should be read in like the java.io.Serializable interface.
	 */
	public byte[][] getAudioBinary()
	{
		// An absent value yields an array holding one zero-length byte array, not an empty array,
		// so callers see length 1.
		if(this.audio == null) return new byte[][]{ new byte[]{} };
		return this.audio.getByteValues();
	}

	/**
	 * The audio attribute type contains data which represents an audio file.
	 * It should be read in like the java.io.Serializable interface.
	 */
	public void setAudio(byte[][] audio)
	{
		// On first use the attribute is built from the given values and then setValues is applied
		// with the same values.
		if(this.audio == null) this.audio = new LdapMultiBinaryAttribute("audio", audio);
		this.audio.setValues(audio);
	}	

	/**
	 * The audio attribute type contains data which represents an audio file.
	 * It should be read in like the java.io.Serializable interface.
	 */
	public void setAudio(String[] audio)
	{
		// This is the String overload of the same lazy creation. Both overloads write into the
		// same "audio" attribute.
		if(this.audio == null) this.audio = new LdapMultiBinaryAttribute("audio", audio);
		this.audio.setValues(audio);
	}	

	/**
	 * The audio attribute type contains data which represents an audio file.
	 * It should be read in like the java.io.Serializable interface.
	 */
	public void addAudio(byte[] audio)
	{
		// The first add creates the attribute from the value and then calls addValue with that
		// same value.
		if(this.audio == null) this.audio = new LdapMultiBinaryAttribute("audio", audio);
		this.audio.addValue(audio);
	}	

	/**
	 * The audio attribute type contains data which represents an audio file.
	 * It should be read in like the java.io.Serializable interface.
	 */
	public void addAudio(String audio)
	{
		// The value is wrapped in a one-element array for creation, then passed to addValue.
		if(this.audio == null) this.audio = new LdapMultiBinaryAttribute("audio", new String[]{audio});
		this.audio.addValue(audio);
	}	

	/**
	 * The audio attribute type contains data which represents an audio file.
	 * It should be read in like the java.io.Serializable interface.
	 */
	public void removeAudio(String audio)
	{
		// Removing from an attribute that was never set is ignored.
		if(this.audio != null) this.audio.removeValue(audio);
	}	
	
	/**
	 * The audio attribute type contains data which represents an audio file.
	 * It should be read in like the java.io.Serializable interface.
	 */
	public void clearAudio()
	{
		// Clearing keeps the attribute object and empties its values, so the field does not return
		// to null.
		if(this.audio != null) this.audio.removeAllValues();
	}	
	
	/**
	 * The organizationalPerson businessCategory attribute type is used to describe the kinds of business performed by an organization. This attribute type is based on the businessCategory attribute type.
	 */
	public String[] getBusinessCategory()
	{
		if(this.businessCategory == null) return new String[0];
		// The returned values come straight from the attribute object.
		return this.businessCategory.getValues();
	}

	/**
	 * The organizationalPerson businessCategory attribute type is used to describe the kinds of business performed by an organization. This attribute type is based on the businessCategory attribute type.
	 */
	public void setBusinessCategory(String[] businessCategory)
	{
		// The lazy-creation pattern is the same as for audio: construct with the values, then
		// setValues with them again.
		if(this.businessCategory == null) this.businessCategory = new LdapMultiStringAttribute("businessCategory", businessCategory);
		this.businessCategory.setValues(businessCategory);
	}	

	/**
	 * The organizationalPerson businessCategory attribute type is used to describe the kinds of business performed by an organization. This attribute type is based on the businessCategory attribute type.
	 */
	public void addBusinessCategory(String businessCategory)
	{
		// A first add both constructs with the value and calls addValue with it.
		if(this.businessCategory == null) this.businessCategory = new LdapMultiStringAttribute("businessCategory", new String[]{businessCategory});
		this.businessCategory.addValue(businessCategory);
	}	

	/**
	 * The organizationalPerson businessCategory attribute type is used to describe the kinds of business performed by an organization. This attribute type is based on the businessCategory attribute type.
	 */
	public void removeBusinessCategory(String businessCategory)
	{
		if(this.businessCategory != null) this.businessCategory.removeValue(businessCategory);
	}	
	
	/**
	 * The organizationalPerson businessCategory attribute type is used to describe the kinds of business performed by an organization. This attribute type is based on the businessCategory attribute type.
	 */
	public void clearBusinessCategory()
	{
		if(this.businessCategory != null) this.businessCategory.removeAllValues();
	}	
	
	/**
	 * The carLicense attribute type contains the license plate number of a person's vehicle.
	 */
	public String[] getCarLicense()
	{
		if(this.carLicense == null) return new String[0];
		return this.carLicense.getValues();
	}

	/**
	 * The carLicense attribute type contains the license plate number of a person's vehicle.
	 */
	public void setCarLicense(String[] carLicense)
	{
		if(this.carLicense == null) this.carLicense = new LdapMultiStringAttribute("carLicense", carLicense);
		this.carLicense.setValues(carLicense);
	}	

	/**
	 * The carLicense attribute type contains the license plate number of a person's vehicle.
	 */
	public void addCarLicense(String carLicense)
	{
		if(this.carLicense == null) this.carLicense = new LdapMultiStringAttribute("carLicense", new String[]{carLicense});
		this.carLicense.addValue(carLicense);
	}	

	/**
	 * The carLicense attribute type contains the license plate number of a person's vehicle.
	 */
	public void removeCarLicense(String carLicense)
	{
		if(this.carLicense != null) this.carLicense.removeValue(carLicense);
	}	
	
	/**
	 * The carLicense attribute type contains the license plate number of a person's vehicle.
	 */
	public void clearCarLicense()
	{
		if(this.carLicense != null) this.carLicense.removeAllValues();
	}	
	
	/**
	 * The organizationalPerson departmentNumber attribute type contains a numerical designation for a department within an organization. This attribute type is based on the departmentNumber attribute type.
	 */
	public String[] getDepartmentNumber()
	{
		if(this.departmentNumber == null) return new String[0];
		return this.departmentNumber.getValues();
	}

	/**
	 * The organizationalPerson departmentNumber attribute type contains a numerical designation for a department within an organization. This attribute type is based on the departmentNumber attribute type.
	 */
	public void setDepartmentNumber(String[] departmentNumber)
	{
		if(this.departmentNumber == null) this.departmentNumber = new LdapMultiStringAttribute("departmentNumber", departmentNumber);
		this.departmentNumber.setValues(departmentNumber);
	}	

	/**
	 * The organizationalPerson departmentNumber attribute type contains a numerical designation for a department within an organization. This attribute type is based on the departmentNumber attribute type.
	 */
	public void addDepartmentNumber(String departmentNumber)
	{
		if(this.departmentNumber == null) this.departmentNumber = new LdapMultiStringAttribute("departmentNumber", new String[]{departmentNumber});
		this.departmentNumber.addValue(departmentNumber);
	}	

	/**
	 * The organizationalPerson departmentNumber attribute type contains a numerical designation for a department within an organization. This attribute type is based on the departmentNumber attribute type.
	 */
	public void removeDepartmentNumber(String departmentNumber)
	{
		if(this.departmentNumber != null) this.departmentNumber.removeValue(departmentNumber);
	}	
	
	/**
	 * The organizationalPerson departmentNumber attribute type contains a numerical designation for a department within an organization. This attribute type is based on the departmentNumber attribute type.
	 */
	public void clearDepartmentNumber()
	{
		if(this.departmentNumber != null) this.departmentNumber.removeAllValues();
	}	
	
	/**
	 * When displaying an entry, especially within a one-line summary list, it is useful to be able to identify a name to use. Since other atttypes such as 'cn' are multivalued, an additional attribute type is needed. Display name is defined for this purpose.
	 */
	public String getDisplayName()
	{
		// An absent single value reads as the empty string, not null.
		if(this.displayName == null) return "";
		return this.displayName.getValue();
	}
	
	/**
	 * When displaying an entry, especially within a one-line summary list, it is useful to be able to identify a name to use. Since other attributes such as 'cn' are multivalued, an additional attribute type is needed. Display name is defined for this purpose.
	 */
	public void setDisplayName(String displayName)
	{
		// Creation and update are exclusive here, unlike the multi-valued setters, so the value is
		// applied once.
		if(this.displayName == null)
			this.displayName = new LdapSingleStringAttribute("displayName", displayName);
		else
			this.displayName.setValue(displayName);
	}
	
	/**
	 * When displaying an entry, especially within a one-line summary list, it is useful to be able to identify a name to use. Since other attributes such as 'cn' are multivalued, an additional attribute type is needed. Display name is defined for this purpose.
	 */
	public void clearDisplayName()
	{
		// The attribute object stays in place after clearing, so it is still passed to
		// setAttribute in getLdapAttributes.
		if(this.displayName != null) this.displayName.removeAllValues();
	}
	
	/**
	 * RFC 822 Mailbox The RFC 822 Mailbox attribute type holds one or more Internet mail addresses. This attribute type is based on the mail attribute type.
	 */
	public String[] getEmail()
	{
		// The getter, setter and remover names say "Email", but the field and the LDAP attribute
		// are "mail".
		if(this.mail == null) return new String[0];
		return this.mail.getValues();
	}
	
	/**
	 * RFC 822 Mailbox The RFC 822 Mailbox attribute type holds one or more Internet mail addresses. This attribute type is based on the mail attribute type.
	 */
	public void setEmail(String[] mail)
	{
		if(this.mail == null) this.mail = new LdapMultiStringAttribute("mail", mail);
		this.mail.setValues(mail);
	}
	
	/**
	 * RFC 822 Mailbox The RFC 822 Mailbox attribute type holds one or more Internet mail addresses. This attribute type is based on the mail attribute type.
	 */
	public void addEmail(String mail)
	{
		if(this.mail == null) this.mail = new LdapMultiStringAttribute("mail", new String[]{mail});
		this.mail.addValue(mail);
	}
	
	/**
	 * RFC 822 Mailbox The RFC 822 Mailbox attribute type holds one or more Internet mail addresses. This attribute type is based on the mail attribute type.
	 */
	public void removeEmail(String mail)
	{
		if(this.mail != null) this.mail.removeValue(mail);
	}
	
	/**
	 * RFC 822 Mailbox The RFC 822 Mailbox attribute type holds one or more Internet mail addresses. This attribute type is based on the mail attribute type.
	 */
	public void clearEmail()
	{
		if(this.mail != null) this.mail.removeAllValues();
	}
	
	/**
	 * Employee Number attribute type contains the numerical identification key for this person within an organization. This attribute type is based on the employeeNumber attribute type.
	 */
	public String getEmployeeNumber()
	{
		// An absent employee number reads as "".
		if(this.employeeNumber == null) return "";
		return this.employeeNumber.getValue();
	}
	
	/**
	 * Employee Number attribute type contains the numerical identification key for this person within an organization. This attribute type is based on the employeeNumber attribute type.
	 */
	public void setEmployeeNumber(String employeeNumber)
	{
		// The first call constructs the attribute; later calls only replace the value.
		if(this.employeeNumber == null)
			this.employeeNumber = new LdapSingleStringAttribute("employeeNumber", employeeNumber);
		else
			this.employeeNumber.setValue(employeeNumber);
	}
	
	/**
	 * Employee Number attribute type contains the numerical identification key for this person within an organization. This attribute type is based on the employeeNumber attribute type.
	 */
	public void clearEmployeeNumber()
	{
		if(this.employeeNumber != null) this.employeeNumber.removeAllValues();
	}
	
	/**
	 * Employee Type attribute type contains descriptive information about the relationship between the organization and the person.
	 */
	public String[] getEmployeeType()
	{
		if(this.employeeType == null) return new String[0];
		return this.employeeType.getValues();
	}
	
	/**
	 * Employee Type attribute type contains descriptive information about the relationship between the organization and the person.
	 */
	public void setEmployeeType(String[] employeeType)
	{
		if(this.employeeType == null) this.employeeType = new LdapMultiStringAttribute("employeeType", employeeType);
		this.employeeType.setValues(employeeType);
	}
	
	/**
	 * Employee Type attribute type contains descriptive information about the relationship between the organization and the person.
	 */
	public void addEmployeeType(String employeeType)
	{
		if(this.employeeType == null) this.employeeType = new LdapMultiStringAttribute("employeeType", new String[]{employeeType});
		this.employeeType.addValue(employeeType);
	}
	
	/**
	 * Employee Type attribute type contains descriptive information about the relationship between the organization and the person.
	 */
	public void removeEmployeeType(String employeeType)
	{
		if(this.employeeType != null) this.employeeType.removeValue(employeeType);
	}
	
	/**
	 * Employee Type attribute type contains descriptive information about the relationship between the organization and the person.
	 */
	public void clearEmployeeType()
	{
		if(this.employeeType != null) this.employeeType.removeAllValues();
	}
	
	/**
	 * Given name (also known as first name or christian name) attribute type contains name strings that are the part of a person's name that is not the surname. This attribute type is based on the givenName attribute type.
	 */
	public String[] getGivenName()
	{
		// getUserFullName relies on this returning an empty array rather than null when unset.
		if(this.givenName == null) return new String[0];
		return this.givenName.getValues();
	}
	
	/**
	 * Given name (also known as first name or christian name) attribute type contains name strings that are the part of a person's name that is not the surname. This attribute type is based on the givenName attribute type.
	 */
	public void setGivenName(String[] givenName)
	{
		if(this.givenName == null) this.givenName = new LdapMultiStringAttribute("givenName", givenName);
		this.givenName.setValues(givenName);
	}
	
	/**
	 * Given name (also known as first name or christian name) attribute type contains name strings that are the part of a person's name that is not the surname. This attribute type is based on the givenName attribute type.
	 */
	public void addGivenName(String givenName)
	{
		if(this.givenName == null) this.givenName = new LdapMultiStringAttribute("givenName", new String[]{givenName});
		this.givenName.addValue(givenName);
	}
	
	/**
	 * Given name (also known as first name or christian name) attribute type contains name strings that are the part of a person's name that is not the surname. This attribute type is based on the givenName attribute type.
	 */
	public void removeGivenName(String givenName)
	{
		if(this.givenName != null) this.givenName.removeValue(givenName);
	}
	
	/**
	 * Given name (also known as first name or christian name) attribute type contains name strings that are the part of a person's name that is not the surname. This attribute type is based on the givenName attribute type.
	 */
	public void clearGivenName()
	{
		if(this.givenName != null) this.givenName.removeAllValues();
	}
	
	/**
	 * Home Telephone Number is used to represent the home telephone number of a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public String[] getHomePhone()
	{
		if(this.homePhone == null) return new String[0];
		return this.homePhone.getValues();
	}
	
	/**
	 * Home Telephone Number is used to represent the home telephone number of a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void setHomePhone(String[] homePhone)
	{
		if(this.homePhone == null) this.homePhone = new LdapMultiStringAttribute("homePhone", homePhone);
		this.homePhone.setValues(homePhone);
	}
	
	/**
	 * Home Telephone Number is used to represent the home telephone number of a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void addHomePhone(String homePhone)
	{
		if(this.homePhone == null) this.homePhone = new LdapMultiStringAttribute("homePhone", new String[]{homePhone});
		this.homePhone.addValue(homePhone);
	}
	
	/**
	 * Home Telephone Number is used to represent the home telephone number of a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void removeHomePhone(String homePhone)
	{
		if(this.homePhone != null) this.homePhone.removeValue(homePhone);
	}
	
	/**
	 * Home Telephone Number is used to represent the home telephone number of a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void clearHomePhone()
	{
		if(this.homePhone != null) this.homePhone.removeAllValues();
	}
	
	/**
	 * Home Postal Address attribute type contains a home address for delivery of physical goods. Each instance of the attribute value is a multiline string; lines within the string value are separated by a dollar character ('$'). The dollar character may be represented in the value by a pair of consecutive dollar characters.
	 */
	public String[] getHomePostalAdress()
	{
		if(this.homePostalAdress == null) return new String[0];
		return this.homePostalAdress.getValues();
	}
	
	/**
	 * Home Postal Address attribute type contains a home address for delivery of physical goods. Each instance of the attribute value is a multiline string; lines within the string value are separated by a dollar character ('$'). The dollar character may be represented in the value by a pair of consecutive dollar characters.
	 */
	public void setHomePostalAdress(String[] homePostalAdress)
	{
		if(this.homePostalAdress == null) this.homePostalAdress = new LdapMultiStringAttribute("homePostalAddress", homePostalAdress);
		this.homePostalAdress.setValues(homePostalAdress);
	}
	
	/**
	 * Home Postal Address attribute type contains a home address for delivery of physical goods. Each instance of the attribute value is a multiline string; lines within the string value are separated by a dollar character ('$'). The dollar character may be represented in the value by a pair of consecutive dollar characters.
	 */
	public void addHomePostalAdress(String homePostalAdress)
	{
		if(this.homePostalAdress == null) this.homePostalAdress = new LdapMultiStringAttribute("homePostalAddress", new String[]{homePostalAdress});
		this.homePostalAdress.addValue(homePostalAdress);
	}
	
	/**
	 * Home Postal Address attribute type contains a home address for delivery of physical goods. Each instance of the attribute value is a multiline string; lines within the string value are separated by a dollar character ('$'). The dollar character may be represented in the value by a pair of consecutive dollar characters.
	 */
	public void removeHomePostalAdress(String homePostalAdress)
	{
		if(this.homePostalAdress != null) this.homePostalAdress.removeValue(homePostalAdress);
	}
	
	/**
	 * Home Postal Address attribute type contains a home address for delivery of physical goods. Each instance of the attribute value is a multiline string; lines within the string value are separated by a dollar character ('$'). The dollar character may be represented in the value by a pair of consecutive dollar characters.
	 */
	public void clearHomePostalAdress()
	{
		if(this.homePostalAdress != null) this.homePostalAdress.removeAllValues();
	}
	
	/**
	 * Initials attribute type contains the initials of some or all of an individual's names, but not the surname(s). This attribute type is based on the initial attribute type.
	 */
	public String[] getInitials()
	{
		if(this.initials == null) return new String[0];
		return this.initials.getValues();
	}
	
	/**
	 * Initials attribute type contains the initials of some or all of an individual's names, but not the surname(s). This attribute type is based on the initial attribute type.
	 */
	public void setInitials(String[] initials)
	{
		if(this.initials == null) this.initials = new LdapMultiStringAttribute("initials", initials);
		this.initials.setValues(initials);
	}
	
	/**
	 * Initials attribute type contains the initials of some or all of an individual's names, but not the surname(s). This attribute type is based on the initial attribute type.
	 */
	public void addInitials(String initials)
	{
		if(this.initials == null) this.initials = new LdapMultiStringAttribute("initials", new String[]{initials});
		this.initials.addValue(initials);
	}
	
	/**
	 * Initials attribute type contains the initials of some or all of an individual's names, but not the surname(s). This attribute type is based on the initial attribute type.
	 */
	public void removeInitials(String initials)
	{
		if(this.initials != null) this.initials.removeValue(initials);
	}
	
	/**
	 * Initials attribute type contains the initials of some or all of an individual's names, but not the surname(s). This attribute type is based on the initial attribute type.
	 */
	public void clearInitials()
	{
		if(this.initials != null) this.initials.removeAllValues();
	}
	
	/**
	 * jpegPhoto attribute type is used to store one or more images of a person in JPEG File Interchange Format.
	 */
	public String[] getJpegPhoto()
	{
		// Binary data is returned here through getStringValues; getJpegPhotoBinary gives the raw
		// bytes.
		if(this.jpegPhoto == null) return new String[0];
		return this.jpegPhoto.getStringValues();
	}

	/**
	 * jpegPhoto attribute type is used to store one or more images of a person in JPEG File Interchange Format.
	 */
	public byte[][] getJpegPhotoBinary()
	{
		// An absent photo yields one empty byte array, as with the other binary getters.
		if(this.jpegPhoto == null) return new byte[][]{ new byte[]{} };
		return this.jpegPhoto.getByteValues();
	}

	/**
	 * jpegPhoto attribute type is used to store one or more images of a person in JPEG File Interchange Format.
	 */
	public void setJpegPhoto(byte[][] jpegPhoto)
	{
		if(this.jpegPhoto == null) this.jpegPhoto = new LdapMultiBinaryAttribute("jpegPhoto", jpegPhoto);
		this.jpegPhoto.setValues(jpegPhoto);
	}	

	/**
	 * jpegPhoto attribute type is used to store one or more images of a person in JPEG File Interchange Format.
	 */
	public void setJpegPhoto(String[] jpegPhoto)
	{
		if(this.jpegPhoto == null) this.jpegPhoto = new LdapMultiBinaryAttribute("jpegPhoto", jpegPhoto);
		this.jpegPhoto.setValues(jpegPhoto);
	}	

	/**
	 * jpegPhoto attribute type is used to store one or more images of a person in JPEG File Interchange Format.
	 */
	public void addJpegPhoto(byte[] jpegPhoto)
	{
		if(this.jpegPhoto == null) this.jpegPhoto = new LdapMultiBinaryAttribute("jpegPhoto", jpegPhoto);
		this.jpegPhoto.addValue(jpegPhoto);
	}	

	/**
	 * jpegPhoto attribute type is used to store one or more images of a person in JPEG File Interchange Format.
	 */
	public void addJpegPhoto(String jpegPhoto)
	{
		if(this.jpegPhoto == null) this.jpegPhoto = new LdapMultiBinaryAttribute("jpegPhoto", new String[]{jpegPhoto});
		this.jpegPhoto.addValue(jpegPhoto);
	}	

	/**
	 * jpegPhoto attribute type is used to store one or more images of a person in JPEG File Interchange Format.
	 */
	public void removeJpegPhoto(String jpegPhoto)
	{
		if(this.jpegPhoto != null) this.jpegPhoto.removeValue(jpegPhoto);
	}	
	
	/**
	 * jpegPhoto attribute type is used to store one or more images of a person in JPEG File Interchange Format.
	 */
	public void clearJpegPhoto()
	{
		if(this.jpegPhoto != null) this.jpegPhoto.removeAllValues();
	}	
	
	/**
	 * The Labeled URI attribute type contains a Universal Resource Identifier. A label may be preceeded by a label and a space. Syntax is defined in RFC 2396, RFC 2732 and RFC 2718.
	 */
	public String[] getUrl()
	{
		// The Url methods read and write the LDAP "labeledURI" attribute.
		if(this.labeledURI == null) return new String[0];
		return this.labeledURI.getValues();
	}
	
	/**
	 * The Labeled URI attribute type contains a Universal Resource Identifier. A label may be preceeded by a label and a space. Syntax is defined in RFC 2396, RFC 2732 and RFC 2718.
	 */
	public void setUrl(String[] labeledURI)
	{
		if(this.labeledURI == null) this.labeledURI = new LdapMultiStringAttribute("labeledURI", labeledURI);
		this.labeledURI.setValues(labeledURI);
	}
	
	/**
	 * The Labeled URI attribute type contains a Universal Resource Identifier. A label may be preceeded by a label and a space. Syntax is defined in RFC 2396, RFC 2732 and RFC 2718.
	 */
	public void addUrl(String labeledURI)
	{
		if(this.labeledURI == null) this.labeledURI = new LdapMultiStringAttribute("labeledURI", new String[]{labeledURI});
		this.labeledURI.addValue(labeledURI);
	}
	
	/**
	 * The Labeled URI attribute type contains a Universal Resource Identifier. A label may be preceeded by a label and a space. Syntax is defined in RFC 2396, RFC 2732 and RFC 2718.
	 */
	public void removeUrl(String labeledURI)
	{
		if(this.labeledURI != null) this.labeledURI.removeValue(labeledURI);
	}
	
	/**
	 * The Labeled URI attribute type contains a Universal Resource Identifier. A label may be preceeded by a label and a space. Syntax is defined in RFC 2396, RFC 2732 and RFC 2718.
	 */
	public void clearUrl()
	{
		if(this.labeledURI != null) this.labeledURI.removeAllValues();
	}
	
	/**
	 * The manager attribute type identifies the manager of an organizational person's directory entry. The value of the manager attribute is the distinguished name of the manager of the user represented by the entry. This attribute type is based on the managerName attribute type.
	 */
	public String[] getManager()
	{
		if(this.manager == null) return new String[0];
		return this.manager.getValues();
	}
	
	/**
	 * The manager attribute type identifies the manager of an organizational person's directory entry. The value of the manager attribute is the distinguished name of the manager of the user represented by the entry. This attribute type is based on the managerName attribute type.
	 */
	public void setManager(String[] manager)
	{
		if(this.manager == null) this.manager = new LdapMultiStringAttribute("manager", manager);
		this.manager.setValues(manager);
	}
	
	/**
	 * The manager attribute type identifies the manager of an organizational person's directory entry. The value of the manager attribute is the distinguished name of the manager of the user represented by the entry. This attribute type is based on the managerName attribute type.
	 */
	public void addManager(String manager)
	{
		if(this.manager == null) this.manager = new LdapMultiStringAttribute("manager", new String[]{manager});
		this.manager.addValue(manager);
	}
	
	/**
	 * The manager attribute type identifies the manager of an organizational person's directory entry. The value of the manager attribute is the distinguished name of the manager of the user represented by the entry. This attribute type is based on the managerName attribute type.
	 */
	public void removeManager(String manager)
	{
		if(this.manager != null) this.manager.removeValue(manager);
	}
	
	/**
	 * The manager attribute type identifies the manager of an organizational person's directory entry. The value of the manager attribute is the distinguished name of the manager of the user represented by the entry. This attribute type is based on the managerName attribute type.
	 */
	public void clearManager()
	{
		if(this.manager != null) this.manager.removeAllValues();
	}
	
	/**
	 * User Mobile Number attribute type contains a mobile telephone number associated with a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public String[] getMobile()
	{
		if(this.mobile == null) return new String[0];
		return this.mobile.getValues();
	}
	
	/**
	 * User Mobile Number attribute type contains a mobile telephone number associated with a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void setMobile(String[] mobile)
	{
		if(this.mobile == null) this.mobile = new LdapMultiStringAttribute("mobile", mobile);
		this.mobile.setValues(mobile);
	}
	
	/**
	 * User Mobile Number attribute type contains a mobile telephone number associated with a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void addMobile(String mobile)
	{
		if(this.mobile == null) this.mobile = new LdapMultiStringAttribute("mobile", new String[]{mobile});
		this.mobile.addValue(mobile);
	}
	
	/**
	 * User Mobile Number attribute type contains a mobile telephone number associated with a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void removeMobile(String mobile)
	{
		if(this.mobile != null) this.mobile.removeValue(mobile);
	}
	
	/**
	 * User Mobile Number attribute type contains a mobile telephone number associated with a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void clearMobile()
	{
		if(this.mobile != null) this.mobile.removeAllValues();
	}
	
	/**
	 * The general term 'enterprise', denoted by the 'o' attribute type, used to describe commercial and non-commercial organization types, from sole proprietorships to complex global enterprises and non-commercial organization types such as universities. Being a representation of different organization types, this attribute may hold multiple values. This type is based on the 'organizationName' attribute type [RFC2256].
	 */
	public String[] getO()
	{
		// "o" is held as a multi-valued string attribute on this class.
		if(this.o == null) return new String[0];
		return this.o.getValues();
	}
	
	/**
	 * The general term 'enterprise', denoted by the 'o' attribute type, used to describe commercial and non-commercial organization types, from sole proprietorships to complex global enterprises and non-commercial organization types such as universities. Being a representation of different organization types, this attribute may hold multiple values. This type is based on the 'organizationName' attribute type [RFC2256].
	 */
	public void setO(String[] o)
	{
		if(this.o == null) this.o = new LdapMultiStringAttribute("o", o);
		this.o.setValues(o);
	}
	
	/**
	 * The general term 'enterprise', denoted by the 'o' attribute type, used to describe commercial and non-commercial organization types, from sole proprietorships to complex global enterprises and non-commercial organization types such as universities. Being a representation of different organization types, this attribute may hold multiple values. This type is based on the 'organizationName' attribute type [RFC2256].
	 */
	public void addO(String o)
	{
		if(this.o == null) this.o = new LdapMultiStringAttribute("o", new String[]{o});
		this.o.addValue(o);
	}
	
	/**
	 * The general term 'enterprise', denoted by the 'o' attribute type, used to describe commercial and non-commercial organization types, from sole proprietorships to complex global enterprises and non-commercial organization types such as universities. Being a representation of different organization types, this attribute may hold multiple values. This type is based on the 'organizationName' attribute type [RFC2256].
	 */
	public void removeO(String o)
	{
		if(this.o != null) this.o.removeValue(o);
	}
	
	/**
	 * The general term 'enterprise', denoted by the 'o' attribute type, used to describe commercial and non-commercial organization types, from sole proprietorships to complex global enterprises and non-commercial organization types such as universities. Being a representation of different organization types, this attribute may hold multiple values. This type is based on the 'organizationName' attribute type [RFC2256].
	 */
	public void clearO()
	{
		if(this.o != null) this.o.removeAllValues();
	}
	
	/**
	 * User Pager Number attribute type contains a pager phone number for a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public String[] getPager()
	{
		if(this.pager == null) return new String[0];
		return this.pager.getValues();
	}
	
	/**
	 * User Pager Number attribute type contains a pager phone number for a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void setPager(String[] pager)
	{
		if(this.pager == null) this.pager = new LdapMultiStringAttribute("pager", pager);
		this.pager.setValues(pager);
	}
	
	/**
	 * User Pager Number attribute type contains a pager phone number for a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void addPager(String pager)
	{
		if(this.pager == null) this.pager = new LdapMultiStringAttribute("pager", new String[]{pager});
		this.pager.addValue(pager);
	}
	
	/**
	 * User Pager Number attribute type contains a pager phone number for a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void removePager(String pager)
	{
		if(this.pager != null) this.pager.removeValue(pager);
	}
	
	/**
	 * User Pager Number attribute type contains a pager phone number for a person. The values of telephone number attributes are interpreted using the rules specified in Recommendation ITU-T E.164.
	 */
	public void clearPager()
	{
		if(this.pager != null) this.pager.removeAllValues();
	}
	
	/**
	 * The Photo attribute type contains "a small photograph of the person represented by the entry". The image is stored in CCITT Group 4 facsimile (fax) format. Use of this attribute may cost too much in terms of directory space to be deployed widely in directory service. This attribute type is based on the photo attribute type: G3FAX.
	 */
	public String[] getPhoto()
	{
		// photo is stored as a string attribute, unlike jpegPhoto, which is binary.
		if(this.photo == null) return new String[0];
		return this.photo.getValues();
	}
	
	/**
	 * The Photo attribute type contains "a small photograph of the person represented by the entry". The image is stored in CCITT Group 4 facsimile (fax) format. Use of this attribute may cost too much in terms of directory space to be deployed widely in directory service. This attribute type is based on the photo attribute type: G3FAX.
	 */
	public void setPhoto(String[] photo)
	{
		if(this.photo == null) this.photo = new LdapMultiStringAttribute("photo", photo);
		this.photo.setValues(photo);
	}
	
	/**
	 * The Photo attribute type contains "a small photograph of the person represented by the entry". The image is stored in CCITT Group 4 facsimile (fax) format. Use of this attribute may cost too much in terms of directory space to be deployed widely in directory service. This attribute type is based on the photo attribute type: G3FAX.
	 */
	public void addPhoto(String photo)
	{
		if(this.photo == null) this.photo = new LdapMultiStringAttribute("photo", new String[]{photo});
		this.photo.addValue(photo);
	}
	
	/**
	 * The Photo attribute type contains "a small photograph of the person represented by the entry". The image is stored in CCITT Group 4 facsimile (fax) format. Use of this attribute may cost too much in terms of directory space to be deployed widely in directory service. This attribute type is based on the photo attribute type: G3FAX.
	 */
	public void removePhoto(String photo)
	{
		if(this.photo != null) this.photo.removeValue(photo);
	}
	
	/**
	 * The Photo attribute type contains "a small photograph of the person represented by the entry". The image is stored in CCITT Group 4 facsimile (fax) format. Use of this attribute may cost too much in terms of directory space to be deployed widely in directory service. This attribute type is based on the photo attribute type: G3FAX.
	 */
	public void clearPhoto()
	{
		if(this.photo != null) this.photo.removeAllValues();
	}
	
	/**
	 * The preferredLanguage attribute type allows an application to retrieve a user's preferred written or spoken language. The value of this attribute should conform to the syntax for the Accept-Language header for HTTP as defined in RFC 2068. This attribute is defined for use in LDAPv3.
	 */
	public String getPreferredLanguage()
	{
		// An absent preferred language reads as "".
		if(this.preferredLanguage == null) return "";
		return this.preferredLanguage.getValue();
	}
	
	/**
	 * The preferredLanguage attribute type allows an application to retrieve a user's preferred written or spoken language. The value of this attribute should conform to the syntax for the Accept-Language header for HTTP as defined in RFC 2068. This attribute is defined for use in LDAPv3.
	 */
	public void setPreferredLanguage(String preferredLanguage)
	{
		if(this.preferredLanguage == null)
			this.preferredLanguage = new LdapSingleStringAttribute("preferredLanguage", preferredLanguage);
		else
			this.preferredLanguage.setValue(preferredLanguage);
	}
	
	/**
	 * The preferredLanguage attribute type allows an application to retrieve a user's preferred written or spoken language. The value of this attribute should conform to the syntax for the Accept-Language header for HTTP as defined in RFC 2068. This attribute is defined for use in LDAPv3.
	 */
	public void clearPreferredLanguage()
	{
		if(this.preferredLanguage != null) this.preferredLanguage.removeAllValues();
	}
	
	/**
	 * Room Number attribute type contains the room number of an object. Note that the commonName attribute should be used for naming room objects.
	 */
	public String[] getRoomNumber()
	{
		if(this.roomNumber == null) return new String[0];
		return this.roomNumber.getValues();
	}
	
	/**
	 * Room Number attribute type contains the room number of an object. Note that the commonName attribute should be used for naming room objects.
	 */
	public void setRoomNumber(String[] roomNumber)
	{
		if(this.roomNumber == null) this.roomNumber = new LdapMultiStringAttribute("roomNumber", roomNumber);
		this.roomNumber.setValues(roomNumber);
	}
	
	/**
	 * Room Number attribute type contains the room number of an object. Note that the commonName attribute should be used for naming room objects.
	 */
	public void addRoomNumber(String roomNumber)
	{
		if(this.roomNumber == null) this.roomNumber = new LdapMultiStringAttribute("roomNumber", new String[]{roomNumber});
		this.roomNumber.addValue(roomNumber);
	}
	
	/**
	 * Room Number attribute type contains the room number of an object. Note that the commonName attribute should be used for naming room objects.
	 */
	public void removeRoomNumber(String roomNumber)
	{
		if(this.roomNumber != null) this.roomNumber.removeValue(roomNumber);
	}
	
	/**
	 * Room Number attribute type contains the room number of an object. Note that the commonName attribute should be used for naming room objects.
	 */
	public void clearRoomNumber()
	{
		if(this.roomNumber != null) this.roomNumber.removeAllValues();
	}
	
	/**
	 * Secretary attribute type specifies a secretary or administrative assistant.
	 */
	public String[] getSecretary()
	{
		if(this.secretary == null) return new String[0];
		return this.secretary.getValues();
	}
	
	/**
	 * Secretary attribute type specifies a secretary or administrative assistant.
	 */
	public void setSecretary(String[] secretary)
	{
		if(this.secretary == null) this.secretary = new LdapMultiStringAttribute("secretary", secretary);
		this.secretary.setValues(secretary);
	}
	
	/**
	 * Secretary attribute type specifies a secretary or administrative assistant.
	 */
	public void addSecretary(String secretary)
	{
		if(this.secretary == null) this.secretary = new LdapMultiStringAttribute("secretary", new String[]{secretary});
		this.secretary.addValue(secretary);
	}
	
	/**
	 * Secretary attribute type specifies a secretary or administrative assistant.
	 */
	public void removeSecretary(String secretary)
	{
		if(this.secretary != null) this.secretary.removeValue(secretary);
	}
	
	/**
	 * Secretary attribute type specifies a secretary or administrative assistant.
	 */
	public void clearSecretary()
	{
		if(this.secretary != null) this.secretary.removeAllValues();
	}
	
	/**
	 * User Id
	 */
	public String[] getUid()
	{
		// An absent uid reads as an empty array.
		if(this.uid == null) return new String[0];
		return this.uid.getValues();
	}
	
	/**
	 * User Id
	 */
	public void setUid(String[] uid)
	{
		// The three-argument-plus-encoding constructor goes through this setter with a one-element
		// array.
		if(this.uid == null) this.uid = new LdapMultiStringAttribute("uid", uid);
		this.uid.setValues(uid);
	}
	
	/**
	 * User Id
	 */
	public void addUid(String uid)
	{
		if(this.uid == null) this.uid = new LdapMultiStringAttribute("uid", new String[]{uid});
		this.uid.addValue(uid);
	}
	
	/**
	 * User Id
	 */
	public void removeUid(String uid)
	{
		if(this.uid != null) this.uid.removeValue(uid);
	}
	
	/**
	 * User Id
	 */
	public void clearUid()
	{
		if(this.uid != null) this.uid.removeAllValues();
	}
	
	/**
	 * The User Certificate attribute type contains a X.509 certificate.
	 */
	public String[] getUserCertificate()
	{
		// Certificate values are returned as strings here; getUserCertificateBinary gives the
		// bytes.
		if(this.userCertificate == null) return new String[0];
		return this.userCertificate.getStringValues();
	}

	/**
	 * The User Certificate attribute type contains a X.509 certificate.
	 */
	public byte[][] getUserCertificateBinary()
	{
		// An absent certificate yields one empty byte array.
		if(this.userCertificate == null) return new byte[][]{ new byte[]{} };
		return this.userCertificate.getByteValues();
	}
	
	/**
	 * The User Certificate attribute type contains a X.509 certificate.
	 */
	public void setUserCertificate(byte[][] userCertificate)
	{
		// The first set builds an LdapMultiCertificateAttribute named "userCertificate".
		if(this.userCertificate == null) this.userCertificate = new LdapMultiCertificateAttribute("userCertificate", userCertificate);
		this.userCertificate.setValues(userCertificate);
	}
	
	/**
	 * The User Certificate attribute type contains a X.509 certificate.
	 */
	public void setUserCertificate(String[] userCertificate)
	{
		if(this.userCertificate == null) this.userCertificate = new LdapMultiCertificateAttribute("userCertificate", userCertificate);
		this.userCertificate.setValues(userCertificate);
	}
	
	/**
	 * The User Certificate attribute type contains a X.509 certificate.
	 */
	public void addUserCertificate(byte[] userCertificate)
	{
		if(this.userCertificate == null) this.userCertificate = new LdapMultiCertificateAttribute("userCertificate", userCertificate);
		this.userCertificate.addValue(userCertificate);
	}
	
	/**
	 * The User Certificate attribute type contains a X.509 certificate.
	 */
	public void addUserCertificate(String userCertificate)
	{
		if(this.userCertificate == null) this.userCertificate = new LdapMultiCertificateAttribute("userCertificate", new String[]{userCertificate});
		this.userCertificate.addValue(userCertificate);
	}
	
	/**
	 * The User Certificate attribute type contains a X.509 certificate.
	 */
	public void removeUserCertificate(String userCertificate)
	{
		if(this.userCertificate != null) this.userCertificate.removeValue(userCertificate);
	}
	
	/**
	 * The User Certificate attribute type contains a X.509 certificate.
	 */
	public void clearUserCertificate()
	{
		if(this.userCertificate != null) this.userCertificate.removeAllValues();
	}
	
	/**
	 * The User PKCS#12 attribute is a PKCS#12 package containing a user's private keys and certificates. The attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public String[] getUserPKCS12Certificate()
	{
		// The field is named userPKCS12Certificate, but the directory attribute is "userPKCS12".
		if(this.userPKCS12Certificate == null) return new String[0];
		return this.userPKCS12Certificate.getStringValues();
	}

	/**
	 * The User PKCS#12 attribute is a PKCS#12 package containing a user's private keys and certificates. The attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public byte[][] getUserPKCS12CertificateBinary()
	{
		// An absent value yields one empty byte array.
		if(this.userPKCS12Certificate == null) return new byte[][]{ new byte[]{} };
		return this.userPKCS12Certificate.getByteValues();
	}

	/**
	 * The User PKCS#12 attribute is a PKCS#12 package containing a user's private keys and certificates. The attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void setUserPKCS12Certificate(byte[][] userPKCS12Certificate)
	{
		// A new attribute is always created under the name "userPKCS12", which matches the name
		// read in the constructor.
		if(this.userPKCS12Certificate == null) this.userPKCS12Certificate = new LdapMultiBinaryAttribute("userPKCS12", userPKCS12Certificate);
		this.userPKCS12Certificate.setValues(userPKCS12Certificate);
	}

	/**
	 * The User PKCS#12 attribute is a PKCS#12 package containing a user's private keys and certificates. The attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void setUserPKCS12Certificate(String[] userPKCS12Certificate)
	{
		if(this.userPKCS12Certificate == null) this.userPKCS12Certificate = new LdapMultiBinaryAttribute("userPKCS12", userPKCS12Certificate);
		this.userPKCS12Certificate.setValues(userPKCS12Certificate);
	}

	/**
	 * The User PKCS#12 attribute is a PKCS#12 package containing a user's private keys and certificates. The attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void addUserPKCS12Certificate(byte[] userPKCS12Certificate)
	{
		if(this.userPKCS12Certificate == null) this.userPKCS12Certificate = new LdapMultiBinaryAttribute("userPKCS12", userPKCS12Certificate);
		this.userPKCS12Certificate.addValue(userPKCS12Certificate);
	}

	/**
	 * The User PKCS#12 attribute is a PKCS#12 package containing a user's private keys and certificates. The attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void addUserPKCS12Certificate(String userPKCS12Certificate)
	{
		if(this.userPKCS12Certificate == null) this.userPKCS12Certificate = new LdapMultiBinaryAttribute("userPKCS12", new String[]{userPKCS12Certificate});
		this.userPKCS12Certificate.addValue(userPKCS12Certificate);
	}

	/**
	 * The User PKCS#12 attribute is a PKCS#12 package containing a user's private keys and certificates. The attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void removeUserPKCS12Certificate(String userPKCS12Certificate)
	{
		// String-based removal from the PKCS#12 attribute.
		if(this.userPKCS12Certificate != null) this.userPKCS12Certificate.removeValue(userPKCS12Certificate);
	}
	
	/**
	 * The User PKCS#12 attribute is a PKCS#12 package containing a user's private keys and certificates. The attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void removeUserPKCS12Certificate(byte[] userPKCS12Certificate)
	{
		// This byte-array overload of removal exists only for this attribute among the binary
		// ones.
		if(this.userPKCS12Certificate != null) this.userPKCS12Certificate.removeValue(userPKCS12Certificate);
	}
	
	/**
	 * The User PKCS#12 attribute is a PKCS#12 package containing a user's private keys and certificates. The attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void clearUserPKCS12Certificate()
	{
		if(this.userPKCS12Certificate != null) this.userPKCS12Certificate.removeAllValues();
	}
	
	/**
	 * The User S/MIME Certificate attribute contains one or more X.509 certificates, intended for S/MIME encrypted mail. This may be done in at least two ways: certificates of different purposes either all go in one list, or an S/MIME Capabilities attachment includes a caCertificate or cACertificate attribute. This attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public String[] getUserSMIMECertificate()
	{
		// An absent S/MIME certificate reads as an empty String array.
		if(this.userSMIMECertificate == null) return new String[0];
		return this.userSMIMECertificate.getStringValues();
	}

	/**
	 * The User S/MIME Certificate attribute contains one or more X.509 certificates, intended for S/MIME encrypted mail. This may be done in at least two ways: certificates of different purposes either all go in one list, or an S/MIME Capabilities attachment includes a caCertificate or cACertificate attribute. This attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public byte[][] getUserSMIMECertificateBinary()
	{
		// An absent S/MIME certificate yields one empty byte array.
		if(this.userSMIMECertificate == null) return new byte[][]{ new byte[]{} };
		return this.userSMIMECertificate.getByteValues();
	}
	
	/**
	 * The User S/MIME Certificate attribute contains one or more X.509 certificates, intended for S/MIME encrypted mail. This may be done in at least two ways: certificates of different purposes either all go in one list, or an S/MIME Capabilities attachment includes a caCertificate or cACertificate attribute. This attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void setUserSMIMECertificate(byte[][] userSMIMECertificate)
	{
		if(this.userSMIMECertificate == null) this.userSMIMECertificate = new LdapMultiBinaryAttribute("userSMIMECertificate", userSMIMECertificate);
		this.userSMIMECertificate.setValues(userSMIMECertificate);
	}
	
	/**
	 * The User S/MIME Certificate attribute contains one or more X.509 certificates, intended for S/MIME encrypted mail. This may be done in at least two ways: certificates of different purposes either all go in one list, or an S/MIME Capabilities attachment includes a caCertificate or cACertificate attribute. This attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void setUserSMIMECertificate(String[] userSMIMECertificate)
	{
		if(this.userSMIMECertificate == null) this.userSMIMECertificate = new LdapMultiBinaryAttribute("userSMIMECertificate", userSMIMECertificate);
		this.userSMIMECertificate.setValues(userSMIMECertificate);
	}
	
	/**
	 * The User S/MIME Certificate attribute contains one or more X.509 certificates, intended for S/MIME encrypted mail. This may be done in at least two ways: certificates of different purposes either all go in one list, or an S/MIME Capabilities attachment includes a caCertificate or cACertificate attribute. This attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void addUserSMIMECertificate(byte[] userSMIMECertificate)
	{
		if(this.userSMIMECertificate == null) this.userSMIMECertificate = new LdapMultiBinaryAttribute("userSMIMECertificate", userSMIMECertificate);
		this.userSMIMECertificate.addValue(userSMIMECertificate);
	}
	
	/**
	 * The User S/MIME Certificate attribute contains one or more X.509 certificates, intended for S/MIME encrypted mail. This may be done in at least two ways: certificates of different purposes either all go in one list, or an S/MIME Capabilities attachment includes a caCertificate or cACertificate attribute. This attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void addUserSMIMECertificate(String userSMIMECertificate)
	{
		if(this.userSMIMECertificate == null) this.userSMIMECertificate = new LdapMultiBinaryAttribute("userSMIMECertificate", new String[]{userSMIMECertificate});
		this.userSMIMECertificate.addValue(userSMIMECertificate);
	}
	
	/**
	 * The User S/MIME Certificate attribute contains one or more X.509 certificates, intended for S/MIME encrypted mail. This may be done in at least two ways: certificates of different purposes either all go in one list, or an S/MIME Capabilities attachment includes a caCertificate or cACertificate attribute. This attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void removeUserSMIMECertificate(String userSMIMECertificate)
	{
		if(this.userSMIMECertificate != null) this.userSMIMECertificate.removeValue(userSMIMECertificate);
	}
	
	/**
	 * The User S/MIME Certificate attribute contains one or more X.509 certificates, intended for S/MIME encrypted mail. This may be done in at least two ways: certificates of different purposes either all go in one list, or an S/MIME Capabilities attachment includes a caCertificate or cACertificate attribute. This attribute type subtypes the binary attribute type; its value(s) should be encoded accordingly.
	 */
	public void clearUserSMIMECertificate()
	{
		if(this.userSMIMECertificate != null) this.userSMIMECertificate.removeAllValues();
	}
	
	/**
	 * Unique Id attribute type contains a mechanism for uniquely identifying individuals where more than one person has the same name. The mechanism for allocating this identifier is unspecified. Authors of schema should note the requirements for uniqueness and stability. As the attribute uses a binary transfer, it should be defined according to the transfer restrictions outlined in section '6.1 Attributes' of RFC2251. There are no default matching rules defined for this attribute type.
	 */
	public String[] getX500UniqueIdentifier()
	{
		// Identifier bytes are returned through getStringValues. No byte-array getter is provided
		// for this attribute.
		if(this.x500UniqueIdentifier == null) return new String[0];
		return this.x500UniqueIdentifier.getStringValues();
	}

	/**
	 * Unique Id attribute type contains a mechanism for uniquely identifying individuals where more than one person has the same name. The mechanism for allocating this identifier is unspecified. Authors of schema should note the requirements for uniqueness and stability. As the attribute uses a binary transfer, it should be defined according to the transfer restrictions outlined in section '6.1 Attributes' of RFC2251. There are no default matching rules defined for this attribute type.
	 */
	public void setX500UniqueIdentifier(byte[][] X500UniqueIdentifier)
	{
		// The constructor path passes the single generated identifier here, which replaces any
		// existing values.
		if(this.x500UniqueIdentifier == null) this.x500UniqueIdentifier = new LdapMultiBinaryAttribute("x500UniqueIdentifier", X500UniqueIdentifier);
		this.x500UniqueIdentifier.setValues(X500UniqueIdentifier);
	}
	
	/**
	 * Unique Id attribute type contains a mechanism for uniquely identifying individuals where more than one person has the same name. The mechanism for allocating this identifier is unspecified. Authors of schema should note the requirements for uniqueness and stability. As the attribute uses a binary transfer, it should be defined according to the transfer restrictions outlined in section '6.1 Attributes' of RFC2251. There are no default matching rules defined for this attribute type.
	 */
	public void addX500UniqueIdentifier(byte[] X500UniqueIdentifier)
	{
		// The first add creates the attribute from the value and then adds it again through
		// addValue.
		if(this.x500UniqueIdentifier == null) this.x500UniqueIdentifier = new LdapMultiBinaryAttribute("x500UniqueIdentifier", X500UniqueIdentifier);
		this.x500UniqueIdentifier.addValue(X500UniqueIdentifier);
	}
	
	/**
	 * Unique Id attribute type contains a mechanism for uniquely identifying individuals where more than one person has the same name. The mechanism for allocating this identifier is unspecified. Authors of schema should note the requirements for uniqueness and stability. As the attribute uses a binary transfer, it should be defined according to the transfer restrictions outlined in section '6.1 Attributes' of RFC2251. There are no default matching rules defined for this attribute type.
	 */
	public void removeX500UniqueIdentifier(String x500UniqueIdentifier)
	{
		// Removal takes a String even though the values are binary.
		if(this.x500UniqueIdentifier != null) this.x500UniqueIdentifier.removeValue(x500UniqueIdentifier);
	}
	
	/**
	 * Unique Id attribute type contains a mechanism for uniquely identifying individuals where more than one person has the same name. The mechanism for allocating this identifier is unspecified. Authors of schema should note the requirements for uniqueness and stability. As the attribute uses a binary transfer, it should be defined according to the transfer restrictions outlined in section '6.1 Attributes' of RFC2251. There are no default matching rules defined for this attribute type.
	 */
	public void clearX500UniqueIdentifier()
	{
		if(this.x500UniqueIdentifier != null) this.x500UniqueIdentifier.removeAllValues();
	}

	/**
	 * Create an identifier from the current time, written as an LDAP bit string ('...'B)
	 * 
	 * @return	the identifier bytes
	 */ 
	public byte[] createX500UniqueIdentifier()
	{
		// The identifier is the current time in milliseconds since the epoch, so two calls within
		// the same millisecond return identical bytes.
		long time = System.currentTimeMillis();
		// Long.toBinaryString drops leading zeros. For a time of 5 it gives "101", and the result
		// becomes "'101'B".
		String bs = Long.toBinaryString(time);
		
		// Only quote, digit and 'B' characters occur here, so the default-charset bytes match
		// their ASCII codes in the usual charsets.
		return new String("'" + bs + "'B").getBytes();
	}
	
	/**
	 * Get the LDAP attributes
	 * 
	 * @return	LDAP attributes
	 */
	public BasicAttributes getLdapAttributes()
	{
		// get parent attributes
		BasicAttributes attributes = super.getLdapAttributes();
		
		// set the objectClass attributes if not exits or
		// add the objectclasses which are not in the list
		if( attributes.get( "objectclass") == null )
		{
			// When the parent supplied no objectclass attribute, one is created holding only this
			// class's object classes.
			attributes.put( new LdapMultiStringAttribute( "objectclass", this.objectClass ) );
		}
		else
		{
			// Otherwise only the missing names are appended, so repeated calls or parent-supplied
			// values produce no duplicate "inetOrgPerson".
			int i = 0;
			
			// Every entry of objectClass is checked. At present that array has one element.
			for( i = 0; i < this.objectClass.length; i++ )
			{
				// The lookup key is the lowercase "objectclass", so it has to match the name the
				// parent used when it put the attribute in.
				if( ! attributes.get( "objectclass" ).contains( this.objectClass[i] ) )
					attributes.get( "objectclass" ).add( this.objectClass[i] );
			}			
		}
		
		// set attributes
		setAttribute(attributes, this.audio );
		// Each field, including a null one or a cleared one, is handed to setAttribute. How null
		// and empty values are treated is up to that helper.
		setAttribute(attributes, this.businessCategory );
		setAttribute(attributes, this.carLicense );
		setAttribute(attributes, this.departmentNumber );
		setAttribute(attributes, this.displayName );
		setAttribute(attributes, this.employeeNumber );
		setAttribute(attributes, this.employeeType );
		setAttribute(attributes, this.givenName );
		setAttribute(attributes, this.homePhone );
		setAttribute(attributes, this.homePostalAdress );
		setAttribute(attributes, this.initials );
		setAttribute(attributes, this.jpegPhoto );
		setAttribute(attributes, this.labeledURI );
		setAttribute(attributes, this.mail );
		setAttribute(attributes, this.manager );
		setAttribute(attributes, this.mobile );
		setAttribute(attributes, this.o );
		setAttribute(attributes, this.pager );
		setAttribute(attributes, this.photo );
		setAttribute(attributes, this.preferredLanguage );
		setAttribute(attributes, this.roomNumber );
		setAttribute(attributes, this.secretary );
		setAttribute(attributes, this.uid );
		// The certificate attribute is written under its own name, "userCertificate".
		setAttribute(attributes, this.userCertificate );
		// The PKCS#12 values go out under the attribute name "userPKCS12".
		setAttribute(attributes, this.userPKCS12Certificate );
		setAttribute(attributes, this.userSMIMECertificate );
		setAttribute(attributes, this.x500UniqueIdentifier );

		// The same attributes object from the parent is returned, now extended with this class's
		// values.
		return attributes;
	}

	/**
	 * Returns String representation
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		// Only the parent's representation is included. The inetOrgPerson fields do not appear in
		// the output.
		buffer.append( super.toString() );

		return buffer.toString();
	}
}
