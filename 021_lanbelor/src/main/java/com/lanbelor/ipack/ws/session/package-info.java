/**
 * Puts this package's JAXB types under the session service's namespace.
 */
@XmlSchema(namespace = "http://www.cgm.com/types/com/cg/ihe/ws")
package com.lanbelor.ipack.ws.session;

import javax.xml.bind.annotation.XmlSchema;
