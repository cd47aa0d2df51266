/*
 * Models a query continue or cancel message as a JAXB type with no root element. The wrapper
 * fields inherited from TransmissionWrapper come first in propOrder, followed by a control act
 * whose QueryContinuation gives the query id, its status and the result window asked for. The
 * nested ControlActProcess implements ControlAct, so getControlActProcess here overrides the
 * Message default that returns null and lets generic message code read the reason codes.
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
 * General query activate query continue / cancel (xsd type QUQI_IN000003UV01.Type; elements QUQI_IN000003UV01 and QUQI_IN000003UV01_Cancel).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QUQI_IN000003UV01.Type", propOrder = { "id", "creationTime", "interactionId", "processingCode", "processingModeCode", "acceptAckCode", "receiver", "sender", "attentionLine", "acknowledgement", "controlActProcess" })
public class QUQIIN000003UV01Type extends TransmissionWrapper {

    @XmlElement(required = false)
    protected ControlActProcess controlActProcess;

    // A covariant override of Message.getControlActProcess; it returns null until a control act is
    // set or unmarshalled.
    public ControlActProcess getControlActProcess() {
        return controlActProcess;
    }

    public void setControlActProcess(ControlActProcess value) {
        this.controlActProcess = value;
    }

    /**
     * The control act: the query continuation.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "QUQI_IN000003UV01.QUQI_MT000001UV01.ControlActProcess", propOrder = { "reasonCode", "queryContinuation" })
    public static class ControlActProcess implements ControlAct {

        @XmlElement(required = false)
        protected List<CE> reasonCode;
        @XmlElement(required = false)
        protected QueryContinuation queryContinuation;
        // Unlike classCode in the patient and subject types, classCode and moodCode have public
        // setters below, so a caller can replace CACT and EVN. Setting either to null leaves that
        // attribute out of the XML.
        @XmlAttribute(name = "classCode")
        protected String classCode = "CACT";
        @XmlAttribute(name = "moodCode")
        protected String moodCode = "EVN";

        // The lazily created live list that ControlAct.getReasonCode exposes; add reason codes to
        // it directly.
        public List<CE> getReasonCode() {
            if (reasonCode == null) {
                reasonCode = new ArrayList<CE>();
            }
            return this.reasonCode;
        }

        // A null continuation leaves the queryContinuation element out of the control act.
        public QueryContinuation getQueryContinuation() {
            return queryContinuation;
        }

        public void setQueryContinuation(QueryContinuation value) {
            this.queryContinuation = value;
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
     * Which query goes on or ends (statusCode waitContinuedQueryResponse or aborted) and how many results to send next.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "QUQI_MT000001UV01.QueryContinuation", propOrder = { "queryId", "statusCode", "startResultNumber", "continuationQuantity" })
    public static class QueryContinuation {

        @XmlElement(required = false)
        protected II queryId;
        @XmlElement(required = false)
        protected CS statusCode;
        // startResultNumber and continuationQuantity are stored as given, and nothing here checks
        // that they are positive or that they fit earlier responses.
        @XmlElement(required = false)
        protected INT startResultNumber;
        @XmlElement(required = false)
        protected INT continuationQuantity;

        public II getQueryId() {
            return queryId;
        }

        public void setQueryId(II value) {
            this.queryId = value;
        }

        public CS getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(CS value) {
            this.statusCode = value;
        }

        public INT getStartResultNumber() {
            return startResultNumber;
        }

        public void setStartResultNumber(INT value) {
            this.startResultNumber = value;
        }

        public INT getContinuationQuantity() {
            return continuationQuantity;
        }

        public void setContinuationQuantity(INT value) {
            this.continuationQuantity = value;
        }
    }
}
