package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "precinct" of an AD (xsd type adxp.precinct, partType PRE).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.precinct")
public class AdxpPrecinct extends ADXP {
}
