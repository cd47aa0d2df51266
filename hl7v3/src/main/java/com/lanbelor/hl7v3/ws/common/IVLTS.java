package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * Interval of points in time (xsd type IVL_TS). Its low and high bounds are kept, as xjc binds
 * them, in one "rest" list of JAXB elements named low and high.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IVL_TS", propOrder = { "rest" })
public class IVLTS extends TS {

    @XmlElementRefs({
        @XmlElementRef(name = "low", namespace = "urn:hl7-org:v3", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "high", namespace = "urn:hl7-org:v3", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<? extends TS>> rest;

    public List<JAXBElement<? extends TS>> getRest() {
        if (rest == null) {
            rest = new ArrayList<JAXBElement<? extends TS>>();
        }
        return this.rest;
    }
}
