/*
 * Checked exception carrying where an error happened and an optional numeric code with a name.
 */
package com.lanbelor.mdr.handler.ipack;

public class IPackException extends Exception {
    private static final long serialVersionUID = -1868366806491341975L;
    private String location = null;
    private Integer code = null;
    private String codeName = null;

    public IPackException(String message, Throwable cause, String location, ErrorCode errorCode) {
        super(message, cause);
        this.location = location;
        // With a null ErrorCode, code and codeName stay null.
        if (errorCode != null) {
            this.code = errorCode.code;
            this.codeName = errorCode.codeName;
        }
    }

    /**
     * Allows codes that are not part of ErrorCode.
     */
    public IPackException(String message, Throwable cause, String location, Integer code, String codeName) {
        super(message, cause);
        this.location = location;
        this.code = code;
        this.codeName = codeName;
    }

    public String getLocation() {
        return location;
    }

    public Integer getCode() {
        return code;
    }

    public String getCodeName() {
        return codeName;
    }
}
