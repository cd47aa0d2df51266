/*
 * Binds the agent role that links a device to the organization it represents. JAXB reads and
 * writes the fields directly because of field access, not through these accessors.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The role of a device as agent of an organization.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCCI_MT000100UV01.Agent", propOrder = { "representedOrganization" })
public class MCCIMT000100UV01Agent {

    @XmlElement(required = false)
    protected MCCIMT000100UV01Organization representedOrganization;
    // Starts as AGNT, so a new agent, or an unmarshalled one whose XML lacks the attribute, still
    // writes classCode; setting null drops the attribute on output.
    @XmlAttribute(name = "classCode")
    protected String classCode = "AGNT";

    public MCCIMT000100UV01Organization getRepresentedOrganization() {
        return representedOrganization;
    }

    public void setRepresentedOrganization(MCCIMT000100UV01Organization value) {
        this.representedOrganization = value;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String value) {
        this.classCode = value;
    }
}
