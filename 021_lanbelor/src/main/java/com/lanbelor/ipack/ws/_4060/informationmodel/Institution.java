package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Institution complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="Institution">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="oid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="department" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="subDepartment" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Institution")
public class Institution {

    /**
     * Institution has only attributes, so it marshals as an element with no children. All four
     * attributes are optional strings, and any combination may be null.
     */
    @XmlAttribute(name = "name")
    protected String name;
    /**
     * oid is stored exactly as given, and nothing here validates its form.
     */
    @XmlAttribute(name = "oid")
    protected String oid;
    /**
     * department and subDepartment can be set without name or oid. Nothing here checks that
     * subDepartment has a department.
     */
    @XmlAttribute(name = "department")
    protected String department;
    @XmlAttribute(name = "subDepartment")
    protected String subDepartment;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the oid property.
     *
     * @return possible object is {@link String }
     */
    public String getOid() {
        return oid;
    }

    /**
     * Sets the value of the oid property.
     *
     * @param value allowed object is {@link String }
     */
    public void setOid(String value) {
        this.oid = value;
    }

    /**
     * Gets the value of the department property.
     *
     * @return possible object is {@link String }
     */
    public String getDepartment() {
        return department;
    }

    /**
     * Sets the value of the department property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDepartment(String value) {
        this.department = value;
    }

    /**
     * Gets the value of the subDepartment property.
     *
     * @return possible object is {@link String }
     */
    public String getSubDepartment() {
        return subDepartment;
    }

    /**
     * Sets the value of the subDepartment property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSubDepartment(String value) {
        this.subDepartment = value;
    }

}
