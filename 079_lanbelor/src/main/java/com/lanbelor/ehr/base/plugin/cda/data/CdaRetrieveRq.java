package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Container contains input for the CDA parsing.
 * See request of {@link EhrRequestBase} for more information
 *
 */
public class CdaRetrieveRq extends EhrRequestBase
{
	/** Serial number */
	private static final long serialVersionUID = 4604114890779348527L;


    /** Byte stream containing a CDA. */
    private byte[] byteCda;

    /** The URL to get the stream from. */
    private String strURL;



    /**
     * Constructor of object
     */
    public CdaRetrieveRq()
    {
        // The default state holds neither source. The URL is empty rather than null, and there are
        // no bytes.
        this.strURL = "";
        this.byteCda = null;
    }



    /**
     * Constructor of object
     * @param strURL URL to get the stream from, if this set byteCda can remain empty
     */
    public CdaRetrieveRq(String strURL)
    {
        // A URL-based request. byteCda stays null, so getCda returns null.
        this.strURL = strURL;
        this.byteCda = null;
    }



    /**
     * Constructor of object
     * @param byteCda Byte stream containing a CDA, if this set strURL can remain empty
     */
    public CdaRetrieveRq(byte[] byteCda)
    {
        this.byteCda = byteCda;
        // A byte-based request. The URL is set to "" rather than left null.
        this.strURL = "";
    }



    /**
     * Returns input parameter
     * @return Byte stream containing a CDA
     */
    public byte[] getCda()
    {
        // Returns the stored array itself, not a copy.
        return byteCda;
    }



    /**
     * Sets input parameter
     * @param byteCda Byte stream containing a CDA
     */
    public void setCda(byte[] byteCda)
    {
        this.byteCda = byteCda;
    }



    /**
     * Returns input parameter
     * @return URL to get the stream from
     */
    public String getURL()
    {
        return strURL;
    }



    /**
     * Sets input parameter
     * @param strURL URL to get the stream from
     */
    public void setURL(String strURL)
    {
        this.strURL = strURL;
    }



    /**
     * Creates a string representation for input fields.
     * @return String representation for this object
     */
    public String toString()
    {
        StringBuffer sb = toStringBaseRequest(this.getClass());

        // Only whether bytes are present is written, never their content. The URL is written as it
        // stands.
        sb.append("Cda :" + (byteCda != null?"{is set}":"{null}") + "\n");
        sb.append("URL :" + strURL + "\n");

        return sb.toString();
    }
}
