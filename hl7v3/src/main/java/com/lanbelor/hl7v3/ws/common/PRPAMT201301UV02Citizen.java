/*
 * JAXB binding for citizenship: an optional political nation element plus a classCode attribute
 * preset by initializer.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Citizenship of the person (xsd type PRPA_MT201301UV02.Citizen).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201301UV02.Citizen", propOrder = { "politicalNation" })
public class PRPAMT201301UV02Citizen {

    @XmlElement(required = false)
    protected PRPAMT201301UV02Nation politicalNation;
    // This field has no getter or setter. Through field access JAXB writes CIT for each new object
    // and replaces it only with a value read from XML; a null politicalNation writes no element.
    @XmlAttribute(name = "classCode")
    protected String classCode = "CIT";

    public PRPAMT201301UV02Nation getPoliticalNation() {
        return politicalNation;
    }

    public void setPoliticalNation(PRPAMT201301UV02Nation value) {
        this.politicalNation = value;
    }
}
