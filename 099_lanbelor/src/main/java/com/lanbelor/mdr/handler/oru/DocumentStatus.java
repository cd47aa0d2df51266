/*
 * Document states used in notifications, each paired with a one-letter code.
 */
package com.lanbelor.mdr.handler.oru;

public enum DocumentStatus {
    Final("F"),
    Deprecated("S"),
    Deleted("D");

    public String code;

    DocumentStatus(String code) {
        this.code = code;
    }

}
