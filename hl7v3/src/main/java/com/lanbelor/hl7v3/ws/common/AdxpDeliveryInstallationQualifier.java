package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "deliveryInstallationQualifier" of an AD (xsd type adxp.deliveryInstallationQualifier, partType DINSTQ).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.deliveryInstallationQualifier")
public class AdxpDeliveryInstallationQualifier extends ADXP {
}
