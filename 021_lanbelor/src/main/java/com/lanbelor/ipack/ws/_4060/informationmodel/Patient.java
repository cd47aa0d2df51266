package com.lanbelor.ipack.ws._4060.informationmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * 
 * 				Holds information about a patient.
 * 				
 * 
 * <p>
 * Java class for Patient complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Patient">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="patientIds" maxOccurs="1" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}patientId" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="personNames" maxOccurs="1" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}personName" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="addresses" maxOccurs="1" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}address" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="gender" type="{urn:cgm:ihe:ipack:ws:informationModel:4060}Gender" />
 *       &lt;attribute name="birthDate" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="birthPlace" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="citizenship" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="deathDate" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="deathIndicator" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="emailBusiness" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="emailHome" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="language" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="maritalStatus" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="phoneBusiness" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="phoneHome" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="socialSecurityNumber" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lastUpdateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Patient", propOrder = { "patientIds", "personNames", "addresses" })
public class Patient {

    // The three holders are child elements written in propOrder order: patientIds, personNames,
    // addresses. Changing propOrder changes the element order and must stay in line with the
    // schema sequence. A null holder means the wrapper element is absent, which differs from a
    // wrapper present with an empty list.
    protected PatientIds patientIds;
    protected PersonNames personNames;
    protected Addresses addresses;
    // All remaining fields are XML attributes, so they take no part in propOrder. A null field is
    // left out of the output rather than written empty.
    @XmlAttribute(name = "gender")
    protected Gender gender;
    // birthDate and deathDate are plain strings, not dates. No format is checked here, and
    // whatever text the attribute carried comes back unchanged.
    @XmlAttribute(name = "birthDate")
    protected String birthDate;
    @XmlAttribute(name = "birthPlace")
    protected String birthPlace;
    @XmlAttribute(name = "citizenship")
    protected String citizenship;
    @XmlAttribute(name = "deathDate")
    protected String deathDate;
    // Boolean rather than boolean, so a missing attribute stays null instead of reading as false.
    @XmlAttribute(name = "deathIndicator")
    protected Boolean deathIndicator;
    @XmlAttribute(name = "emailBusiness")
    protected String emailBusiness;
    @XmlAttribute(name = "emailHome")
    protected String emailHome;
    @XmlAttribute(name = "language")
    protected String language;
    @XmlAttribute(name = "maritalStatus")
    protected String maritalStatus;
    @XmlAttribute(name = "phoneBusiness")
    protected String phoneBusiness;
    @XmlAttribute(name = "phoneHome")
    protected String phoneHome;
    @XmlAttribute(name = "socialSecurityNumber")
    protected String socialSecurityNumber;
    // This is the only typed timestamp. @XmlSchemaType makes it read and written in xsd:dateTime
    // lexical form, unlike the string dates above.
    @XmlAttribute(name = "lastUpdateTime")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastUpdateTime;

    /**
     * Gets the value of the patientIds property.
     * 
     * @return possible object is {@link PatientIds }
     * 
     */
    public PatientIds getPatientIds() {
        // Returns the holder itself, not a copy. The result is null when the element was absent or
        // never set.
        return patientIds;
    }

    /**
     * Sets the value of the patientIds property.
     * 
     * @param value
     *            allowed object is {@link PatientIds }
     * 
     */
    public void setPatientIds(PatientIds value) {
        // Replaces the whole holder. Passing null drops the patientIds wrapper from the output,
        // including any ids it held.
        patientIds = value;
    }

    /**
     * Gets the value of the personNames property.
     * 
     * @return possible object is {@link PersonNames }
     * 
     */
    public PersonNames getPersonNames() {
        return personNames;
    }

    /**
     * Sets the value of the personNames property.
     * 
     * @param value
     *            allowed object is {@link PersonNames }
     * 
     */
    public void setPersonNames(PersonNames value) {
        // Holds PatientName entries, not PersonName ones. The holder class decides the entry type.
        personNames = value;
    }

    /**
     * Gets the value of the addresses property.
     * 
     * @return possible object is {@link Addresses }
     * 
     */
    public Addresses getAddresses() {
        return addresses;
    }

    /**
     * Sets the value of the addresses property.
     * 
     * @param value
     *            allowed object is {@link Addresses }
     * 
     */
    public void setAddresses(Addresses value) {
        // Replacing the holder discards the previous address list. Add to
        // getAddresses().getAddress() to keep existing entries.
        addresses = value;
    }

    /**
     * Gets the value of the gender property.
     * 
     * @return possible object is {@link Gender }
     * 
     */
    public Gender getGender() {
        // Null means the gender attribute is absent. There is no default value.
        return gender;
    }

    /**
     * Sets the value of the gender property.
     * 
     * @param value
     *            allowed object is {@link Gender }
     * 
     */
    public void setGender(Gender value) {
        gender = value;
    }

    /**
     * Gets the value of the birthDate property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Sets the value of the birthDate property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setBirthDate(String value) {
        birthDate = value;
    }

    /**
     * Gets the value of the birthPlace property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBirthPlace() {
        return birthPlace;
    }

    /**
     * Sets the value of the birthPlace property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setBirthPlace(String value) {
        birthPlace = value;
    }

    /**
     * Gets the value of the citizenship property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCitizenship() {
        return citizenship;
    }

    /**
     * Sets the value of the citizenship property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCitizenship(String value) {
        citizenship = value;
    }

    /**
     * Gets the value of the deathDate property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDeathDate() {
        return deathDate;
    }

    /**
     * Sets the value of the deathDate property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDeathDate(String value) {
        deathDate = value;
    }

    /**
     * Gets the value of the deathIndicator property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isDeathIndicator() {
        // May return null. Unboxing the result straight into a boolean throws NullPointerException
        // when the attribute was absent.
        return deathIndicator;
    }

    /**
     * Sets the value of the deathIndicator property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setDeathIndicator(Boolean value) {
        deathIndicator = value;
    }

    /**
     * Gets the value of the emailBusiness property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEmailBusiness() {
        return emailBusiness;
    }

    /**
     * Sets the value of the emailBusiness property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setEmailBusiness(String value) {
        emailBusiness = value;
    }

    /**
     * Gets the value of the emailHome property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEmailHome() {
        return emailHome;
    }

    /**
     * Sets the value of the emailHome property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setEmailHome(String value) {
        emailHome = value;
    }

    /**
     * Gets the value of the language property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLanguage(String value) {
        language = value;
    }

    /**
     * Gets the value of the maritalStatus property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMaritalStatus() {
        return maritalStatus;
    }

    /**
     * Sets the value of the maritalStatus property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMaritalStatus(String value) {
        maritalStatus = value;
    }

    /**
     * Gets the value of the phoneBusiness property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPhoneBusiness() {
        return phoneBusiness;
    }

    /**
     * Sets the value of the phoneBusiness property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPhoneBusiness(String value) {
        phoneBusiness = value;
    }

    /**
     * Gets the value of the phoneHome property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getPhoneHome() {
        return phoneHome;
    }

    /**
     * Sets the value of the phoneHome property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setPhoneHome(String value) {
        phoneHome = value;
    }

    /**
     * Gets the value of the socialSecurityNumber property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSocialSecurityNumber() {
        return socialSecurityNumber;
    }

    /**
     * Sets the value of the socialSecurityNumber property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSocialSecurityNumber(String value) {
        socialSecurityNumber = value;
    }

    /**
     * Gets the value of the lastUpdateTime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getLastUpdateTime() {
        // XMLGregorianCalendar is mutable and the stored instance is returned. Changes made
        // through the result change this patient.
        return lastUpdateTime;
    }

    /**
     * Sets the value of the lastUpdateTime property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setLastUpdateTime(XMLGregorianCalendar value) {
        // Stores the given instance, so later changes to it by the caller show up here too.
        lastUpdateTime = value;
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
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}address" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "address" })
    public static class Addresses {

        // Stays null until getAddress is first called.
        protected List<PatientAddress> address;

        /**
         * Gets the value of the address property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the address property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getAddress().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PatientAddress }
         * 
         * 
         */
        public List<PatientAddress> getAddress() {
            // Because of this lazy creation, getAddress never returns null. Calling it on a fresh
            // holder allocates an empty list as a side effect.
            if (address == null) {
                address = new ArrayList<PatientAddress>();
            }
            // Returns the live list. With no setter, replacing the contents means clearing it and
            // adding through this reference.
            return address;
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
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}patientId" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "patientId" })
    public static class PatientIds {

        // Stays null until getPatientId is first called.
        protected List<PatientId> patientId;

        /**
         * Gets the value of the patientId property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the patientId property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getPatientId().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PatientId }
         * 
         * 
         */
        public List<PatientId> getPatientId() {
            // getPatientId therefore never returns null. An empty list and an absent list look the
            // same to callers.
            if (patientId == null) {
                patientId = new ArrayList<PatientId>();
            }
            // Live list: entries added here are written out on the next marshal.
            return patientId;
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
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}personName" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "personName" })
    public static class PersonNames {

        // The list element is named personName but holds PatientName, not PersonName. PatientName
        // also carries degree and nameType.
        protected List<PatientName> personName;

        /**
         * Gets the value of the personName property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the personName property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getPersonName().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PatientName }
         * 
         * 
         */
        public List<PatientName> getPersonName() {
            // getPersonName never returns null. The first call on a fresh holder creates an empty
            // list.
            if (personName == null) {
                personName = new ArrayList<PatientName>();
            }
            return personName;
        }
    }
}
