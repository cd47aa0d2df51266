/*
 * JAXB binding for a group: an optional coded code element and two preset attributes.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The group of a membership (xsd type PRPA_MT201301UV02.Group).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201301UV02.Group", propOrder = { "code" })
public class PRPAMT201301UV02Group {

    @XmlElement(required = false)
    protected CE code;
    // classCode ORG and determinerCode INSTANCE have no getter or setter. JAXB writes them through
    // field access and overwrites them only from incoming attributes.
    @XmlAttribute(name = "classCode")
    protected String classCode = "ORG";
    @XmlAttribute(name = "determinerCode")
    protected String determinerCode = "INSTANCE";

    public CE getCode() {
        return code;
    }

    public void setCode(CE value) {
        this.code = value;
    }
}
