/*
 * Carries a code as three string attributes, code, codeSystem and displayName, each written only
 * when non-null. CE and CS inherit all three through the subclass chain, and XmlSeeAlso makes CE
 * known to the JAXB context whenever CD is bound.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Concept descriptor (xsd type CD): a code of a code system with its display name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CD")
@XmlSeeAlso({ CE.class })
public class CD extends ANY {

    @XmlAttribute(name = "code")
    protected String code;
    // Nothing here ties the code to this system or checks either value, so callers set both
    // together.
    @XmlAttribute(name = "codeSystem")
    protected String codeSystem;
    @XmlAttribute(name = "displayName")
    protected String displayName;

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getCodeSystem() {
        return codeSystem;
    }

    public void setCodeSystem(String value) {
        this.codeSystem = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }
}
