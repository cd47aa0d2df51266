/*
 * Request type for the load-config operation. It adds no fields, so its text form is just the base
 * request text plus a newline.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class LoadConfigRq extends EhrRequestBase
{
    /* ------------------------------------------------------------------
     * serialization
     * ------------------------------------------------------------------ */
    private static final long serialVersionUID = 5427911041007488911L;
    
    /* ------------------------------------------------------------------
     * public methods
     * ------------------------------------------------------------------ */
    @Override
    public String toString()
    {
        // Passes the runtime class, so the base text names the actual class, including any
        // subclass.
        StringBuffer sb = toStringBaseRequest(this.getClass());
        sb.append("\n");
        return sb.toString();
    }
}
