package com.lanbelor.ipack.ws._4060.sessionmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SamlProperties complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SamlProperties">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="issuer" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="subjectName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="subjectNameIdFormat" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="subjectConfirmationMethod" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="audienceURI" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="authenticationMethod" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="subjectId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="subjectOrganization" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="subjectOrganizationId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="homeCommunityId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="npi" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="roles" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="role" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}Hl7CodedValue" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="authzConsentType" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}AuthzConsentType" minOccurs="0"/>
 *         &lt;element name="authzConsentValue" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="patientId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="purposeOfUse" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}Hl7CodedValue" minOccurs="0"/>
 *         &lt;element name="attributes" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="attribute" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}SamlAttribute" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SamlProperties", propOrder = {"issuer", "subjectName",
    "subjectNameIdFormat", "subjectConfirmationMethod", "audienceURI",
    "authenticationMethod", "subjectId", "subjectOrganization",
    "subjectOrganizationId", "homeCommunityId", "npi", "roles",
    "authzConsentType", "authzConsentValue", "patientId", "purposeOfUse",
    "attributes"})
public class SamlProperties {

  // Every field is an optional sessionModel element, and a null field omits its element. The XML
  // sequence comes from propOrder, so any added or renamed field must be listed there or JAXB
  // rejects the class.
  protected String issuer;
  protected String subjectName;
  protected String subjectNameIdFormat;
  protected String subjectConfirmationMethod;
  protected String audienceURI;
  protected String authenticationMethod;
  protected String subjectId;
  protected String subjectOrganization;
  protected String subjectOrganizationId;
  protected String homeCommunityId;
  // Carried as an opaque string; no format is checked here.
  protected String npi;
  // roles and attributes are wrapper elements around lists. A null wrapper omits the element,
  // while an empty wrapper writes the element with no children.
  protected Roles roles;
  // Written as the constant name, such as PRIVACY_POLICY. @XmlSchemaType declares its schema type
  // as xs:string.
  @XmlSchemaType(name = "string")
  protected AuthzConsentType authzConsentType;
  // Free text. Nothing here links it to authzConsentType or requires one when the other is set.
  protected String authzConsentValue;
  // Independent of the patientOid in Oids, so both may be set with different values.
  protected String patientId;
  // Uses Hl7CodedValue, the same type as each role entry.
  protected Hl7CodedValue purposeOfUse;
  protected Attributes attributes;

  /**
   * Gets the value of the issuer property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getIssuer() {
    return issuer;
  }

  /**
   * Sets the value of the issuer property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setIssuer(String value) {
    this.issuer = value;
  }

  /**
   * Gets the value of the subjectName property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSubjectName() {
    return subjectName;
  }

  /**
   * Sets the value of the subjectName property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSubjectName(String value) {
    this.subjectName = value;
  }

  /**
   * Gets the value of the subjectNameIdFormat property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSubjectNameIdFormat() {
    return subjectNameIdFormat;
  }

  /**
   * Sets the value of the subjectNameIdFormat property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSubjectNameIdFormat(String value) {
    this.subjectNameIdFormat = value;
  }

  /**
   * Gets the value of the subjectConfirmationMethod property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSubjectConfirmationMethod() {
    return subjectConfirmationMethod;
  }

  /**
   * Sets the value of the subjectConfirmationMethod property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSubjectConfirmationMethod(String value) {
    this.subjectConfirmationMethod = value;
  }

  /**
   * Gets the value of the audienceURI property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getAudienceURI() {
    return audienceURI;
  }

  /**
   * Sets the value of the audienceURI property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setAudienceURI(String value) {
    this.audienceURI = value;
  }

  /**
   * Gets the value of the authenticationMethod property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getAuthenticationMethod() {
    return authenticationMethod;
  }

  /**
   * Sets the value of the authenticationMethod property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setAuthenticationMethod(String value) {
    this.authenticationMethod = value;
  }

  /**
   * Gets the value of the subjectId property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSubjectId() {
    return subjectId;
  }

  /**
   * Sets the value of the subjectId property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSubjectId(String value) {
    this.subjectId = value;
  }

  /**
   * Gets the value of the subjectOrganization property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSubjectOrganization() {
    return subjectOrganization;
  }

  /**
   * Sets the value of the subjectOrganization property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSubjectOrganization(String value) {
    this.subjectOrganization = value;
  }

  /**
   * Gets the value of the subjectOrganizationId property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSubjectOrganizationId() {
    return subjectOrganizationId;
  }

  /**
   * Sets the value of the subjectOrganizationId property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSubjectOrganizationId(String value) {
    this.subjectOrganizationId = value;
  }

  /**
   * Gets the value of the homeCommunityId property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getHomeCommunityId() {
    return homeCommunityId;
  }

  /**
   * Sets the value of the homeCommunityId property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setHomeCommunityId(String value) {
    this.homeCommunityId = value;
  }

  /**
   * Gets the value of the npi property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getNpi() {
    return npi;
  }

  /**
   * Sets the value of the npi property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setNpi(String value) {
    this.npi = value;
  }

  /**
   * Gets the value of the roles property.
   *
   * @return possible object is {@link Roles }
   *
   */
  public Roles getRoles() {
    // Null when no roles element was sent. Call getRole on the wrapper to reach the list.
    return roles;
  }

  /**
   * Sets the value of the roles property.
   *
   * @param value allowed object is {@link Roles }
   *
   */
  public void setRoles(Roles value) {
    this.roles = value;
  }

  /**
   * Gets the value of the authzConsentType property.
   *
   * @return possible object is {@link AuthzConsentType }
   *
   */
  public AuthzConsentType getAuthzConsentType() {
    return authzConsentType;
  }

  /**
   * Sets the value of the authzConsentType property.
   *
   * @param value allowed object is {@link AuthzConsentType }
   *
   */
  public void setAuthzConsentType(AuthzConsentType value) {
    this.authzConsentType = value;
  }

  /**
   * Gets the value of the authzConsentValue property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getAuthzConsentValue() {
    return authzConsentValue;
  }

  /**
   * Sets the value of the authzConsentValue property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setAuthzConsentValue(String value) {
    this.authzConsentValue = value;
  }

  /**
   * Gets the value of the patientId property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getPatientId() {
    return patientId;
  }

  /**
   * Sets the value of the patientId property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setPatientId(String value) {
    this.patientId = value;
  }

  /**
   * Gets the value of the purposeOfUse property.
   *
   * @return possible object is {@link Hl7CodedValue }
   *
   */
  public Hl7CodedValue getPurposeOfUse() {
    return purposeOfUse;
  }

  /**
   * Sets the value of the purposeOfUse property.
   *
   * @param value allowed object is {@link Hl7CodedValue }
   *
   */
  public void setPurposeOfUse(Hl7CodedValue value) {
    this.purposeOfUse = value;
  }

  /**
   * Gets the value of the attributes property.
   *
   * @return possible object is {@link Attributes }
   *
   */
  public Attributes getAttributes() {
    // Null when no attributes element was sent.
    return attributes;
  }

  /**
   * Sets the value of the attributes property.
   *
   * @param value allowed object is {@link Attributes }
   *
   */
  public void setAttributes(Attributes value) {
    this.attributes = value;
  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained
   * within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="attribute" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}SamlAttribute" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"attribute"})
  public static class Attributes {

    // Because nillable=true, a null list item is written as an attribute element with
    // xsi:nil="true". An incoming nil element unmarshals to a null item, so readers must
    // null-check entries.
    @XmlElement(nillable = true)
    protected List<SamlAttribute> attribute;

    /**
     * Gets the value of the attribute property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the attribute property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAttribute().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SamlAttribute }
     *
     */
    public List<SamlAttribute> getAttribute() {
      // Lazy creation means getAttribute never returns null. With no setter, the list is filled
      // only through this live reference.
      if (attribute == null) {
        attribute = new ArrayList<SamlAttribute>();
      }
      // Changes to the returned list are what gets marshalled. Order is kept and duplicates are
      // allowed.
      return this.attribute;
    }

  }

  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained
   * within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="role" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}Hl7CodedValue" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"role"})
  public static class Roles {

    // The same nil rule as for attribute applies: null roles are written as nil elements and come
    // back as null items.
    @XmlElement(nillable = true)
    protected List<Hl7CodedValue> role;

    /**
     * Gets the value of the role property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the role property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRole().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Hl7CodedValue }
     *
     */
    public List<Hl7CodedValue> getRole() {
      // The list is created lazily, so getRole never returns null.
      if (role == null) {
        role = new ArrayList<Hl7CodedValue>();
      }
      return this.role;
    }

  }

}
