package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "buildingNumberSuffix" of an AD (xsd type adxp.buildingNumberSuffix, partType BNS).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.buildingNumberSuffix")
public class AdxpBuildingNumberSuffix extends ADXP {
}
