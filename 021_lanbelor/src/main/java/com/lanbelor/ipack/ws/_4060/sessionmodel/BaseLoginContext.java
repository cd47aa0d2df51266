package com.lanbelor.ipack.ws._4060.sessionmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for BaseLoginContext complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="BaseLoginContext">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="additionalLoginParams" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="entry" maxOccurs="unbounded" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;attribute name="key" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                           &lt;attribute name="value" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="operator" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}Operator" minOccurs="0"/>
 *         &lt;element name="userAssertion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="userId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="userPassword" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="samlProperties" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}SamlProperties" minOccurs="0"/>
 *         &lt;element name="space" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaseLoginContext", propOrder = {"additionalLoginParams",
    "operator", "userAssertion", "userId", "userPassword", "samlProperties",
    "space"})
@XmlSeeAlso({LoginContext.class, OidLoginContext.class})
public abstract class BaseLoginContext {

  // This class is abstract, so only LoginContext or OidLoginContext appear on the wire.
  // @XmlSeeAlso registers both so JAXB can resolve the xsi:type. The elements a subclass adds
  // follow these seven in document order. Each field here is an optional sessionModel element, and
  // a null field omits its element.
  protected AdditionalLoginParams additionalLoginParams;
  protected Operator operator;
  // userAssertion, userId with userPassword, and samlProperties are independent optional fields.
  // Nothing in this class requires one of them or rejects several being set together.
  protected String userAssertion;
  protected String userId;
  // The password is held and marshalled as a plain string in the userPassword element.
  protected String userPassword;
  protected SamlProperties samlProperties;
  // XML order comes from propOrder, not from field order. Adding or renaming a field without
  // updating propOrder makes JAXB reject the class when the context is created.
  protected String space;

  /**
   * Gets the value of the additionalLoginParams property.
   *
   * @return possible object is {@link AdditionalLoginParams }
   *
   */
  public AdditionalLoginParams getAdditionalLoginParams() {
    // Null when no additionalLoginParams element was sent. An empty wrapper element yields an
    // object whose entry list is empty.
    return additionalLoginParams;
  }

  /**
   * Sets the value of the additionalLoginParams property.
   *
   * @param value allowed object is {@link AdditionalLoginParams }
   *
   */
  public void setAdditionalLoginParams(AdditionalLoginParams value) {
    this.additionalLoginParams = value;
  }

  /**
   * Gets the value of the operator property.
   *
   * @return possible object is {@link Operator }
   *
   */
  public Operator getOperator() {
    return operator;
  }

  /**
   * Sets the value of the operator property.
   *
   * @param value allowed object is {@link Operator }
   *
   */
  public void setOperator(Operator value) {
    this.operator = value;
  }

  /**
   * Gets the value of the userAssertion property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getUserAssertion() {
    return userAssertion;
  }

  /**
   * Sets the value of the userAssertion property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setUserAssertion(String value) {
    this.userAssertion = value;
  }

  /**
   * Gets the value of the userId property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getUserId() {
    return userId;
  }

  /**
   * Sets the value of the userId property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setUserId(String value) {
    this.userId = value;
  }

  /**
   * Gets the value of the userPassword property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getUserPassword() {
    return userPassword;
  }

  /**
   * Sets the value of the userPassword property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setUserPassword(String value) {
    this.userPassword = value;
  }

  /**
   * Gets the value of the samlProperties property.
   *
   * @return possible object is {@link SamlProperties }
   *
   */
  public SamlProperties getSamlProperties() {
    return samlProperties;
  }

  /**
   * Sets the value of the samlProperties property.
   *
   * @param value allowed object is {@link SamlProperties }
   *
   */
  public void setSamlProperties(SamlProperties value) {
    this.samlProperties = value;
  }

  /**
   * Gets the value of the space property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSpace() {
    return space;
  }

  /**
   * Sets the value of the space property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSpace(String value) {
    this.space = value;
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
   *         &lt;element name="entry" maxOccurs="unbounded" minOccurs="0">
   *           &lt;complexType>
   *             &lt;complexContent>
   *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *                 &lt;attribute name="key" type="{http://www.w3.org/2001/XMLSchema}string" />
   *                 &lt;attribute name="value" type="{http://www.w3.org/2001/XMLSchema}string" />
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
  @XmlType(name = "", propOrder = {"entry"})
  public static class AdditionalLoginParams {

    // Kept null until first access. There is no setter, so callers fill the list through getEntry.
    protected List<Entry> entry;

    /**
     * Gets the value of the entry property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the entry property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getEntry().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Entry }
     *
     */
    public List<Entry> getEntry() {
      // Lazy creation means getEntry never returns null, even after unmarshalling a wrapper with
      // no entry children.
      if (entry == null) {
        entry = new ArrayList<Entry>();
      }
      // Returns the live list, so additions and removals change what is marshalled. Duplicate keys
      // are kept in order, since nothing here merges or rejects them.
      return this.entry;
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
     *       &lt;attribute name="key" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="value" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Entry {

      /**
       * key and value are both optional attributes, so either can be null after unmarshalling.
       */
      @XmlAttribute(name = "key")
      protected String key;
      @XmlAttribute(name = "value")
      protected String value;

      /**
       * Gets the value of the key property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getKey() {
        return key;
      }

      /**
       * Sets the value of the key property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setKey(String value) {
        this.key = value;
      }

      /**
       * Gets the value of the value property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getValue() {
        return value;
      }

      /**
       * Sets the value of the value property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setValue(String value) {
        this.value = value;
      }

    }

  }

}
