/*
 * Binds one keyword and value pair of a transmission as two optional child elements, with
 * keyWordText before value as propOrder requires.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A keyword and value of the transmission (as the continuation pointer of a query).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCCI_MT000300UV01.AttentionLine", propOrder = { "keyWordText", "value" })
public class MCCIMT000300UV01AttentionLine {

    @XmlElement(required = false)
    protected SC keyWordText;
    // Null unless set, in which case no value element is written.
    @XmlElement(required = false)
    protected ST value;

    public SC getKeyWordText() {
        return keyWordText;
    }

    public void setKeyWordText(SC value) {
        this.keyWordText = value;
    }

    public ST getValue() {
        return value;
    }

    // Stores the ST as passed; passing null removes the value element from the output.
    public void setValue(ST value) {
        this.value = value;
    }
}
