package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "unitType" of an AD (xsd type adxp.unitType, partType UNIT).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.unitType")
public class AdxpUnitType extends ADXP {
}
