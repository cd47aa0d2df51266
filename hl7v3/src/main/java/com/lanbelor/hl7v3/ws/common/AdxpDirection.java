package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "direction" of an AD (xsd type adxp.direction, partType DIR).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.direction")
public class AdxpDirection extends ADXP {
}
