package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * How well a find-candidates result patient matches the query (xsd type
 * PRPA_MT201310UV02.QueryMatchObservation): value is the match distance, text the notes on the match
 * (as on a possible duplicate).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201310UV02.QueryMatchObservation", propOrder = { "code", "text", "value" })
public class PRPAMT201310UV02QueryMatchObservation {

    @XmlElement(required = false)
    protected CD code;
    @XmlElement(required = false)
    protected ED text;
    @XmlElement(required = false)
    protected INT value;
    @XmlAttribute(name = "classCode")
    protected String classCode = "COND";
    @XmlAttribute(name = "moodCode")
    protected String moodCode = "EVN";

    public CD getCode() {
        return code;
    }

    public void setCode(CD value) {
        this.code = value;
    }

    public ED getText() {
        return text;
    }

    public void setText(ED value) {
        this.text = value;
    }

    public INT getValue() {
        return value;
    }

    public void setValue(INT value) {
        this.value = value;
    }
}
