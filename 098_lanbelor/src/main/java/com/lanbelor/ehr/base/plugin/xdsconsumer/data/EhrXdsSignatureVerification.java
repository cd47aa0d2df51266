/*
 * One signature check result: the signed document, the signature document, the xades text, purpose
 * of use, X500 name, signing time and certificate string, each kept as given. It implements
 * Serializable directly, and the two verification responses carry lists of it. The seven-argument
 * constructor fills every field through the setters; the no-argument one leaves all of them null.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.Serializable;

/**
 * Under Java serialization, a non-null field whose type is not Serializable throws
 * NotSerializableException when an instance is written.
 */
public class EhrXdsSignatureVerification implements Serializable
{
    private static final long serialVersionUID = 2909537069385401044L;
    
    private DocumentClientDto signedDocument            = null;
    private DocumentClientDto signatureDocument         = null;
    private String            xades                     = null;
    private String            purposeOfUse              = null;
    private String            x500Name                  = null;
    /**
     * Signing time is kept as text and never parsed or checked here.
     */
    private String            signingTime               = null;
    private String            base64x509Certificate     = null;

    // --------------------------------------------------------------------------------------------

    public EhrXdsSignatureVerification()
    {
    }

    // --------------------------------------------------------------------------------------------

    public EhrXdsSignatureVerification(DocumentClientDto signedDocument, DocumentClientDto signatureDocument, String xades, String purposeOfuse, String x500Name, String signingTime, String base64x509Certificate)
    {
        // Five of the seven parameters are Strings, so passing, for example, x500Name and
        // signingTime in swapped order still compiles and silently stores them in the wrong
        // fields.
        setSignedDocument(signedDocument);
        setSignatureDocument(signatureDocument);
        setXades(xades);
        setPurposeofUse(purposeOfuse);
        setX500Name(x500Name);
        setSigningTime(signingTime);
        setBase64x509Certificate(base64x509Certificate);
    }

    // --------------------------------------------------------------------------------------------

    public void setSignedDocument(DocumentClientDto verifiedDocument)
    {
        this.signedDocument = verifiedDocument;
    }

    public DocumentClientDto getSignedDocument()
    {
        return this.signedDocument;
    }

    public void setSignatureDocument(DocumentClientDto signatureDocument)
    {
        this.signatureDocument = signatureDocument;
    }

    public DocumentClientDto getSignatureDocument()
    {
        return this.signatureDocument;
    }

    public void setXades(String xades)
    {
        this.xades = xades;
    }

    public String getXades()
    {
        return this.xades;
    }

    /**
     * The accessors spell the property as PurposeofUse, with a lower-case o, so callers and any
     * name-based property lookup must use that form.
     */
    public void setPurposeofUse(String purposeOfuse)
    {
        this.purposeOfUse = purposeOfuse;
    }

    public String getPurposeofUse()
    {
        return this.purposeOfUse;
    }

    public void setX500Name(String x500Name)
    {
        this.x500Name = x500Name;
    }

    public String getX500Name()
    {
        return this.x500Name;
    }

    public void setSigningTime(String signingTime)
    {
        this.signingTime = signingTime;
    }

    public String getSigningTime()
    {
        return this.signingTime;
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
        // Starts from an empty buffer with no base text. It prints every field except xades, and
        // the certificate follows a blank line.
        StringBuffer sb = new StringBuffer();

        sb.append("\n\nDocument signed: "    + signedDocument);
        sb.append("\n\nDocument signature: " + signatureDocument);
        sb.append("\n\nPurpose of use: "     + purposeOfUse);
        sb.append("\nX500 Name: "            + x500Name);
        sb.append("\nSignature Time: "       + signingTime);
        sb.append("\nBase64 X509Certificate: \n\n" + base64x509Certificate);

        return sb.toString();
    }

}
