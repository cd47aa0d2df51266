/*
 * JAXB binding for a birth place: one optional address element and a preset classCode attribute.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The birth place of the person (xsd type PRPA_MT201301UV02.BirthPlace).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201301UV02.BirthPlace", propOrder = { "addr" })
public class PRPAMT201301UV02BirthPlace {

    @XmlElement(required = false)
    protected AD addr;
    // This field has no getter or setter. Field access still makes JAXB write BIRTHPL on marshal
    // and store any incoming value here, and a null addr omits the addr element.
    @XmlAttribute(name = "classCode")
    protected String classCode = "BIRTHPL";

    public AD getAddr() {
        return addr;
    }

    public void setAddr(AD value) {
        this.addr = value;
    }
}
