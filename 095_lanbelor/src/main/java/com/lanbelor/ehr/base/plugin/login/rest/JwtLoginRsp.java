/*
 * Response type of the JWT login endpoint; it adds no fields, and its toString returns an empty
 * string.
 */
package com.lanbelor.ehr.base.plugin.login.rest;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class JwtLoginRsp extends EhrResponseBase {

    private static final long serialVersionUID = 991402647461079357L;

    @Override
    public String toString() {
        return "";
    }

}
