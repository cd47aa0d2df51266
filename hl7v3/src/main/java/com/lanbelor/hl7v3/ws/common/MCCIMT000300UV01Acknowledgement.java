/*
 * Binds one acknowledgement: a type code, the message it answers (identified by that message's id)
 * and a list of details. All elements are optional and are written in propOrder order.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The acknowledgement of a message: its code (AA, AE, AR, CA, CE, CR), the acknowledged message and the details.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCCI_MT000300UV01.Acknowledgement", propOrder = { "typeCode", "targetMessage", "acknowledgementDetail" })
public class MCCIMT000300UV01Acknowledgement {

    // A CS code; this class does not check it against any set of allowed values.
    @XmlElement(required = false)
    protected CS typeCode;
    @XmlElement(required = false)
    protected MCCIMT000300UV01TargetMessage targetMessage;
    @XmlElement(required = false)
    protected List<MCCIMT000300UV01AcknowledgementDetail> acknowledgementDetail;

    public CS getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(CS value) {
        this.typeCode = value;
    }

    public MCCIMT000300UV01TargetMessage getTargetMessage() {
        return targetMessage;
    }

    public void setTargetMessage(MCCIMT000300UV01TargetMessage value) {
        this.targetMessage = value;
    }

    // Creates the detail list lazily and returns it live. Details are added through it, since
    // there is no setter, and an empty list writes no elements.
    public List<MCCIMT000300UV01AcknowledgementDetail> getAcknowledgementDetail() {
        if (acknowledgementDetail == null) {
            acknowledgementDetail = new ArrayList<MCCIMT000300UV01AcknowledgementDetail>();
        }
        return this.acknowledgementDetail;
    }
}
