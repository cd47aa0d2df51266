/*
 * Binds the patient of a record-nullified message using the same field set as the other patient
 * bindings, so the nullified record can carry identifiers, status, time range, importance code and
 * the person.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementRef;

import com.lanbelor.hl7v3.ws.interfaces.Patient;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The patient of PRPA_MT201305UV02 (patient registry record nullified).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201305UV02.Patient", propOrder = { "id", "statusCode", "effectiveTime", "veryImportantPersonCode", "patientPerson" })
public class PRPAMT201305UV02Patient implements Patient {

    // Field access means JAXB fills these fields directly on unmarshal and never calls the
    // accessors, so logic added to a getter or setter does not run during XML binding.
    @XmlElement(required = false)
    protected List<II> id;
    @XmlElement(required = false)
    protected CS statusCode;
    @XmlElement(required = false)
    protected IVLTS effectiveTime;
    @XmlElement(required = false)
    protected CE veryImportantPersonCode;
    // A JAXBElement whose isNil() is true can stand for an explicit nil person, while a null field
    // leaves the element out entirely.
    @XmlElementRef(name = "patientPerson", namespace = "urn:hl7-org:v3", type = JAXBElement.class, required = false)
    protected JAXBElement<PRPAMT201301UV02Person> patientPerson;
    @XmlAttribute(name = "classCode")
    protected String classCode = "PAT";

    // Builds the list on demand and hands back the same object afterwards.
    public List<II> getId() {
        if (id == null) {
            id = new ArrayList<II>();
        }
        return this.id;
    }

    public CS getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(CS value) {
        this.statusCode = value;
    }

    public IVLTS getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(IVLTS value) {
        this.effectiveTime = value;
    }

    public CE getVeryImportantPersonCode() {
        return veryImportantPersonCode;
    }

    public void setVeryImportantPersonCode(CE value) {
        this.veryImportantPersonCode = value;
    }

    public JAXBElement<PRPAMT201301UV02Person> getPatientPerson() {
        return patientPerson;
    }

    public void setPatientPerson(JAXBElement<PRPAMT201301UV02Person> value) {
        this.patientPerson = value;
    }
}
