/*
 * Binds one relationship entry through JAXB field access, writing the relationship code and then
 * the related person in propOrder sequence, with a fixed classCode attribute.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A relative of the person (xsd type PRPA_MT201301UV02.PersonalRelationship); code is the
 * relationship (MTH mother, FTH father, ...).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201301UV02.PersonalRelationship", propOrder = { "code", "relationshipHolder1" })
public class PRPAMT201301UV02PersonalRelationship {

    @XmlElement(required = false)
    protected CE code;
    // The related person is a COCTMT030207UV07Person, a different model from the patient's own
    // person class; null omits the element.
    @XmlElement(required = false)
    protected COCTMT030207UV07Person relationshipHolder1;
    // A default attribute value, written on every marshal since there is no setter.
    @XmlAttribute(name = "classCode")
    protected String classCode = "PRS";

    public CE getCode() {
        return code;
    }

    public void setCode(CE value) {
        this.code = value;
    }

    public COCTMT030207UV07Person getRelationshipHolder1() {
        return relationshipHolder1;
    }

    public void setRelationshipHolder1(COCTMT030207UV07Person value) {
        this.relationshipHolder1 = value;
    }
}
