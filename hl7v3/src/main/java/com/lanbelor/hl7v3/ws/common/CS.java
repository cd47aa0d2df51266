package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Coded simple value (xsd type CS): a code whose code system is implied by the element, as the
 * statusCode of a role.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CS")
public class CS extends CE {
}
