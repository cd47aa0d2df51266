package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The response mode of a query (deferred, immediate, queue).
 */
@XmlType(name = "ResponseMode")
@XmlEnum
public enum ResponseMode {
    D,
    I,
    Q;

    public String value() {
        return name();
    }
}
