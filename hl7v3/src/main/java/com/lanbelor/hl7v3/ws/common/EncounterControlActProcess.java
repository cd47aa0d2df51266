/*
 * Binds the control act wrapper of an encounter message: an optional code, a list of reason codes
 * and a Subject, written in that element order. Data flows from this object through
 * Subject.encounterEvent to the EncounterEvent that holds the patient and locations. A message is
 * built by creating the event, wrapping it in a Subject and setting that Subject here. classCode
 * and moodCode start as CACT and EVN.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.lanbelor.hl7v3.ws.interfaces.ControlAct;

/**
 * The control act of a patient encounter message: its encounter event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCAI_MT700201UV01.ControlActProcess", propOrder = { "code", "reasonCode", "subject" })
public class EncounterControlActProcess implements ControlAct {

    @XmlElement(required = false)
    protected CD code;
    @XmlElement(required = false)
    protected List<CE> reasonCode;
    @XmlElement(required = false)
    protected Subject subject;
    @XmlAttribute(name = "classCode")
    protected String classCode = "CACT";
    @XmlAttribute(name = "moodCode")
    protected String moodCode = "EVN";

    // This is a lazily created live list, and reasons are added to it. An empty list writes no
    // reasonCode elements.
    public List<CE> getReasonCode() {
        if (reasonCode == null) {
            reasonCode = new ArrayList<CE>();
        }
        return this.reasonCode;
    }

    public CD getCode() {
        return code;
    }

    public void setCode(CD value) {
        this.code = value;
    }

    // A null subject leaves out the subject element, and with it the whole encounter event.
    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject value) {
        this.subject = value;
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
     * Subject of the control act.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "MCAI_MT700201UV01.Subject2", propOrder = { "encounterEvent" })
    public static class Subject {

        @XmlElement(required = false)
        protected EncounterEvent encounterEvent;
        @XmlAttribute(name = "typeCode")
        protected String typeCode = "SUBJ";
        // Kept as a string, so it is written literally, and any text set here goes out unchecked.
        @XmlAttribute(name = "contextConductionInd")
        protected String contextConductionInd = "false";

        public EncounterEvent getEncounterEvent() {
            return encounterEvent;
        }

        public void setEncounterEvent(EncounterEvent value) {
            this.encounterEvent = value;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String value) {
            this.typeCode = value;
        }

        public String getContextConductionInd() {
            return contextConductionInd;
        }

        public void setContextConductionInd(String value) {
            this.contextConductionInd = value;
        }
    }
}
