/*
 * Holds one transformation request: the document bytes, a class code, locale, two stylesheet
 * locations, a theme, an optional parameter map and four render flags. Each constructor fills
 * every string field and flag. It puts "" in strings it does not receive and false in flags it
 * does not receive, except that the no-argument form starts with HTML rendering on. The accessors
 * store and return references as given, so arrays and maps are shared with the caller. toString
 * builds on the base request text and reports only whether the document bytes are present.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.HashMap;

public class CdaTransformRq extends EhrRequestBase
{
    /**
     * Fixed serialization id; changing it makes instances serialized with the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -7111383123826231818L;
	/**
	 * Raw document bytes; null until set when the no-argument constructor is used, and not copied
	 * by any constructor or accessor here.
	 */
	private byte[]      byteCda;
    private String      strClassCode;
    private String      strLocale;
    private String      strBaseStyleUrl;    // Xml (Xslt)
    private String      strPdfBaseStyleUrl; // Fo
    private String      strStyleTheme;
    // (Optional) parameters used for transformation
    private HashMap<String, Object> transformationParameters;
    /**
     * Render switches are independent of each other, so any combination, including all false, can
     * be set and is passed on unchanged.
     */
    private boolean     bolRenderHtml;
    private boolean     bolRenderPdf;
    private boolean     bolRenderCdaLevel1;
    private boolean     bolRenderPdfNoe;

    // : Constructors --------------------------------------------------
    public CdaTransformRq()
    {
        this.byteCda               = null;
        this.strClassCode          = "";
        this.strLocale             = "";
        this.strBaseStyleUrl       = "";
        this.strPdfBaseStyleUrl    = "";                     // Fo
        this.strStyleTheme         = "";
        // Defaults request HTML only; a request built this way and given just setCda asks for HTML
        // output with empty locale, style URLs and theme.
        this.bolRenderHtml         = true;
        this.bolRenderPdf          = false;
        this.bolRenderCdaLevel1    = false;
        this.bolRenderPdfNoe       = false;
    }


    /**
     * Full form without the Noe flag, which this overload always sets to false.
     */
    public CdaTransformRq(byte[]    byteCda
                         ,String    strClassCode
                         ,String    strLocale
                         ,String    strBaseStyleUrl
                         ,String    strPdfBaseStyleUrl   // Fo
                         ,String    strStyleTheme
                         ,boolean   bolRenderHtml
                         ,boolean   bolRenderPdf
                         ,boolean   bolRenderCdaLevel1)
	{
        this.byteCda               = byteCda;
        this.strClassCode          = strClassCode;
        this.strLocale             = strLocale;
        this.strBaseStyleUrl       = strBaseStyleUrl;
        this.strPdfBaseStyleUrl    = strPdfBaseStyleUrl;
        this.strStyleTheme         = strStyleTheme;
        this.bolRenderHtml         = bolRenderHtml;
        this.bolRenderPdf          = bolRenderPdf;
        this.bolRenderCdaLevel1    = bolRenderCdaLevel1;
        this.bolRenderPdfNoe       = false;
    }

    /**
     * Same as the form above but with the Noe flag passed explicitly as its last argument.
     */
    public CdaTransformRq(byte[]    byteCda
                         ,String    strClassCode
                         ,String    strLocale
                         ,String    strBaseStyleUrl
                         ,String    strPdfBaseStyleUrl   // Fo
                         ,String    strStyleTheme
                         ,boolean   bolRenderHtml
                         ,boolean   bolRenderPdf
                         ,boolean   bolRenderCdaLevel1
                         ,boolean   bolRenderPdfNoe)
	{
        this.byteCda               = byteCda;
        this.strClassCode          = strClassCode;
        this.strLocale             = strLocale;
        this.strBaseStyleUrl       = strBaseStyleUrl;
        this.strPdfBaseStyleUrl    = strPdfBaseStyleUrl;
        this.strStyleTheme         = strStyleTheme;
        this.bolRenderHtml         = bolRenderHtml;
        this.bolRenderPdf          = bolRenderPdf;
        this.bolRenderCdaLevel1    = bolRenderCdaLevel1;
        this.bolRenderPdfNoe       = bolRenderPdfNoe;
    }
  
    /**
     * Short form taking only bytes, class code and three flags; for example (bytes, "X", true,
     * true, false) yields HTML and PDF on, level 1 and Noe off, and locale, both style URLs and
     * theme set to "".
     */
    public CdaTransformRq(byte[]    byteCda
                         ,String    strClassCode
                         ,boolean   bolRenderHtml
                         ,boolean   bolRenderPdf
                         ,boolean   bolRenderCdaLevel1)
	{
        this.byteCda               = byteCda;
        this.strClassCode          = strClassCode;
        this.strLocale             = "";
        this.strBaseStyleUrl       = "";
        this.strPdfBaseStyleUrl    = "";                     // Fo
        this.strStyleTheme         = "";
        this.bolRenderHtml         = bolRenderHtml;
        this.bolRenderPdf          = bolRenderPdf;
        this.bolRenderCdaLevel1    = bolRenderCdaLevel1;
        this.bolRenderPdfNoe       = false;
    }

    public CdaTransformRq(byte[]    byteCda
                         ,String    strClassCode
                         ,boolean   bolRenderHtml
                         ,boolean   bolRenderPdf
                         ,boolean   bolRenderCdaLevel1
                         ,boolean   bolRenderPdfNoe)
	{
        this.byteCda               = byteCda;
        this.strClassCode          = strClassCode;
        this.strLocale             = "";
        this.strBaseStyleUrl       = "";
        this.strPdfBaseStyleUrl    = "";                     // Fo
        this.strStyleTheme         = "";
        this.bolRenderHtml         = bolRenderHtml;
        this.bolRenderPdf          = bolRenderPdf;
        this.bolRenderCdaLevel1    = bolRenderCdaLevel1;
        this.bolRenderPdfNoe       = bolRenderPdfNoe;
    }
  
	@Override
    public String toString()
	{
        // Starts from the base request's text for this concrete class and appends one labelled
        // line per field, leaving the last line without a trailing newline.
        StringBuffer sb = this.toStringBaseRequest(this.getClass());
		// Only the presence of the bytes is printed, so document content never enters the text;
		// locale and transformationParameters are not printed at all.
		sb.append("Cda :"               + ((this.byteCda != null) ? "{is set}" : "{null}" )+ "\n");
		sb.append("ClassCode :"         + this.strClassCode         + "\n");
        sb.append("BaseStyleUrl :"      + this.strBaseStyleUrl      + "\n");
        sb.append("PdfBaseStyleUrl :"   + this.strPdfBaseStyleUrl   + "\n");
        sb.append("StyleTheme :"        + this.strStyleTheme        + "\n");
        sb.append("RenderHtml :"        + this.bolRenderHtml        + "\n");
        sb.append("RenderPdf :"         + this.bolRenderPdf         + "\n");
        sb.append("RenderCdaLevel1 :"   + this.bolRenderCdaLevel1   + "\n");
        sb.append("RenderPdfNoe :"      + this.bolRenderPdfNoe);
        return sb.toString();
    }
 
    public byte[] getCda()
    {
        return this.byteCda;
    }

    /**
     * Keeps the caller's array itself, so later writes to that array change this request's
     * content.
     */
    public void setCda(final byte[] byteCda)
    {
        this.byteCda = byteCda;
    }

    public String getClassCode()
    {
        return this.strClassCode;
    }

    public void setClassCode(final String strClassCode)
    {
        this.strClassCode = strClassCode;
    }

    public String getLocale()
    {
        return this.strLocale;
    }

    public void setLocale(final String strLocale)
    {
        this.strLocale = strLocale;
    }

    public String getBaseStyleUrl()
    {
        return this.strBaseStyleUrl;
    }
   
    public void setBaseStyleUrl(final String strBaseStyleUrl)
    {
        this.strBaseStyleUrl = strBaseStyleUrl;

    }
        
    public String getPdfBaseStyleUrl()
    {
        return this.strPdfBaseStyleUrl;
    }

    public void setPdfBaseStyleUrl(final String strPdfBaseStyleUrl)
    {
        this.strPdfBaseStyleUrl = strPdfBaseStyleUrl;

    }

    public String getStyleTheme()
    {
        return this.strStyleTheme;
    }

    public void setStyleTheme(final String strStyleTheme)
    {
        this.strStyleTheme = strStyleTheme;
    }

    public boolean isRenderHtml()
    {
        return this.bolRenderHtml;
    }

    public void setRenderHtml(final boolean bolRenderHtml)
    {
        this.bolRenderHtml = bolRenderHtml;
    }

    public boolean isRenderPdf()
    {
        return this.bolRenderPdf;
    }

    public void setRenderPdf(final boolean bolRenderPdf)
    {
        this.bolRenderPdf = bolRenderPdf;
    }

    public boolean isRenderCdaLevel1()
    {
        return this.bolRenderCdaLevel1;
    }

    public void setRenderCdaLevel1(final boolean bolRenderCdaLevel1)
    {
        this.bolRenderCdaLevel1 = bolRenderCdaLevel1;
    }

    public boolean isRenderPdfNoe()
    {
        return this.bolRenderPdfNoe;
    }

    public void setRenderPdfNoe(final boolean bolRenderPdfNoe)
    {
        this.bolRenderPdfNoe = bolRenderPdfNoe;
    }

	/**
	 * Returns null unless setTransformationParameters was called, because no constructor assigns
	 * this map.
	 */
	public HashMap<String, Object> getTransformationParameters() {
		return transformationParameters;
	}

	/**
	 * Stores the given map itself without copying, so changes the caller makes afterwards remain
	 * visible here.
	 */
	public void setTransformationParameters(
			HashMap<String, Object> transformationParameters) {
		this.transformationParameters = transformationParameters;
	}
}
