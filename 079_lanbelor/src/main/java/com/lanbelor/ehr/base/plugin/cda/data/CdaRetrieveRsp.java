package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;

/**
 * Container contains output of the CDA parsing.
 * See {@link EhrResponseBase} for more information
 *
 */
public class CdaRetrieveRsp extends EhrResponseBase
{
	/** Serial number */
	private static final long serialVersionUID = -991891012402958480L;

    /** Output parameters */
    private ArrayList<ConceptDescriptor> objCountryCodeList;
    private String strLocale;
    /**
     * Both identifiers stay null unless they are passed to the full constructor or set afterwards.
     */
    private Identifier objId;
    private Identifier objSetId;
    private String strVersionNumber;
    private String strTypeCode;
    private String strTitle;
    /**
     * Null in the default and short constructors. Only the full constructor or the setter gives it
     * a value.
     */
    private Date datEffectiveTime;
    private String strConfidentialityCode;
    private EhrPatientClientDto objPatient;
    /**
     * The list fields start as empty lists in the default and short constructors. The full
     * constructor stores whatever it is given, so a list can also be null.
     */
    private ArrayList<MedicalPerson> objGuardianList;
    /**
     * Single-valued parts default to null, not to an empty object. This applies to the author
     * device, data enterer, custodian, legal authenticator, documentation-of and encounter.
     */
    private Device objAuthorDevice;
    private ArrayList<MedicalPerson> objAuthorList;
    private MedicalPerson objDataEnterer;
    private IOrganization objCustodian;
    private ArrayList<MedicalPerson> objInformationRecipientList;
    private MedicalPerson objLegalAuthenticator;
    private ArrayList<MedicalPerson> objAuthenticatorList;
    private ArrayList<MedicalPerson> objParticipantList;
    private ArrayList<InFulfillmentOf> objInFulfillmentOfList;
    private DocumentationOf objDocumentationOf;
    private ArrayList<RelatedDocument> objRelatedDocumentList;
    private EncompassingEncounter objEncounter;
    /**
     * Kept as a plain string. It starts as "" in every constructor except the full one.
     */
    private String strLevel2Config;
    private ArrayList<Section> objSectionList;

    /** Binary form */
    private byte[] byteFile;
    /**
     * The binary form and the media type are filled only by the short constructor or by the
     * setters. The full constructor sets them to null and "".
     */
    private String strMediaType;



    /**
     * Constructor of object
     */
    public CdaRetrieveRsp()
    {
        // The lists start empty, so the getters return a list that can be added to directly.
        // Single objects start null and strings start empty.
        this.objCountryCodeList = new ArrayList<ConceptDescriptor>();
        this.strLocale = "";
        this.objId = null;
        this.objSetId = null;
        this.strVersionNumber = "";
        this.strTypeCode = "";
        this.strTitle = "";
        this.datEffectiveTime = null;
        this.strConfidentialityCode = "";
        this.objPatient = null;
        this.objGuardianList = new ArrayList<MedicalPerson>();
        this.objAuthorDevice = null;
        this.objAuthorList = new ArrayList<MedicalPerson>();
        this.objDataEnterer = null;
        this.objCustodian = null;
        this.objInformationRecipientList = new ArrayList<MedicalPerson>();
        this.objLegalAuthenticator = null;
        this.objAuthenticatorList = new ArrayList<MedicalPerson>();
        this.objParticipantList = new ArrayList<MedicalPerson>();
        this.objInFulfillmentOfList = new ArrayList<InFulfillmentOf>();
        this.objDocumentationOf = null;
        this.objRelatedDocumentList = new ArrayList<RelatedDocument>();
        this.objEncounter = null;
        this.strLevel2Config = "";
        this.objSectionList = new ArrayList<Section>();
        this.byteFile = null;
        this.strMediaType = "";
    }



    /**
     * Constructor of object
     * @param objCountryCodeList List of country code concepts
     * @param strLocale Locale
     * @param objId Id
     * @param objSetId Set id
     * @param strVersionNumber Version number
     * @param strTypeCode Type code
     * @param strTitle Title
     * @param datEffectiveTime Effective time
     * @param strConfidentialityCode Confidentiality code
     * @param objPatient Patient
     * @param objGuardianList List of guardians
     * @param objAuthorDevice Author device
     * @param objAuthorList List of authors
     * @param objDataEnterer Data enterer
     * @param objCustodian Custodian
     * @param objInformationRecipientList List of information recipient
     * @param objLegalAuthenticator Legal authenticator
     * @param objAuthenticatorList List of authenticators
     * @param objParticipantList List of participants
     * @param objInFulfillmentOfList List of order records where the service delivered is documented
     * @param objDocumentationOf Document of
     * @param objRelatedDocumentList List of related documents
     * @param objEncounter Healthcare encounter
     * @param strLevel2Config Level 2 configuration
     * @param objSectionList List of sections
     */
    public CdaRetrieveRsp(ArrayList<ConceptDescriptor> objCountryCodeList, String strLocale, Identifier objId,
    		Identifier objSetId, String strVersionNumber, String strTypeCode, String strTitle, Date datEffectiveTime,
    		String strConfidentialityCode, EhrPatientClientDto objPatient, ArrayList<MedicalPerson> objGuardianList,
    		Device objAuthorDevice, ArrayList<MedicalPerson> objAuthorList, MedicalPerson objDataEnterer,
    		IOrganization objCustodian, ArrayList<MedicalPerson> objInformationRecipientList, MedicalPerson objLegalAuthenticator,
    		ArrayList<MedicalPerson> objAuthenticatorList, ArrayList<MedicalPerson> objParticipantList, ArrayList<InFulfillmentOf> objInFulfillmentOfList,
    		DocumentationOf objDocumentationOf, ArrayList<RelatedDocument> objRelatedDocumentList, EncompassingEncounter objEncounter,
    		String strLevel2Config, ArrayList<Section> objSectionList)
    {
        // Lists and objects are stored as passed, not copied. A null argument stays null, and
        // later changes to a passed list show up in this response.
        this.objCountryCodeList = objCountryCodeList;
        this.strLocale = strLocale;
        this.objId = objId;
        this.objSetId = objSetId;
        this.strVersionNumber = strVersionNumber;
        this.strTypeCode = strTypeCode;
        this.strTitle = strTitle;
        this.datEffectiveTime = datEffectiveTime;
        this.strConfidentialityCode = strConfidentialityCode;
        this.objPatient = objPatient;
        this.objGuardianList = objGuardianList;
        this.objAuthorDevice = objAuthorDevice;
        this.objAuthorList = objAuthorList;
        this.objDataEnterer = objDataEnterer;
        this.objCustodian = objCustodian;
        this.objInformationRecipientList = objInformationRecipientList;
        this.objLegalAuthenticator = objLegalAuthenticator;
        this.objAuthenticatorList = objAuthenticatorList;
        this.objParticipantList = objParticipantList;
        this.objInFulfillmentOfList = objInFulfillmentOfList;
        this.objDocumentationOf = objDocumentationOf;
        this.objRelatedDocumentList = objRelatedDocumentList;
        this.objEncounter = objEncounter;
        this.strLevel2Config = strLevel2Config;
        this.objSectionList = objSectionList;
        // This constructor never carries the binary form. byteFile is null and the media type is
        // empty.
        this.byteFile = null;
        this.strMediaType = "";
    }



    /**
     * Constructor of object
     * @param byteFile Binary form of the document in the submission
     * @param strMediaType Media type
     * @param strLocale Locale
     * @param strTypeCode Type code
     * @param strTitle Title
     * @param strConfidentialityCode Confidentiality code
     * @param objPatient Patient
     * @param objAuthor Author (not stored)
     * @param objDocumentationOf Document of
     * @param objEncounter Healthcare encounter
     */
    public CdaRetrieveRsp(String strLocale, String strTypeCode, String strTitle, String strConfidentialityCode,
    		EhrPatientClientDto objPatient, SpiritUserClientDto objAuthor, DocumentationOf objDocumentationOf,
    		EncompassingEncounter objEncounter, byte[] byteFile, String strMediaType)
    {
        // This constructor is for a document held in binary form. It keeps only the given header
        // values and the file, and leaves identifiers, version, effective time, persons,
        // participants and sections null or empty.
        this.objCountryCodeList = new ArrayList<ConceptDescriptor>();
        // The arguments run locale, type code, title, confidentiality code, patient, author,
        // documentation-of, encounter, then file and media type. That differs from the order of
        // the parameter descriptions above.
        this.strLocale = strLocale;
        this.objId = null;
        this.objSetId = null;
        this.strVersionNumber = "";
        this.strTypeCode = strTypeCode;
        this.strTitle = strTitle;
        this.datEffectiveTime = null;
        this.strConfidentialityCode = strConfidentialityCode;
        this.objPatient = objPatient;
        this.objGuardianList = new ArrayList<MedicalPerson>();
        this.objAuthorDevice = null;
        // This stays empty whatever author is passed in.
        this.objAuthorList = new ArrayList<MedicalPerson>();
        this.objDataEnterer = null;
        this.objCustodian = null;
        this.objInformationRecipientList = new ArrayList<MedicalPerson>();
        this.objLegalAuthenticator = null;
        this.objAuthenticatorList = new ArrayList<MedicalPerson>();
        this.objParticipantList = new ArrayList<MedicalPerson>();
        this.objInFulfillmentOfList = new ArrayList<InFulfillmentOf>();
        this.objDocumentationOf = objDocumentationOf;
        this.objRelatedDocumentList = new ArrayList<RelatedDocument>();
        this.objEncounter = objEncounter;
        this.strLevel2Config = "";
        this.objSectionList = new ArrayList<Section>();
        // The array is stored as given, not copied.
        this.byteFile = byteFile;
        this.strMediaType = strMediaType;
    }



    /**
     * Returns output parameter
     * @return Locale
     */
   public String getLocale()
   {
       return strLocale;
   }



   /**
    * Sets output parameter
    * @param strLocale Locale
    */
   public void setLocale(String strLocale)
   {
       this.strLocale = strLocale;
   }



   /**
    * Returns output parameter
    * @return Id
    */
   public Identifier getId()
   {
       return objId;
   }



   /**
    * Sets output parameter
    * @param objId Id
    */
   public void setId(Identifier objId)
   {
       this.objId = objId;
   }



   /**
    * Returns output parameter
    * @return List of country code concepts
    */
   public ArrayList<ConceptDescriptor> getCountryCodeList()
   {
       // Returns the list itself, so adding to it or removing from it changes this response.
       return objCountryCodeList;
   }



   /**
    * Sets output parameter
    * @param objCountryCodeList List of country code concepts
    */
   public void setCountryCodeList(ArrayList<ConceptDescriptor> objCountryCodeList)
   {
       // Replaces the list reference. Passing null makes getCountryCodeList return null and makes
       // toString print "null" for it.
       this.objCountryCodeList = objCountryCodeList;
   }



   /**
    * Returns output parameter
    * @return Set id
    */
   public Identifier getSetId()
   {
       return objSetId;
   }



   /**
    * Sets output parameter
    * @param objSetId Set id
    */
   public void setSetId(Identifier objSetId)
   {
       this.objSetId = objSetId;
   }



   /**
    * Returns output parameter
    * @return Version number
    */
   public String getVersionNumber()
   {
       return strVersionNumber;
   }



   /**
    * Sets output parameter
    * @param strVersionNumber Version number
    */
   public void setVersionNumber(String strVersionNumber)
   {
       this.strVersionNumber = strVersionNumber;
   }



   /**
    * Returns output parameter
    * @return List of authenticators
    */
   public ArrayList<MedicalPerson> getAuthenticatorList()
   {
       return objAuthenticatorList;
   }



   /**
    * Sets output parameter
    * @param objAuthenticatorList List of authenticators
    */
   public void setAuthenticatorList(ArrayList<MedicalPerson> objAuthenticatorList)
   {
       this.objAuthenticatorList = objAuthenticatorList;
   }



   /**
    * Returns output parameter
    * @return Type code
    */
   public String getTypeCode()
   {
       return strTypeCode;
   }



   /**
    * Sets output parameter
    * @param strTypeCode Type code
    */
   public void setTypeCode(String strTypeCode)
   {
       this.strTypeCode = strTypeCode;
   }



   /**
    * Returns output parameter
    * @return Title
    */
   public String getTitle()
   {
       return strTitle;
   }



   /**
    * Sets output parameter
    * @param strTitle Title
    */
   public void setTitle(String strTitle)
   {
       this.strTitle = strTitle;
   }



   /**
    * Returns output parameter
    * @return Effective time
    */
   public Date getEffectiveTime()
   {
       // Returns the stored Date itself. Date is mutable, so changing the returned object changes
       // this response.
       return datEffectiveTime;
   }



   /**
    * Sets output parameter
    * @param datEffectiveTime Effective time
    */
   public void setEffectiveTime(Date datEffectiveTime)
   {
       // Stores the reference, so later changes the caller makes to this Date show through.
       this.datEffectiveTime = datEffectiveTime;
   }



   /**
    * Returns output parameter
    * @return Confidentiality code
    */
   public String getConfidentialityCode()
   {
       return strConfidentialityCode;
   }



   /**
    * Sets output parameter
    * @param strConfidentialityCode Confidentiality code
    */
   public void setConfidentialityCode(String strConfidentialityCode)
   {
       this.strConfidentialityCode = strConfidentialityCode;
   }



   /**
    * Returns output parameter
    * @return Patient
    */
   public EhrPatientClientDto getPatient()
   {
       return objPatient;
   }



   /**
    * Sets output parameter
    * @param objPatient Patient
    */
   public void setPatient(EhrPatientClientDto objPatient)
   {
       this.objPatient = objPatient;
   }



   /**
    * Returns output parameter
    * @return List of guardians
    */
   public ArrayList<MedicalPerson> getGuardianList()
   {
       return objGuardianList;
   }



   /**
    * Sets output parameter
    * @param objGuardianList List of guardians
    */
   public void setGuardianList(ArrayList<MedicalPerson> objGuardianList)
   {
       this.objGuardianList = objGuardianList;
   }



   /**
    * Returns output parameter
    * @return Author device
    */
   public Device getAuthorDevice()
   {
       return objAuthorDevice;
   }



   /**
    * Sets output parameter
    * @param objAuthorDevice Author device
    */
   public void setAuthorDevice(Device objAuthorDevice)
   {
       this.objAuthorDevice = objAuthorDevice;
   }



   /**
    * Returns output parameter
    * @return List of authors
    */
   public ArrayList<MedicalPerson> getAuthorList()
   {
       // May be empty while an author device is set. Authors and the author device are held
       // separately.
       return objAuthorList;
   }



   /**
    * Sets output parameter
    * @param objAuthorList List of authors
    */
   public void setAuthorList(ArrayList<MedicalPerson> objAuthorList)
   {
       this.objAuthorList = objAuthorList;
   }



   /**
    * Returns output parameter
    * @return Data enterer
    */
   public MedicalPerson getDataEnterer()
   {
       return objDataEnterer;
   }



   /**
    * Sets output parameter
    * @param objDataEnterer Data enterer
    */
   public void setDataEnterer(MedicalPerson objDataEnterer)
   {
       this.objDataEnterer = objDataEnterer;
   }



   /**
    * Returns output parameter
    * @return Custodian
    */
   public IOrganization getCustodian()
   {
       return objCustodian;
   }



   /**
    * Sets output parameter
    * @param objCustodian Custodian
    */
   public void setCustodian(IOrganization objCustodian)
   {
       this.objCustodian = objCustodian;
   }



   /**
    * Returns output parameter
    * @return List of information recipient
    */
   public ArrayList<MedicalPerson> getInformationRecipientList()
   {
       return objInformationRecipientList;
   }



   /**
    * Sets output parameter
    * @param objInformationRecipientList List of information recipient
    */
   public void setInformationRecipientList(ArrayList<MedicalPerson> objInformationRecipientList)
   {
       this.objInformationRecipientList = objInformationRecipientList;
   }



   /**
    * Returns output parameter
    * @return Legal authenticator
    */
   public MedicalPerson getLegalAuthenticator()
   {
       return objLegalAuthenticator;
   }



   /**
    * Sets output parameter
    * @param objLegalAuthenticator Legal authenticator
    */
   public void setLegalAuthenticator(MedicalPerson objLegalAuthenticator)
   {
       this.objLegalAuthenticator = objLegalAuthenticator;
   }



   /**
    * Returns output parameter
    * @return List of participants
    */
   public ArrayList<MedicalPerson> getParticipantList()
   {
       // Returns the list itself, so changes made through it change this response.
       return objParticipantList;
   }



   /**
    * Sets output parameter
    * @param objParticipantList List of participants
    */
   public void setParticipantList(ArrayList<MedicalPerson> objParticipantList)
   {
       this.objParticipantList = objParticipantList;
   }



   /**
    * Returns output parameter
    * @return List of order records where the service delivered is documented
    */
   public ArrayList<InFulfillmentOf> getInFulfillmentOfList()
   {
       return objInFulfillmentOfList;
   }



   /**
    * Sets output parameter
    * @param objInFulfillmentOfList List of order records where the service delivered is documented
    */
   public void setInFulfillmentOfList(ArrayList<InFulfillmentOf> objInFulfillmentOfList)
   {
       this.objInFulfillmentOfList = objInFulfillmentOfList;
   }



   /**
    * Returns output parameter
    * @return Document of
    */
   public DocumentationOf getDocumentationOf()
   {
       return objDocumentationOf;
   }



   /**
    * Sets output parameter
    * @param objDocumentationOf Document of
    * @see com.lanbelor.cda.base.data.DocumentationOf
    */
   public void setDocumentationOf(DocumentationOf objDocumentationOf)
   {
       this.objDocumentationOf = objDocumentationOf;
   }



   /**
    * Returns output parameter
    * @return List of related documents
    */
   public ArrayList<RelatedDocument> getRelatedDocumentList()
   {
       return objRelatedDocumentList;
   }



   /**
    * Sets output parameter
    * @param objRelatedDocumentList List of related documents
    */
   public void setRelatedDocumentList(ArrayList<RelatedDocument> objRelatedDocumentList)
   {
       this.objRelatedDocumentList = objRelatedDocumentList;
   }



   /**
    * Returns output parameter
    * @return Healthcare encounter
    */
   public EncompassingEncounter getEncounter()
   {
       return objEncounter;
   }



   /**
    * Sets output parameter
    * @param objEncounter Healthcare encounter
    * @see com.lanbelor.cda.base.data.EncompassingEncounter
    */
   public void setEncounter(EncompassingEncounter objEncounter)
   {
       this.objEncounter = objEncounter;
   }



   /**
    * Returns output parameter
    * @return Level 2 configuration
    */
   public String getLevel2Config()
   {
       return strLevel2Config;
   }



   /**
    * Sets output parameter
    * @param strLevel2Config Level 2 configuration
    */
   public void setLevel2Config(String strLevel2Config)
   {
       this.strLevel2Config = strLevel2Config;
   }



   /**
    * Returns output parameter
    * @return List of sections
    */
   public ArrayList<Section> getSectionList()
   {
       // Returns the list itself, so adding a section through it changes this response.
       return objSectionList;
   }



   /**
    * Sets output parameter
    * @param objSectionList List of sections
    */
   public void setSectionList(ArrayList<Section> objSectionList)
   {
       this.objSectionList = objSectionList;
   }



   /**
    * Returns output parameter
    * @return Binary form of the document in the submission
    */
   public byte[] getFile()
   {
       // Returns the stored array itself, not a copy.
       return byteFile;
   }



   /**
    * Sets output parameter
    * @param byteFile Binary form of the document in the submission
    */
   public void setFile(byte[] byteFile)
   {
       // Stores the reference as given, so later writes by the caller into the array show through.
       this.byteFile = byteFile;
   }



   /**
    * Returns output parameter
    * @return Media type
    */
   public String getMediaType()
   {
       return strMediaType;
   }



   /**
    * Sets output parameter
    * @param strMediaType Media type
    */
   public void setMediaType(String strMediaType)
   {
       this.strMediaType = strMediaType;
   }



    /**
     * Creates a string representation for output fields.
     * @return String representation for this object
     */
    public String toString()
    {
        // Every field goes on its own line in declaration order. Lists print through
        // ArrayList.toString, which shows each element's own toString in brackets. An empty list
        // prints "[]" and a null list prints "null".
        StringBuilder sb = toStringBaseRsp(this.getClass());

		sb.append("CountryList :" + this.objCountryCodeList + "\n");
        sb.append("Locale :" + this.strLocale + "\n");
        sb.append("Id :" + this.objId + "\n");
        sb.append("SetId :" + this.objSetId + "\n");
        sb.append("VersionNumber :" + this.strVersionNumber + "\n");
        sb.append("TypeCode :" + this.strTypeCode + "\n");
        sb.append("Title :" + this.strTitle + "\n");
        // A Date prints through Date.toString, which renders it in the default time zone of the
        // running JVM. A null Date prints "null".
        sb.append("EffectiveTime :" + this.datEffectiveTime + "\n");
        sb.append("ConfidentialityCode :" + this.strConfidentialityCode + "\n");
        sb.append("Patient :" + this.objPatient + "\n");
        sb.append("GuardianList :" + this.objGuardianList + "\n");
        sb.append("AuthorDevice :" + this.objAuthorDevice + "\n");
        sb.append("AuthorList :" + this.objAuthorList + "\n");
        sb.append("DataEnterer :" + this.objDataEnterer + "\n");
        sb.append("Custodian :" + this.objCustodian + "\n");
        sb.append("InformationRecipientList :" + this.objInformationRecipientList + "\n");
        sb.append("LegalAuthenticator :" + this.objLegalAuthenticator + "\n");
        sb.append("AuthenticatorList :" + this.objAuthenticatorList + "\n");
        sb.append("ParticipantList :" + this.objParticipantList + "\n");
        sb.append("InFulfillmentOfList :" + this.objInFulfillmentOfList + "\n");
        sb.append("DocumentationOf :" + this.objDocumentationOf + "\n");
        sb.append("RelatedDocumentList :" + this.objRelatedDocumentList + "\n");
        sb.append("Encounter :" + this.objEncounter + "\n");
        sb.append("Level2Config :" + this.strLevel2Config + "\n");
        sb.append("SectionList :" + this.objSectionList + "\n");
        // The binary content is never written, only whether it is present. An empty array still
        // prints "{is set}".
        sb.append("File :" + (byteFile != null ? "{is set}" : "{null}") + "\n");
        // This last entry has no trailing newline, unlike the lines before it.
        sb.append("MediaType :" + this.strMediaType);

        return sb.toString();
 	}
}
