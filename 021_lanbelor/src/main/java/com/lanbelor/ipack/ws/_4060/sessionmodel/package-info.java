/**
 * Qualifies the elements of this package's types, local ones included, with the sessionModel
 * namespace.
 */
@XmlSchema(namespace = "urn:cgm:ihe:ipack:ws:sessionModel:4060", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.ipack.ws._4060.sessionmodel;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
