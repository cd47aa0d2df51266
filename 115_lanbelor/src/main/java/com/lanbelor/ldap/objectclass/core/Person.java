/*
 * Models an LDAP entry of object class person. It holds cn, sn, description, seeAlso,
 * telephoneNumber and userPassword, plus the password-policy values pwdAccountLockedTime,
 * pwdChangedTime and pwdReset, each wrapped in an attribute object from the attributes package.
 * Data comes in either through the constructor taking a JNDI Attributes set, which reads every
 * field with inherited helpers and guesses the password encoding, or through the cn/sn
 * constructors and the setters, which create each attribute lazily. Data goes out through
 * getLdapAttributes, which extends the superclass result. createDN builds the entry name from the
 * first CN, so a CN must exist before it is called.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.Structural;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiBinaryAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleBooleanAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleDateAttribute;

import java.util.Date;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.Rdn;

/**
 * Structural supplies the Attributes constructor, setDN, the attribute-reading helpers and
 * setAttribute; this class picks which attributes go through them.
 */
public class Person extends Structural {
  private static final long serialVersionUID = 942102405876346245L;

  // Attributes
  private LdapMultiStringAttribute cn = null;
  private LdapMultiStringAttribute sn = null;
  private LdapMultiStringAttribute description = null;
  private LdapMultiStringAttribute seeAlso = null;
  private LdapMultiStringAttribute telephoneNumber = null;
  private LdapMultiBinaryAttribute userPassword = null;
  /**
   * Object class values that getLdapAttributes merges into the objectclass attribute; the
   * Attributes constructor does not read them from the incoming entry.
   */
  private String[] objectClass = new String[] { "person", "top" };

  // Additional data
  public static final String RDN = "cn";
  /**
   * Encoding names kept in passwordEncoding; the Attributes constructor looks for them in braces
   * as a password prefix, while the setters store any string given without checking it against
   * these.
   */
  public static final String PWD_PLAIN_ENCODING = "plain";
  public static final String PWD_MD5_ENCODING = "md5";
  public static final String PWD_SHA_ENCODING = "sha";

  // Password encoding
  private String passwordEncoding = PWD_PLAIN_ENCODING;

  // PPolicy Operational Attributes
  private LdapSingleDateAttribute pwdAccountLockedTime = null;
  /**
   * Read from incoming attributes and returned by getPwdChangedTime, but there is no setter and
   * getLdapAttributes does not write it back.
   */
  private LdapSingleDateAttribute pwdChangedTime = null;
  private LdapSingleBooleanAttribute pwdReset = null;

  /**
   * Leaves every attribute null and the encoding plain; createDN cannot be used until a CN is
   * added.
   */
  public Person() {
  }

  /**
   * Constructor
   *
   * @param rdn        The RDN of entry
   * @param attributes Attributes
   */
  public Person(String rdn, Attributes attributes) {
    // Call super constructor with parameters
    super(rdn, attributes);

    // Fill attributes
    cn = getMultiStringAttribute(attributes, "cn");
    // The names here must match those used in the setters so that getLdapAttributes writes values
    // back under the same ids they were read from.
    sn = getMultiStringAttribute(attributes, "sn");
    description = getMultiStringAttribute(attributes, "description");
    seeAlso = getMultiStringAttribute(attributes, "seeAlso");
    telephoneNumber = getMultiStringAttribute(attributes, "telephoneNumber");
    userPassword = getMultiBinaryAttribute(attributes, "userPassword");
    // The encoding is guessed from the first password value only. The prefix match ignores
    // case, so "{MD5}..." counts as md5.
    String pwds[] = getUserPassword();
    // With no password values the encoding stays at its default, plain. Example: a first value of
    // {SHA}abc fails the md5 test because {SHA} differs from {md5}, then matches {sha} ignoring
    // case, giving sha; a value such as secret gives plain.
    if (pwds.length != 0) {
      String pwd = pwds[0];
      // The compared length is the name plus two braces, 5 characters for both md5 and sha, so
      // only the prefix is checked, never the rest of the value.
      if (pwd.regionMatches(true, 0, "{" + PWD_MD5_ENCODING + "}", 0, PWD_MD5_ENCODING.length() + 2)) {
        passwordEncoding = PWD_MD5_ENCODING;
      } else if (pwd.regionMatches(true, 0, "{" + PWD_SHA_ENCODING + "}", 0, PWD_SHA_ENCODING.length() + 2)) {
        passwordEncoding = PWD_SHA_ENCODING;
      } else {
        passwordEncoding = PWD_PLAIN_ENCODING;
      }
    }

    // PPolicy Operational Attributes
    pwdAccountLockedTime = getSingleDateAttribute(attributes, "pwdAccountLockedTime");
    pwdChangedTime = getSingleDateAttribute(attributes, "pwdChangedTime");
    // If the entry has no pwdReset, the field stays unset and getPwdMustChange reports false.
    pwdReset = getSingleBooleanAttribute(attributes, "pwdReset");
  }

  /**
   * Constructor
   *
   * @param cn CN value
   * @param sn SN values
   */
  public Person(String cn, String[] sn) {
    // Required attributes
    addCN(cn);
    // createDN reads the first CN, so these constructors leave the object ready for it; sn takes
    // the whole array as given.
    setSN(sn);
  }

  /**
   * Constructor
   *
   * @param cn               CN value
   * @param sn               SN values
   * @param userPassword     User password
   * @param passwordEncoding Password encoding type
   */
  public Person(String cn, String[] sn, String userPassword, String passwordEncoding) {

    // Required attributes
    addCN(cn);
    setSN(sn);
    // No prefix detection happens here: the encoding argument is stored as given and the password
    // becomes a one-element value list.
    setUserPassword(new String[] { userPassword }, passwordEncoding);
  }

  /** {@inheritDoc} */
  @Override
  public void createDN(String context) {
    // Precondition: at least one CN. With none, getCN returns null and the indexing throws. Only
    // the first CN names the entry, even when there are several.
    String rdnValue = getCN()[0];

    // Escape DN special characters in the RDN value
    rdnValue = Rdn.escapeValue(rdnValue);

    // Example: CN Smith, John with context ou=people gives cn=Smith\, John,ou=people; the escape
    // keeps the comma from being read as an RDN separator.
    setDN(RDN + "=" + rdnValue + "," + context);
  }

  /**
   * @see com.lanbelor.ldap.objectclass.core.Person#setCN(String[] )
   * @see com.lanbelor.ldap.objectclass.core.Person#addCN(String)
   * @see com.lanbelor.ldap.objectclass.core.Person#removeCN(String)
   */
  public String[] getCN() {
    // Returns null, not an empty array, when no CN was ever set or read, unlike the description,
    // seeAlso, telephone and password getters.
    if (cn == null) {
      return null;
    }

    return cn.getValues();
  }

  public void setCN(String[] commonName) {
    if (this.cn == null) {
      // The attribute is created on first use; setValues then replaces the whole value list, so
      // later calls overwrite rather than append.
      this.cn = new LdapMultiStringAttribute("cn", commonName);
    }
    this.cn.setValues(commonName);
  }

  /**
   * Creates the cn attribute on first use; otherwise appends one value through addValue.
   */
  public void addCN(String commonName) {
    if (this.cn == null) {
      this.cn = new LdapMultiStringAttribute("cn", new String[] { commonName });
    }
    this.cn.addValue(commonName);
  }

  public void removeCN(String commonName) {
    // Removing from an attribute that was never created does nothing.
    if (this.cn != null) {
      this.cn.removeValue(commonName);
    }
  }

  /**
   * @see com.lanbelor.ldap.objectclass.core.Person#setSN(String[] )
   * @see com.lanbelor.ldap.objectclass.core.Person#addSN(String)
   * @see com.lanbelor.ldap.objectclass.core.Person#removeSN(String)
   */
  public String[] getSN() {
    // Like getCN, returns null when no SN exists.
    if (sn == null) {
      return null;
    }

    return sn.getValues();
  }

  public void setSN(String[] surnames) {
    if (this.sn == null) {
      this.sn = new LdapMultiStringAttribute("sn", surnames);
    }
    this.sn.setValues(surnames);
  }

  public void addSN(String surname) {
    if (this.sn == null) {
      this.sn = new LdapMultiStringAttribute("sn", new String[] { surname });
    }
    this.sn.addValue(surname);
  }

  public void removeSN(String surname) {
    if (this.sn != null) {
      this.sn.removeValue(surname);
    }
  }

  /**
   * @see com.lanbelor.ldap.objectclass.core.Person#setDescription(String[] )
   * @see com.lanbelor.ldap.objectclass.core.Person#addDescription(String)
   * @see com.lanbelor.ldap.objectclass.core.Person#removeDescription(String)
   */
  public String[] getDescription() {
    if (description == null) {
      // Returns an empty array when absent, so callers can loop over the result without a null
      // check.
      return new String[] {};
    }

    return description.getValues();
  }

  public void setDescription(String[] description) {
    if (this.description == null) {
      this.description = new LdapMultiStringAttribute("description", description);
    }
    this.description.setValues(description);
  }

  public void addDescription(String description) {
    if (this.description == null) {
      this.description = new LdapMultiStringAttribute("description", new String[] { description });
    }
    this.description.addValue(description);
  }

  public void removeDescription(String description) {
    if (this.description != null) {
      this.description.removeValue(description);
    }
  }

  /**
   * Removes the values but keeps the attribute object, so getLdapAttributes still passes it to
   * setAttribute; a field that was never set stays null instead.
   */
  public void clearDescription() {
    if (description != null) {
      description.removeAllValues();
    }
  }

  /**
   * @see com.lanbelor.ldap.objectclass.core.Person#setSeeAlso(String[] )
   * @see com.lanbelor.ldap.objectclass.core.Person#addSeeAlso(String)
   * @see com.lanbelor.ldap.objectclass.core.Person#removeSeeAlso(String)
   */
  public String[] getSeeAlso() {
    if (seeAlso == null) {
      return new String[] {};
    }

    return seeAlso.getValues();
  }

  public void setSeeAlso(String[] seeAlso) {
    if (this.seeAlso == null) {
      this.seeAlso = new LdapMultiStringAttribute("seeAlso", seeAlso);
    }
    this.seeAlso.setValues(seeAlso);
  }

  public void addSeeAlso(String seeAlso) {
    if (this.seeAlso == null) {
      this.seeAlso = new LdapMultiStringAttribute("seeAlso", new String[] { seeAlso });
    }
    this.seeAlso.addValue(seeAlso);
  }

  public void removeSeeAlso(String seeAlso) {
    if (this.seeAlso != null) {
      this.seeAlso.removeValue(seeAlso);
    }
  }

  public void clearSeeAlso() {
    if (seeAlso != null) {
      seeAlso.removeAllValues();
    }
  }

  /**
   * @see com.lanbelor.ldap.objectclass.core.Person#setTelephoneNumber(String[])
   * @see com.lanbelor.ldap.objectclass.core.Person#addTelephoneNumber(String)
   * @see com.lanbelor.ldap.objectclass.core.Person#removeTelephoneNumber(String)
   */
  public String[] getTelephoneNumber() {
    if (telephoneNumber == null) {
      return new String[] {};
    }

    return telephoneNumber.getValues();
  }

  public void setTelephoneNumber(String[] telephoneNumber) {
    if (this.telephoneNumber == null) {
      this.telephoneNumber = new LdapMultiStringAttribute("telephoneNumber", telephoneNumber);
    }
    this.telephoneNumber.setValues(telephoneNumber);
  }

  public void addTelephoneNumber(String telephoneNumber) {
    if (this.telephoneNumber == null) {
      this.telephoneNumber = new LdapMultiStringAttribute("telephoneNumber", new String[] { telephoneNumber });
    }
    this.telephoneNumber.addValue(telephoneNumber);
  }

  public void removeTelephoneNumber(String telephoneNumber) {
    if (this.telephoneNumber != null) {
      this.telephoneNumber.removeValue(telephoneNumber);
    }
  }

  public void clearTelephoneNumber() {
    if (telephoneNumber != null) {
      telephoneNumber.removeAllValues();
    }
  }

  /**
   * @see com.lanbelor.ldap.objectclass.core.Person#setUserPassword(String[], String)
   * @see com.lanbelor.ldap.objectclass.core.Person#addUserPassword(String, String)
   * @see com.lanbelor.ldap.objectclass.core.Person#removeUserPassword(String)
   */
  public String[] getUserPassword() {
    // Binary values come back through getStringValues, the same view the constructor's encoding
    // guess reads.
    if (userPassword == null) {
      return new String[] {};
    }

    return userPassword.getStringValues();
  }

  public void setUserPassword(String[] userPassword, String passwordEncoding) {
    // The encoding applies to the whole entry and replaces any guessed one; it is not checked
    // against the PWD constants or the value's prefix.
    this.passwordEncoding = passwordEncoding;
    if (this.userPassword == null) {
      this.userPassword = new LdapMultiBinaryAttribute("userPassword", userPassword);
    }

    this.userPassword.setValues(userPassword);
  }

  public void addUserPassword(String userPassword, String passwordEncoding) {
    // Adding one value also resets the entry-wide encoding, even if earlier values carry a
    // different prefix.
    this.passwordEncoding = passwordEncoding;
    if (this.userPassword == null) {
      this.userPassword = new LdapMultiBinaryAttribute("userPassword", new String[] { userPassword });
    }

    this.userPassword.addValue(userPassword);
  }

  public void removeUserPassword(String userPassword) {
    if (this.userPassword != null) {
      this.userPassword.removeValue(userPassword);
    }
  }

  public void clearUserPassword() {
    if (userPassword != null) {
      userPassword.removeAllValues();
    }
  }

  /**
   * Returns the value guessed from the first password in the Attributes constructor, or the last
   * one passed to a password setter, or plain by default.
   */
  public String getPasswordEncoding() {
    return passwordEncoding;
  }

  /**
   * @see com.lanbelor.ldap.objectclass.core.Person#setPwdAccountLockedTime(Date)
   * @see com.lanbelor.ldap.objectclass.core.Person#clearPwdAccountLockedTime(String)
   */

  public Date getPwdAccountLockedTime() {
    // Returns null when the entry has no lock time.
    if (pwdAccountLockedTime == null) {
      return null;
    }

    return pwdAccountLockedTime.getValue();
  }

  public void setPwdAccountLockedTime(Date pwdAccountLockedTime) {
    if (this.pwdAccountLockedTime == null) {
      this.pwdAccountLockedTime = new LdapSingleDateAttribute("pwdAccountLockedTime", pwdAccountLockedTime);
    }
    this.pwdAccountLockedTime.setValue(pwdAccountLockedTime);
  }

  public void clearPwdAccountLockedTime(String pwdAccountLockedTime) {
    // Keeps the attribute object with no values, so getLdapAttributes still hands it to
    // setAttribute.
    if (this.pwdAccountLockedTime != null) {
      this.pwdAccountLockedTime.removeAllValues();
    }
  }

  public Date getPwdChangedTime() {
    if (pwdChangedTime == null) {
      return null;
    }

    return pwdChangedTime.getValue();
  }

  /**
   * The must-change flag is stored in the pwdReset operational attribute; it is created on the
   * first call, then its value is replaced.
   */
  public void setPwdMustChange(boolean pwdReset) {
    if (this.pwdReset == null) {
      this.pwdReset = new LdapSingleBooleanAttribute("pwdReset", pwdReset);
    }
    this.pwdReset.setValue(pwdReset);
  }

  /**
   * An absent pwdReset reads as false.
   */
  public boolean getPwdMustChange() {
    if (pwdReset == null) {
      return false;
    }

    return pwdReset.getBooleanValue();
  }

  @Override
  public BasicAttributes getLdapAttributes() {
    // Starts from the superclass attributes so its content is kept and this method only adds to
    // it.
    BasicAttributes result = super.getLdapAttributes();

    // Object classes
    if (result.get("objectclass") == null) {
      result.put(new LdapMultiStringAttribute("objectclass", objectClass));
    } else {
      for (int i = 0; i < objectClass.length; i++) {
        if (!result.get("objectclass").contains(objectClass[i])) {
          result.get("objectclass").add(objectClass[i]);
        }
      }
    }

    // User attributes
    setAttribute(result, cn);
    setAttribute(result, sn);
    setAttribute(result, description);
    setAttribute(result, seeAlso);
    setAttribute(result, telephoneNumber);

    // Password
    setAttribute(result, userPassword);

    // PPolicy Operational Attributes
    setAttribute(result, pwdAccountLockedTime);
    setAttribute(result, pwdReset);

    return result;
  }

  @Override
  public String toString() {
    // Only the superclass text is returned; none of this class's own fields are appended.
    StringBuffer result = new StringBuffer();

    result.append(super.toString());

    return result.toString();
  }
}
