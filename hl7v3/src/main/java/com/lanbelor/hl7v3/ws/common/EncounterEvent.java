/*
 * Binds an encounter and the nested types that hang off it: Subject leads to Patient and its ids,
 * and each Location leads to a ServiceDeliveryLocation and its ids. Elements are written in the
 * propOrder sequence id, code, statusCode, effectiveTime, subject, location. Each id or location
 * list is created on the first getter call and filled through the returned list, while
 * single-valued parts use setters and are omitted when null. Each class attribute starts at a
 * fixed code (ENC, EVN, SBJ, PAT, LOC, SDLOC) that unmarshalling replaces only when the XML
 * carries that attribute.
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
 * A patient encounter (moodCode EVN, APT for a scheduled one): its ids, class (IMP, AMB, EMER), status, time, patient and locations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT400001UV02.EncounterEvent", propOrder = { "id", "code", "statusCode", "effectiveTime", "subject", "location" })
public class EncounterEvent {

    @XmlElement(required = false)
    protected List<II> id;
    @XmlElement(required = false)
    protected CS code;
    @XmlElement(required = false)
    protected CS statusCode;
    @XmlElement(required = false)
    protected IVLTS effectiveTime;
    @XmlElement(required = false)
    protected Subject subject;
    @XmlElement(required = false)
    protected List<Location> location;
    @XmlAttribute(name = "classCode")
    protected String classCode = "ENC";
    // Only EVN is set here; any other mood needs an explicit setMoodCode call.
    @XmlAttribute(name = "moodCode")
    protected String moodCode = "EVN";

    public List<II> getId() {
        if (id == null) {
            id = new ArrayList<II>();
        }
        return this.id;
    }

    public CS getCode() {
        return code;
    }

    public void setCode(CS value) {
        this.code = value;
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

    // A null subject omits the subject element, so the message then carries no patient ids.
    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject value) {
        this.subject = value;
    }

    // Several locations may be present, told apart by their own statusCode. List order is the
    // order written to XML, not a status ranking.
    public List<Location> getLocation() {
        if (location == null) {
            location = new ArrayList<Location>();
        }
        return this.location;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String value) {
        this.classCode = value;
    }

    public String getMoodCode() {
        return moodCode;
    }

    public void setMoodCode(String value) {
        this.moodCode = value;
    }

    /**
     * The patient of the encounter.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT400001UV02.Subject", propOrder = { "patient" })
    public static class Subject {

        @XmlElement(required = false)
        protected Patient patient;
        // This nested Subject starts typeCode as SBJ, while the control act's Subject starts it as
        // SUBJ. The two are distinct types despite sharing a simple name.
        @XmlAttribute(name = "typeCode")
        protected String typeCode = "SBJ";

        // A null patient leaves the subject element holding only its typeCode attribute.
        public Patient getPatient() {
            return patient;
        }

        public void setPatient(Patient value) {
            this.patient = value;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String value) {
            this.typeCode = value;
        }
    }

    /**
     * The patient: its identifiers.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT400001UV02.Patient", propOrder = { "id" })
    public static class Patient {

        @XmlElement(required = false)
        protected List<II> id;
        @XmlAttribute(name = "classCode")
        protected String classCode = "PAT";

        // These patient ids are separate from the encounter's own ids. Each instance creates its
        // own list on first call.
        public List<II> getId() {
            if (id == null) {
                id = new ArrayList<II>();
            }
            return this.id;
        }

        public String getClassCode() {
            return classCode;
        }

        public void setClassCode(String value) {
            this.classCode = value;
        }
    }

    /**
     * A location of the encounter: active (the actual one) or completed (the prior one).
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT400001UV02.Location", propOrder = { "statusCode", "time", "serviceDeliveryLocation" })
    public static class Location {

        // The caller sets this code; nothing here checks it against the encounter's statusCode.
        @XmlElement(required = false)
        protected CS statusCode;
        @XmlElement(required = false)
        protected IVLTS time;
        @XmlElement(required = false)
        protected ServiceDeliveryLocation serviceDeliveryLocation;
        @XmlAttribute(name = "typeCode")
        protected String typeCode = "LOC";

        public CS getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(CS value) {
            this.statusCode = value;
        }

        public IVLTS getTime() {
            return time;
        }

        public void setTime(IVLTS value) {
            this.time = value;
        }

        // A null place leaves out the element, so the location then carries only status and time.
        public ServiceDeliveryLocation getServiceDeliveryLocation() {
            return serviceDeliveryLocation;
        }

        public void setServiceDeliveryLocation(ServiceDeliveryLocation value) {
            this.serviceDeliveryLocation = value;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String value) {
            this.typeCode = value;
        }
    }

    /**
     * The place (point of care, room, bed, facility).
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT400001UV02.ServiceDeliveryLocation", propOrder = { "id" })
    public static class ServiceDeliveryLocation {

        @XmlElement(required = false)
        protected List<II> id;
        @XmlAttribute(name = "classCode")
        protected String classCode = "SDLOC";

        // Ids added here are written as repeated id elements in insertion order.
        public List<II> getId() {
            if (id == null) {
                id = new ArrayList<II>();
            }
            return this.id;
        }

        public String getClassCode() {
            return classCode;
        }

        public void setClassCode(String value) {
            this.classCode = value;
        }
    }
}
