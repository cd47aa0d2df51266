/*
 * JAXB binding for one structured person name: degree, family and given names, any number of
 * middle names, prefix, suffix and a NameType code. Elements are written in the propOrder
 * sequence. Middle names repeat as separate elements and are reached only through a lazily created
 * list.
 */
package com.lanbelor.ipack.ws.document;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonNameCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
    "degree",
    "familyName",
    "givenName",
    "middleNames",
    "namePrefix",
    "nameSuffix",
    "nameType"
})
public class PersonNameCT {

    protected String degree;
    protected String familyName;
    protected String givenName;
    // Each middleNames element in the XML adds one string, kept in document order.
    protected List<String> middleNames;
    protected String namePrefix;
    protected String nameSuffix;
    // Written as xs:string using the NameType constant name.
    @XmlSchemaType(name = "string")
    protected NameType nameType;

    public String getDegree() {
        return degree;
    }

    public void setDegree(String value) {
        this.degree = value;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String value) {
        this.familyName = value;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String value) {
        this.givenName = value;
    }

    // Creates the list on first call and returns it live, so callers append middle names to it
    // directly. It never returns null.
    public List<String> getMiddleNames() {
        if (middleNames == null) {
            middleNames = new ArrayList<String>();
        }
        return this.middleNames;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String value) {
        this.namePrefix = value;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String value) {
        this.nameSuffix = value;
    }

    public NameType getNameType() {
        return nameType;
    }

    public void setNameType(NameType value) {
        this.nameType = value;
    }

}
