/*
 * Binds a further-identifier entry through JAXB field access, holding a list of identifiers and
 * the organization that scopes them, written in propOrder sequence with a fixed classCode
 * attribute.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.hl7v3.ws.interfaces.OtherIDs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Further identifiers of the person (xsd type PRPA_MT201301UV02.OtherIDs).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201301UV02.OtherIDs", propOrder = { "id", "scopingOrganization" })
public class PRPAMT201301UV02OtherIDs implements OtherIDs {

    // Stays null until getId is called or a document with id elements is unmarshalled.
    @XmlElement(required = false)
    protected List<II> id;
    @XmlElement(required = false)
    protected COCTMT150002UV01Organization scopingOrganization;
    @XmlAttribute(name = "classCode")
    protected String classCode = "PAT";

    // Creates the list on first call and returns that same live list, so callers add identifiers
    // to it, as there is no setter.
    public List<II> getId() {
        if (id == null) {
            id = new ArrayList<II>();
        }
        return this.id;
    }

    public COCTMT150002UV01Organization getScopingOrganization() {
        return scopingOrganization;
    }

    public void setScopingOrganization(COCTMT150002UV01Organization value) {
        this.scopingOrganization = value;
    }
}
