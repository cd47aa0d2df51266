package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "streetName" of an AD (xsd type adxp.streetName, partType STR).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.streetName")
public class AdxpStreetName extends ADXP {
}
