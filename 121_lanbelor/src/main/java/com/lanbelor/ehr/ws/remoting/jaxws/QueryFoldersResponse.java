/*
 * JAXB binding for the queryFoldersResponse root element, holding the EhrXdsQRsp result of a
 * queryFolders request.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryFoldersResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryFoldersResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryFoldersResponse {
    /**
     * Mapped to the unqualified child return, with the underscore avoiding the reserved word.
     * Renaming the field does not alter the XML, since the annotation fixes the element name.
     */
    @XmlElement(name = "return", namespace = "")
    private EhrXdsQRsp _return;

    public EhrXdsQRsp getReturn() {
        return _return;
    }

    public void setReturn(EhrXdsQRsp rsp) {
        _return = rsp;
    }
}
