package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "deliveryModeIdentifier" of an AD (xsd type adxp.deliveryModeIdentifier, partType DMODID).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.deliveryModeIdentifier")
public class AdxpDeliveryModeIdentifier extends ADXP {
}
