/**
 * Puts this package's XML elements, local ones included, in the sessionMessageOutput namespace
 * unless a field names another namespace.
 */
@XmlSchema(namespace = "urn:cgm:ihe:ipack:ws:sessionMessageOutput:4060", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.ipack.ws._4060.sessionmessageoutput;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
