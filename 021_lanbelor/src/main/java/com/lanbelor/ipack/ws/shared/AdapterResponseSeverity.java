/*
 * Lists three response severity levels bound to an XML enumeration type; each value's string form
 * is its constant name.
 */
package com.lanbelor.ipack.ws.shared;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AdapterResponseSeverity")
@XmlEnum
public enum AdapterResponseSeverity {

    INFO, WARNING, ERROR;

    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException when the text matches no constant name exactly, case
     * included.
     */
    public static AdapterResponseSeverity fromValue(String v) {
        return valueOf(v);
    }

}
