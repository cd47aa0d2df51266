/*
 * Checked exception that carries a free-text location plus an optional numeric code and code name.
 * The code and name come either from an ErrorCode or are passed in as raw values.
 */
package com.lanbelor.mdr.handler.ipack.common;

public class IPackException extends Exception {
    private static final long serialVersionUID = -1868366806491341975L;

    private String location = null;
    private Integer code = null;
    private String codeName = null;

    public IPackException(String message, Throwable cause, String location, ErrorCode errorCode) {
        super(message, cause);
        this.location = location;

        // A null errorCode leaves code and codeName null, so getCode can return null.
        if (errorCode != null) {
            this.code = errorCode.code;
            this.codeName = errorCode.codeName;
        }
    }

    /**
     * Stores the code and name exactly as given, without checking them against any ErrorCode
     * constant.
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
