/*
 * Maps each role status to its lowercase XML form. JAXB uses the XmlEnumValue strings, while
 * value() and fromValue() use the stored field, so the two must be kept equal.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The normal states of a role (xsd simple type RoleStatusNormal, code system RoleStatus).
 */
@XmlType(name = "RoleStatusNormal")
@XmlEnum
public enum RoleStatusNormal {

    @XmlEnumValue("normal")
    NORMAL("normal"),
    @XmlEnumValue("active")
    ACTIVE("active"),
    @XmlEnumValue("cancelled")
    CANCELLED("cancelled"),
    @XmlEnumValue("pending")
    PENDING("pending"),
    @XmlEnumValue("suspended")
    SUSPENDED("suspended"),
    @XmlEnumValue("terminated")
    TERMINATED("terminated");
    private final String value;

    RoleStatusNormal(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants for an exact, case-sensitive match: "active" gives ACTIVE, but "Active"
     * or null matches nothing and throws IllegalArgumentException.
     */
    public static RoleStatusNormal fromValue(String v) {
        for (RoleStatusNormal c: RoleStatusNormal.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
