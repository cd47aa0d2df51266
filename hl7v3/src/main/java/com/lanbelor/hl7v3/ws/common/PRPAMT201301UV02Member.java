package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Membership of the person in a group (xsd type PRPA_MT201301UV02.Member); code is the kind of
 * membership (as NAT for the nationality), the group's code its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201301UV02.Member", propOrder = { "code", "group" })
public class PRPAMT201301UV02Member {

    @XmlElement(required = false)
    protected CE code;
    @XmlElement(required = false)
    protected PRPAMT201301UV02Group group;
    @XmlAttribute(name = "classCode")
    protected String classCode = "MBR";

    public CE getCode() {
        return code;
    }

    public void setCode(CE value) {
        this.code = value;
    }

    public PRPAMT201301UV02Group getGroup() {
        return group;
    }

    public void setGroup(PRPAMT201301UV02Group value) {
        this.group = value;
    }
}
