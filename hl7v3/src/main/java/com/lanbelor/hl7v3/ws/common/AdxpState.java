package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "state" of an AD (xsd type adxp.state, partType STA).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.state")
public class AdxpState extends ADXP {
}
