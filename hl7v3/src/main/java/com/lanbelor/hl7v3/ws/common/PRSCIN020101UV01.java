/*
 * Declares a root-element message whose body is one encounter control act, following the wrapper
 * fields inherited from TransmissionWrapper. Because the wrapper is transient to JAXB, its fields
 * are listed first in this type's propOrder and are written as direct children of this element.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Scheduled inpatient admission cancelled (xsd element PRSC_IN020101UV01): the encounter event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRSC_IN020101UV01", propOrder = { "id", "creationTime", "interactionId", "processingCode", "processingModeCode", "acceptAckCode", "receiver", "sender", "attentionLine", "acknowledgement", "controlActProcess" })
@XmlRootElement(name = "PRSC_IN020101UV01")
public class PRSCIN020101UV01 extends TransmissionWrapper {

    @XmlElement(required = false)
    protected EncounterControlActProcess controlActProcess;

    public EncounterControlActProcess getControlActProcess() {
        return controlActProcess;
    }

    public void setControlActProcess(EncounterControlActProcess value) {
        this.controlActProcess = value;
    }
}
