/**
 * Gives this package's JAXB types the informationModel namespace and namespace-qualifies their
 * local elements.
 */
@XmlSchema(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
