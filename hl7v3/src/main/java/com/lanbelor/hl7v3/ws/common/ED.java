/*
 * Binds text as the element's character data through XmlValue, with mediaType and representation
 * as attributes. The ENXP name-part classes inherit these fields, so a name part's text ends up in
 * value.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Encapsulated data (xsd type ED): text or, with representation B64, base64 data of the given
 * media type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ED", propOrder = { "value" })
@XmlSeeAlso({ ST.class })
public class ED extends ANY {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "mediaType")
    protected String mediaType;
    // The setters store strings unchanged, so with representation B64 the caller must already have
    // encoded value; nothing checks that the two agree.
    @XmlAttribute(name = "representation")
    protected String representation;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public String getRepresentation() {
        return representation;
    }

    public void setRepresentation(String value) {
        this.representation = value;
    }
}
