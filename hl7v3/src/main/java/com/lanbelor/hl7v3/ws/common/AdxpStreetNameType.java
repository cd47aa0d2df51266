package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "streetNameType" of an AD (xsd type adxp.streetNameType, partType STTYP).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.streetNameType")
public class AdxpStreetNameType extends ADXP {
}
