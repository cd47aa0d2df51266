/**
 * HL7 v3 (NPfIT) binding of the PDS getPatientDetailsResponse-v1-0 message: every element here is in the urn:hl7-org:v3
 * namespace.
 */
@XmlSchema(namespace = "urn:hl7-org:v3", elementFormDefault = XmlNsForm.QUALIFIED)
package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
