package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 			
 * 				<p>Holds a patient id.
 * 				</p>
 * 				<p>Patient ids are always stored with a patient id type to ensure
 * unambiguous identification.
 * 				</p>
 * 				<p>Additionally a patient id is often identified by a namespace and an oid.
 * </p>
 * 			
 * 		
 * 
 * <p>
 * Java class for PatientId complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="PatientId">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="namespace" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="oid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{urn:cgm:ihe:ipack:ws:informationModel:4060}PatientIdType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PatientId")
public class PatientId {

    /**
     * The schema marks value as required, but this class does not reject a null value. Callers
     * must set it before marshalling.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;
    @XmlAttribute(name = "namespace")
    protected String namespace;
    @XmlAttribute(name = "oid")
    protected String oid;
    /**
     * type, namespace and oid are all optional. Null leaves the matching attribute out of the
     * output.
     */
    @XmlAttribute(name = "type")
    protected PatientIdType type;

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
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setValue(String value) {
        // this.value is needed because the parameter shadows the field. The other setters assign
        // their field directly.
        this.value = value;
    }

    /**
     * Gets the value of the namespace property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Sets the value of the namespace property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setNamespace(String value) {
        namespace = value;
    }

    /**
     * Gets the value of the oid property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOid() {
        // Null when the oid attribute was absent. No format is checked on read or write.
        return oid;
    }

    /**
     * Sets the value of the oid property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setOid(String value) {
        oid = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link PatientIdType }
     * 
     */
    public PatientIdType getType() {
        // Null when the type attribute was absent. Callers comparing ids by type must handle that
        // case.
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *            allowed object is {@link PatientIdType }
     * 
     */
    public void setType(PatientIdType value) {
        type = value;
    }
}
