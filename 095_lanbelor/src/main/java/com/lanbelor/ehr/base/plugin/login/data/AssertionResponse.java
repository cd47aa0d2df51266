/*
 * Carries a Base64 assertion string back to the caller as a response object. Its toString adds
 * that one field below the base response text.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class AssertionResponse    extends EhrResponseBase       
{
    private static final long  serialVersionUID = 7759623555620151294L;

    private String  assertionBase64 = null;

    public AssertionResponse() {
        super();
    }

    public AssertionResponse( String assertionBase64 ) {
        super();
        
        this.setAssertionBase64(assertionBase64);
    }

    public String getAssertionBase64() {
        return this.assertionBase64;
    }

    public void setAssertionBase64(String assertionBase64) {
        this.assertionBase64 = assertionBase64;
    }
    
    @Override
    public String toString() {
        // The base helper starts the text from the runtime class, so a subclass prints its own
        // name. The field line follows and ends with a newline, and an unset value prints as
        // "null".
        StringBuilder sb = toStringBaseRsp( this.getClass() );
        sb.append("assertionBase64: " + this.assertionBase64 );                 sb.append("\n");
        
        return sb.toString();
    }

}
