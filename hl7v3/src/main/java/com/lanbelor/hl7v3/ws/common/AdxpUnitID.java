package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "unitID" of an AD (xsd type adxp.unitID, partType UNID).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.unitID")
public class AdxpUnitID extends ADXP {
}
