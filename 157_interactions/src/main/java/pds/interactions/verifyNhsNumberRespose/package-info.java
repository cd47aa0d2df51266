/**
 * HL7 v3 (NPfIT) binding of the PDS verifyNHSNumberResponse-v1-0 message: every element here is in the urn:hl7-org:v3
 * namespace unless a class names another (the xhtml:NPfIT:PresentationText types).
 */
@XmlSchema(namespace = "urn:hl7-org:v3", elementFormDefault = XmlNsForm.QUALIFIED)
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
