/*
 * Binds one acknowledgement detail: a coded reason, free text and the places it refers to, with
 * its kind held in a typeCode attribute that has no default.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One detail of an acknowledgement: type (E, W, I), code, text and location.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCCI_MT000300UV01.AcknowledgementDetail", propOrder = { "code", "text", "location" })
public class MCCIMT000300UV01AcknowledgementDetail {

    @XmlElement(required = false)
    protected CE code;
    @XmlElement(required = false)
    protected ED text;
    @XmlElement(required = false)
    protected List<ST> location;
    // Starts null, unlike the fixed codes of the other classes here, so the attribute is left out
    // unless a caller sets it; no value is checked.
    @XmlAttribute(name = "typeCode")
    protected String typeCode;

    public CE getCode() {
        return code;
    }

    public void setCode(CE value) {
        this.code = value;
    }

    public ED getText() {
        return text;
    }

    public void setText(ED value) {
        this.text = value;
    }

    // Lazily created and returned live, so locations are added to the result.
    public List<ST> getLocation() {
        if (location == null) {
            location = new ArrayList<ST>();
        }
        return this.location;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String value) {
        this.typeCode = value;
    }
}
