package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * HL7 v3 query response codes (QueryResponse): OK data found, NF nothing found, AE application error,
 * QE query parameter error.
 */
@XmlType(name = "QueryResponse")
@XmlEnum
public enum QueryResponse {

    OK,
    NF,
    AE,
    QE;

    public String value() {
        return name();
    }

    public static QueryResponse fromValue(String v) {
        return valueOf(v);
    }
}
