package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "houseNumberNumeric" of an AD (xsd type adxp.houseNumberNumeric, partType BNN).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.houseNumberNumeric")
public class AdxpHouseNumberNumeric extends ADXP {
}
