/*
 * Holds one nullable Boolean written as the value attribute; a null value leaves the attribute out
 * of the marshalled XML.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Boolean (xsd type BL).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BL")
public class BL extends ANY {

    @XmlAttribute(name = "value")
    protected Boolean value;

    /**
     * Returns the boxed value, so callers must check for null before unboxing.
     */
    public Boolean isValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }
}
