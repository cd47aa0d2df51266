/*
 * Numeric codes and names for errors reported by the ipack handlers.
 */
package com.lanbelor.mdr.handler.ipack;

public enum ErrorCode {
    GENERIC_ERROR(199, "GENERIC_ERROR"),
    MISSING_PARAM(1001, "MISSING_PARAM"),
    FAILED_ASSERTION_CREATION(1002, "FAILED_ASSERTION_CREATION"),
    NO_ASSERTION_FOUND(1003, "NO_ASSERTION_FOUND"),
    NO_REPO_CONFIG_FOUND(1004, "NO_REPO_CONFIG_FOUND"),
    NO_PATIENT_FOUND(1005, "NO_PATIENT_FOUND"),
    NO_DOCUMENT_FOUND(1006, "NO_DOCUMENT_FOUND");

    /**
     * Package-private, so that IPackException can copy them directly.
     */
    int code;
    String codeName;

    ErrorCode(int code, String codeName) {
        this.code = code;
        this.codeName = codeName;
    }
}
