package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "deliveryAddressLine" of an AD (xsd type adxp.deliveryAddressLine, partType DAL).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.deliveryAddressLine")
public class AdxpDeliveryAddressLine extends ADXP {
}
