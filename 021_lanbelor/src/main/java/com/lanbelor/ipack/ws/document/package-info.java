/**
 * Declares the XML namespace JAXB uses by default for this package.
 */
@XmlSchema(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlSchema;
