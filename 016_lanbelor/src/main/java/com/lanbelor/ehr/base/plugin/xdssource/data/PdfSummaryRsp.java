package com.lanbelor.ehr.base.plugin.xdssource.data;

/**
 * Response for Ehr PDF Summary Response
 *
 */
public class PdfSummaryRsp extends XdsSrcUploadRsp 
{
    /** serialVersionUID */
    private static final long serialVersionUID = -928060094524049414L;

}
