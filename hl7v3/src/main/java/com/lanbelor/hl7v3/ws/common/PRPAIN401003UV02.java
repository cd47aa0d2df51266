/*
 * Binds the PRPA_IN401003UV02 root element with JAXB. The wrapper fields it inherits come first in
 * propOrder sequence, then one optional control act of the shared EncounterControlActProcess type.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Ambulatory encounter completed (xsd element PRPA_IN401003UV02): the encounter event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_IN401003UV02", propOrder = { "id", "creationTime", "interactionId", "processingCode", "processingModeCode", "acceptAckCode", "receiver", "sender", "attentionLine", "acknowledgement", "controlActProcess" })
@XmlRootElement(name = "PRPA_IN401003UV02")
public class PRPAIN401003UV02 extends TransmissionWrapper {

    // The element is optional: a null field writes nothing, and readers must handle null after
    // unmarshal.
    @XmlElement(required = false)
    protected EncounterControlActProcess controlActProcess;

    public EncounterControlActProcess getControlActProcess() {
        return controlActProcess;
    }

    public void setControlActProcess(EncounterControlActProcess value) {
        this.controlActProcess = value;
    }
}
