package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "deliveryInstallationType" of an AD (xsd type adxp.deliveryInstallationType, partType DINST).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.deliveryInstallationType")
public class AdxpDeliveryInstallationType extends ADXP {
}
