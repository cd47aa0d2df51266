package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Container contains input for CDA creation and its metadata creation.
 * See request of {@link EhrRequestBase} for more information
 *
 */
public class CdaMetadataCreationRq extends EhrRequestBase
{
	/** Serial number */
	private static final long serialVersionUID = -5604047265078803005L;

	/** Contains the CDA itself in byte array */
    private byte[] cdaBytes;

    /** Contains the CDA itself in string */
    private String cdaString;

    /** Collected parameters for the submission */
    private String strPracticeSettingCode;
    private String strHealthcareFacilityTypeCode;
    private String strFormatCode;
    private String strClassCode;
    private String strContentTypeCode;

    /**
     * The parent document and its relationship belong together. The default constructor leaves the
     * document null and the relationship empty.
     */
    private DocumentClientDto objParentDocument;
    private String strParentDocumentRelationship;



    /**
     * Constructor of object
     */
    public CdaMetadataCreationRq()
    {
        // The default state holds no CDA in either form. Callers fill one through setCda or
        // setCdaString.
        this.cdaBytes = null;
        this.cdaString = null;

        // The codes start as empty strings, not null, so getters and toString give "" until a
        // value is set. The other constructors store whatever is passed, null included.
        this.strPracticeSettingCode = "";
        this.strHealthcareFacilityTypeCode = "";
        this.strFormatCode = "";
        this.strClassCode = "";
        this.strContentTypeCode = "";

        this.objParentDocument = null;
        this.strParentDocumentRelationship = "";
    }



    /**
     * Constructor of object
     * @param cdaString String containing CDA content, if this set byteCda can remain empty
     * @param strPracticeSettingCode Practice setting code
     * @param strHealthcareFacilityTypeCode Type code for healthcare facility
     * @param strFormatCode Format code
     * @param strClassCode Class code
     * @param strContentTypeCode Type code of content
     * @param objParentDoc Parent document
     * @param strParentDocumentRelationship Parent document relationship
     */
    public CdaMetadataCreationRq(String cdaString, String strPracticeSettingCode, String strHealthcareFacilityTypeCode,
    		String strFormatCode, String strClassCode, String strContentTypeCode,
    		DocumentClientDto objParentDoc, String strParentDocumentRelationship)
    {
    	// Only the string form is set here. cdaBytes keeps its default null, so getCda returns
    	// null for a request built this way.
    	this.cdaString = cdaString;

        this.strPracticeSettingCode = strPracticeSettingCode;
        this.strHealthcareFacilityTypeCode = strHealthcareFacilityTypeCode;
        this.strFormatCode = strFormatCode;
        this.strClassCode = strClassCode;
        this.strContentTypeCode = strContentTypeCode;

        this.objParentDocument = objParentDoc;
        this.strParentDocumentRelationship = strParentDocumentRelationship;
    }



    /**
     * Constructor of object
     * @param byteCda Byte array representing CDA content, if this set cdaString can remain empty
     * @param strPracticeSettingCode Practice setting code
     * @param strHealthcareFacilityTypeCode Type code for healthcare facility
     * @param strFormatCode Format code
     * @param strClassCode Class code
     * @param strContentTypeCode Type code of content
     * @param objParentDoc Parent document
     * @param strParentDocumentRelationship Parent document relationship
     */
    public CdaMetadataCreationRq(byte[] byteCda, String strPracticeSettingCode, String strHealthcareFacilityTypeCode,
    		String strFormatCode, String strClassCode, String strContentTypeCode,
    		DocumentClientDto objParentDoc, String strParentDocumentRelationship)
    {
    	// Only the byte form is set here. cdaString keeps its default null, so getCdaString
    	// returns null for a request built this way.
    	this.cdaBytes = byteCda;

        this.strPracticeSettingCode = strPracticeSettingCode;
        this.strHealthcareFacilityTypeCode = strHealthcareFacilityTypeCode;
        this.strFormatCode = strFormatCode;
        this.strClassCode = strClassCode;
        this.strContentTypeCode = strContentTypeCode;

        this.objParentDocument = objParentDoc;
        this.strParentDocumentRelationship = strParentDocumentRelationship;
    }



    /**
     * Creates a string representation for input fields.
     * @return String representation for this object
     */
    public String toString()
    {
        StringBuffer sb = toStringBaseRequest(this.getClass());

        // The CDA content itself is never written, only whether at least one of the two forms is
        // non-null. An empty array or an empty string still reports "{is set}".
        sb.append("Cda :" + ((cdaBytes == null && cdaString == null)?"{null}":"{is set}") + "\n");
        // The remaining fields follow in a different order from their declarations. A null parent
        // document or a null code prints as "null".
        sb.append("ParentDoc :" + objParentDocument + "\n");
        sb.append("ClassCode :" + strClassCode + "\n");
        sb.append("ContentTypeCode :" + strContentTypeCode + "\n");
        sb.append("FormatCode :" + strFormatCode + "\n");
        sb.append("ParentDocumentRelationship :" + strParentDocumentRelationship + "\n");
        sb.append("PracticeSettingCode :" + strPracticeSettingCode + "\n");
        sb.append("HealthcareFacilityTypeCode :" + strHealthcareFacilityTypeCode + "\n");

        return sb.toString();
	}



    /**
     * Returns information needed for the CDA submission in byte array
     * @return CDA
     * @see EhrRequestBase
     */
	public byte[] getCda()
	{
		// Returns the stored array itself, not a copy, so writing into it changes this request.
		return cdaBytes;
	}



	/**
	 * Sets information needed for the CDA submission in byte array
	 * @param cdaBytes Information needed for the CDA
	 */
	public void setCda(byte[] cdaBytes)
	{
		// Stores the reference as given, so later changes the caller makes to the array show
		// through. Setting the bytes does not clear cdaString, so both forms can be held at once.
		this.cdaBytes = cdaBytes;
	}



	/**
     * Sets input parameter
     * @param cdaString CDA string
     */
	public void setCdaString(String cdaString)
	{
		// Does not clear cdaBytes. Both forms may be set together, and nothing in this class
		// decides which one a consumer uses.
		this.cdaString = cdaString;
	}



    /**
     * Returns input parameter
     * @return CDA string
     */
	public String getCdaString()
	{
		return cdaString;
	}



	/**
     * Returns input parameter
     * @return Practice setting code
     */
    public String getPracticeSettingCode()
    {
        return strPracticeSettingCode;
    }



    /**
     * Sets input parameter
     * @param strPracticeSettingCode Identifies the specific setting in which the activities documented in the submission set or folder took place
     */
    public void setPracticeSettingCode(String strPracticeSettingCode)
    {
        this.strPracticeSettingCode = strPracticeSettingCode;
    }



    /**
     * Returns input parameter
     * @return Healthcare facility type code
     */
    public String getHealthcareFacilityTypeCode()
    {
        return strHealthcareFacilityTypeCode;
    }



    /**
     * Sets input parameter
     * @param strHealthcareFacilityTypeCode Healthcare facility type code
     */
    public void setHealthcareFacilityTypeCode(String strHealthcareFacilityTypeCode)
    {
        this.strHealthcareFacilityTypeCode = strHealthcareFacilityTypeCode;
    }



    /**
     * Returns input parameter
     * @return Format code
     */
    public String getFormatCode()
    {
        return strFormatCode;
    }



    /**
     * Sets input parameter
     * @param strFormatCode Format of the document
     */
    public void setFormatCode(String strFormatCode)
    {
        this.strFormatCode = strFormatCode;
    }



    /**
     * Return input parameter
     * @return Class code
     */
    public String getClassCode()
    {
        return strClassCode;
    }



    /**
     * Sets input parameter
     * @param strClassCode Class code
     */
    public void setClassCode(String strClassCode)
    {
        this.strClassCode = strClassCode;
    }



    /**
     * Returns input parameter
     * @return Healthcare content type code
     */
    public String getContentTypeCode()
    {
        return strContentTypeCode;
    }



    /**
     * Sets input parameter
     * @param strContentTypeCode Healthcare content type code
     */
    public void setContentTypeCode(String strContentTypeCode)
    {
        this.strContentTypeCode = strContentTypeCode;
    }



    /**
     * Returns input parameter
     * @return Parent document
     */
    public DocumentClientDto getParentDocument()
    {
        return objParentDocument;
    }



    /**
     * Sets input parameter
     * @param objParentDocument Parent document
     * @see DocumentClientDto
     */
    public void setParentDocument(DocumentClientDto objParentDocument)
    {
        this.objParentDocument = objParentDocument;
    }



    /**
     * Returns input parameter
     * @return Parent document relationship
     */
    public String getParentDocumentRelationship()
    {
        return strParentDocumentRelationship;
    }



    /**
     * Sets input parameter
     * @param strParentDocumentRelationship Parent document relationship
     */
    public void setParentDocumentRelationship(String strParentDocumentRelationship)
    {
        this.strParentDocumentRelationship = strParentDocumentRelationship;
    }
}
