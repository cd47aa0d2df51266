/*
 * Request wrapper for "getBuildNumber" with no fields, so the operation element is sent and read
 * with no content.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getBuildNumber", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getBuildNumber", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetBuildNumber {


}
