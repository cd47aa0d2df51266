/*
 * Request wrapper for "getReleaseInfo" with no fields, so the operation element carries no content
 * in either direction.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReleaseInfo", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReleaseInfo", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetReleaseInfo {


}
