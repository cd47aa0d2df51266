/*
 * JAXB binding for a reference identifier made of five string elements written in propOrder.
 * Unlike in PatientIdCT, idType here is free text rather than an enum, so nothing checks it
 * against PatientIdType.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * No namespace is given on this type, so JAXB takes it from the package defaults, unlike the
 * patient types, which name theirs explicitly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferenceIdCT", propOrder = {
    "hl7Value",
    "homeCommunityId",
    "idType",
    "idValue",
    "oid"
})
public class ReferenceIdCT {

    protected String hl7Value;
    protected String homeCommunityId;
    protected String idType;
    protected String idValue;
    protected String oid;

    public String getHl7Value() {
        return hl7Value;
    }

    public void setHl7Value(String value) {
        this.hl7Value = value;
    }

    public String getHomeCommunityId() {
        return homeCommunityId;
    }

    public void setHomeCommunityId(String value) {
        this.homeCommunityId = value;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String value) {
        this.idType = value;
    }

    public String getIdValue() {
        return idValue;
    }

    public void setIdValue(String value) {
        this.idValue = value;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String value) {
        this.oid = value;
    }

}
