/*
 * Stores the time point as its raw lexical string in the value attribute, with no parsing or
 * format check. XmlSeeAlso registers the interval subtypes so JAXB can bind them wherever TS is
 * declared.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Point in time (xsd type TS), the value in HL7 form YYYYMMDDHHMMSS.UUUU[+|-ZZzz].
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TS")
@XmlSeeAlso({ IVXBTS.class, IVLTS.class })
public class TS extends ANY {

    @XmlAttribute(name = "value")
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
