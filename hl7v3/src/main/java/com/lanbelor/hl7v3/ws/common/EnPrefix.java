package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Name part "prefix" of an EN (xsd type en.prefix, partType PFX).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "en.prefix")
public class EnPrefix extends ENXP {
}
