package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Interval boundary of points in time (xsd type IVXB_TS): a low or high bound of an IVL_TS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IVXB_TS")
public class IVXBTS extends TS {

    @XmlAttribute(name = "inclusive")
    protected Boolean inclusive;

    public Boolean isInclusive() {
        return inclusive;
    }

    public void setInclusive(Boolean value) {
        this.inclusive = value;
    }
}
