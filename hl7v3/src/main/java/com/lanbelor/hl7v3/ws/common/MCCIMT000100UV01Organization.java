/*
 * Binds the organization that a device's agent role represents: a list of identifiers plus
 * classCode and determinerCode attributes that start at ORG and INSTANCE.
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
 * The organization (facility) a device acts for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCCI_MT000100UV01.Organization", propOrder = { "id" })
public class MCCIMT000100UV01Organization {

    @XmlElement(required = false)
    protected List<II> id;
    // Initialized so the attribute is present even when no caller sets it.
    @XmlAttribute(name = "classCode")
    protected String classCode = "ORG";
    @XmlAttribute(name = "determinerCode")
    protected String determinerCode = "INSTANCE";

    // Creates the list on the first call and returns that same list each time, so adding to the
    // result changes what is marshalled.
    public List<II> getId() {
        if (id == null) {
            id = new ArrayList<II>();
        }
        return this.id;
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
