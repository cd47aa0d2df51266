/*
 * Binds the find-candidates query to XML through JAXB field access: the root holds the
 * transmission wrapper's elements followed by an optional control act. The control act carries a
 * code, reason codes and the query parameters as a PRPAMT201306UV02QueryByParameter. Unlike the
 * registry messages, there is no subject chain, so the query object is the whole payload.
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
 * PDQ find candidates query (xsd element PRPA_IN201305UV02).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_IN201305UV02", propOrder = { "id", "creationTime", "interactionId", "processingCode", "processingModeCode", "acceptAckCode", "receiver", "sender", "attentionLine", "acknowledgement", "controlActProcess" })
@XmlRootElement(name = "PRPA_IN201305UV02")
public class PRPAIN201305UV02 extends TransmissionWrapper {

    @XmlElement(required = false)
    protected ControlActProcess controlActProcess;

    public ControlActProcess getControlActProcess() {
        return controlActProcess;
    }

    public void setControlActProcess(ControlActProcess value) {
        this.controlActProcess = value;
    }

    /**
     * The control act of the query.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_IN201305UV02.QUQI_MT021001UV01.ControlActProcess", propOrder = { "code", "reasonCode", "queryByParameter" })
    public static class ControlActProcess implements ControlAct {

        // Optional; null omits the code element, which propOrder puts first in the control act.
        @XmlElement(required = false)
        protected CD code;
        @XmlElement(required = false)
        protected List<CE> reasonCode;
        // Written after code and reasonCode per propOrder; when null the message carries no
        // queryByParameter element.
        @XmlElement(required = false)
        protected PRPAMT201306UV02QueryByParameter queryByParameter;
        @XmlAttribute(name = "classCode")
        protected String classCode = "CACT";
        // Defaults to EVN like the other control acts; input without the attribute keeps this
        // value after unmarshalling.
        @XmlAttribute(name = "moodCode")
        protected String moodCode = "EVN";

        // Lazy: the first call installs an empty list, so reading it never returns null, and
        // adding to it is the only way to set reason codes.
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
}
