package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UsrLogoutResponse
 *
 */


@XmlRootElement(name = "usrLogoutResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "usrLogoutResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class UsrLogoutResponse
{
}
