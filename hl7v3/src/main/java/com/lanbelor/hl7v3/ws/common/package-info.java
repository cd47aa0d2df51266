/**
 * The JAXB classes of the HL7 v3 data types and patient models (namespace urn:hl7-org:v3).
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "urn:hl7-org:v3", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.lanbelor.hl7v3.ws.common;
