package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "careOf" of an AD (xsd type adxp.careOf, partType CAR).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.careOf")
public class AdxpCareOf extends ADXP {
}
