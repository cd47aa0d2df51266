/*
 * Response type with no fields of its own; its toString returns only the base response text that
 * toStringBaseRsp builds for the runtime class.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class EhrTriggerVisualCompareRsp extends EhrResponseBase {
    private static final long serialVersionUID = -4364086316358918074L;
    
    
    public EhrTriggerVisualCompareRsp() {
    }
    
    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        
        return sb.toString();
    }
}
