/*
 * Binds a nation element through JAXB field access, holding one optional code and two attributes
 * that start with fixed defaults.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The nation of a citizenship (xsd type PRPA_MT201301UV02.Nation); code is the nation's code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201301UV02.Nation", propOrder = { "code" })
public class PRPAMT201301UV02Nation {

    @XmlElement(required = false)
    protected CE code;
    // There is no setter, so this default is written on every marshal unless an unmarshalled
    // document supplied another value.
    @XmlAttribute(name = "classCode")
    protected String classCode = "NAT";
    // Same rule as classCode: only unmarshalling can replace this default.
    @XmlAttribute(name = "determinerCode")
    protected String determinerCode = "INSTANCE";

    public CE getCode() {
        return code;
    }

    public void setCode(CE value) {
        this.code = value;
    }
}
