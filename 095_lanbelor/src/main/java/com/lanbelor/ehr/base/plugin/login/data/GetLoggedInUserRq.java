/*
 * Request object that carries a single session id string. Its toString adds the id below the base
 * request text.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class GetLoggedInUserRq    extends EhrRequestBase
{
    private static final long  serialVersionUID = 8411389202629075104L;

    /**
     * Stays null after the no-argument constructor until setSessionId is called.
     */
    private String sessionId = null;


    public GetLoggedInUserRq() {
        super();
    }

    public GetLoggedInUserRq( String sessionId ) {
        super();
        
        this.sessionId = sessionId;
    }
    
    @Override
    public String toString() {
        // The base text is built from the runtime class. The id line follows and prints "null"
        // when the id is unset.
        StringBuffer sb = toStringBaseRequest( this.getClass() );
        sb.append("sessionId: " + this.sessionId );                     sb.append("\n");
        
        return sb.toString();
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
