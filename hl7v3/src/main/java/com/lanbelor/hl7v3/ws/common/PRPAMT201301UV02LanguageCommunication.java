/*
 * Binds one language entry of a person to XML through JAXB field access, so JAXB reads and writes
 * languageCode directly and the getter and setter serve Java callers only.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A language of the person (xsd type PRPA_MT201301UV02.LanguageCommunication).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201301UV02.LanguageCommunication", propOrder = { "languageCode" })
public class PRPAMT201301UV02LanguageCommunication {

    // Optional, so leaving it null drops the element from marshalled output.
    @XmlElement(required = false)
    protected CE languageCode;

    public CE getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(CE value) {
        this.languageCode = value;
    }
}
