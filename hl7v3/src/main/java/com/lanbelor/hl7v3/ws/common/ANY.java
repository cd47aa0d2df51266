package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of all HL7 v3 data types (xsd type ANY): the nullFlavor attribute. Transient for JAXB, so
 * that its attribute belongs to each data type and the simple content types (ED and its
 * subtypes) may hold their text as value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlTransient
public abstract class ANY {

    @XmlAttribute(name = "nullFlavor")
    protected String nullFlavor;

    public String getNullFlavor() {
        return nullFlavor;
    }

    public void setNullFlavor(String value) {
        this.nullFlavor = value;
    }
}
