package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			Holds the identity of a person.
 * 			
 * 
 * <p>
 * Java class for PersonIdentification complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PersonIdentification">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="assigningAuthorityId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonIdentification")
public class PersonIdentification {

    /**
     * The schema marks id as required, but this class does not reject null. A caller must set id
     * before marshalling.
     */
    @XmlAttribute(name = "id", required = true)
    protected String id;
    /**
     * Optional. Null leaves assigningAuthorityId out of the output, so id then stands without an
     * authority.
     */
    @XmlAttribute(name = "assigningAuthorityId")
    protected String assigningAuthorityId;

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        // Stores the id exactly as given. No trimming or checking happens here.
        id = value;
    }

    /**
     * Gets the value of the assigningAuthorityId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAssigningAuthorityId() {
        return assigningAuthorityId;
    }

    /**
     * Sets the value of the assigningAuthorityId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setAssigningAuthorityId(String value) {
        assigningAuthorityId = value;
    }
}
