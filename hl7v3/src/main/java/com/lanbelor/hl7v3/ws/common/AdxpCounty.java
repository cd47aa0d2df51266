package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "county" of an AD (xsd type adxp.county, partType CPA).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.county")
public class AdxpCounty extends ADXP {
}
