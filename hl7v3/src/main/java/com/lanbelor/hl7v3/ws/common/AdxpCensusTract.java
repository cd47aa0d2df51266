package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part "censusTract" of an AD (xsd type adxp.censusTract, partType CEN).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "adxp.censusTract")
public class AdxpCensusTract extends ADXP {
}
