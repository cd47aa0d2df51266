/*
 * Names the acknowledged message by a single identifier; a null id still writes an empty
 * targetMessage element when the parent holds this object.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The acknowledged message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCCI_MT000300UV01.TargetMessage", propOrder = { "id" })
public class MCCIMT000300UV01TargetMessage {

    // A single II, not a list, unlike the device and organization ids.
    @XmlElement(required = false)
    protected II id;

    public II getId() {
        return id;
    }

    public void setId(II value) {
        this.id = value;
    }
}
