/*
 * Links a find-candidates patient to one query-match observation, written as its only child
 * element. It adds the typeCode attribute SBJ, which has no accessor and so keeps that default
 * unless unmarshalling sets it.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Subject of a find-candidates result patient (xsd type PRPA_MT201310UV02.Subject).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201310UV02.Subject", propOrder = { "queryMatchObservation" })
public class PRPAMT201310UV02Subject {

    @XmlElement(required = false)
    protected PRPAMT201310UV02QueryMatchObservation queryMatchObservation;
    @XmlAttribute(name = "typeCode")
    protected String typeCode = "SBJ";

    public PRPAMT201310UV02QueryMatchObservation getQueryMatchObservation() {
        return queryMatchObservation;
    }

    public void setQueryMatchObservation(PRPAMT201310UV02QueryMatchObservation value) {
        this.queryMatchObservation = value;
    }
}
