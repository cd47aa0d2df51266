/*
 * Carries the inputs for building one CDA document as a serializable request on top of
 * EhrRequestBase. These are header values such as type, locale, title, time and confidentiality
 * code; the patient; the people and organisation filling document roles; encounter and
 * documentation links; body sections; and optionally an attached file with its media type. Three
 * constructors fill the same state in different ways: the no-argument one gives empty strings,
 * empty lists and null objects, the full one takes everything but the file, and the short one
 * takes the file and a single author. Getters and setters pass references straight through, and
 * toString appends every field after the text built by the base class.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Contains all the necessary data to create a CDA.
 * 
 */
public class CdaCreationRq extends EhrRequestBase
{
	/** {@link java.io.Serializable} version UID. */
	private static final long serialVersionUID = -7619121946090262362L;
	
	private String objCdaType;
	
	/**
	 * Empty string from the default constructor; the full and short constructors store whatever is
	 * passed, including null.
	 */
	private String strLocale;
	
	/**
	 * Null after the default and short constructors; only the full constructor or setId fills it.
	 */
	private Identifier objId;
	
	private String strTypeCode;
	
	private String strTitle;
	
	/**
	 * Null after the default and short constructors, so a caller of the short form must call
	 * setEffectiveTime if a time is wanted.
	 */
	private Date datEffectiveTime;
	
	private String strConfidentialityCode;
	
	private EhrPatientClientDto objPatient;
	
	/**
	 * Starts as an empty list in the default and short constructors, so callers can add to
	 * getGuardianList() directly; the full constructor stores the caller's list reference, which
	 * may be null.
	 */
	private List<MedicalPerson> objGuardianList;
	
	private Device objAuthorDevice;
		
	/**
	 * The short constructor puts at most one entry here; further entries come through the full
	 * constructor, setAuthorList, or by adding to the list returned by getAuthorList.
	 */
	private List<MedicalPerson> objAuthorList;
	
	private MedicalPerson objDataEnterer;
	
	/**
	 * Held through the IOrganization interface; the annotation on getCustodian decides which
	 * concrete class XML binding uses.
	 */
	private IOrganization objCustodian;
	
	private List<MedicalPerson> objInformationRecipientList;
	
	private MedicalPerson objLegalAuthenticator;
	
	private List<MedicalPerson> objParticipantList;
	
	private List<InFulfillmentOf> objInFulfillmentOfList;
	
	private DocumentationOf objDocumentationOf;
	
	private List<RelatedDocument> objRelatedDocumentList;
	
	private EncompassingEncounter objEncounter;

	/**
	 * Empty string in both the default and short constructors; only the full constructor or
	 * setLevel2Config gives it a value.
	 */
	private String strLevel2Config;
	
	private List<Section> objSectionList;

        /**
         * Raw file bytes; only the short constructor and setFile assign them, and the other two
         * constructors leave null.
         */
        private byte[] byteFile;
        
        /**
         * Empty string unless the short constructor or setMediaType supplies a value.
         */
        private String strMediaType;
	
	/**
	 * Default public constructor for this data class.
	 */
	public CdaCreationRq()
	{
		// Lists start empty rather than null so they can be appended to at once through the
		// getters, while object fields stay null until set.
		this.objCdaType = null;
		this.strLocale = "";
		this.objId = null;
		this.strTypeCode = "";
		this.strTitle = "";
		this.datEffectiveTime = null;
		this.strConfidentialityCode = "";
		this.objPatient = null;
		this.objGuardianList = new ArrayList<>();
		this.objAuthorDevice = null;
		this.objAuthorList = new ArrayList<>();
		this.objDataEnterer = null;
		this.objCustodian = null;
		this.objInformationRecipientList = new ArrayList<>();
		this.objLegalAuthenticator = null;
		this.objParticipantList = new ArrayList<>();
		this.objInFulfillmentOfList = new ArrayList<>();
		this.objDocumentationOf = null;
		this.objRelatedDocumentList = new ArrayList<>();
		this.objEncounter = null;
		this.strLevel2Config = "";
		this.objSectionList = new ArrayList<>();
                this.byteFile = null;
                this.strMediaType = "";
	}
	
	/**
	 * Copies each argument into its field without checks or copying: list arguments are held by
	 * reference, so later changes by the caller show up here, and a null list stays null rather
	 * than becoming empty. The file stays null and the media type empty, so setFile and
	 * setMediaType are the way to attach one after this constructor.
	 */
	public CdaCreationRq(
		String objCdaType
		, String strLocale
		, Identifier objId
		, String strTypeCode
		, String strTitle
		, Date datEffectiveTime
		, String strConfidentialityCode
		, EhrPatientClientDto objPatient
		, List<MedicalPerson> objGuardianList
		, Device objAuthorDevice
		, List<MedicalPerson> objAuthorList
		, MedicalPerson objDataEnterer
		, IOrganization objCustodian
		, List<MedicalPerson> objInformationRecipientList
		, MedicalPerson objLegalAuthenticator
		, List<MedicalPerson> objParticipantList
		, List<InFulfillmentOf> objInFulfillmentOfList
		, DocumentationOf objDocumentationOf
		, List<RelatedDocument> objRelatedDocumentList
		, EncompassingEncounter objEncounter
		, String strLevel2Config
		, List<Section> objSectionList
		)
	{
		this.objCdaType = objCdaType;
		this.strLocale = strLocale;
		this.objId = objId;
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
		this.objParticipantList = objParticipantList;
		this.objInFulfillmentOfList = objInFulfillmentOfList;
		this.objDocumentationOf = objDocumentationOf;
		this.objRelatedDocumentList = objRelatedDocumentList;
		this.objEncounter = objEncounter;
		this.strLevel2Config = strLevel2Config;
		this.objSectionList = objSectionList;
                this.byteFile = null;
                this.strMediaType = "";
	}

        /**
         * Shorter form for a request that carries a file and its media type. The identifier and
         * effective time are left null. The author list holds the given author, if any, as of now.
         * The guardian, recipient, participant, fulfilment, related document and section lists
         * start empty, and the level 2 configuration starts empty.
         */
        public CdaCreationRq(String objCdaType
                , String strLocale
                , String strTypeCode
		, String strTitle
		, String strConfidentialityCode
		, EhrPatientClientDto objPatient
		, SpiritUserClientDto objAuthor
		, DocumentationOf objDocumentationOf
		, EncompassingEncounter objEncounter
                , byte[] byteFile
                , String strMediaType
		)
	{
		this.objCdaType = objCdaType;
		this.strLocale = strLocale;
		this.objId = null;
		this.strTypeCode = strTypeCode;
		this.strTitle = strTitle;
		this.datEffectiveTime = null;
		this.strConfidentialityCode = strConfidentialityCode;
		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<>();
		this.objAuthorDevice = null;
		this.objAuthorList = new ArrayList<>();
		// The null check keeps the list free of null entries; the author is wrapped in a
		// MedicalPerson whose date is the moment of construction, not the effective time, which
		// stays null here.
		if (objAuthor != null) { this.objAuthorList.add(new MedicalPerson(new Date(), objAuthor)); }
		this.objDataEnterer = null;
		this.objCustodian = null;
		this.objInformationRecipientList = new ArrayList<>();
		this.objLegalAuthenticator = null;
		this.objParticipantList = new ArrayList<>();
		this.objInFulfillmentOfList = new ArrayList<>();
		this.objDocumentationOf = objDocumentationOf;
		this.objRelatedDocumentList = new ArrayList<>();
		this.objEncounter = objEncounter;
		this.strLevel2Config = "";
		this.objSectionList = new ArrayList<>();
                this.byteFile = byteFile;
                this.strMediaType = strMediaType;
	}

        public String getCdaType() {
            return objCdaType;
        }

        public void setCdaType(String objCdaType) {
            this.objCdaType = objCdaType;
        }

        public String getLocale() {
            return strLocale;
        }

        public void setLocale(String strLocale) {
            this.strLocale = strLocale;
        }

        public Identifier getId() {
            return objId;
        }

        public void setId(Identifier objId) {
            this.objId = objId;
        }

        public String getTypeCode() {
            return strTypeCode;
        }

        public void setTypeCode(String strTypeCode) {
            this.strTypeCode = strTypeCode;
        }

        public String getTitle() {
            return strTitle;
        }

        public void setTitle(String strTitle) {
            this.strTitle = strTitle;
        }

        public Date getEffectiveTime() {
            return datEffectiveTime;
        }

        public void setEffectiveTime(Date datEffectiveTime) {
            this.datEffectiveTime = datEffectiveTime;
        }

        public String getConfidentialityCode() {
            return strConfidentialityCode;
        }

        public void setConfidentialityCode(String strConfidentialityCode) {
            this.strConfidentialityCode = strConfidentialityCode;
        }

        public EhrPatientClientDto getPatient() {
            return objPatient;
        }

        public void setPatient(EhrPatientClientDto objPatient) {
            this.objPatient = objPatient;
        }

        /**
         * Returns the live list rather than a copy, so adding to or removing from it changes this
         * request.
         */
        public List<MedicalPerson> getGuardianList() {
            return objGuardianList;
        }

        public void setGuardianList(List<MedicalPerson> objGuardianList) {
            this.objGuardianList = objGuardianList;
        }

        public Device getAuthorDevice() {
            return objAuthorDevice;
        }

        public void setAuthorDevice(Device objAuthorDevice) {
            this.objAuthorDevice = objAuthorDevice;
        }

        public List<MedicalPerson> getAuthorList() {
            return objAuthorList;
        }

        public void setAuthorList(List<MedicalPerson> objAuthorList) {
            this.objAuthorList = objAuthorList;
        }

        public MedicalPerson getDataEnterer() {
            return objDataEnterer;
        }

        public void setDataEnterer(MedicalPerson objDataEnterer) {
            this.objDataEnterer = objDataEnterer;
        }

        /**
         * JAXB cannot bind an interface-typed property by itself; this annotation tells it to
         * treat the custodian as SpiritOrganisationClientDto, so unmarshalling produces that
         * class.
         */
        @XmlElement(type = SpiritOrganisationClientDto.class)

        public IOrganization getCustodian() {
            return objCustodian;
        }

        public void setCustodian(IOrganization objCustodian) {
            this.objCustodian = objCustodian;
        }

        public List<MedicalPerson> getInformationRecipientList() {
            return objInformationRecipientList;
        }

        public void setInformationRecipientList(List<MedicalPerson> objInformationRecipientList) {
            this.objInformationRecipientList = objInformationRecipientList;
        }

        public MedicalPerson getLegalAuthenticator() {
            return objLegalAuthenticator;
        }

        public void setLegalAuthenticator(MedicalPerson objLegalAuthenticator) {
            this.objLegalAuthenticator = objLegalAuthenticator;
        }

        public List<MedicalPerson> getParticipantList() {
            return objParticipantList;
        }

        public void setParticipantList(List<MedicalPerson> objParticipantList) {
            this.objParticipantList = objParticipantList;
        }

        public List<InFulfillmentOf> getInFulfillmentOfList() {
            return objInFulfillmentOfList;
        }

        public void setInFulfillmentOfList(List<InFulfillmentOf> objInFulfillmentOfList) {
            this.objInFulfillmentOfList = objInFulfillmentOfList;
        }

        public DocumentationOf getDocumentationOf() {
            return objDocumentationOf;
        }

        public void setDocumentationOf(DocumentationOf objDocumentationOf) {
            this.objDocumentationOf = objDocumentationOf;
        }

        public List<RelatedDocument> getRelatedDocumentList() {
            return objRelatedDocumentList;
        }

        public void setRelatedDocumentList(List<RelatedDocument> objRelatedDocumentList) {
            this.objRelatedDocumentList = objRelatedDocumentList;
        }

        public EncompassingEncounter getEncounter() {
            return objEncounter;
        }

        public void setEncounter(EncompassingEncounter objEncounter) {
            this.objEncounter = objEncounter;
        }

        public String getLevel2Config() {
            return strLevel2Config;
        }

        public void setLevel2Config(String strLevel2Config) {
            this.strLevel2Config = strLevel2Config;
        }

        public List<Section> getSectionList() {
            return objSectionList;
        }

        public void setSectionList(List<Section> objSectionList) {
            this.objSectionList = objSectionList;
        }

        /**
         * Returns the stored array itself, so writing into it alters the request.
         */
        public byte[] getFile() {
            return byteFile;
        }

        public void setFile(byte[] byteFile) {
            this.byteFile = byteFile;
        }

        public String getMediaType() {
            return strMediaType;
        }

        public void setMediaType(String strMediaType) {
            this.strMediaType = strMediaType;
        }

        @Override
	public String toString()
	{
		// Starts from the base class's text for this class and appends one "Name :value" line per
		// field; null fields print as "null" through string concatenation, and lists print through
		// their own toString.
		StringBuffer sb = toStringBaseRequest(getClass());
		
		sb.append("CdaType :" + this.objCdaType + "\n");
		sb.append("Locale :" + this.strLocale + "\n");
		sb.append("Id :" + this.objId + "\n");
		sb.append("TypeCode :" + this.strTypeCode + "\n");
		sb.append("Title :" + this.strTitle + "\n");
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
		sb.append("ParticipantList :" + this.objParticipantList + "\n");
		sb.append("InFulfillmentOfList :" + this.objInFulfillmentOfList + "\n");
		sb.append("DocumentationOf :" + this.objDocumentationOf + "\n");
		sb.append("RelatedDocumentList :" + this.objRelatedDocumentList + "\n");
		sb.append("Encounter :" + this.objEncounter + "\n");
		sb.append("Level2Config :" + this.strLevel2Config + "\n");
		sb.append("SectionList :" + this.objSectionList + "\n");
                // Only whether a file is present is printed, keeping the byte contents out of the
                // text.
                sb.append("File :" + (this.byteFile != null ? "{is set}" : "{null}") + "\n");
                // The final line has no trailing newline, unlike the lines before it.
                sb.append("MediaType :" + this.strMediaType);
                
		return sb.toString();
	}
}
