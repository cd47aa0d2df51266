package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			Holds the name of a person.
 * 			
 * 
 * <p>
 * Java class for PersonName complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PersonName">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="familyName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="givenName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="middleNames" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="namePrefix" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="nameSuffix" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonName")
public class PersonName {

    /**
     * Has no degree or nameType, unlike PatientName. The patient name holders hold PatientName, so
     * PersonName entries cannot be added to them.
     */
    @XmlAttribute(name = "familyName")
    protected String familyName;
    @XmlAttribute(name = "givenName")
    protected String givenName;
    @XmlAttribute(name = "middleNames")
    protected String middleNames;
    @XmlAttribute(name = "namePrefix")
    protected String namePrefix;
    /**
     * Every attribute is optional. A PersonName with all fields null marshals as an element with
     * no attributes.
     */
    @XmlAttribute(name = "nameSuffix")
    protected String nameSuffix;

    /**
     * Gets the value of the familyName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFamilyName() {
        return familyName;
    }

    /**
     * Sets the value of the familyName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setFamilyName(String value) {
        // Stores the value as given. Null removes the familyName attribute from the output.
        familyName = value;
    }

    /**
     * Gets the value of the givenName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGivenName() {
        return givenName;
    }

    /**
     * Sets the value of the givenName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGivenName(String value) {
        givenName = value;
    }

    /**
     * Gets the value of the middleNames property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMiddleNames() {
        return middleNames;
    }

    /**
     * Sets the value of the middleNames property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMiddleNames(String value) {
        // middleNames is one string, not a list, so several names share this field.
        middleNames = value;
    }

    /**
     * Gets the value of the namePrefix property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getNamePrefix() {
        return namePrefix;
    }

    /**
     * Sets the value of the namePrefix property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setNamePrefix(String value) {
        namePrefix = value;
    }

    /**
     * Gets the value of the nameSuffix property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getNameSuffix() {
        return nameSuffix;
    }

    /**
     * Sets the value of the nameSuffix property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setNameSuffix(String value) {
        nameSuffix = value;
    }
}
