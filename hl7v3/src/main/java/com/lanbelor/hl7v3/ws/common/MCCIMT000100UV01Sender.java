/*
 * Binds the sender side of a transmission; its fields match the receiver's except for the typeCode
 * default, SND.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The sender of a message: its device.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCCI_MT000100UV01.Sender", propOrder = { "device" })
public class MCCIMT000100UV01Sender {

    // Null unless set; the getter returns it as it is, so callers must handle a missing device.
    @XmlElement(required = false)
    protected MCCIMT000100UV01Device device;
    @XmlAttribute(name = "typeCode")
    protected String typeCode = "SND";

    public MCCIMT000100UV01Device getDevice() {
        return device;
    }

    public void setDevice(MCCIMT000100UV01Device value) {
        this.device = value;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String value) {
        this.typeCode = value;
    }
}
