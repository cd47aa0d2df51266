/*
 * Binds the find-candidates response to XML through JAXB field access, and also declares the class
 * a ResponseMessage. The control act returns the matched patients as a list of Subject1 entries,
 * each leading through a RegistrationEvent and Subject2 to a PRPAMT201310UV02Patient. These are
 * followed by the query acknowledgement and then the query parameters, in that order. Lists are
 * created on demand by their getters, and the nested types carry fixed attribute defaults from
 * field initializers.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.lanbelor.hl7v3.ws.interfaces.ControlAct;

/**
 * PDQ find candidates response (xsd element PRPA_IN201306UV02).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_IN201306UV02", propOrder = { "id", "creationTime", "interactionId", "processingCode", "processingModeCode", "acceptAckCode", "receiver", "sender", "attentionLine", "acknowledgement", "controlActProcess" })
@XmlRootElement(name = "PRPA_IN201306UV02")
public class PRPAIN201306UV02 extends TransmissionWrapper implements com.lanbelor.hl7v3.ws.interfaces.ResponseMessage {

    // Optional and last in propOrder; null leaves the response without a control act.
    @XmlElement(required = false)
    protected ControlActProcess controlActProcess;

    public ControlActProcess getControlActProcess() {
        return controlActProcess;
    }

    public void setControlActProcess(ControlActProcess value) {
        this.controlActProcess = value;
    }

    /**
     * The control act of the response: the found patients, the query acknowledgement and the query.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_IN201306UV02.MFMI_MT700711UV01.ControlActProcess", propOrder = { "code", "reasonCode", "subject", "queryAck", "queryByParameter" })
    public static class ControlActProcess implements ControlAct {

        @XmlElement(required = false)
        protected CD code;
        @XmlElement(required = false)
        protected List<CE> reasonCode;
        // Matched patients; with no matches the list stays empty or null and no subject element is
        // written.
        @XmlElement(required = false)
        protected List<Subject1> subject;
        // Written after the subjects and before queryByParameter, as propOrder requires.
        @XmlElement(required = false)
        protected MFMIMT700711UV01QueryAck queryAck;
        // Same type as the query message's parameter field, so a value read from a request can be
        // set here directly.
        @XmlElement(required = false)
        protected PRPAMT201306UV02QueryByParameter queryByParameter;
        @XmlAttribute(name = "classCode")
        protected String classCode = "CACT";
        @XmlAttribute(name = "moodCode")
        protected String moodCode = "EVN";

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

        // Lazy live list: for three matches, add three Subject1 entries and three subject elements
        // appear, in that order, ahead of queryAck.
        public List<Subject1> getSubject() {
            if (subject == null) {
                subject = new ArrayList<Subject1>();
            }
            return this.subject;
        }

        public MFMIMT700711UV01QueryAck getQueryAck() {
            return queryAck;
        }

        public void setQueryAck(MFMIMT700711UV01QueryAck value) {
            this.queryAck = value;
        }

        public PRPAMT201306UV02QueryByParameter getQueryByParameter() {
            return queryByParameter;
        }

        public void setQueryByParameter(PRPAMT201306UV02QueryByParameter value) {
            this.queryByParameter = value;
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
    }

    /**
     * One found patient.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_IN201306UV02.MFMI_MT700711UV01.Subject1", propOrder = { "registrationEvent" })
    public static class Subject1 {

        // One registration per found patient; null writes a subject element with attributes only.
        @XmlElement(required = false)
        protected RegistrationEvent registrationEvent;
        @XmlAttribute(name = "typeCode")
        protected String typeCode = "SUBJ";
        // String default false, emitted exactly as set.
        @XmlAttribute(name = "contextConductionInd")
        protected String contextConductionInd = "false";

        public RegistrationEvent getRegistrationEvent() {
            return registrationEvent;
        }

        public void setRegistrationEvent(RegistrationEvent value) {
            this.registrationEvent = value;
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

    /**
     * The registration of the found patient.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_IN201306UV02.MFMI_MT700711UV01.RegistrationEvent", propOrder = { "id", "statusCode", "subject1" })
    public static class RegistrationEvent {

        // Identifiers of the found registration; getId builds the list on demand.
        @XmlElement(required = false)
        protected List<II> id;
        @XmlElement(required = false)
        protected CS statusCode;
        // Element named subject1 after this field, holding the Subject2 that wraps the patient.
        @XmlElement(required = false)
        protected Subject2 subject1;
        // REG and EVN are set at construction, so a built response carries them without any setter
        // being called.
        @XmlAttribute(name = "classCode")
        protected String classCode = "REG";
        @XmlAttribute(name = "moodCode")
        protected String moodCode = "EVN";

        // The first call installs an empty list and later calls return it, so ids are added to the
        // returned list; an empty list writes no id element.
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

        public Subject2 getSubject1() {
            return subject1;
        }

        public void setSubject1(Subject2 value) {
            this.subject1 = value;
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
    }

    /**
     * The found patient.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_IN201306UV02.MFMI_MT700711UV01.Subject2", propOrder = { "patient" })
    public static class Subject2 {

        // The matched patient as a PRPAMT201310UV02Patient; each found patient needs its own
        // Subject1, RegistrationEvent and Subject2 chain.
        @XmlElement(required = false)
        protected PRPAMT201310UV02Patient patient;
        // SBJ default from the field initializer, distinct from the SUBJ of Subject1.
        @XmlAttribute(name = "typeCode")
        protected String typeCode = "SBJ";

        public PRPAMT201310UV02Patient getPatient() {
            return patient;
        }

        public void setPatient(PRPAMT201310UV02Patient value) {
            this.patient = value;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String value) {
            this.typeCode = value;
        }
    }
}
