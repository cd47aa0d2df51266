package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			Holds the name of a Patient.
 * 			
 * 
 * <p>
 * Java class for PatientName complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PatientName">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="degree" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="nameType" type="{urn:cgm:ihe:ipack:ws:informationModel:4060}NameType" />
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
@XmlType(name = "PatientName")
public class PatientName {

    /**
     * Has the same name fields as PersonName plus degree and nameType. The two types have no
     * shared base, so moving a name between them means copying field by field.
     */
    @XmlAttribute(name = "degree")
    protected String degree;
    /**
     * Null means the nameType attribute is absent. No default type is applied.
     */
    @XmlAttribute(name = "nameType")
    protected NameType nameType;
    @XmlAttribute(name = "familyName")
    protected String familyName;
    @XmlAttribute(name = "givenName")
    protected String givenName;
    /**
     * middleNames is a single string, not a list. Several middle names arrive and leave in
     * whatever form the sender wrote.
     */
    @XmlAttribute(name = "middleNames")
    protected String middleNames;
    @XmlAttribute(name = "namePrefix")
    protected String namePrefix;
    @XmlAttribute(name = "nameSuffix")
    protected String nameSuffix;

    /**
     * Gets the value of the degree property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDegree() {
        // Null when the degree attribute was absent.
        return degree;
    }

    /**
     * Sets the value of the degree property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDegree(String value) {
        degree = value;
    }

    /**
     * Gets the value of the nameType property.
     * 
     * @return possible object is {@link NameType }
     * 
     */
    public NameType getNameType() {
        return nameType;
    }

    /**
     * Sets the value of the nameType property.
     * 
     * @param value
     *            allowed object is {@link NameType }
     * 
     */
    public void setNameType(NameType value) {
        nameType = value;
    }

    /**
     * Gets the value of the familyName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFamilyName() {
        // Null when absent. An empty string from the XML is kept as-is, not turned into null.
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
        // Stores the value exactly as given, with no trimming or case change.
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
        // Setting null leaves the nameSuffix attribute out of the output.
        nameSuffix = value;
    }
}
