/*
 * Request bundling what a decrypt step needs: a store ID, plus two parallel groups of settings,
 * one for a certificate and one for a signature. Each group has a type, a filename, an input
 * stream, an alias and a password, and a signatureValidate flag is added. All fields start null or
 * false, and the one-argument constructor fills only storeID, so everything else must be set
 * through setters before use. toString prints the store ID, both types, both filenames and the
 * flag, and leaves out the streams, aliases and passwords.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.InputStream;

public class XdsDecryptRequest extends EhrRequestBase
{
    private static final long serialVersionUID = -2819447282347733297L;

    /**
     * The only value the one-argument constructor fills.
     */
    private String          storeID              	 = null;
    /**
     * The certificate group: type, filename, stream, alias and password. They are set
     * independently, and nothing here checks that they agree with each other.
     */
    private String          certificateType           = null;
    private String          certificateFilename       = null;
    /**
     * Kept by reference and never read or closed by this class, so the consumer owns closing it.
     */
    private InputStream     certificateInputStream    = null;
    private String          certificateAlias          = null;
    /**
     * Held as a plain String for the life of the object. toString never prints it.
     */
    private String          certificatePassword       = null;
    /**
     * The signature group mirrors the certificate group field for field, and is likewise set
     * independently.
     */
    private String          signatureType             = null;
    private String          signatureFilename         = null;
    private InputStream     signatureInputStream      = null;
    private String          signatureAlias			  = null;
    private String          signaturePassword         = null;
    /**
     * Defaults to false, so validation stays off unless setSignatureValidate(true) is called.
     */
    private boolean         signatureValidate 	      = false;

    // --------------------------------------------------------------------------------------------

    public XdsDecryptRequest()
    {
    }
    
    // --------------------------------------------------------------------------------------------

    public XdsDecryptRequest(String storeID)
    {
        // Goes through the setter, so constructing with an ID and calling setStoreID store it the
        // same way.
        setStoreID(storeID);
    }

    // --------------------------------------------------------------------------------------------

    public void setStoreID(String storeID)
    {
        this.storeID = storeID;
    }

    public String getStoreID()
    {
        return storeID;
    }

    // --------------------------------------------------------------------------------------------

    public void setCertificateType(String type)
    {
    	certificateType = type;
    }

    public String getCertificateType()
    {
        return certificateType;
    }

    // --------------------------------------------------------------------------------------------

    public void setCertificateFilename(String filename)
    {
    	certificateFilename = filename;
    }

    public String getCertificateFilename()
    {
        return certificateFilename;
    }

    // --------------------------------------------------------------------------------------------

    public void setCertificateInputStream(InputStream in)
    {
    	// Stores the stream reference as given; a stream already read elsewhere reaches the
    	// consumer at its current position.
    	certificateInputStream = in;
    }

    public InputStream getCertificateInputStream()
    {
        return certificateInputStream;
    }

    // --------------------------------------------------------------------------------------------

    public void setCertificateAlias(String alias)
    {
    	certificateAlias = alias;
    }

    public String getCertificateAlias()
    {
        return certificateAlias;
    }

    // --------------------------------------------------------------------------------------------

    public void setCertificatePassword(String password)
    {
    	certificatePassword = password;
    }

    public String getCertificatePassword()
    {
        return certificatePassword;
    }

    // --------------------------------------------------------------------------------------------

    public void setSignatureType(String type)
    {
    	signatureType = type;
    }

    public String getSignatureType()
    {
        return signatureType;
    }

    // --------------------------------------------------------------------------------------------

    public void setSignatureFilename(String filename)
    {
    	signatureFilename = filename;
    }

    public String getSignatureFilename()
    {
        return signatureFilename;
    }

    // --------------------------------------------------------------------------------------------

    public void setSignatureInputStream(InputStream in)
    {
    	// Stores the stream reference as given, so the caller and the consumer share one read
    	// position.
    	signatureInputStream = in;
    }

    public InputStream getSignatureInputStream()
    {
        return signatureInputStream;
    }

    // --------------------------------------------------------------------------------------------

    public void setSignatureAlias(String alias)
    {
    	signatureAlias = alias;
    }

    public String getSignatureAlias()
    {
        return signatureAlias;
    }

    // --------------------------------------------------------------------------------------------

    public void setSignaturePassword(String password)
    {
    	// Stored as is, with no check; an unset password stays null.
    	signaturePassword = password;
    }

    public String getSignaturePassword()
    {
        return signaturePassword;
    }

    // --------------------------------------------------------------------------------------------

	public boolean isSignatureValidate() 
	{
		return signatureValidate;
	}

	public void setSignatureValidate(boolean signatureValidate) 
	{
		this.signatureValidate = signatureValidate;
	}
	// --------------------------------------------------------------------------------------------

    @Override
    public String toString()
    {
        // Reads through the getters, which here return the fields directly. Unset values print as
        // "null", and the flag prints as true or false.
        StringBuffer buffer = toStringBaseRequest(this.getClass());

        buffer.append("StoreID: " + getStoreID() + "\n");
        buffer.append("Certificate Type: " + getCertificateType() + "\n");
        buffer.append("Certificate Filename: " + getCertificateFilename() + "\n");
        // The signature alias and password, like the certificate alias and password, are left out
        // of this output.
        buffer.append("Signature Type: " + getSignatureType() + "\n");
        buffer.append("Signature Filename: " + getSignatureFilename() + "\n");
        buffer.append("Signature Validate: " + isSignatureValidate() + "\n");

        return buffer.toString();
    }

}
