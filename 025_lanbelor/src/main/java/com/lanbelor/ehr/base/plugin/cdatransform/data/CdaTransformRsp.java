/*
 * Carries transformation output: up to three byte arrays for HTML, PDF and CDA level 1, each
 * paired with a MIME type string. The no-argument constructor leaves all arrays null and the MIME
 * types "", while the full constructor assigns all six fields exactly as passed. toString extends
 * the base response text, printing only whether each array is present, followed by the three MIME
 * types.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class CdaTransformRsp extends EhrResponseBase
{
    /**
     * Fixed serialization id; keep it unchanged so responses serialized earlier can still be
     * deserialized.
     */
    private static final long serialVersionUID = -1142785073908266737L;
	private byte[]          byteHtml;               

    private byte[]          bytePdf;             // OPTIONAL

    private byte[]          byteCdaLevel1;       // OPTIONAL

    private String          strHtmlMimeType;

    private String          strPdfMimeType;

    private String          strCdaLevel1MimeType;

	// : Constructors --------------------------------------------------
    public CdaTransformRsp()
    {
        this.byteHtml               = null;
        this.bytePdf                = null;
        this.byteCdaLevel1          = null;
        this.strHtmlMimeType        = "";
        this.strPdfMimeType         = "";
        this.strCdaLevel1MimeType   = "";
    }

    /**
     * Arrays come first in the order HTML, PDF, level 1, then the MIME types in that same order;
     * nothing is checked or copied.
     */
    public CdaTransformRsp(byte[]   byteHtml
                          ,byte[]   bytePdf
                          ,byte[]   byteCdaLevel1
                          ,String   strHtmlMimeType
                          ,String   strPdfMimeType
                          ,String   strCdaLevel1MimeType)
    {
        this.byteHtml               = byteHtml;
        this.bytePdf                = bytePdf;
        this.byteCdaLevel1          = byteCdaLevel1;
        this.strHtmlMimeType        = strHtmlMimeType;
        this.strPdfMimeType         = strPdfMimeType;
        this.strCdaLevel1MimeType   = strCdaLevel1MimeType;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = this.toStringBaseRsp(this.getClass());
        // Each output is reported as {is set} or {null}, never its bytes, so an empty array still
        // shows as {is set}.
        sb.append("Html :"              + ((this.byteHtml != null) ? "{is set}" : "{null}") + "\n");
        sb.append("Pdf :"               + ((this.bytePdf != null) ? "{is set}" : "{null}") + "\n");
        sb.append("byteCdaLevel1 :"     + ((this.byteCdaLevel1 != null) ? "{is set}" : "{null}") + "\n");
        sb.append("HtmlMimeType :"      + this.strHtmlMimeType        + "\n");
        sb.append("PdfMimeType :"       + this.strPdfMimeType         + "\n");
        sb.append("CdaLevel1MimeType :" + this.strCdaLevel1MimeType);
        return sb.toString();
    }
  
    public byte[] getHtml()    
    {
        return this.byteHtml;
    }

    /**
     * Setters keep the given array reference, so a caller that reuses the array changes this
     * response.
     */
    public void setHtml(final byte[] byteHtml)
    {
        this.byteHtml   = byteHtml;
    }

    public byte[] getPdf()
    {
        return this.bytePdf;
    }

    public void setPdf(final byte[] bytePdf)
    { 
        this.bytePdf    = bytePdf;
    }

    public byte[] getCdaLevel1()
    {
        return this.byteCdaLevel1;
    }

    public void setCdaLevel1(final byte[] byteCdaLevel1)
    {
        this.byteCdaLevel1 = byteCdaLevel1;
    }

    public String getHtmlMimeType()
    {
        return this.strHtmlMimeType;
    }

    public void setHtmlMimeType(final String strHtmlMimeType)
    {
        this.strHtmlMimeType = strHtmlMimeType;
    }

    public String getPdfMimeType()    
    {
        return this.strPdfMimeType;
    }

    public void setPdfMimeType(final String strPdfMimeType)
    {
        this.strPdfMimeType = strPdfMimeType;
    }
   
    public String getCdaLevel1MimeType()
    {
        return this.strCdaLevel1MimeType;
    }

    public void setCdaLevel1MimeType(final String strCdaLevel1MimeType)
    {
        this.strCdaLevel1MimeType = strCdaLevel1MimeType;
    }
}
