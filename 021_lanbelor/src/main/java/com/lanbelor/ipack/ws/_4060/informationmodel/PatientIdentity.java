package com.lanbelor.ipack.ws._4060.informationmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			Holds information about a patient that uniquely identifies him.
 * 			
 * 
 * <p>
 * Java class for PatientIdentity complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PatientIdentity">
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
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PatientIdentity", propOrder = { "patientIds", "personNames" })
public class PatientIdentity {

    // Same first two children as Patient, but with no addresses and no attributes. Its nested
    // PatientIds and PersonNames are separate classes from Patient's, so holders cannot be shared
    // between the two.
    protected PatientIds patientIds;
    protected PersonNames personNames;

    /**
     * Gets the value of the patientIds property.
     * 
     * @return possible object is {@link PatientIds }
     * 
     */
    public PatientIds getPatientIds() {
        // Returns the holder itself or null. There is no lazy creation at this level, only inside
        // the holder.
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
        // Takes only PatientIdentity.PatientIds. Passing null removes the whole patientIds
        // wrapper.
        patientIds = value;
    }

    /**
     * Gets the value of the personNames property.
     * 
     * @return possible object is {@link PersonNames }
     * 
     */
    public PersonNames getPersonNames() {
        // Returns the holder itself or null. A present holder may still hold an empty list.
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
        // Replaces the holder. Names in a previous holder are no longer part of this identity.
        personNames = value;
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
            // getPatientId therefore never returns null. A fresh holder gets an empty list on its
            // first call.
            if (patientId == null) {
                patientId = new ArrayList<PatientId>();
            }
            // Live list: changes made through it are part of this object.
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

        // Holds PatientName entries under the element name personName, the same as
        // Patient.PersonNames.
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
            // getPersonName never returns null. The first call creates the list.
            if (personName == null) {
                personName = new ArrayList<PatientName>();
            }
            // Returns the live list. There is no setter, so entries are changed through this
            // reference.
            return personName;
        }
    }
}
