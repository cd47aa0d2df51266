package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "streetNameBase" of an AD (xsd type adxp.streetNameBase, partType STB).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.streetNameBase")
public class AdxpStreetNameBase extends ADXP {
}
