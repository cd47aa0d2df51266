/**
 * Sets this package's default XML namespace for JAXB mapping and makes its elements
 * namespace-qualified unless they name their own namespace.
 */
@XmlSchema(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.ipack.ws._4060.documentmessageinput;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
