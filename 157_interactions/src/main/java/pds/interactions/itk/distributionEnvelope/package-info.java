/**
 * Binds this package to urn:nhs-itk:ns:201005, with namespace-qualified child elements.
 */
@XmlSchema(namespace = "urn:nhs-itk:ns:201005", elementFormDefault = XmlNsForm.QUALIFIED)
package pds.interactions.itk.distributionEnvelope;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
