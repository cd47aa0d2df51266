/*
 * Response with no fields of its own; toString returns an empty string instead of the base
 * response text.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response for Ehr Trigger 3DScreenshot Response
 *
 */
public class EhrTrigger3DScreenshotRsp extends EhrResponseBase
{
    /** serialVersionUID */
    private static final long serialVersionUID = -6130930709365801629L;

    public EhrTrigger3DScreenshotRsp()
    {
        super();
    }
    
    @Override
    public String toString()
    {
        return "";
    }

}
