package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "postBox" of an AD (xsd type adxp.postBox, partType POB).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.postBox")
public class AdxpPostBox extends ADXP {
}
