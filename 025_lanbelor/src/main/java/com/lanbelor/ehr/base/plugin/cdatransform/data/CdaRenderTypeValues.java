/*
 * Declares six render-type constants as a plain enum with no fields or methods.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.data;

public enum CdaRenderTypeValues
{
    CDARENDERTYPE_CDA
    ,CDARENDERTYPE_HTML
    ,CDARENDERTYPE_PDF
    ,CDARENDERTYPE_CDA_LEVEL1
    ,CDARENDERTYPE_PDF_TO_CDA_LEVEL1
    ,CDARENDERTYPE_PDF_NOE
}
