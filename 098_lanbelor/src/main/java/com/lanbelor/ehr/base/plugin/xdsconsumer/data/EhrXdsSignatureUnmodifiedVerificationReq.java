/*
 * Request to check a signed document against a single signature. It carries the DocumentClientDto,
 * the xades string and the base64x509Certificate string. The three-argument constructor routes
 * each value through its setter, and the no-argument constructor leaves all three null for the
 * setters to fill. toString prints all three in full under separate headings, after the base
 * request text.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public class EhrXdsSignatureUnmodifiedVerificationReq extends EhrRequestBase
{
	private static final long			serialVersionUID	       = -8695689392065510217L;
	private DocumentClientDto           signedDocument             = null;
	private String                      xades 	                   = null;
    private String                      base64x509Certificate      = null;

	// --------------------------------------------------------------------------------------------

	public EhrXdsSignatureUnmodifiedVerificationReq()
	{
	}
	
	public EhrXdsSignatureUnmodifiedVerificationReq(DocumentClientDto signedDocument, String xades, String base64x509Certificate)
	{
	    // The order of these setter calls does not matter, since each sets an independent field.
	    setSignedDocument(signedDocument);
	    setXades(xades);
	    setBase64x509Certificate(base64x509Certificate);
	}

	// --------------------------------------------------------------------------------------------

	public void setSignedDocument(DocumentClientDto document)
	{
	    // Stores the DTO reference; changes made to it afterwards are visible through
	    // getSignedDocument.
	    signedDocument = document;
	}

	public DocumentClientDto getSignedDocument()
	{
		return signedDocument;
	}

    public void setXades(String xades)
    {
        this.xades = xades;
    }

    public String getXades()
    {
        return this.xades;
    }

    public void setBase64x509Certificate(String base64x509Certificate)
    {
        this.base64x509Certificate = base64x509Certificate;
    }

    public String getBase64x509Certificate()
    {
        return this.base64x509Certificate;
    }

	// --------------------------------------------------------------------------------------------

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		
		// Each value prints on the line after its label, so long xades or certificate text starts
		// on a fresh line. An unset value prints as "null".
		sb.append("\n\nDocument to verify:\n" + signedDocument);
		sb.append("\n\nXades:\n"              + xades);
        sb.append("\n\nX509Certificate:\n"    + base64x509Certificate);
		
		return sb.toString();
	}
}
