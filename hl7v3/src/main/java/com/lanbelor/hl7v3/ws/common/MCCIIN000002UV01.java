package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.lanbelor.hl7v3.ws.interfaces.ResponseMessage;

/**
 * Accept acknowledgement (xsd element MCCI_IN000002UV01).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCCI_IN000002UV01", propOrder = { "id", "creationTime", "interactionId", "processingCode", "processingModeCode", "acceptAckCode", "receiver", "sender", "attentionLine", "acknowledgement" })
@XmlRootElement(name = "MCCI_IN000002UV01")
public class MCCIIN000002UV01 extends TransmissionWrapper implements ResponseMessage {

}
