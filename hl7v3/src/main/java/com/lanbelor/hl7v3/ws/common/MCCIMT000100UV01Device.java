/*
 * Binds a device, the part of a sender or receiver that carries identifiers and an optional agent
 * role leading to its organization. Its two attributes start at fixed codes.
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
 * A sending or receiving application (device) and the organization it acts for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCCI_MT000100UV01.Device", propOrder = { "id", "asAgent" })
public class MCCIMT000100UV01Device {

    // Stays null until getId is first called; marshalling writes no id element for either a null
    // or an empty list.
    @XmlElement(required = false)
    protected List<II> id;
    @XmlElement(required = false)
    protected MCCIMT000100UV01Agent asAgent;
    @XmlAttribute(name = "classCode")
    protected String classCode = "DEV";
    @XmlAttribute(name = "determinerCode")
    protected String determinerCode = "INSTANCE";

    // Returns the live list, creating it on first use; callers add identifiers to it because the
    // class has no setter for it.
    public List<II> getId() {
        if (id == null) {
            id = new ArrayList<II>();
        }
        return this.id;
    }

    public MCCIMT000100UV01Agent getAsAgent() {
        return asAgent;
    }

    public void setAsAgent(MCCIMT000100UV01Agent value) {
        this.asAgent = value;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String value) {
        this.classCode = value;
    }

    public String getDeterminerCode() {
        return determinerCode;
    }

    public void setDeterminerCode(String value) {
        this.determinerCode = value;
    }
}
