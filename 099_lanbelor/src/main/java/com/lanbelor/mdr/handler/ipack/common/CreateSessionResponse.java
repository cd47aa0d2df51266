/*
 * Holds the outcome of creating a session: the new session id and the OIDs returned with it to the
 * client.
 */
package com.lanbelor.mdr.handler.ipack.common;

public class CreateSessionResponse {
    private String sessionId = null;
    /**
     * SessionLoginServiceHandler calls toOIDs on this value, so a login response needs it to be
     * non-null.
     */
    private OIDsHolder oids = null;

    public CreateSessionResponse(String sessionId, OIDsHolder oids) {
        this.sessionId = sessionId;
        this.oids = oids;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public OIDsHolder getOids() {
        return oids;
    }

    public void setOids(OIDsHolder oids) {
        this.oids = oids;
    }
}
