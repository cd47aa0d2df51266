package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The type of an acknowledgement (application/commit accept, error, reject).
 */
@XmlType(name = "AcknowledgementType")
@XmlEnum
public enum AcknowledgementType {
    AA,
    AE,
    AR,
    CA,
    CE,
    CR;

    public String value() {
        return name();
    }
}
