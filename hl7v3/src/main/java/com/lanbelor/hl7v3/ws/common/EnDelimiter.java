package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Name part "delimiter" of an EN (xsd type en.delimiter, partType DEL).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "en.delimiter")
public class EnDelimiter extends ENXP {
}
