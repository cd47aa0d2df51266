/**
 * Sets this package's default XML namespace and qualifies its local elements with it.
 */
@XmlSchema(namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
