/*
 * Binds a person as a list of PN names plus two attributes with fixed starting values. The name
 * list is created on first access, so callers add names through the returned list, since there is
 * no setter.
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
 * The person holding a relationship (xsd type COCT_MT030207UV07.Person).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COCT_MT030207UV07.Person", propOrder = { "name" })
public class COCTMT030207UV07Person {

    @XmlElement(required = false)
    protected List<PN> name;
    // Neither attribute has an accessor in this class, so both keep these values unless
    // unmarshalled XML carries others.
    @XmlAttribute(name = "classCode")
    protected String classCode = "PSN";
    @XmlAttribute(name = "determinerCode")
    protected String determinerCode = "INSTANCE";

    public List<PN> getName() {
        if (name == null) {
            name = new ArrayList<PN>();
        }
        return this.name;
    }
}
