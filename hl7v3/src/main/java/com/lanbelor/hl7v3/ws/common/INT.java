/*
 * Carries an HL7 integer in the value attribute as a BigInteger, so no size limit applies; a null
 * value leaves the attribute out of the marshalled XML.
 */
package com.lanbelor.hl7v3.ws.common;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Integer number (xsd type INT).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "INT")
public class INT extends ANY {

    @XmlAttribute(name = "value")
    protected BigInteger value;

    public BigInteger getValue() {
        return value;
    }

    public void setValue(BigInteger value) {
        this.value = value;
    }
}
