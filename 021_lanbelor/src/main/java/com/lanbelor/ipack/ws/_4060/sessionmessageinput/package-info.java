/**
 * Qualifies every element of this package's request classes with the sessionMessageInput
 * namespace.
 */
@XmlSchema(namespace = "urn:cgm:ihe:ipack:ws:sessionMessageInput:4060", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.ipack.ws._4060.sessionmessageinput;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
