/**
 * Puts this package's local XML elements in the queryModel 4060 namespace by default.
 */
@XmlSchema(namespace = "urn:cgm:ihe:ipack:ws:queryModel:4060", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.ipack.ws._4060.querymodel;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
