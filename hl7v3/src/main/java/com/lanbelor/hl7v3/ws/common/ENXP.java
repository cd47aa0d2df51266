/*
 * Adds a partType attribute and a qualifier list to the inherited text. The five name-part
 * subclasses listed in XmlSeeAlso add no fields of their own and differ only in their xsd type
 * name.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Entity name part (xsd type ENXP) with its qualifiers (AC academic, NB nobility, VV voorvoegsel,
 * BR birth, SP spouse, ...).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ENXP")
@XmlSeeAlso({ EnDelimiter.class, EnFamily.class, EnGiven.class, EnPrefix.class, EnSuffix.class })
public class ENXP extends ST {

    @XmlAttribute(name = "partType")
    protected String partType;
    // Marshalled as one space-separated attribute. The getter creates the list lazily, so
    // qualifiers are added to the returned list.
    @XmlAttribute(name = "qualifier")
    protected List<String> qualifier;

    public String getPartType() {
        return partType;
    }

    public void setPartType(String value) {
        this.partType = value;
    }

    public List<String> getQualifier() {
        if (qualifier == null) {
            qualifier = new ArrayList<String>();
        }
        return this.qualifier;
    }
}
