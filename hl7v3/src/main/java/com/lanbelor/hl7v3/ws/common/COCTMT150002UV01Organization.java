/*
 * Binds an organization as three repeatable element lists, id, name and addr, written in that
 * order by propOrder, plus classCode and determinerCode attributes that start as ORG and INSTANCE.
 * Each list getter creates its list on first call and returns the live list, so adding to that
 * list is how entries reach the marshalled XML; there are no list setters.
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
 * The organization that issues further ids of a person (scoping organization).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COCT_MT150002UV01.Organization", propOrder = { "id", "name", "addr" })
public class COCTMT150002UV01Organization {

    @XmlElement(required = false)
    protected List<II> id;
    @XmlElement(required = false)
    protected List<EN> name;
    @XmlElement(required = false)
    protected List<AD> addr;
    // Setting either attribute to null drops it from the output instead of restoring the default.
    @XmlAttribute(name = "classCode")
    protected String classCode = "ORG";
    @XmlAttribute(name = "determinerCode")
    protected String determinerCode = "INSTANCE";

    public List<II> getId() {
        if (id == null) {
            id = new ArrayList<II>();
        }
        return this.id;
    }

    public List<EN> getName() {
        if (name == null) {
            name = new ArrayList<EN>();
        }
        return this.name;
    }

    public List<AD> getAddr() {
        if (addr == null) {
            addr = new ArrayList<AD>();
        }
        return this.addr;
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
