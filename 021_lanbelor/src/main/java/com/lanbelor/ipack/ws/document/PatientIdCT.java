/*
 * JAXB binding for one patient identifier, made of an enum-typed idType plus idValue, namespace
 * and oid strings. These are written in that order, and any of them is null when its element is
 * absent.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PatientIdCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
    "idType",
    "idValue",
    "namespace",
    "oid"
})
public class PatientIdCT {

    // Written as xs:string holding the PatientIdType constant name.
    @XmlSchemaType(name = "string")
    protected PatientIdType idType;
    protected String idValue;
    // This field is an ordinary child element bound by field access, not an XML namespace
    // declaration.
    protected String namespace;
    protected String oid;

    public PatientIdType getIdType() {
        return idType;
    }

    public void setIdType(PatientIdType value) {
        this.idType = value;
    }

    public String getIdValue() {
        return idValue;
    }

    public void setIdValue(String value) {
        this.idValue = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String value) {
        this.namespace = value;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String value) {
        this.oid = value;
    }

}
