/*
 * JAXB binding for an id string paired with an assigningAuthorityId string. Both are optional
 * elements, written with the authority first, and null when absent.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UniqueIdCT", propOrder = {
    "assigningAuthorityId",
    "id"
})
public class UniqueIdCT {

    protected String assigningAuthorityId;
    protected String id;

    public String getAssigningAuthorityId() {
        return assigningAuthorityId;
    }

    public void setAssigningAuthorityId(String value) {
        this.assigningAuthorityId = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
