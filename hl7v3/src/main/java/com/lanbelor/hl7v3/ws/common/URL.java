/*
 * An abstract holder of the value attribute, stored as the raw string with no scheme check.
 * XmlSeeAlso adds TEL to the JAXB context so a TEL instance can stand wherever URL is declared.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Universal resource locator (xsd type URL), as "tel:..." or "mailto:...".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "URL")
@XmlSeeAlso({ TEL.class })
public abstract class URL extends ANY {

    @XmlAttribute(name = "value")
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
