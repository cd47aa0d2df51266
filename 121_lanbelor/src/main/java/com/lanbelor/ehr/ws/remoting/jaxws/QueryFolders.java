/*
 * JAXB binding for the queryFolders root element in the remoting namespace, carrying one
 * EhrXdsQFolderRq. queryFoldersResponse returns the EhrXdsQRsp.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQFolderRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Query XDS folders remote request.
 */
@XmlRootElement(name = "queryFolders", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryFolders", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryFolders {
    /**
     * The empty namespace makes arg0 unqualified, unlike the namespaced root. JAXB sets it
     * directly and leaves it null if arg0 is absent.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrXdsQFolderRq arg0;

    public EhrXdsQFolderRq getArg0() {
        return arg0;
    }

    public void setArg0(EhrXdsQFolderRq arg0) {
        this.arg0 = arg0;
    }
}
